/*
 * Callback that receives decoded routes, or null when the direction request fails.
 */
package com.elsarix.driver.epickmeup.views.TripToMyLocation.DirectionManager;

import java.util.List;

public interface DirectionListener {
    void onGetDirection(List<RouteItem> routeItems);
}
