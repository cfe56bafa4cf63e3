/*
 * Holds one trip's id, source and destination coordinates and addresses, and a polyline string.
 * Every setter except setId returns this, so a trip is built in one chain starting from
 * getInstance(id). Coordinates passed as doubles are wrapped in LatLng, and any field never set
 * stays null.
 */
package com.elsarix.driver.epickmeup.views.MainActivity;

import com.google.android.gms.maps.model.LatLng;

public class TripToMyLocationClass {
    private String sourceAddress, destinationAddress;
    private LatLng sourceLatLng,destinationLatLng;
    private String polyLines;
    private String id;

    public TripToMyLocationClass(String id) {
        this.id = id;
    }

    public LatLng getDestinationLatLng() {
        return destinationLatLng;
    }

    public LatLng getSourceLatLng() {
        return sourceLatLng;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }
    /**
     * Each call builds a new LatLng and replaces any earlier destination.
     */
    public TripToMyLocationClass setDestination(double lat, double lon){
        destinationLatLng = new LatLng(lat,lon);
        return this;
    }
    public TripToMyLocationClass setSourceLocation(double lat, double lon){
        sourceLatLng = new LatLng(lat,lon);
        return this;
    }
    /**
     * Same as the constructor but reads well at the head of a chain, e.g.
     * getInstance("7").setSourceLocation(1.5, 2.5).setDestination(3.0, 4.0).
     */
    public static TripToMyLocationClass getInstance(String id){
        return new TripToMyLocationClass(id);
    }

    public TripToMyLocationClass setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
        return this;
    }

    public TripToMyLocationClass setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
        return this;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns void, unlike the other setters, so it cannot sit in the middle of a chain.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getPolyLines() {
        return polyLines;
    }

    public TripToMyLocationClass setPolyLines(String polyLines) {
        this.polyLines = polyLines;
        return this;
    }
}
