package com.elsarix.driver.epickmeup.views.TripToMyLocation.DirectionManager;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * One route of a Directions answer: its points and its encoded polyline.
 */
public class RouteItem {

    private List<LatLng> latLngList;
    private String encodedPolyLine;

    public RouteItem(List<LatLng> latLngList, String encodedPolyLine) {
        this.latLngList = latLngList;
        this.encodedPolyLine = encodedPolyLine;
    }

    public List<LatLng> getLatLngList() {
        return latLngList;
    }

    public String getEncodedPolyLine() {
        return encodedPolyLine;
    }
}
