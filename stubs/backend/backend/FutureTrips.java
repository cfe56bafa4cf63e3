package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Trips booked ahead: the driver's future trips and the unallocated ones a driver may take.
 */
class FutureTrips {

    static JSONObject call(Backend backend, String name, Map<String, String> params) throws JSONException {
        JSONObject state = backend.state();
        String userId = String.valueOf(params.containsKey("user_id") ? params.get("user_id") : params.get("userid"));
        if (name.equals("getUnAllocatedTrips")) {
            JSONArray page = new JSONArray();
            for (JSONObject trip : page(state, "unallocated", null, params)) {
                page.put(new JSONObject().put("unique_id", trip.getString("trip_id"))
                        .put("passemger_name", Trips.passenger(state, trip.getString("passenger_id")).getString("fullname"))
                        .put("from_date", trip.getString("start_time")).put("start_location", trip.getString("from_loc"))
                        .put("end_location", trip.getString("to_loc")).put("start_latitude", trip.getString("from_latitude"))
                        .put("start_longitude", trip.getString("from_longitude")).put("end_latitude", trip.getString("to_latitude"))
                        .put("end_longitude", trip.getString("to_longitude")));
            }
            return page.length() == 0 && "0".equals(params.get("offset")) ? Api.fail("No trips found") : Api.ok(page);
        }
        if (Api.driverById(state, userId) == null) {
            return Api.fail("Unknown driver");
        }
        if (name.equals("myfuturetrips")) {
            JSONArray page = new JSONArray();
            for (JSONObject trip : page(state, "booked", userId, params)) {
                page.put(new JSONObject().put("start_time", trip.getString("start_time"))
                        .put("passenger_name", Trips.passenger(state, trip.getString("passenger_id")).getString("fullname"))
                        .put("trip_from", trip.getString("from_loc")).put("trip_to", trip.getString("to_loc"))
                        .put("unique_id", trip.getString("trip_id")));
            }
            return page.length() == 0 && "0".equals(params.get("offset")) ? Api.fail("No trips found") : Api.ok(page);
        }
        JSONObject trip = Trips.trip(state, String.valueOf(params.containsKey("trip_id") ? params.get("trip_id")
                : params.containsKey("tripid") ? params.get("tripid") : params.get("unique_id")));
        if (trip == null) {
            return Api.fail("Unknown trip");
        }
        if (name.equals("allocateTrip")) {
            if (!trip.getString("status").equals("unallocated")) {
                return Api.fail("This trip has already been taken");
            }
            trip.put("status", "booked").put("driver_id", userId);
            return Api.ok(new JSONObject());
        }
        if (!trip.getString("status").equals("booked") || !userId.equals(trip.optString("driver_id"))) {
            return Api.fail("This trip is not one of your future trips");
        }
        JSONObject passenger = Trips.passenger(state, trip.getString("passenger_id"));
        switch (name) {
            case "getfuturetrip":
                return Api.ok(new JSONObject().put("passenger", passenger.getString("name"))
                        .put("fullname", passenger.getString("fullname")).put("mobile", passenger.getString("mobile"))
                        .put("rating", passenger.getString("rating")).put("profile_pic", passenger.getString("profile_pic"))
                        .put("start_latitude", trip.getString("from_latitude")).put("start_longitude", trip.getString("from_longitude"))
                        .put("end_latitude", trip.getString("to_latitude")).put("end_longitude", trip.getString("to_longitude")));
            case "begin_booked_trip":
                trip.put("status", "accepted");
                return Api.ok(new JSONArray().put(new JSONObject().put("id", passenger.getString("passenger_id"))
                        .put("name", passenger.getString("fullname")).put("mobile", passenger.getString("mobile"))
                        .put("rating", passenger.getString("rating")).put("profilePic", passenger.getString("profile_pic"))
                        .put("fromLat", trip.getDouble("from_latitude")).put("fromLong", trip.getDouble("from_longitude"))
                        .put("toLat", trip.getDouble("to_latitude")).put("toLong", trip.getDouble("to_longitude"))
                        .put("from", trip.getString("from_loc")).put("to", trip.getString("to_loc"))
                        .put("trip_id", trip.getString("trip_id")).put("seats_requested", trip.getInt("seats_requested"))
                        .put("working_mode", trip.getString("service_type")).put("trip_state", "PICK_UP")
                        .put("way_points", trip.getJSONArray("way_points"))));
            default:
                trip.put("status", "unallocated").remove("driver_id");
                trip.put("cancel_reason", params.get("reason"));
                return Api.ok(new JSONObject());
        }
    }

    /** The trips in a status (of one driver, if given), soonest first, paged by offset and limit. */
    private static List<JSONObject> page(JSONObject state, String status, String driverId, Map<String, String> params) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray trips = state.getJSONArray("trips");
        for (int i = 0; i < trips.length(); i++) {
            JSONObject trip = trips.getJSONObject(i);
            if (trip.getString("status").equals(status) && (driverId == null || driverId.equals(trip.optString("driver_id")))) {
                found.add(trip);
            }
        }
        return Api.page(found, false, params);
    }
}
