/*
 * Receives the referral code of an add slot when it is tapped.
 */
package com.elsarix.driver.epickmeup.views.DownLine;

public interface OnAddChildListener {
    void onClickAddChild(String referralCode);
}
