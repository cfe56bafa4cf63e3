/*
 * Sends a new push-messaging token to the server for the signed-in user and reports the outcome to
 * an optional listener. The constructor does all the work. It saves the token in preferences
 * first, whether or not anyone is logged in. It then either posts the token with the user id and
 * app key, or, with no logged user, calls onCancelUpdate at once. Both response callbacks end in
 * onCompleteUpdate, so the listener learns that the attempt finished, not whether it succeeded.
 */
package com.elsarix.driver.epickmeup.FireBase;

import android.content.Context;

import com.elsarix.driver.epickmeup.interfaces.FCMTokenUpdateListener;
import com.elsarix.driver.epickmeup.other.PreferenceManager;
import com.elsarix.driver.epickmeup.other.Volley.VolleyListener;
import com.elsarix.driver.epickmeup.other.Volley.VolleyRequest;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.utilities.ShaEncryption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMTokenUpdate implements VolleyListener {

    private FCMTokenUpdateListener fcmTokenUpdateListener;

    public FCMTokenUpdate(String gcm_id, Context mContext, FCMTokenUpdateListener fcmTokenUpdateListener) {
        super();
        this.fcmTokenUpdateListener = fcmTokenUpdateListener;
        PreferenceManager preferenceManager = new PreferenceManager(mContext);
        preferenceManager.setFCMID(gcm_id);
        if (preferenceManager.isUserLogged()) {
            Map<String, String> params = new HashMap<>();
            params.put("appkey", new ShaEncryption().md5Encrypt());
            params.put("userid", preferenceManager.getUserId());
            params.put("gcm_id", gcm_id);
            params.put("device_type", "android");
            new VolleyRequest(Constants.REFRESH_GCM_URL, params).POST(this);
        } else {
            Constants.makeLog("No logged user found. Exiting FCM update");
            if (fcmTokenUpdateListener != null) {
                fcmTokenUpdateListener.onCancelUpdate();
            }
        }
    }

    @Override
    public void onCompleteExecution(JSONObject jsonObject) throws JSONException {
        // Only a true status sets the shared updated flag; a false status still reports completion
        // below.
        if(jsonObject.getBoolean("status")){
            Constants.isGCMUpdated = true;
        }
        if (fcmTokenUpdateListener != null) {
            fcmTokenUpdateListener.onCompleteUpdate();
        }
    }

    @Override
    public void onVolleyError(Boolean isJsonError, String message) {
        if (fcmTokenUpdateListener != null) {
            fcmTokenUpdateListener.onCompleteUpdate();
        }
    }

}
