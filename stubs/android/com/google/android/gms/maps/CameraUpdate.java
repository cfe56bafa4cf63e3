package com.google.android.gms.maps;

/** Stand-in for Maps' CameraUpdate (Google Maps cannot run on this host): a camera move, which draws nothing here. */
public class CameraUpdate {
    CameraUpdate() {
    }
}
