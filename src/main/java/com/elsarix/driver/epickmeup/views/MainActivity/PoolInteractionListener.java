/*
 * Callbacks fired by PoolRiderExecution with the slider index of the rider acted on.
 */
package com.elsarix.driver.epickmeup.views.MainActivity;

public interface PoolInteractionListener {
    public void onPoolClickArrived(int position);
    public void onPoolClickStart(int position);
    public void onPoolClickEnd(int position);
    public void onPoolClickCancel(int position);
    public void onPoolSelectRider(int position);
}
