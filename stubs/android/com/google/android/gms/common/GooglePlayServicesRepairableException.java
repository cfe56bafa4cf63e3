package com.google.android.gms.common;

/** Stand-in for Google Play services' exception (Google Play services cannot run on this host): never thrown here. */
public class GooglePlayServicesRepairableException extends Exception {
}
