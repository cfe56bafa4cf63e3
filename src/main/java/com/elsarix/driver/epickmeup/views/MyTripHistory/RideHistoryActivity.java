/*
 * Shows the user's trip history a page at a time. _loadData posts the stored user id, an app key,
 * offset, limit and category to the triphistory endpoint, and addToList turns each returned JSON
 * trip into a RideItem for MyTripAdapter. Scrolling to the last fully visible row advances offset
 * by limit and loads the next page. The menu switches category through loadCategoryWise, which
 * first resets offset, the completion flag and the rows. The flags isInAsyncTask and
 * isLoadCompleted gate paging, and the first page uses a blocking progress dialog while later
 * pages use a sliding progress bar.
 */
package com.elsarix.driver.epickmeup.views.MyTripHistory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.CustomProgressDialog;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.other.Volley.VolleyListener;
import com.elsarix.driver.epickmeup.other.Volley.VolleyRequest;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.utilities.ShaEncryption;
import com.elsarix.driver.epickmeup.views.Notifications.DividerItemDecoration;
import com.nineoldandroids.animation.Animator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RideHistoryActivity extends AppCompatActivity {
    /**
     * Holds the last page's data array, which is only passed on to addToList.
     */
    private JSONArray jsonArray;
    private CustomProgressDialog progressDialog;
    private SharedPreferences preferences;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView tripHistoryRecyclerView;
    private MyTripAdapter tripAdapter;
    /**
     * Set once a page comes back shorter than limit, comes back empty, or has a false status. It
     * blocks further scroll loads until loadCategoryWise clears it.
     */
    private boolean isLoadCompleted = false;
    /**
     * True from the start of _loadData until its response is handled, so scroll events during a
     * request don't start another one.
     */
    private boolean isInAsyncTask = false;
    /**
     * Index of the first trip to request; it grows by limit per page, e.g. 0, 10, 20 with limit
     * 10.
     */
    private int offset = 0;
    private int limit = 10;
    private long animDuration = 500;
    private View errorBox; // Error box
    private TextView errorText;  // Error text box
    /**
     * Timer that fades out the error box, kept so loadCategoryWise can cancel a pending fade.
     */
    private Timer t;
    /**
     * Category sent as the type parameter: all, day or month from the menu.
     */
    private String catagory = "all";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_trips_history);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Enable back button
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Utility.setCustomTitleFont(this, toolbar);

        //Initialize progress bar
        progressDialog = new CustomProgressDialog(this, (CoordinatorLayout) findViewById(R.id.rootView));
        // Read in _loadData for the stored user id, which defaults to an empty string when absent.
        preferences = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);

        //Initialize recycler view adapter
        layoutManager = new LinearLayoutManager(this);
        tripHistoryRecyclerView = (RecyclerView) findViewById(R.id.tripHistoryRecyclerView);
        tripHistoryRecyclerView.setLayoutManager(layoutManager);
        tripAdapter = new MyTripAdapter(this);
        tripHistoryRecyclerView.setAdapter(tripAdapter);
        tripHistoryRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        //Initialize listeners
        errorBox = findViewById(R.id.historyErrorbox);
        errorText = (TextView) findViewById(R.id.historyErrorText);
        // The paging progress bar starts hidden; showProgress reveals it only for pages after the
        // first.
        hideView(findViewById(R.id.historyProgress));
        tripHistoryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Skips the check on an empty list, where the item count minus one would be -1.
                if (recyclerView.getAdapter().getItemCount() != 0) {
                    int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                    // NO_POSITION means no row is completely visible. Without this check, a single
                    // tall row could match an item count of 0 rows.
                    if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1) {
                        // Offset is advanced before the request, and onVolleyError takes it back
                        // if that page fails.
                        if (!isInAsyncTask && !isLoadCompleted) {
                            // With limit 10 and 10 rows loaded, reaching row 9 moves offset from 0
                            // to 10 and requests rows 10 to 19.
                            offset = offset + limit;
                            _loadData();
                        }
                    }
                }
            }
        });

        //Initialize Program Flow
        hideView(errorBox);
        // Loads the first page of the default all category.
        _loadData();

        // Registered here and unregistered in onDestroy; any broadcast with this action closes the
        // screen.
        registerReceiver(validCallIntentReceiver, new IntentFilter("com.elsarix.driver.ioss.VALID_CALL"));
    }


    private final BroadcastReceiver validCallIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();//Finishing the activity
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.trip_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_day) {
            loadCategoryWise("day");
        } else if (id == R.id.action_month) {
            loadCategoryWise("month");
        }  else if (id == R.id.action_all) {
            loadCategoryWise("all");
        }

        // Every branch falls through to the superclass result, so the return value doesn't reflect
        // which item was handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver isn't registered, so the error is logged
            // instead of crashing teardown.
            unregisterReceiver(validCallIntentReceiver);
        } catch (Exception e) {
            Log.e("UnRegisterReceiverError", "> " + e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Switching category starts over at page zero of the new category. Responses still in flight
     * for the old category are discarded in _loadData by comparing categories.
     */
    private void loadCategoryWise(String cat) {
        if (t != null) //Remove any existing error
            t.cancel();
        hideView(errorBox);
        this.isLoadCompleted = false;
        this.offset = 0;
        this.catagory = cat;
        tripAdapter.clear();

        _loadData();
    }

    private void showError(String status) {
        // An empty status picks the generic failure message; any other text is shown as given.
        if (!status.equalsIgnoreCase(""))
            errorText.setText(status);
        else
            errorText.setText(getString(R.string.failed_to_load_try_again));
        showView(errorBox);
        YoYo.with(Techniques.FadeInUp).duration(animDuration).interpolate(new AccelerateInterpolator()).playOn(errorBox);
        // The timer task runs on a background thread, hence runOnUiThread for the animation. Its
        // first run comes after 8000 ms and then cancels t, so the 3000 ms period does not lead to
        // a second run.
        t = new Timer();
        t.scheduleAtFixedRate(
                new TimerTask() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                YoYo.with(Techniques.FadeOutDown).duration(animDuration).interpolate(new AccelerateInterpolator()).withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // The box is set GONE only after the fade ends, so it
                                        // keeps its space while animating out.
                                        hideView(errorBox);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                }).playOn(errorBox);
                            }
                        });
                        t.cancel();
                    }
                },
                8000, 3000);

    }

    public void hideView(View v) {
        v.setVisibility(View.GONE);
    }

    public void showView(View v) {
        v.setVisibility(View.VISIBLE);
    }

    private void showProgress() {
        // Made visible before sliding in, since hideProgress leaves it GONE.
        showView(findViewById(R.id.historyProgress));
        YoYo.with(Techniques.SlideInUp).interpolate(new AccelerateInterpolator()).duration(animDuration).playOn(findViewById(R.id.historyProgress));
    }

    private void hideProgress() {
        YoYo.with(Techniques.SlideOutDown).interpolate(new AccelerateInterpolator()).duration(animDuration).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hideView(findViewById(R.id.historyProgress));
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(findViewById(R.id.historyProgress));
    }

    public void addToList(JSONArray jsonArray) {
        if (jsonArray.length() > 0) {
            // A page shorter than limit is the last one. With limit 10, a page of 4 trips sets
            // isLoadCompleted, so scrolling requests nothing more.
            if (jsonArray.length() < this.limit)
                this.isLoadCompleted = true;
            // get the details of the trips
            try {
                // A JSONException stops the loop; trips read before it stay added and are still
                // shown by the notify below.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = jsonArray.getJSONObject(i);
                    String dateTime = data.getString("start_time");
                    String passengerName = data.getString("passenger_name");
                    String totalFare = data.getString("total_fare");
                    String from = data.getString("trip_from");
                    String to = data.getString("trip_to");
                    String distance = data.getString("total_distance");
                    String tripId = data.getString("unique_id");
                    String[] dateTime_array = seperateDateTime(dateTime);
                    String workingMode = data.getString("working_mode");
                    // seats is read as an int, so a non-numeric value throws and ends the loop
                    // like any missing key.
                    int seatsRequested = data.getInt("seats");
                    RideItem item = new RideItem(tripId, dateTime_array, passengerName,
                            totalFare, from, to, distance, workingMode, seatsRequested);
                    item.encodedPoly = data.getString("direction");
                    item.runningCharge = data.getString("running_charge");
                    item.waitingCharge = data.getString("waiting_charge");
                    item.discount = data.getString("discount");
                    item.totalTime = data.getString("total_time");
                    tripAdapter.addItem(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // One notify covers the whole page, since addItem doesn't notify.
            tripAdapter.notifyDataSetChanged();
        } else {
            // An empty page ends paging. The no-trips message appears only when no rows were
            // loaded at all, so an empty later page shows nothing.
            this.isLoadCompleted = true;
            if (tripAdapter.getItemCount() <= 0) {
                errorText.setText(getString(R.string.no_trip_found));
                showView(errorBox);
                YoYo.with(Techniques.FadeInUp).duration(animDuration).interpolate(new AccelerateInterpolator()).playOn(errorBox);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void _loadData() {
        isInAsyncTask = true;
        Map<String, String> params = new HashMap<>();
        params.put("userid", preferences.getString(Constants.PREF_USER_ID, ""));
        params.put("appkey", new ShaEncryption().md5Encrypt());
        params.put("offset", "" + offset);
        params.put("limit", "" + limit);
        params.put("type", catagory);

        //Starts loading
        if (offset == 0)
            progressDialog.show();
        else
            showProgress();

        String url = Constants.BASE_URL + "triphistory";
        // An answer for a category left since is dropped; the new category's request is pending.
        final String requestedCategory = catagory;

        new VolleyRequest(url, params).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject jsonObject) throws JSONException {
                if (!requestedCategory.equals(catagory))
                    return;
                // A true status adds the page and ends the request. A false status stops paging
                // for this category, and only the first page shows an error.
                if (jsonObject.getBoolean("status")){
                jsonArray = jsonObject.getJSONArray("data");
                addToList(jsonArray);
                // offset still holds this request's value, so it picks which progress indicator to
                // hide.
                if (offset == 0)
                    progressDialog.hide();
                else
                    hideProgress();
                isInAsyncTask = false;
                }
                else{
                    if(offset == 0) {
                        progressDialog.hide();
                        showError("");
                    } else
                        hideProgress();

                    isLoadCompleted = true;
                }
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                // On a network or parse error, isInAsyncTask is cleared, isLoadCompleted is left
                // alone and a later page's offset is taken back, so scrolling to the end retries
                // the same page.
                if (!requestedCategory.equals(catagory))
                    return;
                // A first-page failure shows the generic error; later pages only hide the bar.
                if (offset == 0) {
                    progressDialog.hide();
                    showError("");
                } else {
                    hideProgress();
                    offset = offset - limit;
                }
                isInAsyncTask = false;
            }
        });
    }

    /**
     * Utility method for seperating date and time
     */
    private String[] seperateDateTime(String dateTime) {
        // Entries stay null if parsing fails, and RideItem then stores a null date and time.
        String[] array = new String[2];

        // Reads the server's yyyy-MM-dd HH:mm:ss text and rewrites it as a day-month-year date and
        // an hour:minute time, dropping seconds.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        try {
            Date date = dateTimeFormat.parse(dateTime);
            array[0] = dateFormat.format(date);
            array[1] = timeFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return array;
    }
}
