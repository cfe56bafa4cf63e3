/*
 * Holds one incoming ride or delivery request, built from the Bundle that carries it, and turns it
 * into a JSON string of rider details. The constructor reads each field from a fixed Bundle key,
 * using a fallback where one is given. It fills the four recipient fields only when the
 * working-mode string maps to DELIVERY, then reads the destination coordinates again.
 * toRiderDetails packs every field, including the URL from getProfilePic, into one flat object
 * with a nested delivery_data object; outside delivery mode those recipient fields keep their
 * empty-string defaults.
 */
package com.elsarix.driver.epickmeup.views.RideRequest;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.views.MainActivity.WorkingMode;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDataItem {

    public String tripId;
    public String passengerId;
    public String passengerName;
    public String passengerMobile;
    public Float rating;
    public Double latitude = 0.0;
    public Double longitude = 0.0;
    public String toLocName;
    public String from;
    public Double toLatitude = 0.0;
    public Double toLongitude = 0.0;
    public Bitmap bitmap;
    public int seatsRequested;
    public long timeCovered;
    /**
     * Kept private because callers get it through getProfilePic, which may add a URL prefix.
     */
    private String profilePic = "";
    public String workingMode;
    //    delivery stuff
    public String recipientName = "";
    public String recipientMobile = "";
    public String recipientAddress = "";
    public String commentsToDriver = "";

    /**
     * Reads the fields straight from the Bundle. The String keys without a fallback (trip id,
     * passenger id, name, mobile, from, to, working mode) are left null when the key is absent.
     */
    public RequestDataItem(Bundle args) {

        tripId = args.getString("temp_trip_id");
        passengerId = args.getString("passenger_id");
        passengerName = args.getString("passenger_name");
        passengerMobile = args.getString("passenger_mob");
        profilePic = args.getString("passenger_prof_pic", "");
        // With no passenger_rating key the rating is 5; with no seats_requested key,
        // seatsRequested below is 1.
        rating = args.getFloat("passenger_rating", 5f);
        latitude = args.getDouble("passenger_lat", 0.0);
        longitude = args.getDouble("passenger_long", 0.0);
        toLongitude = args.getDouble("to_longitude", 0.0);
        toLatitude = args.getDouble("to_latitude", 0.0);
        toLocName = args.getString("passenger_to");
        from = args.getString("passenger_from");
        seatsRequested = args.getInt("seats_requested", 1);
        workingMode = args.getString("working_mode");
        // In every other mode the recipient fields and the comments keep their "" initial values,
        // so toRiderDetails still writes four keys under delivery_data.
        if (Utility.stringToWorkingMode(workingMode) == WorkingMode.DELIVERY) {
            recipientName = args.getString("recipient_name");
            recipientMobile = args.getString("recipient_mobile");
            recipientAddress = args.getString("recipient_address");
            commentsToDriver = args.getString("comments_to_driver");
        }

        // The destination is reset and read a second time. getDouble without a default returns 0.0
        // for a missing key, so the result is the same as the earlier reads with a 0.0 fallback.
        toLatitude = 0.0;
        toLongitude = 0.0;
        try {
            toLatitude = args.getDouble("to_latitude");
            toLongitude = args.getDouble("to_longitude");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public String getProfilePic() {

        if (!profilePic.contains("http://") && !profilePic.contains("https://")) {
            return Constants.PROF_PIC_URL + "/passenger/" + profilePic;
        } else {
            return profilePic;
        }
    }


    /**
     * If a put throws JSONException, the trace is printed and whatever keys were added so far are
     * still returned as the string.
     */
    public String toRiderDetails() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", passengerId);
            object.put("name", passengerName);
            object.put("mobile", passengerMobile);
            object.put("rating", rating);
            object.put("profilePic", getProfilePic());

            object.put("fromLat", latitude);
            object.put("fromLong", longitude);

            object.put("toLat", toLatitude);
            object.put("toLong", toLongitude);

            object.put("from", from);
            object.put("to", toLocName);
            object.put("working_mode", workingMode);
            object.put("seats_requested", seatsRequested);
            // The state is always PICK_UP, whatever the request holds.
            object.put("trip_state", "PICK_UP");
            object.put("trip_id", tripId);

            JSONObject deliveryData = new JSONObject();
            deliveryData.put("recipient_name", recipientName);
            deliveryData.put("recipient_mobile", recipientMobile);
            deliveryData.put("recipient_address", recipientAddress);
            deliveryData.put("comments_to_driver", commentsToDriver);
            object.put("delivery_data", deliveryData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }
}
