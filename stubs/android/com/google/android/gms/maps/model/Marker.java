package com.google.android.gms.maps.model;

import java.util.List;

/** Stand-in for Maps' Marker (Google Maps cannot run on this host): a marker the map keeps until it is removed. */
public class Marker {
    private final List<Marker> owner;
    private LatLng position;
    private final String title;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        this.position = options.position;
        this.title = options.title;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        owner.remove(this);
    }
}
