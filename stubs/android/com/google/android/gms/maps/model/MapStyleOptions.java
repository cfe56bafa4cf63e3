package com.google.android.gms.maps.model;

import android.content.Context;

/** Stand-in for Maps' MapStyleOptions (Google Maps cannot run on this host): the style resource is not drawn. */
public class MapStyleOptions {
    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        return new MapStyleOptions();
    }
}
