/*
 * Robolectric tests of the trip-to-my-location screens: the history list, the planning screen with
 * its place pickers, route spinner and booking button, beginning a booked trip on the main screen,
 * and the details of a past run. setUp logs driver 1 in for every test, and each test reads or
 * changes the backend's trips_to_my_location list. The helpers share the order a test needs:
 * history waits for the list to fill, plan builds a planning screen and readies its map, and pick
 * answers one place picker request as the person would.
 */
package com.elsarix.driver.epickmeup.views.TripToMyLocation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.Host;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.views.MainActivity.MainActivity;
import com.elsarix.driver.epickmeup.views.MyTripHistory.TripDetailsActivity;
import com.elsarix.driver.epickmeup.views.TripToMyLocation.Details.TripToMyLocDetailsActivity;
import com.elsarix.driver.epickmeup.views.TripToMyLocation.History.TripToMyLocationHistoryActivity;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.MapFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TripToMyLocationTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
        Host.logIn("1");
    }


    /**
     * The list is filled after the activity starts, so its adapter is polled until it has a row; a
     * list that never fills fails this assertion.
     */
    private static ListView history(TripToMyLocationHistoryActivity history) {
        ListView trips = history.findViewById(R.id.tripsLV);
        assertTrue(Host.waitFor(() -> trips.getAdapter().getCount() > 0));
        return trips;
    }

    /** Plays the person using the place picker. */
    private static void pick(TripToMyLocationActivity plan, int id, String name, String address, double lat, double lng) {
        // The click must start a place picker request; the test then answers that same request
        // with RESULT_OK and the chosen place as extras, and null name or address leave those
        // extras null.
        plan.findViewById(id).performClick();
        Intent request = shadowOf(plan).getNextStartedActivityForResult().intent;
        assertEquals(PlacePicker.ACTION_PICK_PLACE, request.getAction());
        shadowOf(plan).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("name", name).putExtra("address", address).putExtra("lat", lat).putExtra("lng", lng));
    }

    private static TripToMyLocationActivity plan() {
        TripToMyLocationActivity plan = Robolectric.buildActivity(TripToMyLocationActivity.class).setup().get();
        // The map fragment is looked up before Host.settle() and its view's global layout event is
        // dispatched after it, so code waiting on the map's layout runs before places are picked.
        MapFragment map = (MapFragment) plan.getFragmentManager().findFragmentById(R.id.googleMap);
        Host.settle();
        map.getView().getViewTreeObserver().dispatchOnGlobalLayout();
        return plan;
    }

    @Test
    public void historyListsBookedTripsAndPastRuns() {
        TripToMyLocationHistoryActivity history = Robolectric.buildActivity(TripToMyLocationHistoryActivity.class).setup().get();

        ListView trips = history(history);
        // Two entries are expected: the past run at position 0 and the booked trip at position 1,
        // the positions the later tests click.
        assertEquals(2, trips.getAdapter().getCount());
        assertTrue(trips.getAdapter().getItem(0).toString().startsWith("Makati CBD → Eastwood City\nDriven on"));
        assertTrue(trips.getAdapter().getItem(1).toString().startsWith("Rizal Park → Eastwood City\nBooked for"));
    }

    @Test
    public void tripBetweenTwoPickedPlacesIsBookedOnTheChosenRoute() throws Exception {
        TripToMyLocationHistoryActivity history = Robolectric.buildActivity(TripToMyLocationHistoryActivity.class).setup().get();
        history(history);
        history.findViewById(R.id.newTripBT).performClick();
        // The new-trip button must start the planning screen for a result; the test then works on
        // a separately built planning screen from plan().
        assertEquals(TripToMyLocationActivity.class.getName(), shadowOf(history).getNextStartedActivityForResult().intent.getComponent().getClassName());
        TripToMyLocationActivity plan = plan();

        pick(plan, R.id.fromLocationTV, "Rizal Park", ", Ermita, Manila", 14.5826, 120.9787);
        // The destination is picked without a name or address, so the screen has only coordinates
        // to show.
        pick(plan, R.id.DestinationTV, null, null, 14.6091, 121.0776);
        Spinner routes = plan.findViewById(R.id.routesSP);
        assertTrue(Host.waitFor(() -> routes.getAdapter() != null));
        // Two routes are offered once both places are set; selecting index 1 books the second one.
        assertEquals(2, routes.getAdapter().getCount());
        // With no name, the destination is shown as its latitude and longitude with four decimals
        // and hemisphere letters.
        assertEquals("14.6091° N, 121.0776° E", ((TextView) plan.findViewById(R.id.DestinationTV)).getText().toString());
        routes.setSelection(1);
        ((TextView) plan.findViewById(R.id.DatePickerTV)).setText("24-Dec-2026");
        plan.findViewById(R.id.addTripBT).performClick();

        assertTrue(Host.waitFor(() -> Host.dialog() != null));
        assertTrue(Host.text(Host.dialog()).contains("Your trip to your location is booked"));
        Host.dialog().findViewById(android.R.id.button1).performClick();
        assertTrue(Host.waitFor(plan::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(plan).getResultCode());
        // Index 2 is the entry after the two present before, that is, the trip this booking added.
        JSONObject booked = backend.state().getJSONArray("trips_to_my_location").getJSONObject(2);
        // The stored origin is the picked name followed directly by the picked address, which here
        // begins with its own comma.
        assertEquals("Rizal Park, Ermita, Manila", booked.getString("from_address"));
        // The typed day comes back in start_time in year-month-day order.
        assertTrue(booked.getString("start_time").startsWith("2026-12-24"));
        // The chosen route's polyline decodes to three points.
        assertEquals(3, com.elsarix.driver.epickmeup.other.Utility.decodePolyLine(booked.getString("polyline")).size());
    }

    @Test
    public void bookingChecksItsFieldsAndARefusedBookingKeepsTheScreen() {
        TripToMyLocationActivity plan = plan();
        pick(plan, R.id.fromLocationTV, "Rizal Park", "", 14.5826, 120.9787);
        plan.findViewById(R.id.addTripBT).performClick();
        // The checks come in a fixed order: a missing destination first, then a missing date, then
        // routes not yet loaded, each shown as a toast from string resources.
        assertEquals(plan.getString(R.string.please_selecet_destination_location), ShadowToast.getTextOfLatestToast());

        pick(plan, R.id.DestinationTV, "Eastwood City", "", 14.6091, 121.0776);
        plan.findViewById(R.id.addTripBT).performClick();
        assertEquals(plan.getString(R.string.please_selecet_date_and_time), ShadowToast.getTextOfLatestToast());
        ((TextView) plan.findViewById(R.id.DatePickerTV)).setText("24-Dec-2026");
        plan.findViewById(R.id.addTripBT).performClick();
        assertEquals(plan.getString(R.string.no_route_available_yet), ShadowToast.getTextOfLatestToast());

        Spinner routes = plan.findViewById(R.id.routesSP);
        assertTrue(Host.waitFor(() -> routes.getAdapter() != null));
        // Once routes exist, switching the login to an id the backend does not know makes the
        // booking itself fail on the server.
        Host.logIn("99");
        plan.findViewById(R.id.addTripBT).performClick();
        assertTrue(Host.waitFor(() -> Host.dialog() != null && Host.text(Host.dialog()).contains("Unknown driver")));
        Host.dialog().findViewById(android.R.id.button1).performClick();
        // Closing the error dialog with its positive button must leave the planning screen open.
        assertFalse(plan.isFinishing());
    }

    @Test
    public void bookedTripIsBegunAndItsRouteShownOnTheMainScreen() throws Exception {
        TripToMyLocationHistoryActivity history = Robolectric.buildActivity(TripToMyLocationHistoryActivity.class).setup().get();
        // Position 1 is the booked trip, which opens on the planning screen with a begin button.
        history(history).performItemClick(null, 1, 1);
        TripToMyLocationActivity booked = Host.follow(TripToMyLocationActivity.class);
        assertEquals("Begin This Trip", ((TextView) booked.findViewById(R.id.addTripBT)).getText().toString());

        booked.findViewById(R.id.addTripBT).performClick();

        MainActivity main = Host.follow(MainActivity.class);
        // Beginning the trip sets the second backend entry's status to running.
        assertEquals("running", backend.state().getJSONArray("trips_to_my_location").getJSONObject(1).getString("status"));
        MapFragment map = (MapFragment) main.getFragmentManager().findFragmentById(R.id.map);
        assertTrue(Host.waitFor(() -> map.getMap().getPolylines().size() == 1));
        // The polyline's second point lies at the destination latitude used across these tests,
        // compared within 0.00001.
        assertEquals(14.6091, map.getMap().getPolylines().get(0).getPoints().get(1).latitude, 0.00001);
    }

    @Test
    public void pastRunShowsItsTripsAndEachOpensWithItsFare() {
        TripToMyLocationHistoryActivity history = Robolectric.buildActivity(TripToMyLocationHistoryActivity.class).setup().get();
        // Position 0 is the past run, which opens its details screen instead of the planning
        // screen.
        history(history).performItemClick(null, 0, 0);
        TripToMyLocDetailsActivity run = Host.follow(TripToMyLocDetailsActivity.class);
        android.widget.LinearLayout trips = run.findViewById(R.id.tripDetailsLayout);
        assertTrue(Host.waitFor(() -> trips.getChildCount() == 1));
        assertEquals("28 min", ((TextView) run.findViewById(R.id.totalTimeTV)).getText().toString());

        trips.getChildAt(0).performClick();

        TripDetailsActivity trip = Host.follow(TripDetailsActivity.class);
        // The trip id, fare and distance reach the trip details screen as string extras, so they
        // are compared as text.
        assertEquals("T0901", trip.getIntent().getStringExtra("trip_id"));
        assertEquals("172.3", trip.getIntent().getStringExtra("running_charge"));
        assertEquals("9.8", trip.getIntent().getStringExtra("total_distance"));
    }
}
