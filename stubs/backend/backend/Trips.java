package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Drivers going on and off line, ride requests and each step of a trip up to its fare.
 */
class Trips {

    static JSONObject call(Backend backend, String name, Map<String, String> params) throws JSONException {
        JSONObject state = backend.state();
        String userId = String.valueOf(params.get("userid"));
        JSONObject driver = Api.driverById(state, userId);
        if (name.equals("ratepassenger")) {
            JSONObject rated = trip(state, String.valueOf(params.get("tripid")));
            if (rated == null) {
                return Api.fail("Unknown trip");
            }
            rated.put("passenger_rating", params.get("rate")).put("passenger_comment", params.get("comment"));
            return Api.ok(new JSONObject());
        }
        if (driver == null) {
            return Api.fail("Unknown driver");
        }
        if (name.equals("setlocation")) {
            driver.put("online", "0".equals(params.get("status")))
                    .put("latitude", params.get("latitude")).put("longitude", params.get("longitude"));
            return Api.ok(new JSONObject());
        }
        JSONObject trip = trip(state, String.valueOf(params.containsKey("tripid") ? params.get("tripid") : params.get("unique_id")));
        if (trip == null) {
            return Api.fail("Unknown trip");
        }
        if (name.equals("updatetriprequest")) {
            return answer(driver, trip, params);
        }
        if (!userId.equals(trip.optString("driver_id"))) {
            return Api.fail("This trip is not yours");
        }
        String status = trip.getString("status");
        switch (name) {
            case "trip_arrived":
                return step(trip, "accepted", "arrived");
            case "start_trip":
                return step(trip, "arrived", "running");
            case "reached_waypoint":
                if (!status.equals("running")) {
                    return Api.fail("The trip has not started");
                }
                JSONArray wayPoints = trip.getJSONArray("way_points");
                int index = Integer.parseInt(String.valueOf(params.get("way_point"))) - 1;
                if (index < 0 || index >= wayPoints.length()) {
                    return Api.fail("Unknown way point");
                }
                wayPoints.getJSONObject(index).put("status", "1");
                return Api.ok(new JSONObject().put("way_points", wayPoints));
            case "end_trip":
                if (!status.equals("running")) {
                    return Api.fail("The trip has not started");
                }
                return Api.ok(end(state, driver, trip, Double.parseDouble(String.valueOf(params.get("distance"))),
                        Double.parseDouble(String.valueOf(params.get("waiting_time")))));
            case "tripcancel":
                if (!status.equals("accepted") && !status.equals("arrived") && !status.equals("booked")) {
                    return Api.fail("This trip can no longer be cancelled");
                }
                trip.put("status", "cancelled").put("cancel_reason", params.get("reason"));
                return Api.ok(new JSONObject());
            default:
                return null;
        }
    }

    static JSONObject trip(JSONObject state, String tripId) throws JSONException {
        JSONArray trips = state.getJSONArray("trips");
        for (int i = 0; i < trips.length(); i++) {
            if (trips.getJSONObject(i).getString("trip_id").equals(tripId)) {
                return trips.getJSONObject(i);
            }
        }
        return null;
    }

    static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    static String now() {
        return FORMAT.format(new Date());
    }

    private static JSONObject step(JSONObject trip, String from, String to) throws JSONException {
        if (!trip.getString("status").equals(from)) {
            return Api.fail("The trip is " + trip.getString("status"));
        }
        trip.put("status", to).put(to + "_time", now());
        return Api.ok(new JSONObject());
    }

    private static JSONObject answer(JSONObject driver, JSONObject trip, Map<String, String> params) throws JSONException {
        if (!"requested".equals(trip.getString("status"))) {
            return Api.fail("This ride was already accepted");
        }
        if (!"1".equals(params.get("status"))) {
            trip.getJSONArray("rejected_by").put(driver.getString("user_id"));
            return Api.ok(new JSONObject());
        }
        boolean freeTrip = "1".equals(params.get("use_free_trip")) && driver.optInt("free_trips") > 0;
        if (freeTrip) {
            driver.put("free_trips", driver.getInt("free_trips") - 1);
        }
        trip.put("status", "accepted").put("driver_id", driver.getString("user_id")).put("free_trip", freeTrip);
        return Api.ok(new JSONObject());
    }

    /**
     * The fare: a base fare and a rate per km driven, plus a rate per minute waited beyond the
     * free minutes. The passenger's wallet pays what it can; the rest is the cash to collect.
     */
    private static JSONObject end(JSONObject state, JSONObject driver, JSONObject trip, double meters, double waitingMinutes) throws JSONException {
        JSONObject fare = state.getJSONObject("fare");
        double chargeableWaiting = Math.max(0, waitingMinutes - fare.getDouble("free_waiting_minutes"));
        double running = round(fare.getDouble("base_fare") + fare.getDouble("per_km") * meters / 1000);
        double waiting = round(fare.getDouble("per_waiting_minute") * chargeableWaiting);
        double total = round(running + waiting);
        JSONObject passenger = passenger(state, trip.getString("passenger_id"));
        double walletPaid = Math.min(total, passenger.getDouble("wallet"));
        passenger.put("wallet", round(passenger.getDouble("wallet") - walletPaid));
        JSONObject fareDetail = new JSONObject().put("running_charge", running).put("waiting_charge", waiting)
                .put("total_charge", total).put("discount", 0).put("total_waiting", round(waitingMinutes))
                .put("additional_waiting", round(chargeableWaiting)).put("balance_payment", round(total - walletPaid));
        trip.put("status", "completed").put("start_time", trip.optString("running_time", now())).put("end_time", now())
                .put("distance", meters).put("fare", fareDetail);
        JSONArray runs = state.getJSONArray("trips_to_my_location");
        for (int i = 0; i < runs.length(); i++) {
            if (runs.getJSONObject(i).getString("driver_id").equals(driver.getString("user_id"))
                    && runs.getJSONObject(i).getString("status").equals("running")) {
                runs.getJSONObject(i).getJSONArray("included_trips").put(trip.getString("trip_id"));
            }
        }
        return fareDetail;
    }

    /** Metres between two points on the earth. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A finished trip as its detail screen reads it. */
    static JSONObject details(JSONObject state, JSONObject trip) throws JSONException {
        JSONObject fare = trip.getJSONObject("fare");
        long minutes = (FORMAT.parse(trip.getString("end_time"), new java.text.ParsePosition(0)).getTime()
                - FORMAT.parse(trip.getString("start_time"), new java.text.ParsePosition(0)).getTime()) / 60000;
        return new JSONObject().put("start_time", trip.getString("start_time")).put("unique_id", trip.getString("trip_id"))
                .put("direction", Google.encode(new double[]{trip.getDouble("from_latitude"), trip.getDouble("from_longitude")},
                        new double[]{trip.getDouble("to_latitude"), trip.getDouble("to_longitude")}))
                .put("passenger_name", passenger(state, trip.getString("passenger_id")).getString("fullname"))
                .put("total_fare", fare.getString("total_charge")).put("trip_from", trip.getString("from_loc"))
                .put("trip_to", trip.getString("to_loc")).put("running_charge", fare.getString("running_charge"))
                .put("waiting_charge", fare.getString("waiting_charge")).put("discount", fare.getString("discount"))
                .put("total_time", String.valueOf(minutes)).put("total_distance", String.valueOf(round(trip.getDouble("distance") / 1000)))
                .put("working_mode", trip.getString("service_type")).put("seats", trip.getInt("seats_requested"));
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static JSONObject passenger(JSONObject state, String passengerId) throws JSONException {
        JSONArray passengers = state.getJSONArray("passengers");
        for (int i = 0; i < passengers.length(); i++) {
            if (passengers.getJSONObject(i).getString("passenger_id").equals(passengerId)) {
                return passengers.getJSONObject(i);
            }
        }
        throw new JSONException("Unknown passenger " + passengerId);
    }

    /**
     * ride: from_loc, to_loc, from_latitude, from_longitude, to_latitude, to_longitude,
     * service_type, seats_requested and, for a delivery, the recipient's fields.
     */
    static String request(Backend backend, String passengerId, JSONObject ride) throws JSONException {
        JSONObject state = backend.state();
        JSONObject passenger = passenger(state, passengerId);
        JSONArray trips = state.getJSONArray("trips");
        String tripId = "T" + (1000 + trips.length());
        JSONObject trip = new JSONObject(ride.toString()).put("trip_id", tripId).put("passenger_id", passengerId)
                .put("status", "requested").put("request_time", now()).put("rejected_by", new JSONArray());
        if (!trip.has("way_points")) {
            trip.put("way_points", new JSONArray());
        }
        trips.put(trip);
        JSONObject push = new JSONObject().put("msg_type", "ride_request").put("trip_id", tripId)
                .put("passenger_id", passengerId).put("passenger_name", passenger.getString("name"))
                .put("fullname", passenger.getString("fullname")).put("passenger_mobile", passenger.getString("mobile"))
                .put("passenger_profile_pic", passenger.getString("profile_pic")).put("passenger_rating", passenger.getString("rating"))
                .put("time", trip.getString("request_time"));
        for (String key : new String[]{"from_loc", "to_loc", "from_latitude", "from_longitude", "to_latitude", "to_longitude",
                "service_type", "seats_requested", "recipient_name", "recipient_mobile", "recipient_address", "comments_to_driver"}) {
            if (ride.has(key)) {
                push.put(key, ride.getString(key));
            }
        }
        JSONArray drivers = state.getJSONArray("drivers");
        for (int i = 0; i < drivers.length(); i++) {
            JSONObject driver = drivers.getJSONObject(i);
            if (driver.optBoolean("online") && driver.getInt("cab_seat") >= ride.optInt("seats_requested", 1)) {
                backend.push(driver, push);
            }
        }
        return tripId;
    }

    static void cancelByPassenger(Backend backend, String tripId) throws JSONException {
        JSONObject state = backend.state();
        JSONObject trip = trip(state, tripId);
        trip.put("status", "cancelled").put("cancel_reason", "Cancelled by the passenger");
        JSONObject push = new JSONObject().put("msg_type", "trip_cancel").put("trip_id", tripId)
                .put("user_id", trip.getString("passenger_id"));
        JSONArray drivers = state.getJSONArray("drivers");
        for (int i = 0; i < drivers.length(); i++) {
            JSONObject driver = drivers.getJSONObject(i);
            boolean concerned = trip.has("driver_id") ? driver.getString("user_id").equals(trip.getString("driver_id"))
                    : driver.optBoolean("online");
            if (concerned) {
                backend.push(driver, push);
            }
        }
    }
}
