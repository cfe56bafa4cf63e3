/*
 * Shows one unallocated trip, passed in through intent extras, and lets the driver claim it.
 * onCreate copies the extras into fields and views. The two location icons hand coordinates to a
 * map viewer through a geo: URI. The confirm button asks for agreement before
 * AllocateTripBackground posts the claim. The task shows the shared progress dialog while it runs,
 * onBackPressed refuses to leave while that dialog is showing, and a successful claim sends a
 * broadcast and returns to SuggestedTripsActivity.
 */
package com.elsarix.driver.epickmeup.views.SuggestedRides;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.CustomProgressDialog;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.utilities.AlertDialogManager;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.utilities.JsonParser;
import com.elsarix.driver.epickmeup.utilities.ShaEncryption;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestedTripDetailActivity extends AppCompatActivity {
    private CustomProgressDialog progressDialog;
    TextView passengerName, tripId, tripTime, fromLocation, toLocation, timeLeft;
    Button confirm;
    /**
     * Each string is null when the launching intent lacks the matching extra; uniqueId is later
     * sent as the trip to allocate.
     */
    String time, date, from, to, uniqueId, PassengerName, fromLatitude, fromLongitude, toLatitude, toLongitude;
    /**
     * Raw coordinate strings from the extras; onCreate copies them into
     * fromLatitude/fromLongitude/toLatitude/toLongitude, which the map icons read.
     */
    String start_latitude, start_longitude, end_latitude, end_longitude;
    ImageView fromLoc, toLoc;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggested_trip_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.ride_detail));
        Utility.setCustomTitleFont(this, toolbar);

        // Besides showing progress, this dialog's isShowing state is what onBackPressed checks to
        // decide whether leaving is allowed.
        progressDialog = new CustomProgressDialog(this, (CoordinatorLayout) findViewById(R.id.rootView));

        confirm = (Button) findViewById(R.id.button_conform);
        fromLoc = (ImageView) findViewById(R.id.detailGotoFromLoc);
        toLoc = (ImageView) findViewById(R.id.detailGotoToLoc);

        fromLocation = (TextView) findViewById(R.id.detailFrom);
        toLocation = (TextView) findViewById(R.id.detailTo);
        passengerName = (TextView) findViewById(R.id.detailPassengerName);
        tripId = (TextView) findViewById(R.id.detailTripId);
        tripTime = (TextView) findViewById(R.id.detailTripTime);
        timeLeft = (TextView) findViewById(R.id.detailTimeLeft);

        confirm.setTypeface(AppConfig.openSansLight);
        fromLocation.setTypeface(AppConfig.openSansRegular);
        toLocation.setTypeface(AppConfig.openSansRegular);
        passengerName.setTypeface(AppConfig.openSansRegular);
        timeLeft.setTypeface(AppConfig.openSansRegular);
        tripId.setTypeface(AppConfig.openSansLight);
        tripTime.setTypeface(AppConfig.openSansLight);
        ((TextView) findViewById(R.id.titleRiderName)).setTypeface(AppConfig.openSansLight);
        ((TextView) findViewById(R.id.titleFrom)).setTypeface(AppConfig.openSansLight);
        ((TextView) findViewById(R.id.titleTo)).setTypeface(AppConfig.openSansLight);
        // The extra keys read below must match the keys the launching screen puts; a key with no
        // extra yields null.
        Intent i = getIntent();
        date = i.getStringExtra("date");
        time = i.getStringExtra("time");
        PassengerName = i.getStringExtra("passengerName");
        uniqueId = i.getStringExtra("uniqueId");
        from = i.getStringExtra("from");
        to = i.getStringExtra("to");
        start_latitude = i.getStringExtra("start_latitude");
        start_longitude = i.getStringExtra("start_longitude");
        end_latitude = i.getStringExtra("end_latitude");
        end_longitude = i.getStringExtra("end_longitude");
        // String concatenation turns a null part into the text "null", so a missing date with time
        // "10:30" shows "null at 10:30".
        String setDateTime = date + " at " + time;
        String setTimeLeft = " on " + date + " at " + time;
        passengerName.setText(PassengerName);
        tripId.setText(uniqueId);
        tripTime.setText(setDateTime);
        fromLocation.setText(from);
        toLocation.setText(to);
        timeLeft.setText(setTimeLeft);

        confirm.setOnClickListener(onClickConfirm);
        preferences = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);

        // The map click handlers read these copies, not the start_/end_ fields directly.
        toLatitude = end_latitude;
        toLongitude = end_longitude;
        fromLatitude = start_latitude;
        fromLongitude = start_longitude;
        fromLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both must be non-zero before the map opens.
                if (isLocationSpecified(fromLatitude, fromLongitude)) {
                    gotoGoogleMap(fromLatitude, fromLongitude);
                } else
                    Toast.makeText(SuggestedTripDetailActivity.this, getString(R.string.location_not_specified), Toast.LENGTH_SHORT).show();
            }
        });

        toLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLocationSpecified(toLatitude, toLongitude)) {
                    gotoGoogleMap(toLatitude, toLongitude);
                } else
                    Toast.makeText(SuggestedTripDetailActivity.this, getString(R.string.location_not_specified), Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * A latitude or longitude of exactly zero, such as "0" or "0.0", missing or not a number counts
     * as no location.
     */
    private static boolean isLocationSpecified(String latitude, String longitude) {
        try {
            // The && short-circuits, so a zero latitude returns false without parsing the
            // longitude; ("0", "abc") gives false and throws nothing.
            return Double.parseDouble(latitude) != 0 && Double.parseDouble(longitude) != 0;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    /**
     * Builds a geo: URI that names the point twice, once as the base and once as the q query with
     * a label, plus z=16 as the zoom. For 12.5 and 77.6, Uri.encode escapes the comma and the
     * space but keeps the parentheses, giving geo:12.5,77.6?q=12.5%2C77.6(ABC%20Label)&z=16.
     */
    public void gotoGoogleMap(String toLat, String toLong) {
        String name = "ABC Label";
        String uriBegin = "geo:" + toLat + "," + toLong;
        String query = toLat + "," + toLong + "(" + name + ")";
        String encodedQuery = Uri.encode(query);
        String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
        Uri uri = Uri.parse(uriString);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Only the positive button starts the allocation; the negative button's empty handler just
     * lets the dialog close.
     */
    private View.OnClickListener onClickConfirm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(SuggestedTripDetailActivity.this);
            builder.setMessage(getString(R.string.are_you_willing_to_take_this_trip));
            builder.setTitle(getString(R.string.message));
            builder.setPositiveButton(getString(R.string.yes_iam), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // A new task is built on every confirmation because an AsyncTask instance can
                    // be executed only once.
                    AllocateTripBackground backgroundData = new AllocateTripBackground();
                    backgroundData.execute();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
    };


    /**
     * The toolbar's up arrow is routed through onBackPressed so it gets the same progress-dialog
     * guard and the same destination.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While a request is in flight the back press is dropped entirely. Otherwise it opens a
        // new SuggestedTripsActivity and then finishes this screen.
        if (!progressDialog.isShowing()) {
            Intent intent = new Intent(this, SuggestedTripsActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Posts the stored user id, the trip's uniqueId and an app key to allocateTrip on a background
     * thread, then reports the result with dialogs on the UI thread.
     */
    public class AllocateTripBackground extends AsyncTask<Void, Void, JSONObject> {

        JsonParser jsonParser;

        @Override
        protected void onPreExecute() {
            // The parser is created in onPreExecute, so each run gets its own instance.
            jsonParser = new JsonParser();
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Void... param) {
            ShaEncryption encryption = new ShaEncryption();
            String url = Constants.BASE_URL + "allocateTrip";
            HashMap<String, String> params = new HashMap<>();
            // An empty string is sent as the user id when none is stored under PREF_USER_ID.
            params.put("userid", preferences.getString(Constants.PREF_USER_ID, ""));
            params.put("unique_id", uniqueId);
            params.put("appkey", encryption.md5Encrypt());
            return jsonParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // The dialog is hidden before any branch runs, so back navigation works again whatever
            // the outcome.
            progressDialog.hide();
            if (jsonObject != null) {
                try {
                    // getBoolean throws JSONException when "status" is missing or not boolean; the
                    // catch below only prints the trace and shows no dialog.
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(SuggestedTripDetailActivity.this);
                        dialog.setMessage(getString(R.string.ride_has_been_allocated));
                        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                broadCastContentAvailable(true);
                                // This runs after the progress dialog was hidden, so onBackPressed
                                // passes its guard and returns to the trip list.
                                onBackPressed();
                            }
                        });
                        dialog.show();
                    } else {
                        AlertDialogManager alert = new AlertDialogManager();
                        // Shows the server's message with an empty title; a missing "message" key
                        // throws JSONException into the catch below.
                        alert.showAlertDialog(SuggestedTripDetailActivity.this, "", jsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(SuggestedTripDetailActivity.this);
                dialog.setMessage(getString(R.string.network_error_msg));
                dialog.setPositiveButton(getString(R.string.ok), null);
                dialog.show();
            }
        }
    }

    /**
     * The action string and the "item_id"/"has_content" keys must match whatever receiver listens
     * for them; the only caller passes true.
     */
    private void broadCastContentAvailable(boolean isContentAvailable) {
        Intent intent = new Intent("driver_menu_content_update");
        intent.putExtra("item_id", "nav_future_trips");
        intent.putExtra("has_content", isContentAvailable);
        sendBroadcast(intent);
    }
}
