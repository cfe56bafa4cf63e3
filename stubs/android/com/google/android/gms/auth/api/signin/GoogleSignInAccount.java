package com.google.android.gms.auth.api.signin;

/** Stand-in for Google sign-in's account (Google sign-in cannot run on this host): the account that the sign-in result Intent gives back. */
public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
