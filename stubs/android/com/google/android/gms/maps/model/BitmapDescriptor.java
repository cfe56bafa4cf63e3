package com.google.android.gms.maps.model;

/** Stand-in for Maps' BitmapDescriptor (Google Maps cannot run on this host): names the image a marker is given. */
public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
