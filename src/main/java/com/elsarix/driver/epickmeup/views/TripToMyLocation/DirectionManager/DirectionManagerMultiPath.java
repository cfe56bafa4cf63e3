/*
 * Asks the Google Directions API for routes, including alternatives, between two fixed points.
 * Each returned route's overview polyline becomes a RouteItem holding the decoded LatLng list and
 * the encoded string. The network call is asynchronous, so results reach the caller only through
 * the DirectionListener. The listener gets null when the request or the JSON parsing fails, and an
 * empty list when the status is not OK or no routes come back. decodePolyLine is static and can be
 * used on its own.
 */
package com.elsarix.driver.epickmeup.views.TripToMyLocation.DirectionManager;

import com.google.android.gms.maps.model.LatLng;
import com.elsarix.driver.epickmeup.other.Volley.VolleyListener;
import com.elsarix.driver.epickmeup.other.Volley.VolleyRequest;
import com.elsarix.driver.epickmeup.utilities.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionManagerMultiPath {

    private LatLng sourceLatLng;
    private LatLng destinationLatLong;


    /**
     * The endpoints are fixed for the object's lifetime, and every getDirectionLatLngList call
     * reuses them.
     */
    public DirectionManagerMultiPath(LatLng sourceLatLng, LatLng destinationLatLong) {
        this.sourceLatLng = sourceLatLng;
        this.destinationLatLong = destinationLatLong;
    }

    /**
     * This function do all the stuff and return the result to developer
     *
     * @param directionListener interface to get the result
     */
    public void getDirectionLatLngList(final DirectionListener directionListener) {
        Map<String, String> params = new HashMap<>();
        // Coordinates are sent as "lat,lng" text using Java's default double-to-string formatting.
        params.put("origin", sourceLatLng.latitude + "," + sourceLatLng.longitude);
        params.put("destination", destinationLatLong.latitude + "," + destinationLatLong.longitude);
        params.put("key", "YOUR_GOOGLE_MAPS_API_KEY");
        // alternatives=true asks the API for more than one route where one exists, which is why
        // the result is a list.
        params.put("alternatives", "true");
        String url = Constants.GOOGLE_API_URL + "directions/json";

        new VolleyRequest(url, params).GET(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject resultObject) {
                try {
                    decodeJSON(resultObject, directionListener);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response is reported the same way as a network failure, so the
                    // listener gets null rather than a partial list.
                    onVolleyError(true, "");
                }
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String data) {
                // With a null listener the request still runs, but its result is discarded.
                if (directionListener != null)
                    directionListener.onGetDirection(null);
            }
        });
    }


    /**
     * This method is responsible to decode the result of google api
     *
     * @param resultObject      JSONObject that get from direction api
     * @param directionListener to get the result
     * @throws JSONException
     */
    private void decodeJSON(JSONObject resultObject, DirectionListener directionListener) throws JSONException {
        List<RouteItem> results = new ArrayList<>();
        String status = resultObject.getString("status");
        // Any status other than OK, compared ignoring case, yields an empty list rather than null.
        if (status.equalsIgnoreCase("OK")) {
            if (resultObject.has("routes")) {
                JSONArray routeArray = resultObject.getJSONArray("routes");
                for (int i = 0; i < routeArray.length(); i++) {
                    if (routeArray.length() > 0) {
                        // Routes keep the API's order, and each one uses only its overview
                        // polyline, not per-step geometry.
                        String encodedString = routeArray.getJSONObject(i).getJSONObject("overview_polyline").getString("points");
                        List<LatLng> list = decodePolyLine(encodedString);
                        RouteItem result = new RouteItem(list, encodedString);
                        results.add(result);
                    }
                }
            }
        }
        if (directionListener != null)
            directionListener.onGetDirection(results);
    }

    // Decodes an encoded polyline string into a list of coordinates
    public static List<LatLng> decodePolyLine(final String poly) {
        // Each coordinate is stored as a delta from the previous one, in units of 1e-5 degrees,
        // split into variable-length chunks: each char minus 63 gives a 5-bit chunk, least
        // significant first, and the bit 0x20 marks that more chunks follow.
        int len = poly.length();
        int index = 0;
        List<LatLng> decoded = new ArrayList<LatLng>();
        int lat = 0;
        int lng = 0;

        // Each pass reads one latitude delta and then one longitude delta, so the input must hold
        // complete pairs; a string that ends mid-value makes charAt throw.
        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                b = poly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit holds the sign. For 'A', b is 2 and result is 2, which is even, so dlat
            // is 1; for '@', b is 1, which is odd, so ~0 gives -1. So "A@" decodes to (0.00001,
            // -0.00001).
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = poly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // The running sums divided by 1E5 give degrees; an empty string returns an empty list.
            LatLng p = new LatLng((((double) lat / 1E5)),
                    (((double) lng / 1E5)));
            decoded.add(p);
        }
        return decoded;
    }

}
