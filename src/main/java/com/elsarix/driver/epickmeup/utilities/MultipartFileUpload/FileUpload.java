package com.elsarix.driver.epickmeup.utilities.MultipartFileUpload;

import android.os.AsyncTask;

import com.elsarix.driver.epickmeup.other.Volley.VolleyListener;
import com.elsarix.driver.epickmeup.utilities.Constants;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a multipart POST on a background thread. Callers add string and file parameters, set a
 * listener, then execute with the target URL as the first argument. doInBackground writes all form
 * fields, then all file parts, through MultipartUtility and joins the response lines into one
 * string. onPostExecute parses that string as JSON on the UI thread. Failures go to onVolleyError:
 * true when the body isn't JSON, false when an IOException occurred.
 */
public class FileUpload extends AsyncTask<String, Void, String> {

    /**
     * Keyed by form field name. HashMap ordering means parts go out in no set order, and a
     * repeated key replaces the earlier value.
     */
    Map<String, File> dataParams;
    Map<String, String> stringParams;
    VolleyListener listener;

    public FileUpload() {
        dataParams = new HashMap<>();
        stringParams = new HashMap<>();
    }

    @Override
    protected String doInBackground(String... strings) {
        String _response;
        try {
            MultipartUtility multipart = new MultipartUtility(strings[0], "UTF-8");
            Iterator iterator = stringParams.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                String value = stringParams.get(key);
                multipart.addFormField(key, value);
            }
            iterator = dataParams.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                File value = dataParams.get(key);
                multipart.addFilePart(key, value);
            }

            _response = "";
            // The returned lines are joined with no separator, so ["{\"a\":", "1}"] becomes
            // {"a":1}.
            List<String> response = multipart.finish();

            Iterator iter = response.iterator();
            while (iter.hasNext()) {
                String item = (String) iter.next();
                Constants.makeLog("Upload Files Response:::" + item);
                _response += item;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // null tells onPostExecute that the upload failed.
            _response = null;
        }
        return _response;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            Constants.makeLog("params: " + stringParams.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no listener set, the result is only logged and no callback runs.
        if (s != null && listener != null) {
            Constants.makeLog(s);
            try {
                listener.onCompleteExecution(new JSONObject(s));
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onVolleyError(true, "Network error occurred. Please try again later.");
            }
        } else if (listener != null) {
            listener.onVolleyError(false, "Network error occurred. Please try again later.");
        }
    }

    /**
     * Parameters must be added before execute, because doInBackground reads both maps.
     */
    public void addFileParam(String key, File value) {
        dataParams.put(key, value);
    }

    public void addStringParam(String key, String value) {
        stringParams.put(key, value);
    }

    /**
     * The listener must be set before the task finishes, because it is read only in onPostExecute.
     */
    public void setListener(VolleyListener connectionCallbacks) {
        listener = connectionCallbacks;
    }
}
