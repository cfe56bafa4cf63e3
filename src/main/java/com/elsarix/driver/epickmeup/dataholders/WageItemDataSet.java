/*
 * Holder for one wage entry: its date, time, total fare, wage and amount type.
 */
package com.elsarix.driver.epickmeup.dataholders;

public class WageItemDataSet {
 
    public String date;
    public String time;
    public String totalFare;
    public String wage;
    public String amountType;

    /**
     * Takes the date from index 0 and the time from index 1, so an array with fewer than two
     * elements throws.
     */
    public WageItemDataSet(String[] dateTime_array, String totalFare, String wage, String amountType) {

        this.date = dateTime_array[0];
        this.time = dateTime_array[1];
        this.totalFare = totalFare;
        this.wage = wage;
        this.amountType = amountType;
    }
}
