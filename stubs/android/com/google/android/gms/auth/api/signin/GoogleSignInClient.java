package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/** Stand-in for Google sign-in's client (Google sign-in cannot run on this host): its sign-in Intent is answered by whoever plays the person choosing an account. */
public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<Void> revokeAccess() {
        return new Task<>(null, null);
    }
}
