package com.elsarix.driver.epickmeup.utilities;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking JSON call for AsyncTasks; null when the call fails or the answer is not JSON.
 */
public class JsonParser {

    public JSONObject makeHttpRequest(String url, String method, HashMap<String, String> params) {
        try {
            String body;
            if ("POST".equalsIgnoreCase(method)) {
                body = HttpConnectionManager.post(url, params);
            } else {
                body = HttpConnectionManager.read((HttpURLConnection) new URL(url + "?" + HttpConnectionManager.encode(params)).openConnection());
            }
            return new JSONObject(body);
        } catch (IOException | JSONException e) {
            Constants.makeLog("JsonParser: " + e);
            return null;
        }
    }
}
