/*
 * Plain holder for one notification row: its text, date and time, a new flag and a count.
 */
package com.elsarix.driver.epickmeup.dataholders;

public class NotificItemDataSet {

    public String content;
    public String date;
    public String time;
    public boolean isNew;
    public int count;

    /**
     * isNew is a boxed Boolean unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public NotificItemDataSet(String content, String date, String time, Boolean isNew, int count) {
        this.content = content;
        this.date = date;
        this.time = time;
        this.isNew = isNew;
        this.count = count;
    }
}
