package com.google.android.gms.common.api;

/** Stand-in for Google Play services' ApiException (Google Play services cannot run on this host): carries the status code of a failed call. */
public class ApiException extends Exception {
    private final Status status;

    public ApiException(Status status) {
        super(String.valueOf(status.getStatusCode()));
        this.status = status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}
