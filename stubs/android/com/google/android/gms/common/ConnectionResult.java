package com.google.android.gms.common;

/** Stand-in for Google Play services' ConnectionResult (Google Play services cannot run on this host): only the SUCCESS code the app compares with. */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
