/*
 * Callback pair signalling whether a token update finished or was cancelled.
 */
package com.elsarix.driver.epickmeup.interfaces;

public interface FCMTokenUpdateListener {

    void onCompleteUpdate();

    void onCancelUpdate();
}
