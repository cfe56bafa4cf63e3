package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The calls of the backend replacement, each answering with the JSON the app reads.
 */
class Api {

    static JSONObject call(Backend backend, String name, Map<String, String> params) throws JSONException {
        JSONObject state = backend.state();
        switch (name) {
            case "get_config":
                return getConfig(state, params);
            case "aboutus":
                return aboutUs(state, params);
            case "login":
                return login(state, params);
            case "update_tokens":
                return params.containsKey("gcm_id") ? updateTokens(state, params) : Account.call(backend, name, params);
            case "myprofile":
            case "get_wallet_balance":
            case "check_wallet_limit":
            case "getMyReferralTree":
                return Account.call(backend, name, params);
            case "getTempDriverStatus":
                return tempDriverStatus(backend, params);
            case "newTempRegistration":
            case "registerotpverification":
            case "resendregisterotp":
            case "get_temporary_details":
            case "cab_type":
            case "driver_register":
            case "registrationImgUpload":
            case "otpVerificationForgottenPassword":
            case "forgotpassword":
                return Registration.call(backend, name, params);
            case "setlocation":
            case "updatetriprequest":
            case "trip_arrived":
            case "start_trip":
            case "reached_waypoint":
            case "end_trip":
            case "tripcancel":
            case "ratepassenger":
                return Trips.call(backend, name, params);
            case "myfuturetrips":
            case "getfuturetrip":
            case "begin_booked_trip":
            case "unAllocateTrip":
            case "getUnAllocatedTrips":
            case "allocateTrip":
                return FutureTrips.call(backend, name, params);
            case "book_trip_to_my_location":
            case "trip_to_my_location_list":
            case "begin_trip_to_my_location":
            case "get_trip_to_my_location_detail":
            case "get_trip_details":
                return ToMyLocation.call(backend, name, params);
            case "triphistory":
            case "transactions":
                return History.call(backend, name, params);
            default:
                return null;
        }
    }

    /** The entries sorted by their start time, soonest or latest first, cut to the page asked for. */
    static List<JSONObject> page(List<JSONObject> entries, final boolean latestFirst, Map<String, String> params) {
        Collections.sort(entries, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject first, JSONObject second) {
                int order = first.optString("start_time").compareTo(second.optString("start_time"));
                return latestFirst ? -order : order;
            }
        });
        int offset = Integer.parseInt(String.valueOf(params.get("offset")));
        int limit = Integer.parseInt(String.valueOf(params.get("limit")));
        return entries.subList(Math.min(offset, entries.size()), Math.min(offset + limit, entries.size()));
    }

    static JSONObject ok(Object data) {
        try {
            return new JSONObject().put("status", true).put("data", data).put("message", "Success");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject fail(String message) {
        try {
            return new JSONObject().put("status", false).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject driverById(JSONObject state, String userId) throws JSONException {
        JSONArray drivers = state.getJSONArray("drivers");
        for (int i = 0; i < drivers.length(); i++) {
            if (drivers.getJSONObject(i).getString("user_id").equals(userId)) {
                return drivers.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject findDriver(JSONObject state, String key, String value) throws JSONException {
        JSONArray drivers = state.getJSONArray("drivers");
        for (int i = 0; i < drivers.length(); i++) {
            if (!value.isEmpty() && drivers.getJSONObject(i).getString(key).equals(value)) {
                return drivers.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject getConfig(JSONObject state, Map<String, String> params) throws JSONException {
        JSONObject data = new JSONObject().put("app_version", state.getInt("app_version"));
        JSONObject driver = driverById(state, String.valueOf(params.get("user_id")));
        if (driver != null) {
            data.put("cab_seat", driver.getInt("cab_seat"))
                    .put("profile_pic", driver.getString("profile_pic"))
                    .put("active_status", driver.getString("active_status"));
        }
        return ok(data);
    }

    private static JSONObject aboutUs(JSONObject state, Map<String, String> params) throws JSONException {
        JSONObject driver = driverById(state, String.valueOf(params.get("userid")));
        if (driver == null) {
            return fail("Unknown driver");
        }
        return ok(new JSONObject().put("user_status", driver.getString("user_status"))
                .put("data", state.getJSONObject("about")));
    }

    /**
     * A normal login is found by username and password, a Facebook one by the Facebook id sent
     * as username, a Google one by the Google id sent as password.
     */
    private static JSONObject login(JSONObject state, Map<String, String> params) throws JSONException {
        String mode = String.valueOf(params.get("login_mode"));
        String username = String.valueOf(params.get("username"));
        String password = String.valueOf(params.get("password"));
        JSONObject driver;
        if ("facebook".equals(mode)) {
            driver = findDriver(state, "facebook_id", username);
        } else if ("google".equals(mode)) {
            driver = findDriver(state, "google_id", password);
        } else {
            driver = findDriver(state, "username", username);
            if (driver != null && !driver.getString("password").equals(password)) {
                driver = null;
            }
        }
        if (driver == null) {
            return fail("normal".equals(mode) ? "Invalid username or password" : "No driver is linked to this account");
        }
        JSONObject data = new JSONObject().put("registration_status", driver.getString("registration_status"));
        if ("incomplete".equals(driver.getString("registration_status"))) {
            return ok(data.put("details", new JSONObject().put("stage", String.valueOf(driver.getInt("stage")))
                    .put("user_id", driver.getString("user_id")).put("mobile1", driver.getString("mobile1"))));
        }
        data.put("admin_status", driver.getBoolean("admin_status"));
        if (driver.getBoolean("admin_status")) {
            JSONObject details = new JSONObject();
            for (String key : new String[]{"user_id", "first_name", "last_name", "mobile1", "mobile2", "email", "profile_pic", "referral_code"}) {
                details.put(key, driver.getString(key));
            }
            data.put("details", details.put("cab_seat", driver.getInt("cab_seat")));
        }
        return ok(data);
    }

    private static JSONObject updateTokens(JSONObject state, Map<String, String> params) throws JSONException {
        JSONObject driver = driverById(state, String.valueOf(params.get("userid")));
        if (driver == null) {
            return fail("Unknown driver");
        }
        driver.put("gcm_id", params.get("gcm_id"));
        return ok(new JSONObject());
    }

    private static JSONObject tempDriverStatus(Backend backend, Map<String, String> params) throws JSONException {
        JSONObject driver = backend.driver(String.valueOf(params.get("username")));
        if (driver == null) {
            return fail("No registration found for this username");
        }
        return ok(new JSONObject().put("registration_status", driver.getString("registration_status"))
                .put("stage", String.valueOf(driver.getInt("stage")))
                .put("admin_status", driver.getBoolean("admin_status")));
    }
}
