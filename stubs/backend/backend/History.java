package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The driver's finished trips and earnings, by period: each finished trip earns the driver's
 * share of its fare; admin credits and referral points come from the wallet entries.
 */
class History {

    static JSONObject call(Backend backend, String name, Map<String, String> params) throws JSONException {
        JSONObject state = backend.state();
        String userId = String.valueOf(params.get("userid"));
        if (Api.driverById(state, userId) == null) {
            return Api.fail("Unknown driver");
        }
        String type = String.valueOf(params.get("type"));
        List<JSONObject> entries = new ArrayList<>();
        JSONArray trips = state.getJSONArray("trips");
        for (int i = 0; i < trips.length(); i++) {
            JSONObject trip = trips.getJSONObject(i);
            if (trip.getString("status").equals("completed") && userId.equals(trip.optString("driver_id"))
                    && inPeriod(trip.getString("start_time"), type, params)) {
                entries.add(trip);
            }
        }
        if (name.equals("transactions")) {
            JSONArray wallet = state.getJSONArray("wallet");
            for (int i = 0; i < wallet.length(); i++) {
                JSONObject entry = wallet.getJSONObject(i);
                if (userId.equals(entry.getString("driver_id")) && inPeriod(entry.getString("start_time"), type, params)) {
                    entries.add(entry);
                }
            }
        }
        List<JSONObject> page = Api.page(entries, true, params);
        JSONArray rows = new JSONArray();
        if (name.equals("triphistory")) {
            for (JSONObject trip : page) {
                rows.put(Trips.details(state, trip));
            }
            return Api.ok(rows);
        }
        double share = state.getJSONObject("fare").getDouble("driver_share");
        double total = 0, adminCredit = 0;
        for (JSONObject entry : entries) {
            double amount = entry.has("fare") ? Trips.round(entry.getJSONObject("fare").getDouble("total_charge") * share) : entry.getDouble("amount");
            total += amount;
            adminCredit += "admin_credit".equals(entry.optString("amount_type")) ? amount : 0;
            if (page.contains(entry)) {
                rows.put(new JSONObject().put("date", entry.getString("start_time")).put("amount", String.valueOf(amount))
                        .put("trip_amount", entry.has("fare") ? entry.getJSONObject("fare").getString("total_charge") : "0")
                        .put("amount_type", entry.optString("amount_type", "fare")));
            }
        }
        return Api.ok(new JSONObject().put("total", String.valueOf(Trips.round(total)))
                .put("admin_credit", String.valueOf(Trips.round(adminCredit))).put("details", rows));
    }

    /** Whether a "yyyy-MM-dd HH:mm:ss" time lies in the period asked for. */
    static boolean inPeriod(String time, String type, Map<String, String> params) {
        if (params.containsKey("from_date")) {
            return time.compareTo(params.get("from_date")) >= 0 && time.compareTo(params.get("to_date")) <= 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(Trips.FORMAT.parse(time, new java.text.ParsePosition(0)));
        boolean sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
        switch (type) {
            case "day":
            case "today":
                return sameYear && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
            case "this_week":
                return now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.WEEK_OF_YEAR) == then.get(Calendar.WEEK_OF_YEAR);
            case "month":
            case "this_month":
                return sameYear && now.get(Calendar.MONTH) == then.get(Calendar.MONTH);
            case "this_year":
                return sameYear;
            default:
                return true;
        }
    }
}
