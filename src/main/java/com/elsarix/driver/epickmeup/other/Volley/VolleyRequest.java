/*
 * Sends each request through one process-wide RequestQueue, built lazily from the AppConfig
 * application instance. GET folds the params into the URL, while POST hands them to Volley through
 * getParams. Volley delivers both callbacks on the main thread; the boolean in onVolleyError
 * separates a reply that arrived but could not be read (true) from a call that failed (false).
 */
package com.elsarix.driver.epickmeup.other.Volley;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.utilities.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One server call: POST sends the params form-encoded, GET as a query string. A JSON answer goes
 * to onCompleteExecution; a failed call, an answer that is not JSON or a JSONException thrown
 * while reading it goes to onVolleyError.
 */
public class VolleyRequest {

    /**
     * Static so every request shares one queue; it is built on first use, so AppConfig's onCreate
     * must already have run.
     */
    private static RequestQueue requestQueue;

    private String url;
    /**
     * Read when the request is sent, both for the log line and by getParams; GET needs a non-null
     * map, because it iterates over it.
     */
    private Map<String, String> params;

    public VolleyRequest(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }

    public void POST(VolleyListener listener) {
        send(Request.Method.POST, url, listener);
    }

    public void GET(VolleyListener listener) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // appendQueryParameter percent-encodes each key and value before it is added to the query.
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        send(Request.Method.GET, builder.build().toString(), listener);
    }

    /** The app's one request queue, made on first use. */
    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built from the application context, so the queue holds no Activity.
            requestQueue = Volley.newRequestQueue(AppConfig.getInstance());
        }
        return requestQueue;
    }

    private void send(int method, String requestUrl, final VolleyListener listener) {
        Constants.makeLog("request: " + requestUrl + " " + params);
        getRequestQueue().add(new StringRequest(method, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Constants.makeLog("response: " + response);
                try {
                    listener.onCompleteExecution(new JSONObject(response));
                } catch (JSONException e) {
                    // True marks a reply that arrived but is not valid JSON, such as an HTML page
                    // returned with status 200.
                    listener.onVolleyError(true, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // False marks a failed call such as a timeout or an error status; toString is used
                // when the error carries no message.
                listener.onVolleyError(false, error.getMessage() != null ? error.getMessage() : error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map into the request body for POST; for GET the params
                // are already in the URL.
                return params;
            }
        });
    }
}
