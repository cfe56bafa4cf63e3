/*
 * Runs driver logout. logout shows a confirmation dialog, and its positive button posts a location
 * update to the setlocation endpoint with zeroed position and status 1. However that request ends,
 * the session is cleared and the login screen is started. The progress indicator shown before the
 * request is hidden in the shared error callback, which the success callback also calls.
 */
package com.elsarix.driver.epickmeup.views.Profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.PreferenceManager;
import com.elsarix.driver.epickmeup.other.Volley.VolleyListener;
import com.elsarix.driver.epickmeup.other.Volley.VolleyRequest;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.views.CoreActivity;
import com.elsarix.driver.epickmeup.views.SplashAndLogin.LoginActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Logout {

    CoreActivity coreActivity;

    PreferenceManager preferenceManager;

    public Logout(CoreActivity coreActivity) {
        this.coreActivity = coreActivity;
        preferenceManager = coreActivity.getPreferenceManager();
    }

    public static Logout create(CoreActivity coreActivity) {
        return new Logout(coreActivity);
    }

    /**
     * The app key and user id must be read from preferences here, before clearPrefs erases the
     * session; radius, distance and coordinates are all sent as zero.
     */
    private void _changeStatus() {
        Map<String, String> params = new HashMap<>();
        params.put("appkey", preferenceManager.getAppKey());
        params.put("userid", preferenceManager.getUserId());
        params.put("radius", "0");
        params.put("time", Constants.getCurrentDateTime());
        params.put("distance", "0");
        params.put("status", "1");
        params.put("latitude", "0.0");
        params.put("longitude", "0.0");

        coreActivity.showProgress();
        String url = Constants.BASE_URL + "setlocation";

        new VolleyRequest(url,params).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject response) throws JSONException {
                // Success reuses the error path, so both outcomes hide progress and log out; the
                // response body is ignored.
                onVolleyError(false, "");
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                coreActivity.hideProgress();
                clearPrefs();
            }
        });

    }


    /**
     * Returns this right away; nothing is sent until the user confirms, and cancel only closes the
     * dialog.
     */
    public Logout logout() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(coreActivity);

        dialog.setMessage(coreActivity.getString(R.string.are_you_sure_to_logout))
                .setPositiveButton(coreActivity.getString(R.string.logout), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                _changeStatus();
            }
        }).setNegativeButton(R.string.cancel, null);

        dialog.show();

        return this;
    }

    private void clearPrefs() {
        coreActivity.getPreferenceManager().clearSession();
        Constants.resetVariables();

        Intent i = new Intent(coreActivity.getBaseContext(), LoginActivity.class);
        // These flags clear the existing task, so pressing back on the login screen cannot return
        // to signed-in activities.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        coreActivity.startActivity(i);
    }
}
