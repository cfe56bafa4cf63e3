/*
 * Plain holder for one booked-ride list row, with public mutable fields for the route, timing,
 * passenger and trip id.
 */
package com.elsarix.driver.epickmeup.dataholders;

public class BookedRidesListItemDataSet {

    public String from;
    public String to;
    public String date;
    public String time;
    public String passenger_name;
    public String trip_id;
    public String date_time;

    /**
     * Stores every argument unchanged, with no null or format checks.
     */
    public BookedRidesListItemDataSet(String from, String to, String date, String time, String passenger_name, String trip_id, String date_time) {
        this.from = from;
        this.to = to;
        this.date = date;
        this.time = time;
        this.passenger_name = passenger_name;
        this.trip_id = trip_id;
        this.date_time = date_time;
    }
}
