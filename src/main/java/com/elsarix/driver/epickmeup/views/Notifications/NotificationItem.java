/*
 * Holds one notification row: its database id, display timestamp, text and whether it is still
 * unread.
 */
package com.elsarix.driver.epickmeup.views.Notifications;

public class NotificationItem {

    public String date_time,content;
    public int id;
    public boolean isNew;

    /**
     * id stays at its default 0 here.
     */
    public NotificationItem(String date_time, String content, boolean isNew) {
        this.date_time = date_time;
        this.content = content;
        this.isNew = isNew;
    }

    public NotificationItem(int id, String date_time, String content, boolean isNew) {
        this.id = id;
        this.date_time = date_time;
        this.content = content;
        this.isNew = isNew;
    }
}
