/*
 * Callback interface through which a screen learns whether its pick-up and destination have been
 * set.
 */
package com.elsarix.driver.epickmeup.views.TripToMyLocation;

public interface LocationCheckListener
{
    void onLocationSetUp(boolean isPickLocationFill, boolean  isDestinationFill);
}
