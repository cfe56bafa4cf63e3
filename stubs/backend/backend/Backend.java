package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the app's server, which cannot be had here: a small HTTP server on this machine
 * that answers the calls the app makes (form-encoded POST in, JSON out) from state held in
 * memory, seeded from stubs/backend/seed.json.
 */
public class Backend {

    public static final int PORT = 8080;
    private static Backend instance;

    private final HttpServer server;
    private final String appKey;
    private JSONObject state;

    private Backend() throws Exception {
        appKey = md5("YOUR_APP_KEY_SECRET");
        reset();
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/api/", this::handle);
        server.createContext("/maps/api/", this::handle);
        server.createContext("/uploads/", this::file);
        server.createContext("/payment/", this::payment);
        server.start();
    }

    /** Starts the server once per JVM; later calls give the running one. */
    public static synchronized Backend start() throws Exception {
        if (instance == null) {
            instance = new Backend();
        }
        return instance;
    }

    /** Puts the state back to the seed data. */
    public synchronized void reset() throws IOException, JSONException {
        state = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8));
        for (String list : new String[]{"trips", "trips_to_my_location", "wallet"}) {
            JSONArray trips = state.getJSONArray(list);
            for (int i = 0; i < trips.length(); i++) {
                JSONObject trip = trips.getJSONObject(i);
                long start = System.currentTimeMillis() + trip.getLong("start_in_minutes") * 60000;
                trip.put("start_time", Trips.FORMAT.format(new java.util.Date(start)));
                if (trip.has("duration_minutes")) {
                    trip.put("end_time", Trips.FORMAT.format(new java.util.Date(start + trip.getLong("duration_minutes") * 60000)));
                }
            }
        }
    }

    public synchronized JSONObject driver(String username) throws JSONException {
        JSONArray drivers = state.getJSONArray("drivers");
        for (int i = 0; i < drivers.length(); i++) {
            if (drivers.getJSONObject(i).getString("username").equals(username)) {
                return drivers.getJSONObject(i);
            }
        }
        return null;
    }

    public synchronized JSONObject state() {
        return state;
    }

    public synchronized JSONObject trip(String tripId) throws JSONException {
        return Trips.trip(state, tripId);
    }

    /** The pushes sent so far, each {token, data}, for the host to deliver. */
    public synchronized JSONArray pushes() throws JSONException {
        if (!state.has("pushes")) {
            state.put("pushes", new JSONArray());
        }
        return state.getJSONArray("pushes");
    }

    /**
     * Control path: a passenger asks for a ride. The request is pushed to every online driver
     * whose cab has the seats; the new trip's id is returned.
     */
    public synchronized String requestRide(String passengerId, JSONObject ride) throws JSONException {
        return Trips.request(this, passengerId, ride);
    }

    /** Control path: the passenger cancels the trip; its driver, or the drivers asked, are told. */
    public synchronized void cancelRide(String tripId) throws JSONException {
        Trips.cancelByPassenger(this, tripId);
    }

    /** Control path: the admin books an unallocated trip for the driver. */
    public synchronized void bookTrip(String tripId, String username) throws JSONException {
        JSONObject driver = driver(username);
        trip(tripId).put("status", "booked").put("driver_id", driver.getString("user_id"));
        push(driver, new JSONObject().put("msg_type", "trip_booking").put("trip_id", tripId));
    }

    /** Control path: the admin suggests an unallocated trip to the drivers on line. */
    public synchronized void suggestTrip(String tripId) throws JSONException {
        JSONArray drivers = state.getJSONArray("drivers");
        for (int i = 0; i < drivers.length(); i++) {
            if (drivers.getJSONObject(i).optBoolean("online")) {
                push(drivers.getJSONObject(i), new JSONObject().put("msg_type", "Suggested Trips").put("trip_id", tripId));
            }
        }
    }

    /** Control path: the admin sends the driver a notice. */
    public synchronized void sendNotice(String username, String message) throws JSONException {
        push(driver(username), new JSONObject().put("msg_type", "admin_notification").put("message", message)
                .put("time", new java.text.SimpleDateFormat("yyyy-MM-dd hh:mm:ss", java.util.Locale.US).format(new java.util.Date())));
    }

    /** Control path: the passenger of a finished trip has paid it, or not. */
    public synchronized void passengerPaid(String tripId, boolean paid) throws JSONException {
        JSONObject trip = trip(tripId);
        trip.put("paid", paid);
        push(Api.driverById(state, trip.getString("driver_id")),
                new JSONObject().put("msg_type", "paid_status").put("status", paid ? "Yes" : "No").put("trip_id", tripId));
    }

    void push(JSONObject driver, JSONObject data) throws JSONException {
        if (driver != null && driver.has("gcm_id")) {
            pushes().put(new JSONObject().put("token", driver.getString("gcm_id")).put("data", data));
        }
    }

    /** The text messages sent so far, each {to, text}, for the host to deliver. */
    public synchronized JSONArray sms() throws JSONException {
        if (!state.has("sms")) {
            state.put("sms", new JSONArray());
        }
        return state.getJSONArray("sms");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer;
        try {
            Map<String, String> params = parse(exchange);
            synchronized (this) {
                if (path.startsWith("/maps/api/")) {
                    answer = Google.call(path.substring("/maps/api/".length()), params);
                } else {
                    answer = appKey.equals(params.get("appkey")) ? Api.call(this, path.substring("/api/".length()), params) : Api.fail("Invalid app key");
                }
            }
        } catch (Exception e) {
            answer = Api.fail(String.valueOf(e));
        }
        byte[] body = (answer == null ? "Not found" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The payment gateway, a billing service, is not rebuilt: its stand-in takes the order and
     * answers unpaid, sending the browser back to the app's return address.
     */
    private void payment(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/payment/".length());
        String body;
        String type = "text/html; charset=utf-8";
        try {
            Map<String, String> params = parse(exchange);
            synchronized (this) {
                if (name.equals("asiapay_payment")) {
                    type = "application/json; charset=utf-8";
                    body = (appKey.equals(params.get("appkey")) ? Payment.order(state, params) : Api.fail("Invalid app key")).toString();
                } else {
                    body = Payment.page(state, name, params);
                }
            }
        } catch (Exception e) {
            body = Api.fail(String.valueOf(e)).toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The pictures uploaded so far, by file name, under /uploads/. */
    private void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body;
        synchronized (this) {
            JSONObject upload = state.optJSONObject("uploads").optJSONObject(name);
            body = upload == null ? new byte[0] : java.util.Base64.getDecoder().decode(upload.optString("image"));
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        String form = body.toString("UTF-8");
        Map<String, String> params = new HashMap<>();
        for (String part : ((query == null ? "" : query) + "&" + form).split("&")) {
            if (!part.isEmpty()) {
                int eq = part.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
