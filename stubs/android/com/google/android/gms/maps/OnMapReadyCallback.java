package com.google.android.gms.maps;

/** Stand-in for Maps' OnMapReadyCallback (Google Maps cannot run on this host): called with the map once it is ready. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
