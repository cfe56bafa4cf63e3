/*
 * Holds one past trip as package-private fields that the history screen and the adapter read and
 * write directly. The constructor takes date and time from the first two entries of
 * dateTime_array, so the array needs at least two elements.
 */
package com.elsarix.driver.epickmeup.views.MyTripHistory;

public class RideItem {
    /**
     * These five defaults hold until addToList assigns the server values. workingMode and
     * seatsRequested are always replaced by constructor arguments.
     */
    String encodedPoly = "";
    String runningCharge = "0";
    String waitingCharge = "0";
    String discount = "0";
    String totalTime = "0";
    String workingMode = "normal";
    int seatsRequested = 1;
    String date, time, passengerName, totalFare, from, to, distance, tripId;

    public RideItem(String tripId, String[] dateTime_array, String passengerName, String totalFare,
                     String from, String to, String distance, String workingMode,
                     int seatsRequested) {
        this.date = dateTime_array[0];
        this.time = dateTime_array[1];
        this.passengerName = passengerName;
        this.totalFare = totalFare;
        this.from = from;
        this.to = to;
        this.distance = distance;
        this.tripId = tripId;
        this.workingMode = workingMode;
        this.seatsRequested = seatsRequested;
    }
}
