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

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
        Host.logIn("1");
    }



    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsFinishedTripsAndOpensOneWithItsFare() {
        RideHistoryActivity history = Robolectric.buildActivity(RideHistoryActivity.class).setup().get();
        RecyclerView trips = Host.laidOut(history, R.id.tripHistoryRecyclerView, 4);
        assertEquals("T0900", text(trips.getChildAt(0), R.id.tripId));
        assertEquals("T0903", text(trips.getChildAt(3), R.id.tripId));

        trips.getChildAt(1).performClick();

        TripDetailsActivity details = Host.follow(TripDetailsActivity.class);
        assertEquals("₱ 152.3", ((TextView) details.findViewById(R.id.tvTotalFareAmount)).getText().toString());
        assertEquals("₱ 20", ((TextView) details.findViewById(R.id.tvDiscountAmount)).getText().toString());
        assertTrue(Host.text(details).contains(details.getString(R.string.pooled_ride)));
        MapFragment map = (MapFragment) details.getFragmentManager().findFragmentById(R.id.map);
        Host.settle();
        map.getView().getViewTreeObserver().dispatchOnGlobalLayout();
        map.getView().getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(1, map.getMap().getPolylines().size());
    }

    @Test
    public void historyIsFilteredByDayAndMonthAndPagedByTen() throws Exception {
        for (int i = 0; i < 8; i++) {
            backend.state().getJSONArray("trips").put(new JSONObject(backend.trip("T0903").toString()).put("trip_id", "T095" + i));
        }
        RideHistoryActivity history = Robolectric.buildActivity(RideHistoryActivity.class).setup().get();
        RecyclerView trips = Host.laidOut(history, R.id.tripHistoryRecyclerView, 10);
        assertTrue(Host.waitFor(() -> trips.getAdapter().getItemCount() == 12));

        history.onOptionsItemSelected(new RoboMenuItem(R.id.action_day));
        Host.laidOut(history, R.id.tripHistoryRecyclerView, 1);
        assertEquals("T0900", text(trips.getChildAt(0), R.id.tripId));

        history.onOptionsItemSelected(new RoboMenuItem(R.id.action_month));
        assertTrue(Host.waitFor(() -> trips.getAdapter().getItemCount() >= 1 && trips.getAdapter().getItemCount() <= 2));
    }

    @Test
    public void driverWithoutTripsSeesTheEmptyMessage() {
        Host.logIn("2");
        RideHistoryActivity history = Robolectric.buildActivity(RideHistoryActivity.class).setup().get();

        TextView error = history.findViewById(R.id.historyErrorText);
        assertTrue(Host.waitFor(() -> history.getString(R.string.no_trip_found).equals(error.getText().toString())));
    }

    @Test
    public void earningsAddUpWagesAndCreditsPerPeriod() {
        MyWagesActivity wages = Robolectric.buildActivity(MyWagesActivity.class).setup().get();
        RecyclerView rows = Host.laidOut(wages, R.id.rvWages, 6);
        TextView total = wages.findViewById(R.id.wagesTotalAmt);
        assertEquals("₱503.12", total.getText().toString());
        assertEquals("Fare: ₱ 127.7", text(rows.getChildAt(0), R.id.tvFareAmount));
        assertEquals("₱102.16", text(rows.getChildAt(0), R.id.tvWageAmount));
        assertEquals(wages.getString(R.string.Admin_credit), text(rows.getChildAt(1), R.id.tvFareAmount));

        ((Spinner) wages.findViewById(R.id.spinner)).setSelection(1);
        Host.laidOut(wages, R.id.rvWages, 1);
        assertEquals("₱102.16", total.getText().toString());
    }

    private static void pickDate(MyWagesActivity wages, int id, Calendar day) {
        wages.findViewById(id).performClick();
        Dialog dialog = Host.dialog();
        DatePicker picker = find((ViewGroup) dialog.getWindow().getDecorView());
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(android.R.id.button1).performClick();
        Host.settle();
    }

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

        pickDate(wages, R.id.dateFrom, today);
        pickDate(wages, R.id.dateTo, lastWeek);
        wages.findViewById(R.id.wagesBtnGo).performClick();
        assertEquals(wages.getString(R.string.invalid_date_selection), ((TextView) wages.findViewById(R.id.myWagesError)).getText().toString());

        pickDate(wages, R.id.dateFrom, lastWeek);
        pickDate(wages, R.id.dateTo, today);
        wages.findViewById(R.id.wagesBtnGo).performClick();
        Host.laidOut(wages, R.id.rvWages, 3);
        assertEquals("₱324.0", ((TextView) wages.findViewById(R.id.wagesTotalAmt)).getText().toString());
    }
}
