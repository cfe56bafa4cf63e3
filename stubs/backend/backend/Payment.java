package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Map;

/**
 * Stand-in for the payment gateway behind PAYMENT_URL, a billing service that is not rebuilt:
 * an order is taken, and its page always answers unpaid. Only test code may set
 * "gateway_pays" in the state to have it answer paid, which then credits the driver's wallet.
 */
class Payment {

    static JSONObject order(JSONObject state, Map<String, String> params) throws JSONException {
        JSONObject driver = Api.driverById(state, String.valueOf(params.get("user_id")));
        if (driver == null) {
            return Api.fail("Unknown driver");
        }
        JSONArray orders = state.getJSONArray("orders");
        String ref = "ORD" + (1000 + orders.length());
        orders.put(new JSONObject().put("ref", ref).put("user_id", driver.getString("user_id"))
                .put("amount", Double.parseDouble(String.valueOf(params.get("amount")))).put("status", "pending"));
        return Api.ok(ref);
    }

    static String page(JSONObject state, String name, Map<String, String> params) throws Exception {
        if (!name.equals("asiapay_proceed_payment")) {
            return "<html><body>" + params.get("message") + "</body></html>";
        }
        JSONObject order = null;
        JSONArray orders = state.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("ref").equals(params.get("orderRef"))) {
                order = orders.getJSONObject(i);
            }
        }
        String status = "unpaid";
        String message = "The payment could not be completed. Your wallet was not charged.";
        if (order != null && order.getString("status").equals("pending") && state.optBoolean("gateway_pays")) {
            JSONObject driver = Api.driverById(state, order.getString("user_id"));
            driver.put("wallet", Trips.round(driver.optDouble("wallet", 0) + order.getDouble("amount")));
            status = "paid";
            message = "₱ " + order.getDouble("amount") + " has been added to your wallet.";
        }
        if (order != null) {
            order.put("status", status);
        }
        String back = "/payment/asiapay_return?orderRef=" + params.get("orderRef") + "&status=" + status
                + "&message=" + URLEncoder.encode(message, "UTF-8");
        return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + back + "\"></head><body>" + message + "</body></html>";
    }
}
