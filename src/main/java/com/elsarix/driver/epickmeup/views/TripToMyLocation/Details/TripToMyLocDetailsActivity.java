/*
 * Shows one trip-to-my-location run. It reads the run id from the launching intent and posts it to
 * the server, then fills in the from and to addresses, the start date, the estimated time, a
 * heading with the trip count, and one row per included trip id. Tapping a row fetches that trip's
 * full record with a second request and opens TripDetailsActivity with the record's fields as
 * extras. Both requests share detailsIdList, which the first request fills in server order and
 * whose indices the rows carry as view tags, so rows can only be built after the list is filled.
 * Progress is shown before each request and hidden on every outcome.
 */
package com.elsarix.driver.epickmeup.views.TripToMyLocation.Details;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.other.Volley.VolleyListener;
import com.elsarix.driver.epickmeup.other.Volley.VolleyRequest;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.views.CoreActivity;
import com.elsarix.driver.epickmeup.views.MyTripHistory.TripDetailsActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripToMyLocDetailsActivity extends CoreActivity {

    //views
    private TextView fromTV, toTV, dateTV, totalTimeTV, detailsHeadingTV;
    /**
     * Trip ids from the server's included_trips array, kept in that order; each row's tag is its
     * index in this list, so the list must not be reordered once rows exist.
     */
    private List<String> detailsIdList;
    private LinearLayout tripDetailsLayout;

    //others
    private String tripToMyLocId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_to_my_loc_details);

        // Installing the toolbar first is what gives getSupportActionBar a bar on which to set the
        // up arrow and the title.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Trip Details");
        Utility.setCustomTitleFont(context, toolbar);

        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();

        fromTV = (TextView) findViewById(R.id.fromTV);
        toTV = (TextView) findViewById(R.id.toTV);
        dateTV = (TextView) findViewById(R.id.dateTV);
        totalTimeTV = (TextView) findViewById(R.id.totalTimeTV);
        detailsHeadingTV = (TextView) findViewById(R.id.detailsHeadingTV);
        tripDetailsLayout = (LinearLayout) findViewById(R.id.tripDetailsLayout);

        // The id must be read before the request below, which sends it as ttml_id.
        tripToMyLocId = getIntent().getStringExtra("trip_to_loc_id");
        // Created empty here; the success handler of the first request appends to it.
        detailsIdList = new ArrayList<>();

        _getCompleteTripDetails();

        fromTV.setTypeface(AppConfig.openSansRegular);
        toTV.setTypeface(AppConfig.openSansRegular);
        dateTV.setTypeface(AppConfig.openSansLight);
        totalTimeTV.setTypeface(AppConfig.openSansRegular);
        detailsHeadingTV.setTypeface(AppConfig.openSansRegular);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button, but the superclass result is still returned,
        // so consuming the event is left to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates one row per collected id and appends it to tripDetailsLayout; rows are only ever
     * added, so every call adds a full new set.
     */
    private void setCompleteTripDetails() {
        for (int i = 0; i < detailsIdList.size(); i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_trip_to_my_loc_detail_item, null, false);
            TextView tripIdTV = (TextView) view.findViewById(R.id.tripIdTV);
            // This index tag is how onClickViewDetails finds which id was tapped.
            view.setTag(i);
            tripIdTV.setText(detailsIdList.get(i));
            tripIdTV.setTypeface(AppConfig.openSansRegular);
            tripDetailsLayout.addView(view);
        }
    }

    /**
     * Looks up the trip id through the Integer index stored in the view's tag; a view without such
     * a tag fails the cast.
     */
    public void onClickViewDetails(View view) {
        int position = (int) view.getTag();
        _getNormalTripDetails(detailsIdList.get(position));
    }

    /**
     * Every field is read with getString or getInt, which throw JSONException for a missing key,
     * so an incomplete record starts no activity. start_time is split into separate date and time
     * extras, and seats is the only int extra.
     */
    public void openTripDetails(JSONObject data) throws JSONException {
        String startTime = data.getString("start_time");
        String dateTime_array[] = seperateDateTime(startTime);
        String date = dateTime_array[0];
        String time = dateTime_array[1];

        Intent detailsIntent = new Intent(context, TripDetailsActivity.class);
        detailsIntent.putExtra("encoded_polyline_string", data.getString("direction"));
        detailsIntent.putExtra("trip_id", data.getString("unique_id"));
        detailsIntent.putExtra("fare_amount", data.getString("total_fare"));
        detailsIntent.putExtra("source", data.getString("trip_from"));
        detailsIntent.putExtra("destination", data.getString("trip_to"));
        detailsIntent.putExtra("date", date);
        detailsIntent.putExtra("time", time);
        detailsIntent.putExtra("running_charge", data.getString("running_charge"));
        detailsIntent.putExtra("waiting_charge", data.getString("waiting_charge"));
        detailsIntent.putExtra("total_time", data.getString("total_time"));
        detailsIntent.putExtra("discount", data.getString("discount"));
        detailsIntent.putExtra("total_distance", data.getString("total_distance"));
        detailsIntent.putExtra("working_mode", data.getString("working_mode"));
        detailsIntent.putExtra("seats", data.getInt("seats"));
        context.startActivity(detailsIntent);
    }

    private String[] seperateDateTime(String dateTime) {
        String data[] = new String[2];
        // Input must match yyyy-MM-dd HH:mm:ss. The date is reordered to day-month-year and the
        // seconds are dropped, so hour 14, minute 05, second 30 gives the time 14:05.
        SimpleDateFormat formPureDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        try {
            Date date = formPureDateFormat.parse(dateTime);
            data[0] = dateFormat.format(date);
            data[1] = timeFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * Get Complete Trip Details of given T2MYL Id
     */
    private void _getCompleteTripDetails() {
        String url = Constants.BASE_URL + "get_trip_to_my_location_detail";
        HashMap<String, String> params = new HashMap<>();
        params.put("appkey", preferenceManager.getAppKey());
        params.put("ttml_id", tripToMyLocId);

        // Both callbacks call hideProgress first, so the indicator is cleared on success, on a
        // false status and on a network error.
        showProgress();
        new VolleyRequest(url, params).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject resultObject) throws JSONException {
                hideProgress();
                if (resultObject.getBoolean("status")) {
                    JSONObject data = resultObject.getJSONObject("data");
                    JSONArray includedTripsArray = data.getJSONArray("included_trips");
                    // Ids are appended in array order; the list is emptied only when initViews
                    // creates it.
                    for (int i = 0; i < includedTripsArray.length(); i++) {
                        detailsIdList.add(includedTripsArray.getString(i));
                    }
                    // setData runs after the list is filled, because the heading count and the
                    // rows are built from it.
                    setData(data);
                } else {
                    // A false status goes through the same toast path as a network error, with a
                    // fixed message.
                    onVolleyError(false, "Failed to load trip details.");
                }
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String data) {
                hideProgress();
                Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * to get normal trip detail
     */
    private void _getNormalTripDetails(String trip_id) {
        String url = Constants.BASE_URL + "get_trip_details";
        HashMap<String, String> params = new HashMap<>();
        params.put("appkey", preferenceManager.getAppKey());
        params.put("trip_id", trip_id);

        showProgress();
        new VolleyRequest(url, params).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject resultObject) throws JSONException {
                // Progress is hidden here only on success; the failure branch relies on
                // onVolleyError to hide it and to show the server's message.
                if (resultObject.getBoolean("status")) {
                    hideProgress();
                    openTripDetails(resultObject.getJSONObject("data"));
                } else {
                    onVolleyError(false, resultObject.getString("message"));
                }
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String data) {
                hideProgress();
                Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setSpannableString() {
        String intro = "You had ";
        String tripCount = detailsIdList.size() + "";
        String rest = " trips in this run !";
        String completeString = intro + tripCount + rest;

        SpannableString spannableString = new SpannableString(completeString);
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.RED);
        // With 3 trips the text is "You had 3 trips in this run !"; tripCount starts at 8 and
        // (intro + tripCount).length() is 9, so both spans cover only the count. indexOf lands on
        // the count because intro holds no digits.
        spannableString.setSpan(foregroundSpan, completeString.indexOf(tripCount), (intro + tripCount).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.3f), completeString.indexOf(tripCount), (intro + tripCount).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        detailsHeadingTV.setText(spannableString);
    }


    /**
     * to set data
     */
    private void setData(JSONObject data) {
        // A missing key leaves the remaining text fields unset, but the heading and the rows are
        // still built after the catch.
        try {
            fromTV.setText(data.getString("from_address"));
            toTV.setText(data.getString("to_address"));
            dateTV.setText(Utility.getFormatedDate(data.getString("start_time")));
            // est_time is shown as received, with a minutes suffix added.
            totalTimeTV.setText(data.getString("est_time") + " min");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setSpannableString();
        setCompleteTripDetails();
    }
}
