/*
 * Loads the signed-in driver's trip-to-my-location list from the server. It keeps each trip's JSON
 * in trips and a formatted row string in the adapter at the same index, or shows a message when
 * there is nothing to list or loading failed. A tapped row opens a screen chosen by the trip's
 * status. The new-trip button starts the planning screen for a result, and a RESULT_OK reply
 * reloads the list. Clicks look their position up in trips, so trips and the adapter must be
 * filled and cleared together.
 */
package com.elsarix.driver.epickmeup.views.TripToMyLocation.History;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.other.Volley.VolleyListener;
import com.elsarix.driver.epickmeup.other.Volley.VolleyRequest;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.views.CoreActivity;
import com.elsarix.driver.epickmeup.views.TripToMyLocation.Details.TripToMyLocDetailsActivity;
import com.elsarix.driver.epickmeup.views.TripToMyLocation.TripToMyLocationActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The driver's trips to their own destination: a booked one opens for beginning, a past run
 * opens with the trips taken on the way, and a new one is planned on TripToMyLocationActivity.
 */
public class TripToMyLocationHistoryActivity extends CoreActivity {

    /**
     * Request code that onActivityResult matches to tell the new-trip screen's reply apart from
     * any other result.
     */
    private static final int REQUEST_NEW_TRIP = 400;

    /**
     * Raw JSON of each listed trip, in the same order as the adapter's row strings, so a click
     * position indexes it directly.
     */
    private final List<JSONObject> trips = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_to_my_location_history);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.trip_to_my_location);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utility.setCustomTitleFont(context, toolbar);
        initViews();
        _getTrips();
    }

    @Override
    protected void initViews() {
        super.initViews();
        emptyTV = (TextView) findViewById(R.id.emptyTV);
        // Starts empty; rows are added only when a server answer arrives in _getTrips.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView tripsLV = (ListView) findViewById(R.id.tripsLV);
        tripsLV.setAdapter(adapter);
        tripsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject trip = trips.get(position);
                // optString returns an empty string for a missing status, so such a trip takes the
                // details branch. A booked trip reopens the planning screen in history mode with
                // its whole JSON, and any other status opens the details screen by id.
                if ("booked".equals(trip.optString("status"))) {
                    startActivity(new Intent(context, TripToMyLocationActivity.class)
                            .putExtra("is_history_details", true).putExtra("json_object", trip.toString()));
                } else {
                    startActivity(new Intent(context, TripToMyLocDetailsActivity.class).putExtra("trip_to_loc_id", trip.optString("id")));
                }
            }
        });
        findViewById(R.id.newTripBT).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(context, TripToMyLocationActivity.class), REQUEST_NEW_TRIP);
            }
        });
    }

    /**
     * Posts the stored appkey and user_id, shows progress until either callback hides it, and
     * rebuilds both lists from the answer.
     */
    private void _getTrips() {
        Map<String, String> params = new HashMap<>();
        params.put("appkey", preferenceManager.getAppKey());
        params.put("user_id", preferenceManager.getUserId());
        showProgress();
        new VolleyRequest(Constants.BASE_URL + "trip_to_my_location_list", params).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject jsonObject) throws JSONException {
                hideProgress();
                // Both lists are cleared together so that a reload does not leave stale rows that
                // would shift click positions.
                trips.clear();
                adapter.clear();
                // A false status is treated like an empty list, so the empty view is shown instead
                // of an error.
                JSONArray data = jsonObject.getBoolean("status") ? jsonObject.getJSONArray("data") : new JSONArray();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject trip = data.getJSONObject(i);
                    trips.add(trip);
                    // The booked or past row string receives the from address, the to address and
                    // the formatted book time as its three arguments.
                    adapter.add(getString(trip.getString("status").equals("booked") ? R.string.booked_trip_row : R.string.past_trip_row,
                            trip.getString("from_address"), trip.getString("to_address"), Utility.getFormatedDate(trip.getString("book_time"))));
                }
                // The empty view is shown only when the answer held no trips and hidden otherwise,
                // which also hides it after a reload that finds trips.
                emptyTV.setVisibility(trips.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                hideProgress();
                // The lists are not cleared here, so any rows from an earlier load stay visible
                // under the failure message.
                emptyTV.setText(R.string.failed_to_load_try_again);
                emptyTV.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply from the new-trip screen reloads; cancelling it leaves the list
        // as it was.
        if (requestCode == REQUEST_NEW_TRIP && resultCode == RESULT_OK) {
            _getTrips();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
