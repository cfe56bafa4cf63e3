package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The driver's profile, wallet balance and linked Facebook and Google accounts.
 */
class Account {

    private static final String[] PROFILE = {"nationality", "address1", "address2", "address3", "email", "mobile1", "mobile2",
            "cab_number", "cab_model", "facebook_name", "google_name", "profile_pic", "bank_name", "branch_code", "swift_code",
            "ins_renew_date", "tax_renew_date", "license_expiry_date", "nbi_clearence_date", "billing_proof", "rating", "joining_date"};

    static JSONObject call(Backend backend, String name, Map<String, String> params) throws JSONException {
        JSONObject state = backend.state();
        JSONObject driver = Api.driverById(state, String.valueOf(params.containsKey("userid") ? params.get("userid") : params.get("user_id")));
        if (driver == null) {
            return Api.fail("Unknown driver");
        }
        switch (name) {
            case "get_wallet_balance":
                return Api.ok(String.valueOf(driver.optDouble("wallet", 0))).put("free_trips", driver.optInt("free_trips"));
            case "check_wallet_limit":
                double amount = Double.parseDouble(String.valueOf(params.get("amount")));
                double room = state.getDouble("wallet_limit") - driver.optDouble("wallet", 0);
                if (amount <= 0) {
                    return Api.fail("Enter an amount above zero");
                }
                return amount > room ? Api.fail("Your wallet can take at most ₱ " + Trips.round(room) + " more")
                        : Api.ok(new JSONObject());
            case "getMyReferralTree":
                return Api.ok(tree(state, driver));
            case "update_tokens":
                String type = String.valueOf(params.get("type"));
                if (!type.equals("facebook") && !type.equals("google")) {
                    return Api.fail("Unknown account type");
                }
                driver.put(type + "_id", params.get("token")).put(type + "_name", params.get("name"));
                return Api.ok(new JSONObject());
            default:
                JSONObject data = new JSONObject().put("user_name", driver.getString("username"))
                        .put("acc_number", driver.optString("account_number")).put("cab_short_name", cabName(state, driver.optString("cab_name")));
                for (String key : PROFILE) {
                    data.put(key, driver.optString(key));
                }
                data.put("total_trip", String.valueOf(completedTrips(state, driver)));
                if (data.getString("rating").isEmpty()) {
                    data.put("rating", "0");
                }
                return Api.ok(data).put("facebook_connection", !driver.optString("facebook_id").isEmpty())
                        .put("google_connection", !driver.optString("google_id").isEmpty());
        }
    }

    /** The driver and, level by level, the drivers who joined with their referral code. */
    private static JSONObject tree(JSONObject state, JSONObject driver) throws JSONException {
        JSONArray children = new JSONArray();
        JSONArray drivers = state.getJSONArray("drivers");
        for (int i = 0; i < drivers.length(); i++) {
            if (driver.getString("user_id").equals(drivers.getJSONObject(i).optString("referred_by"))) {
                children.put(tree(state, drivers.getJSONObject(i)));
            }
        }
        return new JSONObject().put("user_id", driver.getString("user_id"))
                .put("name", (driver.getString("first_name") + " " + driver.getString("last_name")).trim())
                .put("referral_code", driver.getString("referral_code")).put("profile_pic", driver.getString("profile_pic"))
                .put("rating", driver.optDouble("rating", 0)).put("trip_count", String.valueOf(completedTrips(state, driver)))
                .put("child", children);
    }

    static int completedTrips(JSONObject state, JSONObject driver) throws JSONException {
        int trips = 0;
        JSONArray all = state.getJSONArray("trips");
        for (int i = 0; i < all.length(); i++) {
            trips += all.getJSONObject(i).getString("status").equals("completed")
                    && driver.getString("user_id").equals(all.getJSONObject(i).optString("driver_id")) ? 1 : 0;
        }
        return trips;
    }

    private static String cabName(JSONObject state, String cabId) throws JSONException {
        JSONArray types = state.getJSONArray("cab_types");
        for (int i = 0; i < types.length(); i++) {
            if (types.getJSONObject(i).getString("cab_id").equals(cabId)) {
                return types.getJSONObject(i).getString("cab_name");
            }
        }
        return "";
    }
}
