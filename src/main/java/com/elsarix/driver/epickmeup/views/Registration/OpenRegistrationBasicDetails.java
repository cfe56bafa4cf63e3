/*
 * A throwaway helper whose constructor starts the network request at once, so calling open is the
 * whole use. Control then continues only inside the request callback, which hides the progress
 * indicator and switches pages. A success with a true status, a false status and a request error
 * all end in that same step.
 */
package com.elsarix.driver.epickmeup.views.Registration;

import android.content.Intent;

import com.elsarix.driver.epickmeup.other.PreferenceManager;
import com.elsarix.driver.epickmeup.other.Volley.VolleyListener;
import com.elsarix.driver.epickmeup.other.Volley.VolleyRequest;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.views.CoreActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*Fetches the temporary registration details, stores them when available
 and then opens the basic details page of registration
 */

public class OpenRegistrationBasicDetails {
    private CoreActivity context;
    private PreferenceManager preferenceManager;

    public OpenRegistrationBasicDetails(CoreActivity currentActivity) {
        context = currentActivity;
        preferenceManager = context.getPreferenceManager();
        _getTempUserDetails();
    }
    public static void open(CoreActivity context) {
        new OpenRegistrationBasicDetails(context);
    }

    private void openTargetActivity() {
        // The registration stage is reset to 0 before showing the basic details page. finish
        // closes the calling activity, so back does not return to it.
        preferenceManager.setRegistrationStage(0);
        context.startActivity(new Intent(context, RegistrationBasicDetails.class));
        context.finish();
    }

    public void _getTempUserDetails() {
        Map<String, String> params = new HashMap<>();
        params.put("appkey", preferenceManager.getAppKey());
        params.put("user_id", preferenceManager.getUserTempId());

        context.showProgress();
        String url = Constants.BASE_URL + "get_temporary_details";

        new VolleyRequest(url, params).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject jsonObject) throws JSONException {
                if (jsonObject.getBoolean("status")) {
                    preferenceManager.setTempRegDetails(jsonObject.getJSONObject("data"));
                }
                // Reuses the error branch so that navigation happens whether or not status was
                // true; stored details change only when status is true.
                onVolleyError(false, "");
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                context.hideProgress();
                openTargetActivity();
            }
        });
    }

}
