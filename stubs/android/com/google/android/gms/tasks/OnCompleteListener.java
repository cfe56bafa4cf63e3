package com.google.android.gms.tasks;

/** Stand-in for Google Play services' task listener (Google Play services cannot run on this host): called when a Task completes. */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
