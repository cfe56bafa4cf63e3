/*
 * Receives push messages and turns their data payload into local actions according to the msg_type
 * field, compared without regard to case. Payment status and trip cancellation are handed to
 * Constants helpers, and new bookings and suggested trips raise a system notification. Ride
 * requests become an in-app broadcast carrying the trip details. Admin messages are shown, saved
 * through CabDatabase and flagged in preferences. A notification payload is only logged.
 * generateNotification always reuses one notification id, so a newer alert replaces any earlier
 * one still shown.
 */
package com.elsarix.driver.epickmeup.FireBase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elsarix.driver.epickmeup.Database.CabDatabase;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.views.MainActivity.WorkingMode;
import com.elsarix.driver.epickmeup.views.Notifications.NotificationItem;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Only messages with data entries are processed; a message carrying only a notification
        // payload reaches just the log below.
        if (remoteMessage.getData().size() > 0) {
            Constants.makeLog("Message data payload: " + remoteMessage.getData());
            processMessage(remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Constants.makeLog("Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void processMessage(Map<String, String> data) {
        Log.d("RegIntentService", "recieved");
        String type = data.get("msg_type");
        // An empty type is ignored, as is any type that matches none of the branches.
        if (!type.equalsIgnoreCase("")) {
            if (type.equalsIgnoreCase("paid_status")) {
                String status=data.get("status");
                String trip_id=data.get("trip_id");
                Constants.catchUserPaidStatus(this,status,trip_id);
            } else if (type.equalsIgnoreCase("trip_cancel")) {

                String canceled_tripId = data.get("trip_id");
                String canceled_passengerId = data.get("user_id");

                Constants.broadcastCancelTrip(this,canceled_tripId,canceled_passengerId);

            } else if (type.equalsIgnoreCase("trip_booking")) {

                generateNotification(this, getString(R.string.a_new_ride_has_assigned_to_you));

            }  else if (type.equalsIgnoreCase("Suggested Trips")) {

                generateNotification(this, getString(R.string.new_trip_available));
            }else if (type.equalsIgnoreCase("ride_request")) {

                String passenger_id = data.get("passenger_id");
                String from_longitude = data.get("from_longitude");
                String from_latitude = data.get("from_latitude");
                String to_longitude = data.get("to_longitude");
                String to_latitude = data.get("to_latitude");
                String time = data.get("time");
                String trip_id = data.get("trip_id");
                String passenger_mobile = data.get("passenger_mobile");
                String passenger_user_name = data.get("passenger_name");
                String passenger_name = data.get("fullname");
                String passenger_prof_pic = data.get("passenger_profile_pic");
                String passenger_rating = data.get("passenger_rating");
                String from = data.get("from_loc");
                String to = data.get("to_loc");
                String workingMode = data.get("service_type");
                int seatsRequested = Integer.parseInt(data.get("seats_requested"));

                // setPackage limits the broadcast to this app's package, so only its own receivers
                // get the ride request.
                Intent focusedActIntent = new Intent("com.elsarix.driver.ioss.CALL_TO_DRIVER");
                focusedActIntent.setPackage(getPackageName());
                // Some extras are renamed on the way: from_longitude and from_latitude become
                // passenger_long and passenger_lat, and trip_id becomes temp_trip_id. Coordinates,
                // rating and seat count are parsed to numbers here, so receivers read them as
                // double, float and int extras.
                focusedActIntent.putExtra("passenger_id", passenger_id);
                focusedActIntent.putExtra("passenger_long", Double.parseDouble(from_longitude));
                focusedActIntent.putExtra("passenger_lat", Double.parseDouble(from_latitude));
                focusedActIntent.putExtra("to_longitude", Double.parseDouble(to_longitude));
                focusedActIntent.putExtra("to_latitude", Double.parseDouble(to_latitude));
                focusedActIntent.putExtra("time", time);
                focusedActIntent.putExtra("temp_trip_id", trip_id);
                focusedActIntent.putExtra("passenger_mob", passenger_mobile);
                focusedActIntent.putExtra("passenger_user_name", passenger_user_name);
                focusedActIntent.putExtra("passenger_name", passenger_name);
                focusedActIntent.putExtra("passenger_prof_pic", passenger_prof_pic);
                focusedActIntent.putExtra("passenger_rating", Float.parseFloat(passenger_rating));
                focusedActIntent.putExtra("passenger_to", to);
                focusedActIntent.putExtra("passenger_from", from);
                focusedActIntent.putExtra("working_mode", workingMode);
                focusedActIntent.putExtra("seats_requested", seatsRequested);


                // Recipient details are added only when service_type maps to the delivery mode;
                // other modes send the shared extras alone.
                WorkingMode _workingMode = Utility.stringToWorkingMode(workingMode);
                if (_workingMode == WorkingMode.DELIVERY) {
                    String recipientName = data.get("recipient_name");
                    String recipientMobile = data.get("recipient_mobile");
                    String recipientAddress = data.get("recipient_address");
                    String commentsToDriver = data.get("comments_to_driver");

                    focusedActIntent.putExtra("recipient_name", recipientName);
                    focusedActIntent.putExtra("recipient_mobile", recipientMobile);
                    focusedActIntent.putExtra("recipient_address", recipientAddress);
                    focusedActIntent.putExtra("comments_to_driver", commentsToDriver);
                }

                sendBroadcast(focusedActIntent);
            }
            else if(type.equalsIgnoreCase("admin_notification")){

                // Notification from admin
                String message = data.get("message");
                String dateTime = data.get("time");

                generateNotification(this, message);

                // insertNotification reformats the time for display and drops the lowest-id row
                // once 50 are stored, so this write may remove an older notification.
                CabDatabase cabDatabase = new CabDatabase(this);
                cabDatabase.insertNotification(new NotificationItem(dateTime, message, true));
                // The flag and the broadcast tell the menu that the notifications entry has new
                // content. commit writes the flag synchronously before the broadcast is sent.
                Utility.getSharedPreference(this).edit().putBoolean(Constants.PREF_IS_NEW_NOTIFIC, true).commit();
                sendBroadcast(new Intent("driver_menu_content_update").putExtra("item_id", "nav_notification").putExtra("has_content", true));
            }
        }
    }

    private static void generateNotification(Context context, String message) {
        NotificationManager notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means each call replaces the previous notification from this method instead
        // of stacking a new one.
        int notificationId = 1001;

        // Below API 16 this method shows nothing at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Each notification gets high priority, the default sound, auto-cancel on tap and
            // vibration that starts after a 1 second delay and lasts 1 second.
            Notification notification = new Notification.Builder(context)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVibrate(new long[] {1000, 1000, 1000})
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .build();
            notificationManager.notify(notificationId, notification);
        }
    }
}
