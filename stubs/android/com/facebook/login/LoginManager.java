/*
 * Starts a plain Intent for login and reports its result as success or cancel; permissions are
 * ignored and logOut does nothing, unlike Facebook's, which clears the current token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for Facebook's LoginManager (Facebook cannot run on this host): its login Intent is answered by whoever plays the person logging in: RESULT_OK with the extras fb_id and fb_name is a login, anything else a cancel. */
public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_FB_ID = "fb_id";
    public static final String EXTRA_FB_NAME = "fb_name";
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();
    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new HashMap<>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
        if (requestCode != REQUEST_CODE || callback == null) {
            return false;
        }
        String id = data == null ? null : data.getStringExtra(EXTRA_FB_ID);
        if (resultCode == Activity.RESULT_OK && id != null) {
            callback.onSuccess(new LoginResult(new AccessToken(id, data.getStringExtra(EXTRA_FB_NAME))));
        } else {
            callback.onCancel();
        }
        return true;
    }
}
