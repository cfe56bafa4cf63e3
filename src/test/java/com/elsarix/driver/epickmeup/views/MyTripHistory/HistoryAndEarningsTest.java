/*
 * Robolectric tests for the trip history screen and the wages screen, run against the backend that
 * Host provides while logged in as user "1". Each test builds an activity, waits for its
 * RecyclerView to fill from the backend, then lays the list out so that rows exist as child views
 * whose text can be read and clicked. Paging is tested by scrolling to the end once while the next
 * request is made to fail, then again after the cause is undone, so the extra rows arrive only on
 * the retry. Changes to backend.state() are made before the activity is built, so that its first
 * fetch already sees them.
 */
package com.elsarix.driver.epickmeup.views.MyTripHistory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.Host;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.views.MyEarnings.MyWagesActivity;
import com.google.android.gms.maps.MapFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Calendar;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HistoryAndEarningsTest {

    /**
     * Backend whose mutable state the tests edit to shape what the screens load; it is fetched
     * again before every test.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
        // User "1" owns the seeded trips and wallet entries that every count and total below
        // relies on.
        Host.logIn("1");
    }



    /** Lays the list out short, so that only its first rows show, then scrolls to its end. */
    private static void scrollToTheEnd(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 300);
        // Scrolling up first puts the list at its top, so the large downward scroll that follows
        // always travels all the way to the last row and can trigger the next page.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsFinishedTripsAndOpensOneWithItsFare() {
        // setup() takes the activity through create, start and resume, which starts the first
        // history load.
        RideHistoryActivity history = Robolectric.buildActivity(RideHistoryActivity.class).setup().get();
        // The four seeded trips come back in ascending id order, T0900 first and T0903 last, as
        // the two asserts that follow check.
        RecyclerView trips = Host.laidOut(history, R.id.tripHistoryRecyclerView, 4);
        assertEquals("T0900", text(trips.getChildAt(0), R.id.tripId));
        assertEquals("T0903", text(trips.getChildAt(3), R.id.tripId));
        // Once the adapter is told its data changed, a click on the first row starts no screen;
        // the list is laid out again before the second row is clicked.
        trips.getAdapter().notifyDataSetChanged();
        trips.getChildAt(0).performClick();
        assertEquals(null, Host.nextStarted());

        Host.laidOut(history, R.id.tripHistoryRecyclerView, 4).getChildAt(1).performClick();

        // Opening the second trip, T0901, leads to the details screen, which shows its total fare,
        // its discount and the pooled-ride label.
        TripDetailsActivity details = Host.follow(TripDetailsActivity.class);
        assertEquals("₱ 152.3", ((TextView) details.findViewById(R.id.tvTotalFareAmount)).getText().toString());
        assertEquals("₱ 20", ((TextView) details.findViewById(R.id.tvDiscountAmount)).getText().toString());
        assertTrue(Host.text(details).contains(details.getString(R.string.pooled_ride)));
        MapFragment map = (MapFragment) details.getFragmentManager().findFragmentById(R.id.map);
        // The map needs pending work to finish and two global layout passes on its view before the
        // route is drawn as exactly one polyline.
        Host.settle();
        map.getView().getViewTreeObserver().dispatchOnGlobalLayout();
        map.getView().getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(1, map.getMap().getPolylines().size());
    }

    @Test
    public void historyIsFilteredByDayAndMonthAndPagedByTen() throws Exception {
        // Eight copies of T0903, with ids T0950 to T0957, bring the history to 12 trips, so a
        // first page of 10 leaves 2 for a second page.
        for (int i = 0; i < 8; i++) {
            backend.state().getJSONArray("trips").put(new JSONObject(backend.trip("T0903").toString()).put("trip_id", "T095" + i));
        }
        RideHistoryActivity history = Robolectric.buildActivity(RideHistoryActivity.class).setup().get();
        RecyclerView trips = history.findViewById(R.id.tripHistoryRecyclerView);
        assertTrue(Host.waitFor(() -> trips.getAdapter().getItemCount() == 10));
        String server = Constants.BASE_URL;
        // With the base URL pointing at a path that does not exist, the page request made by the
        // first scroll fails. The URL is static, so it is put back before the retry and before any
        // later test runs.
        Constants.BASE_URL = server + "unreachable/";
        scrollToTheEnd(trips);
        Host.settle();
        Constants.BASE_URL = server;
        scrollToTheEnd(trips);
        // After the retry, 10 + 2 = 12 rows are in the list.
        assertTrue(Host.waitFor(() -> trips.getAdapter().getItemCount() == 12));

        // Choosing the month filter and then the day filter leaves a single trip, T0900, out of
        // the twelve.
        history.onOptionsItemSelected(new RoboMenuItem(R.id.action_month));
        history.onOptionsItemSelected(new RoboMenuItem(R.id.action_day));
        Host.laidOut(history, R.id.tripHistoryRecyclerView, 1);
        Host.settle();
        assertEquals(1, trips.getAdapter().getItemCount());
        assertEquals("T0900", text(trips.getChildAt(0), R.id.tripId));
    }

    @Test
    public void driverWithoutTripsSeesTheEmptyMessage() {
        // User "2" has no trips, so the history load comes back empty.
        Host.logIn("2");
        RideHistoryActivity history = Robolectric.buildActivity(RideHistoryActivity.class).setup().get();

        TextView error = history.findViewById(R.id.historyErrorText);
        // The message only appears once the background load has finished, so the test polls
        // instead of asserting straight away.
        assertTrue(Host.waitFor(() -> history.getString(R.string.no_trip_found).equals(error.getText().toString())));
    }

    @Test
    public void earningsAddUpWagesAndCreditsPerPeriod() throws Exception {
        // The last wallet entry is copied twenty times with a start time in 2020. This adds rows
        // that count toward the all-time total but fall outside the period chosen at position 1
        // further down.
        org.json.JSONArray wallet = backend.state().getJSONArray("wallet");
        JSONObject credit = wallet.getJSONObject(wallet.length() - 1);
        for (int i = 0; i < 20; i++) {
            wallet.put(new JSONObject(credit.toString()).put("start_time", "2020-01-01 08:00:00"));
        }
        MyWagesActivity wages = Robolectric.buildActivity(MyWagesActivity.class).setup().get();
        RecyclerView rows = wages.findViewById(R.id.rvWages);
        // The first load shows 25 rows; the one row left over arrives with the second page, 26 in
        // all.
        assertTrue(Host.waitFor(() -> rows.getAdapter().getItemCount() == 25));
        // Taking "fare" out of the backend state makes the next page request fail; it is put back
        // before the second scroll, so only the retry succeeds.
        Object fare = backend.state().remove("fare");
        scrollToTheEnd(rows);
        Host.settle();
        backend.state().put("fare", fare);
        scrollToTheEnd(rows);
        assertTrue(Host.waitFor(() -> rows.getAdapter().getItemCount() == 26));
        Host.laidOut(wages, R.id.rvWages, 26);
        TextView total = wages.findViewById(R.id.wagesTotalAmt);
        // The total covers all 26 rows, fares and credits together.
        assertEquals("₱1003.12", total.getText().toString());
        assertEquals("Fare: ₱ 127.7", text(rows.getChildAt(0), R.id.tvFareAmount));
        // The wage of the first row, 102.16, equals 0.8 × 127.7, the fare shown beside it.
        assertEquals("₱102.16", text(rows.getChildAt(0), R.id.tvWageAmount));
        // A credit row shows the admin credit label where fare rows show "Fare: ₱ …".
        assertEquals(wages.getString(R.string.Admin_credit), text(rows.getChildAt(1), R.id.tvFareAmount));

        ((Spinner) wages.findViewById(R.id.spinner)).setSelection(1);
        // Position 1 of the period spinner keeps only the first fare row, so the total becomes
        // that row's wage alone.
        Host.laidOut(wages, R.id.rvWages, 1);
        assertEquals("₱102.16", total.getText().toString());
    }

    /**
     * Opens the date dialog of the field with this id, sets the day, presses the dialog's positive
     * button (button1), and lets the resulting work run.
     */
    private static void pickDate(MyWagesActivity wages, int id, Calendar day) {
        wages.findViewById(id).performClick();
        Dialog dialog = Host.dialog();
        DatePicker picker = find((ViewGroup) dialog.getWindow().getDecorView());
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(android.R.id.button1).performClick();
        Host.settle();
    }

    /**
     * Depth-first search of the view tree that returns the first DatePicker it finds, or null if
     * there is none. When a nested group contains one, the search runs again on that group to
     * return it.
     */
    private static DatePicker find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof DatePicker) {
                return (DatePicker) child;
            }
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
                return find((ViewGroup) child);
            }
        }
        return null;
    }

    @Test
    public void customRangeIsTotalledAndARangeEndingBeforeItStartsIsRefused() {
        MyWagesActivity wages = Robolectric.buildActivity(MyWagesActivity.class).setup().get();
        ((Spinner) wages.findViewById(R.id.spinner)).setSelection(5);
        Host.settle();
        Calendar today = Calendar.getInstance();
        Calendar lastWeek = Calendar.getInstance();
        lastWeek.add(Calendar.DAY_OF_YEAR, -7);

        // A range from today back to last week ends before it starts, so pressing Go shows the
        // invalid-selection message.
        pickDate(wages, R.id.dateFrom, today);
        pickDate(wages, R.id.dateTo, lastWeek);
        wages.findViewById(R.id.wagesBtnGo).performClick();
        assertEquals(wages.getString(R.string.invalid_date_selection), ((TextView) wages.findViewById(R.id.myWagesError)).getText().toString());

        // Swapping the two dates gives a valid week, with three rows that total 324.0.
        pickDate(wages, R.id.dateFrom, lastWeek);
        pickDate(wages, R.id.dateTo, today);
        wages.findViewById(R.id.wagesBtnGo).performClick();
        Host.laidOut(wages, R.id.rvWages, 3);
        assertEquals("₱324.0", ((TextView) wages.findViewById(R.id.wagesTotalAmt)).getText().toString());
    }
}
