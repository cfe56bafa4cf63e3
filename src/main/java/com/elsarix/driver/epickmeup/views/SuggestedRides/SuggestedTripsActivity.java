/*
 * Lists unallocated trips page by page in a RecyclerView. onCreate requests the first page, and a
 * scroll listener requests the next one whenever the last item becomes fully visible.
 * GetSuggestedTripData posts offset and limit, turns each returned trip into a SuggestedRideItem
 * for SuggestedTripAdapter, and advances the paging fields. Two shared flags stop loads from
 * overlapping and end paging after a short or empty page, a false status or an unreadable array.
 * Back navigation is blocked while the progress dialog shows.
 */
package com.elsarix.driver.epickmeup.views.SuggestedRides;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.CustomProgressDialog;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.utilities.JsonParser;
import com.elsarix.driver.epickmeup.utilities.ShaEncryption;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestedTripsActivity extends AppCompatActivity {
    private CustomProgressDialog progressDialog;
    RecyclerView suggestedTripRecyclerView;
    SuggestedTripAdapter adapter;
    /**
     * Page size sent as "limit"; a page with fewer items than this ends paging.
     */
    private int limit = 5;
    private int offset = 0;
    /**
     * Number of pages whose data array was read without error; onPostExecute derives offset from
     * it.
     */
    private int count = 0;
    private boolean isloadcomplete = false;
    /**
     * True from onPreExecute until the end of onPostExecute, so a scroll during a request cannot
     * start a second task.
     */
    private boolean isControlInAsyncTask = false;
    TextView errorTextView;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggested_trips);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utility.setCustomTitleFont(this, toolbar);

        progressDialog = new CustomProgressDialog(this, (CoordinatorLayout) findViewById(R.id.rootView));

        preferences = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        suggestedTripRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_suggested_trip);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        suggestedTripRecyclerView.setLayoutManager(layoutManager);
        errorTextView = (TextView) findViewById(R.id.errorTextView);
        errorTextView.setTypeface(AppConfig.openSansLight);

        this.adapter = new SuggestedTripAdapter(this);
        suggestedTripRecyclerView.setAdapter(adapter);

        suggestedTripRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // With an empty adapter no load is triggered by scrolling; the first page comes
                // only from onCreate.
                if (recyclerView.getAdapter().getItemCount() != 0) {
                    int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                    // Loads only when the last fully visible row is the adapter's final item,
                    // paging is not complete and no task is running.
                    if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == adapter.getItemCount() - 1 && !isloadcomplete && !isControlInAsyncTask) {
                        new GetSuggestedTripData().execute();
                    }
                }
            }
        });

        // First page is requested with offset 0.
        new GetSuggestedTripData().execute();
    }


    private class GetSuggestedTripData extends AsyncTask<Void, Void, JSONObject> {

        JsonParser jsonParser;
        ShaEncryption shaEncryption;

        GetSuggestedTripData() {
            this.shaEncryption = new ShaEncryption();
        }

        @Override
        protected void onPreExecute() {
            isControlInAsyncTask = true;
            jsonParser = new JsonParser();
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Void... param) {
            String url = Constants.BASE_URL + "getUnAllocatedTrips";
            HashMap<String, String> params = new HashMap<>();
            params.put("appkey", shaEncryption.md5Encrypt());
            // Offset and limit are sent as decimal strings.
            params.put("offset", "" + offset);
            params.put("limit", "" + limit);
            return jsonParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            progressDialog.hide();
            // offset is rebuilt from count before the response is examined. On a good page it then
            // gains limit: first run count 0 gives 0, count becomes 1 and offset 5; the second run
            // sends 5, resets to 1*5 = 5, count becomes 2 and offset 10. After a null response it
            // stays at count*limit, so a later scroll asks for the same page again.
            offset = count * limit;
            if (jsonObject != null) {
                try {
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        try {
                            JSONArray data = jsonObject.getJSONArray("data");
                            if (data.length() > 0) {
                                // A short page is still added but ends paging: with limit 5, three
                                // items set isloadcomplete. A full last page leads to one more
                                // request that returns zero items.
                                if (data.length() < limit) {
                                    isloadcomplete = true;
                                }
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject obj = data.getJSONObject(i);
                                    String unique_id = obj.getString("unique_id");
                                    // Each key must match the response exactly; a missing key
                                    // throws JSONException, which ends paging while the items
                                    // added before it stay in the adapter.
                                    String passengerName = obj.getString("passemger_name");
                                    String fromDate = obj.getString("from_date");
                                    // Both entries are null when from_date does not match the
                                    // pattern seperateDateTime expects.
                                    String[] dateAndTime = seperateDateTime(fromDate);
                                    String startLocation = obj.getString("start_location");
                                    String endLocation = obj.getString("end_location");
                                    String start_latitude = obj.getString("start_latitude");
                                    String start_longitude = obj.getString("start_longitude");
                                    String end_latitude = obj.getString("end_latitude");
                                    String end_longitude = obj.getString("end_longitude");
                                    adapter.addItem(new SuggestedRideItem(unique_id, dateAndTime[0], dateAndTime[1], passengerName, startLocation, endLocation, start_latitude, start_longitude, end_latitude, end_longitude));
                                }
                                // The adapter is notified once per page, after all of its items
                                // are added.
                                adapter.notifyDataSetChanged();
                            } else {
                                isloadcomplete = true;
                            }
                            count++;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            isloadcomplete = true;
                        }
                        // Any status-true response moves offset on by limit, whether the page was
                        // full, short, empty or unreadable.
                        offset = offset + limit;
                    } else {
                        // A false status reveals the error text and ends paging; rows already
                        // shown stay visible.
                        errorTextView.setVisibility(View.VISIBLE);
                        isloadcomplete = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(SuggestedTripsActivity.this);
                dialog.setMessage(getString(R.string.network_error_msg));
                dialog.setPositiveButton(getString(R.string.ok), null);
                dialog.show();
            }
            // Cleared on every path through onPostExecute, so the next scroll to the end can start
            // a load.
            isControlInAsyncTask = false;
        }
    }


    /**
     * Splits a "yyyy-MM-dd HH:mm:ss" string into a "dd-MM-yyyy" date at index 0 and an "HH:mm"
     * time at index 1.
     */
    private String[] seperateDateTime(String date) {
        String[] array = new String[2];
        // All three formats use the default time zone, so parsing and formatting back give the
        // same clock time.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        try {
            Date oldDate = dateTimeFormat.parse(date);
            array[0] = dateFormat.format(oldDate);
            array[1] = timeFormat.format(oldDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return array;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While a page is loading the back press is ignored; otherwise normal back navigation
        // finishes this screen.
        if (!progressDialog.isShowing()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
