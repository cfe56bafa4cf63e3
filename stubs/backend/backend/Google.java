package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Replacement for Google's directions and geocode web services: a straight route between the
 * two points (and, as the alternative, one by way of a point off to the side), encoded as a
 * Google polyline, and an address made from the coordinates.
 */
class Google {

    static JSONObject call(String name, Map<String, String> params) throws JSONException {
        if (name.equals("geocode/json")) {
            double[] point = point(params.get("latlng"));
            // Gives the coordinates as the address, unlike Google's geocode service, which returns
            // real street addresses with more fields.
            return new JSONObject().put("status", "OK").put("results", new JSONArray().put(new JSONObject()
                    .put("formatted_address", String.format(java.util.Locale.US, "%.4f° %s, %.4f° %s",
                            Math.abs(point[0]), point[0] >= 0 ? "N" : "S", Math.abs(point[1]), point[1] >= 0 ? "E" : "W"))));
        }
        if (!name.equals("directions/json")) {
            return null;
        }
        // A missing origin or destination throws here, where Google answers status
        // INVALID_REQUEST; routes carry only overview_polyline, without Google's legs, distance
        // and duration.
        double[] from = point(params.get("origin"));
        double[] to = point(params.get("destination"));
        JSONArray routes = new JSONArray().put(route(from, to));
        if ("true".equals(params.get("alternatives"))) {
            double[] aside = {(from[0] + to[0]) / 2 - (to[1] - from[1]) / 4, (from[1] + to[1]) / 2 + (to[0] - from[0]) / 4};
            routes.put(route(from, aside, to));
        }
        return new JSONObject().put("status", "OK").put("routes", routes);
    }

    private static double[] point(String latLng) {
        String[] parts = String.valueOf(latLng).split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    private static JSONObject route(double[]... points) throws JSONException {
        return new JSONObject().put("overview_polyline", new JSONObject().put("points", encode(points)));
    }

    /** Google's encoded polyline format. */
    static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    out.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                out.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }
}
