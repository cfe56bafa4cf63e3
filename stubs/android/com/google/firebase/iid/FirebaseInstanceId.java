package com.google.firebase.iid;

import java.util.UUID;

/** Stand-in for Firebase instance id (Firebase cannot run on this host): one token per install of the app, made on first use. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
