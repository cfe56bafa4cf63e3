/*
 * Package-private holder for one trip's date, time, passenger, fare and endpoints.
 */
package com.elsarix.driver.epickmeup.dataholders;

public class TripDetailDataSet {

    String date;
    String time;
    String passengerName;
    String totalFare;
    String from;
    String to;

    /**
     * dateTime_array must hold at least two elements, date first and then time; a shorter array
     * throws ArrayIndexOutOfBoundsException.
     */
    public TripDetailDataSet(String[] dateTime_array, String passenger_name, String total_fare, String from, String to) {

        this.date = dateTime_array[0];
        this.time = dateTime_array[1];
        this.passengerName = passenger_name;
        this.totalFare = total_fare;
        this.from = from;
        this.to = to;
    }
}
