package com.google.android.gms.maps.model;

import java.util.List;

/** Stand-in for Maps' Marker (Google Maps cannot run on this host): a marker the map keeps until it is removed. */
public class Marker {
    private final List<Marker> owner;
    private final String title;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        this.title = options.title;
    }

    public void setPosition(LatLng position) {
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
    }

    public void remove() {
        owner.remove(this);
    }
}
