package com.elsarix.driver.epickmeup.views.MainActivity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.GoOnlineActivity;
import com.elsarix.driver.epickmeup.Host;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.views.FareDetailActivity;
import com.elsarix.driver.epickmeup.views.RideRequest.CallingActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(Constants.PREF_USER_ID, "1").putString(Constants.PREFS_REGISTRATION_STATUS, "complete").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WAKE_LOCK, Manifest.permission.CALL_PHONE);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            shadowOf(locations).setProviderEnabled(provider, true);
        }
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(14.5995);
        here.setLongitude(120.9842);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private boolean driverOnline() {
        try {
            return backend.driver("driver1").optBoolean("online");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private ActivityController<MainActivity> online() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        backend.driver("driver1").put("gcm_id", com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken());
        assertTrue(Host.waitFor(this::driverOnline));
        return main;
    }

    private static JSONObject ride(String mode, int seats) throws Exception {
        return new JSONObject().put("from_loc", "Rizal Park").put("to_loc", "SM Mall of Asia")
                .put("from_latitude", "14.5826").put("from_longitude", "120.9787")
                .put("to_latitude", "14.5350").put("to_longitude", "120.9821")
                .put("service_type", mode).put("seats_requested", String.valueOf(seats));
    }

    /** A request pushed to the driver, offered on the ride request screen and accepted. */
    private String acceptRide(ActivityController<MainActivity> main, String mode, int seats) throws Exception {
        String tripId = backend.requestRide("101", ride(mode, seats));
        Host.deliverPushes(backend);
        CallingActivity calling = Host.follow(CallingActivity.class);
        calling.findViewById(R.id.btn_accept_call).performClick();
        Intent[] back = new Intent[1];
        assertTrue(Host.waitFor(() -> (back[0] = Host.nextStarted()) != null));
        assertEquals("call_return", back[0].getStringExtra("type"));
        main.newIntent(back[0]);
        return tripId;
    }

    private static String button(MainActivity main, int id) {
        Button button = main.findViewById(id);
        return button.getVisibility() == View.VISIBLE ? button.getText().toString() : null;
    }

    private static GoogleMap map(MainActivity main) {
        return ((MapFragment) main.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private static boolean hasMarker(MainActivity main, String title) {
        for (Marker marker : map(main).getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return true;
            }
        }
        return false;
    }

    private static void confirm() {
        assertTrue(Host.waitFor(() -> Host.dialog() != null));
        ((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void goOnlineOpensTheMainScreenAndTellsTheServer() throws Exception {
        GoOnlineActivity goOnline = Robolectric.buildActivity(GoOnlineActivity.class).setup().get();

        goOnline.findViewById(R.id.go_online).performClick();

        Host.follow(MainActivity.class);
        assertTrue(Host.waitFor(this::driverOnline));
        assertEquals("14.5995", backend.driver("driver1").getString("latitude"));
    }

    @Test
    public void acceptedRideIsDrivenFromArrivalToTheComputedFare() throws Exception {
        ActivityController<MainActivity> controller = online();
        MainActivity main = controller.get();
        String tripId = acceptRide(controller, "normal", 1);
        assertEquals("accepted", backend.trip(tripId).getString("status"));
        assertTrue(Host.waitFor(() -> hasMarker(main, "Pick Me")));
        assertEquals(main.getString(R.string.arrived), button(main, R.id.actionButton));
        assertEquals("Rizal Park", ((TextView) main.findViewById(R.id.pickUpLocationTv)).getText().toString());

        main.findViewById(R.id.actionButton).performClick();
        assertTrue(Host.waitFor(() -> main.getString(R.string.start_ride).equals(button(main, R.id.actionButton))));
        assertFalse(hasMarker(main, "Pick Me"));

        main.findViewById(R.id.actionButton).performClick();
        confirm();
        assertTrue(Host.waitFor(() -> main.getString(R.string.end_trip).equals(button(main, R.id.endTripButton))));
        assertTrue(hasMarker(main, "Drop-Off"));
        assertEquals("running", backend.trip(tripId).getString("status"));

        main.findViewById(R.id.endTripButton).performClick();
        FareDetailActivity fare = Host.follow(FareDetailActivity.class);
        JSONObject computed = backend.trip(tripId).getJSONObject("fare");
        assertEquals(40.0, computed.getDouble("total_charge"), 0.01);
        assertTrue(Host.text(fare).contains("₱ 40.0"));

        fare.findViewById(R.id.btnRateUser).performClick();
        assertTrue(Host.waitFor(() -> Host.dialog() != null));
        ((android.widget.RatingBar) Host.dialog().findViewById(R.id.passRatingbar)).setRating(5);
        ((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.waitFor(fare::isFinishing));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertNull(main.findViewById(R.id.actionButton));
        assertEquals("completed", backend.trip(tripId).getString("status"));
        assertEquals("5.0", backend.trip(tripId).getString("passenger_rating"));
    }
}
