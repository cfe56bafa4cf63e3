/*
 * Drives the booked-trips and suggested-trips screens under Robolectric against the Backend
 * fixture, logged in as driver 1 before each test. Each test builds an activity and clicks through
 * its rows and dialogs, using the answer and openFutureTrip helpers. It follows the activity that
 * gets launched through Host, then checks both the screen and the trip record the backend holds.
 * Tests that edit a trip record do so before building the screen that shows it, so the screen
 * reads the edited values.
 */
package com.elsarix.driver.epickmeup.views.BookedTrips;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.Host;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.views.MainActivity.MainActivity;
import com.elsarix.driver.epickmeup.views.SuggestedRides.SuggestedTripDetailActivity;
import com.elsarix.driver.epickmeup.views.SuggestedRides.SuggestedTripsActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FutureTripsTest {

    /**
     * Fixture from Host.backend; tests read trip records from it by id (T0001 and T0002 for the
     * two future trips, T0101 for a suggested one) to check the status each screen should have
     * written.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
        // Every test starts as driver 1; a test needing another driver logs in again, as the
        // empty-list test does with driver 2.
        Host.logIn("1");
    }



    /**
     * Clicks a button of the next dialog after asserting one appears; BUTTON_POSITIVE maps to
     * android.R.id.button1, and any other value, not only BUTTON_NEGATIVE, clicks
     * android.R.id.button2.
     */
    private static void answer(int button) {
        assertTrue(Host.waitFor(() -> Host.dialog() != null));
        Host.dialog().findViewById(button == AlertDialog.BUTTON_POSITIVE ? android.R.id.button1 : android.R.id.button2).performClick();
    }

    /**
     * Opens the booked-trips list, which must lay out its two rows, and clicks View detail on the
     * given row: 0 for the trip due within about two hours, 1 for the one 3 days ahead. Returns
     * the detail screen once its main container is visible.
     */
    private BookedTripDetailActivity openFutureTrip(int row) {
        BookedTripsActivity trips = Robolectric.buildActivity(BookedTripsActivity.class).setup().get();
        Host.laidOut(trips, R.id.bookedRidesList, 2).getChildAt(row).findViewById(R.id.bookedViewDetailBtn).performClick();
        BookedTripDetailActivity detail = Host.follow(BookedTripDetailActivity.class);
        assertTrue(Host.waitFor(() -> detail.findViewById(R.id.detailMainContainer).getVisibility() == View.VISIBLE));
        return detail;
    }

    @Test
    public void futureTripsAreListedAndMarkTheDrawer() {
        com.elsarix.driver.epickmeup.GoOnlineActivity goOnline = Robolectric.buildActivity(com.elsarix.driver.epickmeup.GoOnlineActivity.class).setup().get();
        BookedTripsActivity trips = Robolectric.buildActivity(BookedTripsActivity.class).setup().get();

        RecyclerView list = Host.laidOut(trips, R.id.bookedRidesList, 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Liza Soberano", ((TextView) list.getChildAt(0).findViewById(R.id.bookedPassengerName)).getText().toString());
        assertEquals("Rizal Park", ((TextView) list.getChildAt(0).findViewById(R.id.bookedFrom)).getText().toString());
        assertTrue(Utility.getSharedPreference(trips).getBoolean(Constants.PREF_HAS_FUTURE_TRIP, false));
        // The drawer is laid out only after the list has stored PREF_HAS_FUTURE_TRIP; its row 2 is
        // the booked-trips entry, the drawer order checked in MainActivityTest, and shows the new
        // indicator while row 1 does not.
        RecyclerView menu = Host.laidOut(goOnline, R.id.menuRecyclerView, 10);
        assertEquals(View.VISIBLE, menu.getChildAt(2).findViewById(R.id.newIndicator).getVisibility());
        assertEquals(View.INVISIBLE, menu.getChildAt(1).findViewById(R.id.newIndicator).getVisibility());
    }

    @Test
    public void driverWithoutFutureTripsSeesTheEmptyMessage() {
        Host.logIn("2");
        BookedTripsActivity trips = Robolectric.buildActivity(BookedTripsActivity.class).setup().get();

        TextView info = trips.findViewById(R.id.bookedInfoText);
        assertTrue(Host.waitFor(() -> info.getVisibility() == View.VISIBLE));
        assertEquals(trips.getString(R.string.no_data_found), info.getText().toString());
    }

    @Test
    public void tripStartingSoonIsBegunAndItsRiderJoinsTheMainScreen() throws Exception {
        BookedTripDetailActivity detail = openFutureTrip(0);
        String timeLeft = ((TextView) detail.findViewById(R.id.detailTimeLeft)).getText().toString();
        // The pattern accepts 1 Hour and 50 to 59 Minutes, or 2 Hour and 0 Minutes, left; the
        // assertion message is the text actually shown.
        assertTrue(timeLeft, timeLeft.matches("(1 Hour and 5\\d|2 Hour and 0) Minutes left"));

        detail.findViewById(R.id.detailButtonBeginTrip).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);

        // Robolectric records started intents instead of launching them, so the MainActivity
        // intent is captured here and started by the test through Host.start.
        Intent[] started = new Intent[1];
        assertTrue(Host.waitFor(() -> (started[0] = Host.nextStarted()) != null));
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(started[0].getBooleanExtra("isBookedTrip", false));
        // active_trips_details holds a JSON array of trips whose first entry must be the begun
        // trip.
        assertEquals("T0001", new JSONArray(started[0].getStringExtra("active_trips_details")).getJSONObject(0).getString("trip_id"));
        assertEquals("accepted", backend.trip("T0001").getString("status"));
        MainActivity main = (MainActivity) Host.start(started[0]);
        assertEquals("Rizal Park", ((TextView) main.findViewById(R.id.pickUpLocationTv)).getText().toString());
    }

    @Test
    public void tripDaysAheadCannotBeBegunButIsHandedBackWhenCancelled() throws Exception {
        BookedTripDetailActivity detail = openFutureTrip(1);

        detail.findViewById(R.id.detailButtonBeginTrip).performClick();
        // Beginning a trip 3 days ahead is refused in a dialog, dismissed with the negative button
        // before the cancel flow.
        assertTrue(Host.text(Host.dialog()).contains("Still 3 days left"));
        answer(AlertDialog.BUTTON_NEGATIVE);

        detail.findViewById(R.id.detailButtonCancelTrip).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Host.waitFor(() -> Host.dialog() != null && Host.text(Host.dialog()).contains(detail.getString(R.string.trip_cancelled_successfully))));
        // Cancelling well before the start hands the trip back as unallocated, unlike the
        // last-minutes test, where the same flow gives cancelled.
        assertEquals("unallocated", backend.trip("T0002").getString("status"));
        answer(AlertDialog.BUTTON_POSITIVE);
        Host.follow(BookedTripsActivity.class);
    }

    @Test
    public void tripCancelledInItsLastMinutesIsCancelledOutright() throws Exception {
        // Moving start_time to now before the detail screen loads puts T0001 in its last minutes.
        backend.trip("T0001").put("start_time", Constants.getCurrentDateTime());
        BookedTripDetailActivity detail = openFutureTrip(0);

        detail.findViewById(R.id.detailButtonCancelTrip).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);

        assertTrue(Host.waitFor(() -> Host.dialog() != null && Host.text(Host.dialog()).contains(detail.getString(R.string.trip_cancelled_successfully))));
        assertEquals("cancelled", backend.trip("T0001").getString("status"));
    }

    @Test
    public void suggestedTripsArePagedAndATakenOneBecomesAFutureTrip() throws Exception {
        // Blanking both latitudes before the list loads makes each map button on the detail screen
        // toast location_not_specified.
        backend.trip("T0101").put("from_latitude", "").put("to_latitude", "");
        SuggestedTripsActivity suggested = Robolectric.buildActivity(SuggestedTripsActivity.class).setup().get();
        RecyclerView list = Host.laidOut(suggested, R.id.recyclerview_suggested_trip, 5);
        // The first page holds 5 trips; scrolling by 100 pixels must bring the count to 6.
        assertEquals(5, list.getAdapter().getItemCount());
        list.smoothScrollBy(0, 100);
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == 6));

        // After notifyDataSetChanged, a click on the row view from the old layout is expected to
        // start nothing; only a row from a fresh layout of 6 items opens the detail.
        list.getAdapter().notifyDataSetChanged();
        list.getChildAt(0).findViewById(R.id.bookedViewDetailBtn).performClick();
        assertNull(Host.nextStarted());
        Host.laidOut(suggested, R.id.recyclerview_suggested_trip, 6).getChildAt(0).findViewById(R.id.bookedViewDetailBtn).performClick();
        SuggestedTripDetailActivity detail = Host.follow(SuggestedTripDetailActivity.class);
        assertEquals("T0101", ((TextView) detail.findViewById(R.id.detailTripId)).getText().toString());
        detail.findViewById(R.id.detailGotoFromLoc).performClick();
        assertEquals(detail.getString(R.string.location_not_specified), ShadowToast.getTextOfLatestToast());
        // Resetting makes the next assertion see the toast raised by the destination button, not
        // the pickup button's.
        ShadowToast.reset();
        detail.findViewById(R.id.detailGotoToLoc).performClick();
        assertEquals(detail.getString(R.string.location_not_specified), ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.button_conform).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Host.waitFor(() -> Host.dialog() != null && Host.text(Host.dialog()).contains(detail.getString(R.string.ride_has_been_allocated))));
        // The taken trip is marked booked, and the booked-trips list then holds 3 trips: the 2
        // future trips plus this one.
        assertEquals("booked", backend.trip("T0101").getString("status"));
        answer(AlertDialog.BUTTON_POSITIVE);

        Host.follow(SuggestedTripsActivity.class);
        BookedTripsActivity trips = Robolectric.buildActivity(BookedTripsActivity.class).setup().get();
        assertEquals(3, Host.laidOut(trips, R.id.bookedRidesList, 3).getAdapter().getItemCount());
    }
}
