/*
 * Shows a paged list of the driver's future trips, fetched by POST from the "myfuturetrips"
 * endpoint. onCreate sets up a hidden list and info text and requests the first page, and a scroll
 * listener asks for the next page once the last row is fully visible. Each non-empty page is
 * parsed into BookedRidesItem rows, appended to BookedTripsAdapter and announced with a
 * "driver_menu_content_update" broadcast. An empty page, a false status or an error ends paging,
 * and only on the first page does it show a message. A "VALID_CALL" broadcast closes the screen.
 */
package com.elsarix.driver.epickmeup.views.BookedTrips;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.CustomProgressDialog;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.other.Volley.VolleyListener;
import com.elsarix.driver.epickmeup.other.Volley.VolleyRequest;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.utilities.ShaEncryption;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookedTripsActivity extends AppCompatActivity {

    private SharedPreferences preferences;
    private CustomProgressDialog progressDialog;
    private BookedTripsAdapter adapter;
    private TextView infoText;
    private RecyclerView rvBookedRidesList;

    /**
     * The scroll listener loads more only while both flags are false. isDataFetchComplete becomes
     * true after a short page, an empty page, a false status or an error, and nothing here resets
     * it, so paging ends for the life of the activity.
     */
    private boolean isControlInAsync = false;
    private boolean isDataFetchComplete = false;
    /**
     * This is the start index sent with the next request. It grows by limit after each non-empty
     * page, not by the rows received, so with limit 10 the requests ask for offsets 0, 10, 20 and
     * so on.
     */
    private int offset = 0;
    private final int limit = 10;
    /**
     * It is static so BookedTripsAdapter can read it when it opens a detail screen. Each onCreate
     * overwrites it from the "isFromGoOnline" extra, which defaults to false.
     */
    public static boolean isControlFromGoOnline = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booked_trips);

        isControlFromGoOnline = getIntent().getBooleanExtra("isFromGoOnline", false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Utility.setCustomTitleFont(this, toolbar);

        preferences = Utility.getSharedPreference(this);

        progressDialog = new CustomProgressDialog(this, (CoordinatorLayout) findViewById(R.id.rootView));

        rvBookedRidesList = (RecyclerView) findViewById(R.id.bookedRidesList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rvBookedRidesList.setLayoutManager(mLayoutManager);
        rvBookedRidesList.setItemAnimator(new DefaultItemAnimator());
        // Both views start hidden. hideInfo reveals the list once a non-empty page arrives, and
        // showInfo reveals the text only when nothing could be loaded.
        rvBookedRidesList.setVisibility(View.GONE);

        infoText = (TextView) findViewById(R.id.bookedInfoText);
        infoText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light.ttf"));

        rvBookedRidesList.setVisibility(View.GONE);
        infoText.setVisibility(View.GONE);

        adapter = new BookedTripsAdapter(this);
        rvBookedRidesList.setAdapter(adapter);

        _getBookedTrips();

        // The receiver is registered for the whole life of the activity and removed in onDestroy.
        registerReceiver(validCallIntentReceiver, new IntentFilter("com.elsarix.driver.ioss.VALID_CALL"));

        rvBookedRidesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The check uses the last completely visible row, so the next page loads only once
                // the final row is fully on screen. NO_POSITION is returned when no row is fully
                // shown, such as while the list is empty.
                int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                if (lastVisibleItemPosition != RecyclerView.NO_POSITION) {
                    if (lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1 && !isControlInAsync && !isDataFetchComplete) {
                        _getBookedTrips();
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered. The exception is caught and
        // logged so that super.onDestroy still runs.
        try {
            unregisterReceiver(validCallIntentReceiver);
        } catch (Exception e) {
            Log.e("UnRegisterReceiverError", "> " + e.getMessage());
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the progress dialog is showing, so the user cannot leave in the
        // middle of a request.
        if (!progressDialog.isShowing()) {
            super.onBackPressed();
        }
    }

    private void _getBookedTrips() {
        Map<String, String> params = new HashMap<>();
        params.put("userid", preferences.getString(Constants.PREF_USER_ID, null));
        params.put("appkey", new ShaEncryption().md5Encrypt());
        params.put("offset", offset+"");
        params.put("limit", limit + "");
        // The dialog is shown before every request, including those started by scrolling, and is
        // hidden on both the success path and the error path.
        progressDialog.show();

        String url = Constants.BASE_URL + "myfuturetrips";

        new VolleyRequest(url, params).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject object) throws JSONException {
                // A false status is handled like an empty result and goes through onVolleyError,
                // which also ends paging.
                if (object.getBoolean("status")) {
                    progressDialog.hide();
                    JSONArray data = object.getJSONArray("data");
                    if (data.length() > 0) {
                        hideInfo();
                        // A page shorter than limit means the server has no more, so scrolling
                        // stops asking. A full page still allows one more request, which then
                        // comes back empty.
                        if(data.length() < limit){
                            isDataFetchComplete = true;
                        }
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            String dateTime = obj.getString("start_time");
                            String passengerName = obj.getString("passenger_name");
                            String from = obj.getString("trip_from");
                            String to = obj.getString("trip_to");
                            String trip_id = obj.getString("unique_id");
                            // arr[0] holds the display date and arr[1] the display time. Both are
                            // null if start_time fails to parse.
                            String[] arr = seperateDateTime(dateTime);
                            adapter.addItem(new BookedRidesItem(from, to, arr[0], arr[1], passengerName, trip_id, dateTime));
                        }
                        // addItem does not notify, so the whole list is refreshed once after all
                        // rows of the page have been added.
                        adapter.notifyDataSetChanged();
                        offset += limit;
                        // This broadcast is sent only after a page that contains rows, and always
                        // with true.
                        broadCastContentAvailable(true);
                    } else {
                        Constants.makeLog("Offset : " + offset);
                        onVolleyError(false, getString(R.string.no_data_found));
                    }
                } else {
                    onVolleyError(false, getString(R.string.no_data_found));
                }
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String errorText) {
                progressDialog.hide();
                // Only when nothing has loaded yet (offset 0) does the message show. On later
                // pages a failure or empty page just stops paging and leaves the rows already
                // shown.
                if (offset == 0) {
                    showInfo(errorText);
                }
                isDataFetchComplete = true;
                isControlInAsync = false;
            }
        });
    }

    private void broadCastContentAvailable(boolean hasContent){
        Intent intent = new Intent("driver_menu_content_update");
        intent.putExtra("item_id", "nav_future_trips");
        intent.putExtra("has_content", hasContent);
        sendBroadcast(intent);
    }

    /**
     * Any broadcast carrying the VALID_CALL action closes this screen.
     */
    private final BroadcastReceiver validCallIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Turns the server's "yyyy-MM-dd HH:mm:ss" text into {"dd-MM-yyyy", "HH:mm"} and drops the
     * seconds, so a time of 14:05:30 gives "14:05". If parsing fails, the stack trace is printed
     * and both entries stay null.
     */
    private String[] seperateDateTime(String date) {
        String[] array = new String[2];

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateOnly = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat timeOnly = new SimpleDateFormat("HH:mm");

        try {
            Date date1 = dateFormat.parse(date);
            array[0] = dateOnly.format(date1);
            array[1] = timeOnly.format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Only the text is shown here; the list's visibility is left as it was.
     */
    private void showInfo(String msg){
        infoText.setText(msg);
        infoText.setVisibility(View.VISIBLE);
    }

    private void hideInfo(){
        rvBookedRidesList.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.GONE);
    }
}
