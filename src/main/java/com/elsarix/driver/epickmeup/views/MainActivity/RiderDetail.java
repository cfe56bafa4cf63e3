/*
 * Holds one rider's trip data: identity, pickup and destination coordinates and place names,
 * delivery details, seats, working mode, trip state and an ordered list of waypoints. It can be
 * built from or written to a JSON string under the same keys. The waypoint list decides where the
 * next stop is and its 1-based number, which feed the drop-off marker and the end-trip button
 * text. Pickup and drop-off markers are created at most once each on a GoogleMap and are cleared
 * by the remove methods or by marking the rider as arrived.
 */
package com.elsarix.driver.epickmeup.views.MainActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.utilities.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiderDetail {
    private String id;
    private String name;
    private String mobile;
    private String rating;
    private String profilePic;
    /**
     * Both coordinates default to 0,0, so a rider built with the short constructor or from
     * incomplete JSON still has non-null positions.
     */
    private LatLng pickUpLatLng = new LatLng(0D, 0D);
    private LatLng destinationLatLng = new LatLng(0D, 0D);
    public String from;
    public String to;
    private Marker pickupMarker;
    private Marker dropOffMarker;
    private List<DestinationItem> wayPointList;

    private boolean isStarted = false;
    private boolean isArrived = false;

    public String recipientName = "";
    public String recipientMobile = "";
    public String recipientAddress = "";
    public String commentsToDriver = "";

    private WorkingMode workingMode;
    /**
     * One seat unless JSON or the setter says otherwise; CabDetails.removeRider gives this many
     * seats back.
     */
    private int seatsRequested = 1;

    public void setSeatsRequested(int seatsRequested) {
        this.seatsRequested = seatsRequested;
    }

    public String tripId;

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    /**
     * Reads the fields in order and stops at the first missing or mistyped key, printing the
     * exception. Fields not yet reached keep their defaults, for example seats 1, both flags false
     * and no waypoints.
     */
    public RiderDetail(String serialisedData) {
        Constants.makeLog("Serialised Rider Data(from): " + serialisedData);
        try {
            JSONObject jsonObject = new JSONObject(serialisedData);
            id = jsonObject.getString("id");
            name = jsonObject.getString("name");
            mobile = jsonObject.getString("mobile");
            rating = jsonObject.getString("rating");
            profilePic = jsonObject.getString("profilePic");
            pickUpLatLng = new LatLng(jsonObject.getDouble("fromLat"), jsonObject.getDouble("fromLong"));
            destinationLatLng = new LatLng(jsonObject.getDouble("toLat"), jsonObject.getDouble("toLong"));
            from = jsonObject.getString("from");
            to = jsonObject.getString("to");
            tripId = jsonObject.getString("trip_id");
            seatsRequested = jsonObject.getInt("seats_requested");
            workingMode = Utility.stringToWorkingMode(jsonObject.getString("working_mode"));
            // Delivery data is optional; without it the four recipient fields stay empty strings.
            if (jsonObject.has("delivery_data")) {
                JSONObject deliveryData = jsonObject.getJSONObject("delivery_data");
                recipientName = deliveryData.getString("recipient_name");
                recipientMobile = deliveryData.getString("recipient_mobile");
                recipientAddress = deliveryData.getString("recipient_address");
                commentsToDriver = deliveryData.getString("comments_to_driver");
            }
            String state = jsonObject.getString("trip_state");
            // The state is matched ignoring case. RUNNING sets both flags, because a started trip
            // has also passed arrival. Any value other than ARRIVED or RUNNING leaves both flags
            // false.
            if (state.equalsIgnoreCase("ARRIVED")) {
                isStarted = false;
                isArrived = true;
            } else if (state.equalsIgnoreCase("RUNNING")) {
                isStarted = true;
                isArrived = true;
            } else {
                isStarted = false;
                isArrived = false;
            }
            if(jsonObject.has("way_points")) {
                setWayPoints(jsonObject.getJSONArray("way_points"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This constructor leaves the coordinates at 0,0, the mode null and no waypoints; the chaining
     * setters can fill them afterwards.
     */
    public RiderDetail(String id, String name, String mobile, String rating, String profilePic) {
        this.id = id;
        this.name = name;
        this.mobile = mobile;
        this.rating = rating;
        this.profilePic = profilePic;
    }

    public void setWayPoints(JSONArray waypoints) {
        // Replaces any earlier list. An element that cannot be read as an object is printed and
        // skipped, so later waypoints shift down one index.
        wayPointList = new ArrayList<>();
        for(int i = 0; i < waypoints.length(); i++)  {
            try {
                wayPointList.add(new DestinationItem(waypoints.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null if building the JSON fails. Written under the keys the constructor reads, so a
     * round trip keeps the mode, delivery data, trip state and waypoints.
     */
    public String serialise() {
        String serialisedData = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("name", name);
            jsonObject.put("mobile", mobile);
            jsonObject.put("rating", rating);
            jsonObject.put("profilePic", profilePic);
            jsonObject.put("fromLat", pickUpLatLng.latitude);
            jsonObject.put("fromLong", pickUpLatLng.longitude);
            jsonObject.put("toLat", destinationLatLng.latitude);
            jsonObject.put("toLong", destinationLatLng.longitude);
            jsonObject.put("from", from);
            jsonObject.put("to", to);

            jsonObject.put("working_mode", Utility.workingModeToString(workingMode));
            jsonObject.put("seats_requested", seatsRequested);
            jsonObject.put("trip_id", tripId);
            JSONObject deliveryData = new JSONObject();
            deliveryData.put("recipient_name", recipientName);
            deliveryData.put("recipient_mobile", recipientMobile);
            deliveryData.put("recipient_address", recipientAddress);
            deliveryData.put("comments_to_driver", commentsToDriver);
            jsonObject.put("delivery_data", deliveryData);
            // Writes one of three states that the constructor maps back to the same flags. PICK_UP
            // falls into its catch-all branch.
            jsonObject.put("trip_state", isStarted ? "RUNNING" : isArrived ? "ARRIVED" : "PICK_UP");
            // Without waypoints the key is left out, so reading the data back leaves the list null
            // and the final destination is used.
            if (wayPointList != null) {
                JSONArray wayPoints = new JSONArray();
                for (DestinationItem item : wayPointList) {
                    wayPoints.put(new JSONObject().put("req_lat", item.latitude).put("req_lng", item.longitude).put("status", item.isReached));
                }
                jsonObject.put("way_points", wayPoints);
            }
            Constants.makeLog("Serialised Rider Data(to): " + jsonObject.toString());
            serialisedData = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return serialisedData;
    }

    public LatLng getPickUplocation() {
        return pickUpLatLng;
    }

    /**
     * Returns the first waypoint whose status is 0. If every waypoint is reached or there are
     * none, the final destination is returned.
     */
    public LatLng getNextDestination() {
        if(wayPointList != null) {
            for (int i = 0; i < wayPointList.size(); i++) {
                DestinationItem item = wayPointList.get(i);
                if (item.isReachedLoc() == 0) {
                    return item.getLocation();
                }
            }
        }
        return destinationLatLng;
    }

    /**
     * Uses the same scan as getNextDestination but returns a 1-based index. For example, statuses
     * [1, 0, 0] give 2, and all reached or no list gives -1.
     */
    public int getDestinationPosition() {
        if(wayPointList != null) {
            for (int i = 0; i < wayPointList.size(); i++) {
                DestinationItem item = wayPointList.get(i);
                if (item.isReachedLoc() == 0) {
                    return i+1;
                }
            }
        }
        return -1;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getProfilePic() {
        // String concatenation turns a null value into text instead of failing. Anything without
        // an http or https scheme is treated as a file name and prefixed with the passenger image
        // path.
        String proPic = "" + profilePic;

        if (!proPic.contains("http://") && !proPic.contains("https://")) {
            proPic = Constants.PROF_PIC_URL + "/passenger/" + profilePic;
        }
        return proPic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public WorkingMode getWorkingMode() {
        return workingMode;
    }

    public String getDestinationPlace() {
        return to;
    }

    public void addPickupMarker(GoogleMap googleMap) {
        // Only one marker is created; later calls do nothing until removePickupMarker clears the
        // field.
        if (pickupMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .title("Pick Me")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.passenger_marker));
            pickupMarker = googleMap.
                    addMarker(markerOptions
                            .position(getPickUplocation()));
            pickupMarker.showInfoWindow();
        }
    }

    public void addDropOffMarker(GoogleMap googleMap) {
        // The title and position are fixed when the marker is created. If the next waypoint
        // changes, the marker has to be removed and added again to move.
        if (dropOffMarker == null) {
            String title = "Drop-Off";
            if(getDestinationPosition() != -1) {
                title += "-"+ getDestinationPosition();
            }
            MarkerOptions markerOptions = new MarkerOptions()
                    .title(title)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_drop_off_marker));
            dropOffMarker = googleMap.
                    addMarker(markerOptions
                            .position(getNextDestination()));
            dropOffMarker.showInfoWindow();
        }
    }

    public void removePickupMarker() {
        if (pickupMarker != null) {
            pickupMarker.remove();
            pickupMarker = null;
        }
    }

    public void removeDropOffMarker() {
        if (dropOffMarker != null) {
            dropOffMarker.remove();
            dropOffMarker = null;
        }
    }

    public boolean isArrived() {
        return isArrived;
    }

    public void setArrived(boolean arrived) {
        this.isArrived = arrived;
        // Arriving clears the pickup marker, since the rider has been collected.
        if (arrived) {
            removePickupMarker();
        }
    }

    public boolean isStarted() {
        return isStarted;
    }

    public RiderDetail setStarted(boolean started) {
        isStarted = started;
        return this;
    }

    public void setWorkingMode(WorkingMode workingMode) {
        this.workingMode = workingMode;
    }

    public String getPickupPlace() {
        return from;
    }

    public int getSeatsRequested() {
        return seatsRequested;
    }

    public RiderDetail setPickupLatLng(LatLng pickupLatLng) {
        this.pickUpLatLng = pickupLatLng;
        return this;
    }

    public RiderDetail setDestinationLatLng(LatLng destinationLatLng) {
        this.destinationLatLng = destinationLatLng;
        return this;
    }

    public void showPickUpInfoWindow() {
        // Does nothing when no pickup marker is on the map.
        if(pickupMarker != null)
            pickupMarker.showInfoWindow();
    }

}
