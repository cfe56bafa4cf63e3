package com.elsarix.driver.epickmeup.utilities;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking JSON call for AsyncTasks (every caller posts); null when the call fails or the answer is not JSON.
 */
public class JsonParser {

    public JSONObject makeHttpRequest(String url, String method, HashMap<String, String> params) {
        try {
            return new JSONObject(HttpConnectionManager.post(url, params));
        } catch (IOException | JSONException e) {
            Constants.makeLog("JsonParser: " + e);
            return null;
        }
    }
}
