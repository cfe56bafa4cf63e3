/*
 * Reads one waypoint from JSON, taking the latitude, longitude and reached status from string
 * fields under req_lat, req_lng and status. If a key is missing, the exception is printed and
 * fields not yet parsed stay 0. RiderDetail treats a status of 0 as not reached.
 */
package com.elsarix.driver.epickmeup.views.MainActivity;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class DestinationItem {
    public double longitude;
    public double latitude;
    public int isReached;

    public DestinationItem(JSONObject jsonObject) {
        try {
            latitude = Double.parseDouble(jsonObject.getString("req_lat"));
            longitude = Double.parseDouble(jsonObject.getString("req_lng"));
            isReached = Integer.parseInt(jsonObject.getString("status"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public LatLng getLocation() {
        return new LatLng(latitude, longitude);
    }

    public void setReachedLoc(int status) {
        isReached = status;
    }

    public int isReachedLoc() {
        return isReached;
    }
}
