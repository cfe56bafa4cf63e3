/*
 * Drives the driver's main screen, the ride request screen and the go-online drawer under
 * Robolectric against the Backend fixture. Each test runs as driver 1, with permissions granted
 * and a last known GPS fix set. Tests go online, have the backend request rides and deliver their
 * pushes through Host, accept them on the request screen, and feed the returned intent back into
 * the running MainActivity. They then step each rider through arrival, start, fare and rating,
 * checking the card, the action buttons, the map markers and the trip status stored by the
 * backend. The helpers assume this order: online before acceptRide, and arrive before
 * rideToTheFare.
 */
package com.elsarix.driver.epickmeup.views.MainActivity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.GoOnlineActivity;
import com.elsarix.driver.epickmeup.Host;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.views.FareDetailActivity;
import com.elsarix.driver.epickmeup.views.Pending.PendingActivity;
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
        Host.logIn("1");
        // Grants the location, storage, accounts, wake-lock and call permissions before any
        // activity is built, so every screen finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WAKE_LOCK, Manifest.permission.CALL_PHONE);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Enables the GPS, network and passive providers and sets a GPS last known fix; going
        // online reports this fix, which the first test checks as latitude 14.5995.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            shadowOf(locations).setProviderEnabled(provider, true);
        }
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(14.5995);
        here.setLongitude(120.9842);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * Reads the online flag of driver1's record, false when absent; the checked JSONException is
     * rethrown as an AssertionError, so the method declares no checked exception and can be passed
     * as this::driverOnline.
     */
    private boolean driverOnline() {
        try {
            return backend.driver("driver1").optBoolean("online");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sets up MainActivity, stores the app's current FirebaseInstanceId token as driver1's gcm_id
     * in the backend, and returns only once the backend marks the driver online.
     */
    private ActivityController<MainActivity> online() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        backend.driver("driver1").put("gcm_id", com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken());
        assertTrue(Host.waitFor(this::driverOnline));
        return main;
    }

    /**
     * Builds a ride request between two fixed points with the given service type (normal, pooling
     * or delivery) and the seat count as a string; callers overwrite fields with put.
     */
    private static JSONObject ride(String mode, int seats) throws Exception {
        return new JSONObject().put("from_loc", "Rizal Park").put("to_loc", "SM Mall of Asia")
                .put("from_latitude", "14.5826").put("from_longitude", "120.9787")
                .put("to_latitude", "14.5350").put("to_longitude", "120.9821")
                .put("service_type", mode).put("seats_requested", String.valueOf(seats));
    }

    /** A request pushed to the driver, offered on the ride request screen and accepted. */
    private String acceptRide(ActivityController<MainActivity> main, String passenger, JSONObject request) throws Exception {
        String tripId = backend.requestRide(passenger, request);
        Host.deliverPushes(backend);
        CallingActivity calling = Host.follow(CallingActivity.class);
        calling.findViewById(R.id.btn_accept_call).performClick();
        // Accepting leads to a started intent of type call_return; passing it to newIntent
        // delivers it to the already running MainActivity, which then shows the rider. The
        // returned trip id is the backend's, used later to read the status.
        Intent[] back = new Intent[1];
        assertTrue(Host.waitFor(() -> (back[0] = Host.nextStarted()) != null));
        assertEquals("call_return", back[0].getStringExtra("type"));
        main.newIntent(back[0]);
        return tripId;
    }

    /** Marco's ride, from other places than Liza's. */
    private static JSONObject marcosRide(String mode, int seats) throws Exception {
        return ride(mode, seats).put("from_loc", "Makati CBD").put("to_loc", "Quiapo Church");
    }

    /**
     * Clicks the action button while it reads Arrived and asserts it turns into Start ride; with
     * several riders, the slider must show the intended rider first.
     */
    private static void arrive(MainActivity main) {
        main.findViewById(R.id.actionButton).performClick();
        assertTrue(Host.waitFor(() -> main.getString(R.string.start_ride).equals(button(main, R.id.actionButton))));
    }

    /** Starts the ride of the rider on the card, ends it on the fare screen and rates them; the fare screen hands back its result. */
    private static void rideToTheFare(MainActivity main) {
        main.findViewById(R.id.actionButton).performClick();
        confirm();
        assertTrue(Host.waitFor(() -> main.getString(R.string.end_trip).equals(button(main, R.id.endTripButton))));
        main.findViewById(R.id.endTripButton).performClick();
        FareDetailActivity fare = Host.follow(FareDetailActivity.class);
        fare.findViewById(R.id.btnRateUser).performClick();
        // The rating dialog is closed with its negative button without setting stars, unlike the
        // full-ride test, which sets 5.
        assertTrue(Host.waitFor(() -> Host.dialog() != null));
        ((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.waitFor(fare::isFinishing));
        // The fare screen's result is handed back as RESULT_OK on MainActivity's next
        // started-for-result intent, after which the card moves to the next rider, if any.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    }

    private static void assertCard(MainActivity main, String pickup, String destination) {
        assertEquals(pickup, ((TextView) main.findViewById(R.id.pickUpLocationTv)).getText().toString());
        assertEquals(destination, ((TextView) main.findViewById(R.id.destinationLocationTv)).getText().toString());
    }

    /**
     * Returns the button's text, or null while it is not visible, so callers compare with
     * expected.equals(button(...)) and a hidden button fails the comparison.
     */
    private static String button(MainActivity main, int id) {
        Button button = main.findViewById(id);
        return button.getVisibility() == View.VISIBLE ? button.getText().toString() : null;
    }

    private static GoogleMap map(MainActivity main) {
        return ((MapFragment) main.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /**
     * Searches the map's markers by title, e.g. Pick Me before arrival and Drop-Off once the ride
     * runs.
     */
    private static boolean hasMarker(MainActivity main, String title) {
        for (Marker marker : map(main).getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clicks the positive button of the next dialog after asserting one appears; starting a ride
     * asks for this confirmation.
     */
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
        // The latitude reported on going online is the setUp fix, stored as a string.
        assertEquals("14.5995", backend.driver("driver1").getString("latitude"));
    }

    @Test
    public void acceptedRideIsDrivenFromArrivalToTheComputedFare() throws Exception {
        ActivityController<MainActivity> controller = online();
        MainActivity main = controller.get();
        String tripId = acceptRide(controller, "101", ride("normal", 1));
        // The trip passes accepted, running and completed on the backend as the driver accepts,
        // starts and rates it, while the markers switch from Pick Me to Drop-Off.
        assertEquals("accepted", backend.trip(tripId).getString("status"));
        assertTrue(Host.waitFor(() -> hasMarker(main, "Pick Me")));
        assertEquals(main.getString(R.string.arrived), button(main, R.id.actionButton));
        assertEquals("Rizal Park", ((TextView) main.findViewById(R.id.pickUpLocationTv)).getText().toString());

        arrive(main);
        assertFalse(hasMarker(main, "Pick Me"));

        main.findViewById(R.id.actionButton).performClick();
        confirm();
        assertTrue(Host.waitFor(() -> main.getString(R.string.end_trip).equals(button(main, R.id.endTripButton))));
        assertTrue(hasMarker(main, "Drop-Off"));
        assertEquals("running", backend.trip(tripId).getString("status"));

        main.findViewById(R.id.endTripButton).performClick();
        FareDetailActivity fare = Host.follow(FareDetailActivity.class);
        JSONObject computed = backend.trip(tripId).getJSONObject("fare");
        // The fixture's computed total charge for this ride is 40, shown as ₱ 40. After the result
        // is handed back, the same amount is saved as the string 40 under PREF_TOTAL_FARE.
        assertEquals(40.0, computed.getDouble("total_charge"), 0.01);
        assertEquals("₱ 40", ((TextView) fare.findViewById(R.id.tvTotalFare)).getText().toString());

        fare.findViewById(R.id.btnRateUser).performClick();
        assertTrue(Host.waitFor(() -> Host.dialog() != null));
        ((android.widget.RatingBar) Host.dialog().findViewById(R.id.passRatingbar)).setRating(5);
        ((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.waitFor(fare::isFinishing));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // With no rider left, the action button is gone from the layout, so findViewById returns
        // null.
        assertNull(main.findViewById(R.id.actionButton));
        assertEquals("completed", backend.trip(tripId).getString("status"));
        // The 5 stars set on the dialog are stored as the string 5.0.
        assertEquals("5.0", backend.trip(tripId).getString("passenger_rating"));
        assertEquals("40", com.elsarix.driver.epickmeup.other.Utility.getSharedPreference(main).getString(Constants.PREF_TOTAL_FARE, ""));
    }

    @Test
    public void pooledRidersShareTheCabWhileItsSeatsLast() throws Exception {
        ActivityController<MainActivity> controller = online();
        acceptRide(controller, "101", ride("pooling", 1));
        acceptRide(controller, "101", ride("pooling", 2));
        ViewPager slider = controller.get().findViewById(R.id.sliderViewPager);
        // Two pooled riders take 1 and 2 seats, 3 in all, each with its own slider page.
        assertEquals(2, slider.getAdapter().getCount());

        backend.requestRide("102", ride("pooling", 2));
        Host.deliverPushes(backend);
        Host.settle();
        // With 3 seats taken, a request for 2 more is expected to bring up no request screen,
        // while the next request for 1 seat is offered.
        assertNull(Host.nextStarted());

        backend.requestRide("102", ride("pooling", 1));
        Host.deliverPushes(backend);
        Host.follow(CallingActivity.class);
    }

    @Test
    public void pooledRiderLeftAfterTheFirstIsDroppedIsServedFromTheirOwnStep() throws Exception {
        ActivityController<MainActivity> controller = online();
        MainActivity main = controller.get();
        acceptRide(controller, "101", ride("pooling", 1));
        String marco = acceptRide(controller, "102", marcosRide("pooling", 2));
        ViewPager slider = main.findViewById(R.id.sliderViewPager);
        // The second rider is arrived first. The first rider is then arrived and driven to the
        // fare, so the remaining rider resumes at Start ride with a Drop-Off marker rather than
        // from arrival.
        slider.setCurrentItem(1);
        arrive(main);
        slider.setCurrentItem(0);
        assertCard(main, "Rizal Park", "SM Mall of Asia");
        arrive(main);

        rideToTheFare(main);
        assertCard(main, "Makati CBD", "Quiapo Church");
        assertEquals(main.getString(R.string.start_ride), button(main, R.id.actionButton));
        assertTrue(hasMarker(main, "Drop-Off"));
        rideToTheFare(main);
        assertEquals("completed", backend.trip(marco).getString("status"));
    }

    @Test
    public void nextTripTakenDuringARideGoesOnFromArrival() throws Exception {
        ActivityController<MainActivity> controller = online();
        MainActivity main = controller.get();
        acceptRide(controller, "101", ride("normal", 1));
        arrive(main);
        // Accepting a second normal ride while the first rider is aboard opens PendingActivity.
        // Once the first ride ends, the queued rider's card shows Arrived with a Pick Me marker.
        String marco = acceptRide(controller, "102", marcosRide("normal", 1));
        Host.follow(PendingActivity.class);

        rideToTheFare(main);
        assertCard(main, "Makati CBD", "Quiapo Church");
        assertEquals(main.getString(R.string.arrived), button(main, R.id.actionButton));
        assertTrue(hasMarker(main, "Pick Me"));
        arrive(main);
        rideToTheFare(main);
        assertEquals("completed", backend.trip(marco).getString("status"));
    }

    /** A ride request as the push hands it to the request screen, without a passenger picture. */
    private static Intent request(String tripId, String to) {
        return new Intent(RuntimeEnvironment.getApplication(), CallingActivity.class).putExtra("temp_trip_id", tripId)
                .putExtra("passenger_name", "Liza Soberano").putExtra("passenger_from", "Rizal Park").putExtra("passenger_to", to)
                .putExtra("passenger_lat", 14.5826).putExtra("passenger_long", 120.9787)
                .putExtra("to_latitude", 14.535).putExtra("to_longitude", 120.9821).putExtra("working_mode", "normal");
    }

    private static String destinationShown(CallingActivity calling) {
        return ((TextView) calling.findViewById(R.id.toLocName)).getText().toString();
    }

    @Test
    public void requestWithoutAPictureIsOfferedAndANewerScreenKeepsItsRequestAndWakeLockUntilCancelled() {
        // The wake lock is held before any request screen exists. Destroying the older screen must
        // leave it held, and it is released only once the cancelled newer screen is destroyed.
        com.elsarix.driver.epickmeup.utilities.WakeLocker.acquire(RuntimeEnvironment.getApplication());
        ActivityController<CallingActivity> first = Robolectric.buildActivity(CallingActivity.class, request("T1", "SM Mall of Asia")).setup();
        assertEquals("Liza Soberano is booking a trip", ((TextView) first.get().findViewById(R.id.passengerName)).getText().toString());
        first.get().finish();

        ActivityController<CallingActivity> second = Robolectric.buildActivity(CallingActivity.class, request("T2", "Quiapo Church")).setup();
        // The first screen is finished but destroyed only after the second is set up, and this
        // must not take the second screen's request or wake lock with it.
        first.pause().stop().destroy();

        second.get().findViewById(R.id.goToToloc).performClick();
        assertEquals("To\nQuiapo Church", destinationShown(second.get()));
        assertTrue(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
        // The cancel broadcast names T2, the request this screen shows, and makes it finish.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("driver_CANCEL_TRIP").putExtra("canceled_tripId", "T2"));
        Host.settle();
        assertTrue(second.get().isFinishing());
        second.pause().stop().destroy();
        assertFalse(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void expiredRequestBeforeThePageShownLeavesTheScreenOnTheRequestNowShown() {
        // Request screens of earlier tests stay on and read the same static list; their pending
        // picture loads end here, before this test grows the list.
        Host.settle();
        ActivityController<CallingActivity> controller = Robolectric.buildActivity(CallingActivity.class, request("T1", "SM Mall of Asia")).setup();
        CallingActivity calling = controller.get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        controller.newIntent(request("T2", "Quiapo Church"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        controller.newIntent(request("T3", "Greenbelt"));
        calling.findViewById(R.id.swipeLeft).performClick();
        assertEquals("To\nQuiapo Church", destinationShown(calling));

        // Requests arrived at 0, 10 and 20 seconds, so this idle makes them 65, 55 and 45 seconds
        // old. Two pages remain, and the screen, swiped back to T2 before, now shows T3.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(45));

        assertEquals(2, ((ViewPager) calling.findViewById(R.id.callContainer)).getAdapter().getCount());
        assertEquals("To\nGreenbelt", destinationShown(calling));
    }

    @Test
    public void riderRebuiltFromItsSerialisedFormKeepsItsStepAndGivesItsSeatsBack() throws Exception {
        RiderDetail rider = new RiderDetail(new JSONObject().put("id", "102").put("name", "Marco Gumabao").put("mobile", "+639181110002")
                .put("rating", "4.0").put("profilePic", "marco.jpg").put("fromLat", 14.55).put("fromLong", 121.02)
                .put("toLat", 14.60).put("toLong", 121.0).put("from", "Makati").put("to", "Quiapo").put("trip_id", "B1")
                .put("seats_requested", 2).put("working_mode", "pooling").put("trip_state", "ARRIVED")
                .put("way_points", new org.json.JSONArray().put(new JSONObject().put("req_lat", "14.57").put("req_lng", "121.01").put("status", "1"))
                        .put(new JSONObject().put("req_lat", "14.58").put("req_lng", "121.0").put("status", "0"))).toString());

        // The record has trip state ARRIVED, 2 seats and two way points with statuses 1 and 0.
        // After a serialise and rebuild, the rider keeps pooling mode, is arrived but not started,
        // and reports destination position 2.
        RiderDetail rebuilt = new RiderDetail(rider.serialise());

        assertEquals(WorkingMode.POOLING, rebuilt.getWorkingMode());
        assertTrue(rebuilt.isArrived());
        assertFalse(rebuilt.isStarted());
        assertEquals(2, rebuilt.getDestinationPosition());
        // A 4-seat cab with this rider and 2 seats set as available gets the rider's 2 seats back
        // on removal: 2 + 2 = 4.
        CabDetails cab = new CabDetails(4);
        cab.addRider(rebuilt);
        cab.setAvailableSeats(2);
        cab.removeRider(0);
        assertEquals(4, cab.getAvailableSeats());
    }

    @Test
    public void rejectedAndPassengerCancelledRequestsLeave() throws Exception {
        online();
        String rejected = backend.requestRide("101", ride("normal", 1));
        Host.deliverPushes(backend);
        CallingActivity calling = Host.follow(CallingActivity.class);
        calling.findViewById(R.id.btn_reject_call).performClick();
        Intent[] back = new Intent[1];
        assertTrue(Host.waitFor(() -> (back[0] = Host.nextStarted()) != null));
        // Rejecting returns an intent with is_success false, and the backend lists driver id 1
        // first in rejected_by.
        assertFalse(back[0].getBooleanExtra("is_success", true));
        assertTrue(calling.isFinishing());
        assertEquals("1", backend.trip(rejected).getJSONArray("rejected_by").getString(0));

        String cancelled = backend.requestRide("101", ride("normal", 1));
        Host.deliverPushes(backend);
        CallingActivity second = Host.follow(CallingActivity.class);
        // A passenger cancelling while the request screen is up closes it once the cancel push is
        // delivered.
        backend.cancelRide(cancelled);
        Host.deliverPushes(backend);
        assertTrue(second.isFinishing());

        backend.requestRide("101", ride("normal", 1));
        Host.deliverPushes(backend);
        CallingActivity unanswered = Host.follow(CallingActivity.class);
        // An unanswered request screen is finishing after 61 seconds of idle main-looper time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertTrue(unanswered.isFinishing());
    }

    @Test
    public void riderWhoCancelsBeforeTheStartLeavesTheCab() throws Exception {
        ActivityController<MainActivity> controller = online();
        String tripId = acceptRide(controller, "101", ride("normal", 1));

        backend.cancelRide(tripId);
        Host.deliverPushes(backend);

        // A rider cancelling after acceptance is removed from the cab, leaving no action button,
        // and a dialog reports the cancellation.
        assertNull(controller.get().findViewById(R.id.actionButton));
        assertTrue(Host.text(Host.dialog()).contains("Liza Soberano has cancelled the trip"));
    }

    @Test
    public void deliveryRiderShowsTheRecipientAndBookedRidersJoinFromTheirTrip() throws Exception {
        JSONObject booked = new JSONObject().put("id", "102").put("name", "Marco Gumabao").put("mobile", "+639181110002")
                .put("rating", "4.0").put("profilePic", "marco.jpg").put("fromLat", 14.55).put("fromLong", 121.02)
                .put("toLat", 14.60).put("toLong", 121.0).put("from", "Makati").put("to", "Quiapo").put("trip_id", "B1")
                .put("seats_requested", 1).put("working_mode", "delivery").put("trip_state", "ARRIVED")
                .put("delivery_data", new JSONObject().put("recipient_name", "Rosa").put("recipient_mobile", "+639180000000")
                        .put("recipient_address", "12 Hidalgo St").put("comments_to_driver", "Fragile"));
        // A booked trip begins with the extras the booked-trip detail screen sends: isBookedTrip,
        // journey_id, and active_trips_details holding a one-element JSON array built from the
        // record.
        Intent begin = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isBookedTrip", true)
                .putExtra("journey_id", "B1").putExtra("active_trips_details", "[" + booked + "]");

        MainActivity main = Robolectric.buildActivity(MainActivity.class, begin).setup().get();

        assertEquals("Makati", ((TextView) main.findViewById(R.id.pickUpLocationTv)).getText().toString());
        assertEquals(main.getString(R.string.start_ride), button(main, R.id.actionButton));
        // Trip state ARRIVED puts the card at Start ride. The delivery data fills the action bar
        // subtitle with Deliver to, then the recipient's name, mobile and address, comma
        // separated.
        assertEquals("Deliver to Rosa, +639180000000, 12 Hidalgo St", main.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void deliveryRequestShowsItsCommentsToTheDriver() throws Exception {
        online();
        backend.requestRide("101", ride("delivery", 1).put("recipient_name", "Rosa").put("recipient_mobile", "+639180000000")
                .put("recipient_address", "12 Hidalgo St").put("comments_to_driver", "Fragile, keep upright"));
        Host.deliverPushes(backend);
        CallingActivity calling = Host.follow(CallingActivity.class);
        TextView banner = calling.findViewById(R.id.poolRqtTV);
        // The banner shows only the start of the comments, here the 4 characters Frag of Fragile,
        // keep upright, then View more; clicking it shows the full comments in a dialog.
        assertEquals("Express delivery Details: Frag View more", banner.getText().toString());

        banner.performClick();

        assertTrue(Host.text(Host.dialog()).contains("Fragile, keep upright"));
    }

    @Test
    public void logoutFromTheDrawerGoesOfflineAndBackToLogin() throws Exception {
        // The record starts online so that logging out can be seen to clear the flag.
        backend.driver("driver1").put("online", true);
        GoOnlineActivity goOnline = Robolectric.buildActivity(GoOnlineActivity.class).setup().get();
        android.support.v7.widget.RecyclerView menu = goOnline.findViewById(R.id.menuRecyclerView);
        // Measuring and laying out at 600 by 2000 pixels makes the RecyclerView create its rows;
        // the last row is logout, confirmed in a dialog.
        menu.measure(0, 0);
        menu.layout(0, 0, 600, 2000);
        menu.getChildAt(menu.getAdapter().getItemCount() - 1).performClick();
        confirm();

        Host.follow(com.elsarix.driver.epickmeup.views.SplashAndLogin.LoginActivity.class);
        assertFalse(backend.driver("driver1").getBoolean("online"));
        // Logout also empties the stored user id.
        assertEquals("", com.elsarix.driver.epickmeup.other.Utility.getSharedPreference(goOnline).getString(Constants.PREF_USER_ID, ""));
    }

    @Test
    public void drawerOpensEachMenuTarget() {
        GoOnlineActivity goOnline = Robolectric.buildActivity(GoOnlineActivity.class).setup().get();
        Host.laidOut(goOnline, R.id.menuRecyclerView, 10);
        // Drawer rows 0 to 8 open these nine screens in order. Each launch must carry
        // isFromGoOnline true, and each target is started through Host so its own setup runs too.
        String[] targets = {"NotificationActivity", "RideHistoryActivity", "BookedTripsActivity", "SuggestedTripsActivity",
                "ProfileActivity", "TripToMyLocationHistoryActivity", "AddMoneyActivity", "MyWagesActivity", "DownLineActivity"};
        for (int row = 0; row < targets.length; row++) {
            Host.laidOut(goOnline.getWindow().getDecorView(), R.id.menuRecyclerView).getChildAt(row).performClick();
            Intent target = Host.nextStarted();
            assertTrue(target.getComponent().getClassName().endsWith("." + targets[row]));
            assertTrue(target.getBooleanExtra("isFromGoOnline", false));
            Host.start(target);
        }
    }

    @Test
    public void sosOnTheMainDrawerDialsSupport() {
        // The support number is committed before MainActivity is built; the SOS button dials it
        // with ACTION_DIAL and a tel: URI.
        com.elsarix.driver.epickmeup.other.Utility.getSharedPreference(RuntimeEnvironment.getApplication()).edit()
                .putString(Constants.PREF_SUPPORT_NUMBER, "+639170000000").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.sosBT).performClick();

        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+639170000000", dial.getDataString());
    }
}
