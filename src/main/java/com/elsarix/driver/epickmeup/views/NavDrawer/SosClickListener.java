/*
 * Callback the drawer fragment calls when its SOS button is tapped, just before it closes the
 * drawer.
 */
package com.elsarix.driver.epickmeup.views.NavDrawer;

public interface SosClickListener {
    void onClickSos();
}
