/*
 * Keeps a local SQLite store of up to 50 received notifications in one table, created on first
 * open and dropped and recreated on any version change. Each public method opens its own database
 * handle and closes it before returning, so methods can call one another, as insertNotification
 * does when it counts rows, finds the lowest id and deletes it before inserting. Dates are
 * reformatted for display by convert_date before they are stored, and getNotifications returns
 * rows in reverse of query order.
 */
package com.elsarix.driver.epickmeup.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elsarix.driver.epickmeup.views.Notifications.NotificationItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class CabDatabase extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on the next open, which drops every stored
     * notification.
     */
    private static int DB_VERSION = 8;
    private static String DB_NAME = "ic_driver.sqlite3";

    private static String TABLE_NOTIFICATIONS = "t_notifications";

    /**
     * getNotifications reads columns by index 0 to 3, so it relies on the column order that
     * onCreate declares with these names.
     */
    private static String KEY_NOTI_ID = "noti_id";
    private static String KEY_NOTI_DATE_TIME = "noti_time";
    private static String KEY_NOTI_CONTENT = "noti_content";
    private static String KEY_NOTI_NEW = "noti_new";
    
    private static final String TAG = "database_";

    public boolean hasNotifications () {
        boolean value;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT COUNT(*) FROM " + TABLE_NOTIFICATIONS;
        Cursor cursor = db.rawQuery(query, null);
        // COUNT(*) always yields one row, so this branch reads that single value; an empty table
        // gives 0 and so false.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            value = count > 0;
        } else {
            value = false;
        }
        cursor.close();
        db.close();
        return value;
    }
    
    public int getNotificationCount () {
        int count = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT COUNT(*) FROM " + TABLE_NOTIFICATIONS;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return count;
    }
    
    /**
     * The id is appended into the SQL text; an id with no matching row deletes nothing.
     */
    public void deleteNotification (int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String delete = "DELETE FROM " + TABLE_NOTIFICATIONS + " WHERE " + KEY_NOTI_ID + " = " + id;
        db.execSQL(delete);
        db.close();
    }
    
    /**
     * Keeps the table at no more than 50 rows. With ids 1 to 50 stored, the count is 50, MIN(id)
     * gives 1, row 1 is deleted, and the new row brings the count back to 50.
     */
    public void insertNotification (NotificationItem notification) {
        int count = getNotificationCount();
        if (count >= 50) {
            int rowID = getFirstRecordId();
            deleteNotification(rowID);
        }
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The stored time is the display string from convert_date, not the raw server value; isNew
        // is kept as 1 or 0.
        values.put(KEY_NOTI_DATE_TIME, convert_date(notification.date_time));
        values.put(KEY_NOTI_CONTENT, notification.content);
        values.put(KEY_NOTI_NEW, notification.isNew ? 1 : 0);

        db.insert(TABLE_NOTIFICATIONS, null, values);
        db.close();
    }

    /**
     * Returns the smallest id, which insertNotification treats as the oldest row. On an empty
     * table MIN yields NULL, which getInt reads as 0.
     */
    public int getFirstRecordId () {
        int value = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String firstItemQuery = "SELECT MIN(" + KEY_NOTI_ID + ") FROM " + TABLE_NOTIFICATIONS;
        Cursor cursor = db.rawQuery(firstItemQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            value = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        
        return value;
    }

    /**
     * Clears the new flag on every row in one statement.
     */
    public void setAllNotifsRead () {
        SQLiteDatabase db = this.getWritableDatabase();
        String updateNotifs = "UPDATE " + TABLE_NOTIFICATIONS + " SET " + KEY_NOTI_NEW + " = 0";

        db.execSQL(updateNotifs);
        db.close();
    }

    public ArrayList<NotificationItem> getNotifications () {
        ArrayList<NotificationItem> notifs = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_NOTIFICATIONS;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                // Columns are read by position in the order onCreate declares them: id, time,
                // content, then the new flag, where 1 means true.
                NotificationItem noti = new NotificationItem(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getInt(3) == 1
                );
                notifs.add(noti);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // Reverses the order the query returned rows in, so the last row read comes first in the
        // list; an empty table gives an empty list.
        Collections.reverse(notifs);
        return notifs;
    }

    @Override
    public void onCreate (SQLiteDatabase db) {
        String CREATE_TABLE_NOTIFICATIONS = "CREATE TABLE " + TABLE_NOTIFICATIONS + "("
                + KEY_NOTI_ID + " integer primary key,"
                + KEY_NOTI_DATE_TIME + " text,"
                + KEY_NOTI_CONTENT + " text,"
                + KEY_NOTI_NEW + " integer)";

        db.execSQL(CREATE_TABLE_NOTIFICATIONS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all stored notifications rather than migrating them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);
        onCreate(db);
    }

    public CabDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Expects "yyyy-MM-dd hh:mm:ss" and returns e.g. "2020-03-05 14:07:09" as "05 Mar, 2020
     * 14:07". With no space in the input, dateSplit[1] throws.
     */
    public String convert_date(String date){
        String[] dateSplit = date.split(" ");
        // The date and time parts are joined with an underscore to match the literal underscore in
        // the parse pattern.
        String newDate = dateSplit[0]+"_"+dateSplit[1];

        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd_hh:mm:ss");
        Date parsedDate=null;
            try {
                 parsedDate=dt.parse(newDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        // The output uses HH, a 24-hour hour, and drops the seconds.
        SimpleDateFormat dt1 = new SimpleDateFormat("dd MMM, yyyy HH:mm");
        return dt1.format(parsedDate);
    }


}
