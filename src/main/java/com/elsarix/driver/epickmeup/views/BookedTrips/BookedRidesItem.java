/*
 * Plain holder for one booked ride's display strings (both route ends, date, time, passenger name,
 * trip id and a combined date-time), set once by the constructor and read through public fields.
 */
package com.elsarix.driver.epickmeup.views.BookedTrips;

public class BookedRidesItem {

    public String from ;
    public String    to;
    public String     date ;
    public String     time ;
    public String     passenger_name ;
    public String     trip_id ;
    public String date_time;

    public BookedRidesItem(String from, String to, String date, String time, String passenger_name, String trip_id, String dateTime) {
        this.from = from;
        this.to = to;
        this.date = date;
        this.time = time;
        this.passenger_name = passenger_name;
        this.trip_id = trip_id;
        this.date_time = dateTime;
    }
}
