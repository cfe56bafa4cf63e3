package com.elsarix.driver.epickmeup.other.Volley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result callback for a request: a parsed JSON object on success, or an error flag and message on
 * failure.
 */
public interface VolleyListener {
    void onCompleteExecution(JSONObject jsonObject) throws JSONException;
    /**
     * In FileUpload, isJsonError is true when the body wasn't valid JSON and false when the upload
     * itself failed.
     */
    void onVolleyError(Boolean isJsonError, String message);
}
