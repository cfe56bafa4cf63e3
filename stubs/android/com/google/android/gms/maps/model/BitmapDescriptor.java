package com.google.android.gms.maps.model;

/** Stand-in for Maps' BitmapDescriptor (Google Maps cannot run on this host): a marker's image, which draws nothing here. */
public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
