package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * Trips toward the driver's own destination: booked on a chosen route, begun later, and kept as
 * a run with the trips taken on the way.
 */
class ToMyLocation {

    static JSONObject call(Backend backend, String name, Map<String, String> params) throws JSONException {
        JSONObject state = backend.state();
        JSONArray runs = state.getJSONArray("trips_to_my_location");
        switch (name) {
            case "book_trip_to_my_location":
                return book(state, runs, params);
            case "trip_to_my_location_list":
                JSONArray mine = new JSONArray();
                for (int i = 0; i < runs.length(); i++) {
                    if (runs.getJSONObject(i).getString("driver_id").equals(params.get("user_id"))) {
                        mine.put(withRoute(runs.getJSONObject(i)));
                    }
                }
                return Api.ok(mine);
            case "get_trip_details":
                JSONObject trip = Trips.trip(state, String.valueOf(params.get("trip_id")));
                return trip == null || !trip.getString("status").equals("completed") ? Api.fail("Unknown trip")
                        : Api.ok(Trips.details(state, trip));
            default:
                JSONObject run = null;
                for (int i = 0; i < runs.length(); i++) {
                    if (runs.getJSONObject(i).getString("id").equals(params.get("ttml_id"))) {
                        run = runs.getJSONObject(i);
                    }
                }
                if (run == null) {
                    return Api.fail("Unknown trip to your location");
                }
                if (name.equals("get_trip_to_my_location_detail")) {
                    return Api.ok(withRoute(run));
                }
                if (!run.getString("status").equals("booked")) {
                    return Api.fail("This trip has already begun");
                }
                run.put("status", "running").put("start_time", Trips.now());
                return Api.ok(new JSONObject()).put("message", "Your trip to " + params.get("end_address") + " has begun");
        }
    }

    private static JSONObject withRoute(JSONObject run) throws JSONException {
        JSONObject copy = new JSONObject(run.toString()).put("book_time", run.getString("start_time"));
        if (!copy.has("polyline")) {
            copy.put("polyline", Google.encode(new double[]{run.getDouble("from_latitude"), run.getDouble("from_longitude")},
                    new double[]{run.getDouble("to_latitude"), run.getDouble("to_longitude")}));
        }
        return copy;
    }

    private static JSONObject book(JSONObject state, JSONArray runs, Map<String, String> params) throws JSONException {
        if (Api.driverById(state, String.valueOf(params.get("user_id"))) == null) {
            return Api.fail("Unknown driver");
        }
        if (String.valueOf(params.get("polyline")).isEmpty() || String.valueOf(params.get("to_address")).isEmpty()) {
            return Api.fail("Choose the places and a route first");
        }
        String start;
        try {
            start = Trips.FORMAT.format(new SimpleDateFormat("dd-MMM-yyyy", Locale.US).parse(String.valueOf(params.get("date"))));
        } catch (ParseException e) {
            return Api.fail("Choose the date of the trip");
        }
        double kilometres = Trips.distance(Double.parseDouble(params.get("from_lat")), Double.parseDouble(params.get("from_lng")),
                Double.parseDouble(params.get("to_lat")), Double.parseDouble(params.get("to_lng"))) / 1000;
        String id = String.format(Locale.US, "L%04d", runs.length() + 1);
        runs.put(new JSONObject().put("id", id).put("driver_id", params.get("user_id")).put("status", "booked")
                .put("start_time", start).put("from_address", params.get("from_address")).put("to_address", params.get("to_address"))
                .put("from_latitude", params.get("from_lat")).put("from_longitude", params.get("from_lng"))
                .put("to_latitude", params.get("to_lat")).put("to_longitude", params.get("to_lng"))
                .put("polyline", params.get("polyline")).put("est_time", String.valueOf(Math.round(kilometres / 30 * 60)))
                .put("included_trips", new JSONArray()));
        return Api.ok(new JSONObject().put("id", id)).put("message", "Your trip to your location is booked");
    }
}
