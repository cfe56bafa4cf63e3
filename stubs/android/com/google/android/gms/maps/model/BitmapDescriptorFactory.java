package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Stand-in for Maps' BitmapDescriptorFactory (Google Maps cannot run on this host): images that draw nothing here. */
public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor();
    }
}
