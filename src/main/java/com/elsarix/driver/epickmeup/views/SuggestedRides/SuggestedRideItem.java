/*
 * Holds one suggested ride as public string fields filled once through the constructor.
 * SuggestedTripAdapter shows five of them in a row and passes all ten, coordinates included as
 * text, to the detail screen.
 */
package com.elsarix.driver.epickmeup.views.SuggestedRides;

public class SuggestedRideItem {
    public String date, time, passengerName, from, to,uniqueId;
    public String start_latitude,start_longitude,end_latitude,end_longitude;
    public SuggestedRideItem(String uniqueId,String date, String time, String passengerName, String from, String to,
                             String start_latitude, String start_longitude,
                             String end_latitude,String end_longitude) {
        this.uniqueId = uniqueId;
        this.date = date;
        this.time = time;
        this.passengerName = passengerName;
        this.from = from;
        this.to = to;
        this.start_latitude = start_latitude;
        this.start_longitude = start_longitude;
        this.end_latitude = end_latitude;
        this.end_longitude = end_longitude;
    }
}
