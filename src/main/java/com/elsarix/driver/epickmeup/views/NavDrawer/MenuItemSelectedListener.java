/*
 * Callback for drawer menu taps, given the tapped entry's id and target activity class. The class
 * is null for the logout entry.
 */
package com.elsarix.driver.epickmeup.views.NavDrawer;

public interface MenuItemSelectedListener {
    void onMenuItemSelected(String menuId, Class targetActivity);
}
