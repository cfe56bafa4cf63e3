/*
 * Wraps the system LocationManager to report whether a provider is on, the newest cached position
 * across enabled providers, and a dialog that opens the location settings. It never requests
 * updates itself: getLocation only reads last-known positions, so it returns null until a provider
 * has recorded one. The newest position found is kept in a field and reused across calls.
 */
package com.elsarix.driver.epickmeup.Services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.elsarix.driver.epickmeup.R;

/**
 * The device's last known position, from the GPS or the network provider.
 */
public class GPSTracker {

    private final Context context;
    private final LocationManager locationManager;
    /**
     * Newest position seen so far; replaced only by a strictly newer one, so it keeps its old
     * value when every provider later returns null.
     */
    private Location location;

    public GPSTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when the GPS or the network provider is enabled in settings; this does not mean a
     * position is available yet.
     */
    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The permission lint check is suppressed here, so callers must hold location permission
     * first, or getLastKnownLocation throws a SecurityException.
     */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        // getProviders(true) lists only enabled providers; each cached position is compared by
        // time, so a reading with time 5000 replaces one with time 3000.
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
        }
        return location;
    }

    public double getLatitude() {
        // getLocation refreshes the field first; 0 is returned when there is no position, and 0 is
        // also a real coordinate, so check getLocation() for null when the difference matters.
        return getLocation() == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return getLocation() == null ? 0 : location.getLongitude();
    }

    /**
     * Asks the driver to turn location on, or, when it is on, to use its high-accuracy mode.
     */
    public void showSettingsAlert(boolean locationOn) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.location_settings)
                .setMessage(locationOn ? R.string.set_location_high_accuracy : R.string.location_not_enabled)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
