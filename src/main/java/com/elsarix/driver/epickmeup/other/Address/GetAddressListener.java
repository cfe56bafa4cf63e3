/*
 * Callback that receives the address string from GetAddress, or its coordinate fallback.
 */
package com.elsarix.driver.epickmeup.other.Address;

public interface GetAddressListener {
    void onGetAddress(String address);
}
