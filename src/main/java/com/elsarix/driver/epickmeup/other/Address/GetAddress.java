/*
 * Turns a latitude/longitude pair into a readable address by sending a request to the geocode/json
 * endpoint under Constants.GOOGLE_API_URL through VolleyRequest. The coordinates are fixed at
 * construction, and each getAddress call starts one request. The listener then receives either the
 * first result's formatted_address or, if the request fails, the coordinates themselves as
 * "lat,long".
 */
package com.elsarix.driver.epickmeup.other.Address;

import android.content.Context;

import com.elsarix.driver.epickmeup.other.Volley.VolleyListener;
import com.elsarix.driver.epickmeup.other.Volley.VolleyRequest;
import com.elsarix.driver.epickmeup.utilities.Constants;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAddress {
    private Context   context;
    private String    destLat;
    private String    destLong;

    public GetAddress(Context context, String destLat, String destLong) {
        this.context = context;
        this.destLat = destLat;
        this.destLong = destLong;
    }

    public void getAddress(final GetAddressListener listener) {
        HashMap<String, String> params = new HashMap<>();
        // The two coordinates are joined with a comma, so "12.9" and "77.6" become "12.9,77.6".
        params.put("latlng", destLat + "," + destLong);
        params.put("sensor", "false");
        params.put("key", "YOUR_GOOGLE_MAPS_API_KEY");
        String url = Constants.GOOGLE_API_URL + "geocode/json";
        new VolleyRequest(url, params).POST(new VolleyListener() {
            @Override public void onCompleteExecution(JSONObject jsonObject) throws JSONException {
                // Only the first entry of results is read. An empty array makes getJSONObject(0)
                // throw JSONException, which leaves this callback without calling the listener.
                JSONArray results = (JSONArray) jsonObject.get("results");
                String address = results.getJSONObject(0).getString("formatted_address");
                Constants.makeLog("Address from GetAddress: " + address);
                // The null check lets callers start a lookup without supplying a listener.
                if(listener != null)
                    listener.onGetAddress(address);
            }
            @Override public void onVolleyError(Boolean isJsonError, String message) {
                // Fall back to the raw coordinates when the lookup fails
                if(listener != null)
                    listener.onGetAddress(destLat + "," + destLong);
            }
        });
    }
}
