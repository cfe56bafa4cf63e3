package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

/** Stand-in for Facebook's CallbackManager (Facebook cannot run on this host): hands the login result to the LoginManager. */
public class CallbackManager {
    private CallbackManager() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return LoginManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
