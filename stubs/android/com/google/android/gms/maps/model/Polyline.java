package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Maps' Polyline (Google Maps cannot run on this host): a line the map keeps, with its points, until it is removed. */
public class Polyline {
    private final List<Polyline> owner;
    private final List<LatLng> points;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        this.points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setColor(int color) {
    }

    public void setZIndex(float zIndex) {
    }

    public void remove() {
        owner.remove(this);
    }
}
