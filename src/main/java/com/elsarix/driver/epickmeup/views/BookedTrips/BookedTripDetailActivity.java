/*
 * Shows one booked future trip and lets the driver open its start or end in a map app, call the
 * passenger, begin the ride or give it up. Display text comes from the launching intent in
 * initViews, while coordinates and phone number arrive later from the getfuturetrip request in
 * _getRideDetail, which keeps the detail container hidden until it succeeds. initViews splits the
 * minutes until the trip's date_time into the days, hour and minutes fields, and both the begin
 * and cancel handlers read them to decide what is allowed and which endpoint to call. Every
 * network call shows a progress dialog, and onBackPressed does nothing while it is visible. A
 * broadcast receiver registered in onCreate and removed in onDestroy closes the screen when its
 * action arrives.
 */
package com.elsarix.driver.epickmeup.views.BookedTrips;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.model.LatLng;
import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.Services.GPSTracker;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.other.Volley.VolleyListener;
import com.elsarix.driver.epickmeup.other.Volley.VolleyRequest;
import com.elsarix.driver.epickmeup.utilities.AlertDialogManager;
import com.elsarix.driver.epickmeup.utilities.ConnectionDetector;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.views.CoreActivity;
import com.elsarix.driver.epickmeup.views.MainActivity.MainActivity;
import com.elsarix.driver.epickmeup.views.MainActivity.RiderDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class BookedTripDetailActivity extends CoreActivity{

    /**
     * Placeholder until onCreate copies the "trip_id" extra; later shown by initViews and sent by
     * the detail, begin and cancel requests.
     */
    private String tripId = " ";
    private View mainContainer , goToFromLoation,goToToLocation;
    private RiderDetail riderDetail;
    /**
     * Filled only by a successful _getRideDetail response, kept as the server's strings and parsed
     * to doubles where they are used.
     */
    private String fromLati, fromLongi, toLati, toLongi, passengerPhoneNum, passengerId;
    /**
     * Set from the "isFromGoOnline" extra; when true, Begin Trip checks location and connectivity
     * before asking for confirmation.
     */
    private Boolean isControlFromGoOnline = false;
    /**
     * Time left before the trip, split by initViews; all three stay 0 when the date can't be
     * parsed.
     */
    private long days;
    private long hour ;
    private long minutes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booked_trip_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utility.setCustomTitleFont(this, toolbar);
        getSupportActionBar().setTitle(getString(R.string.trip_detail));
        // Read before initViews runs, because initViews puts tripId into its text view.
        tripId = getIntent().getStringExtra("trip_id");

        isControlFromGoOnline = getIntent().getBooleanExtra("isFromGoOnline", false);

        initViews();
        // The detail fetch starts after initViews, since its callback makes mainContainer visible.
        _getRideDetail();
        // Any broadcast with this action finishes the screen; onDestroy removes the registration.
        this.registerReceiver(this.validCallIntentReceiver,
                new IntentFilter("com.elsarix.driver.ioss.VALID_CALL"));
    }

    @Override
    protected void initViews() {
        super.initViews();

        // date_time must match the yyyy-MM-dd HH:mm:ss pattern getDateDiff parses; date and time
        // are only displayed.
        String date_time = getIntent().getStringExtra("date_time");
        String from = getIntent().getStringExtra("from_location");
        String to = getIntent().getStringExtra("to_location");
        String date = getIntent().getStringExtra("date");
        String time = getIntent().getStringExtra("time");
        String passenger_name = getIntent().getStringExtra("passenger_name");


        mainContainer = findViewById(R.id.detailMainContainer);
        TextView fromTextView = (TextView) findViewById(R.id.detailFrom);
        TextView toTextView = (TextView) findViewById(R.id.detailTo);
        TextView passengerName = (TextView) findViewById(R.id.detailPassengerName);
        TextView tripIdTV = (TextView) findViewById(R.id.detailTripId);
        TextView tripTime = (TextView) findViewById(R.id.detailTripTime);
        Button callPassenger = (Button) findViewById(R.id.detailButtonCall);
        Button beginTrip = (Button) findViewById(R.id.detailButtonBeginTrip);

        goToFromLoation = findViewById(R.id.detailGotoFromLoc);
        goToToLocation = findViewById(R.id.detailGotoToLoc);

        // Stays hidden until _getRideDetail has stored the coordinates and phone number and made
        // it visible.
        mainContainer.setVisibility(View.GONE);
        tripIdTV.setText(tripId);
        tripTime.setText(new StringBuilder().append(date).append(" at ").append(time).toString());
        fromTextView.setText(from);
        toTextView.setText(to);
        passengerName.setText(passenger_name);

        TextView cancelButton = (Button) findViewById(R.id.detailButtonCancelTrip);
        cancelButton.setTypeface(AppConfig.openSansLight);

        ((TextView) findViewById(R.id.titleRiderName)).setTypeface(AppConfig.openSansRegular);
        ((TextView) findViewById(R.id.titleFrom)).setTypeface(AppConfig.openSansRegular);
        ((TextView) findViewById(R.id.titleTo)).setTypeface(AppConfig.openSansRegular);
        passengerName.setTypeface(AppConfig.openSansRegular);
        toTextView.setTypeface(AppConfig.openSansRegular);
        fromTextView.setTypeface(AppConfig.openSansRegular);
        tripIdTV.setTypeface(AppConfig.openSansLight);
        tripTime.setTypeface(AppConfig.openSansLight);

        // Minutes from now until the trip, split below. Example: 1565 minutes gives days =
        // 1565/1440 = 1, hour = 125/60 = 2 and minutes = 125 - 120 = 5.
        long difference = getDateDiff(Constants.getCurrentDateTime(),date_time,TimeUnit.MINUTES);
        days  = difference/(60*24);
        hour = (difference-(days*(60*24)))/ 60;
        minutes = difference-(days*(60*24))-(hour*60);

        // A day count of exactly 1 uses "Day", hours appear only when positive and minutes always
        // appear. So 1565 minutes reads "1 Day 2 Hour and 5 Minutes left" and 5 minutes reads "5
        // Minutes left".
        String timeLeftContent = new StringBuilder().append((days>0)?(days==1)?days+" Day ":days+" Days ":"")
                .append((hour>0)?hour+" Hour and ":"")
                .append(minutes+" Minutes left").toString();
        TextView timeLeft = (TextView) findViewById(R.id.detailTimeLeft);
        timeLeft.setTypeface(AppConfig.openSansBold);
        timeLeft.setText(timeLeftContent);

        callPassenger.setTypeface(AppConfig.openSansLight);
        beginTrip.setTypeface(AppConfig.openSansLight);

        goToFromLoation.setOnClickListener(listenerFromLoc);
        goToToLocation.setOnClickListener(listenerToLoc);
        beginTrip.setOnClickListener(onClickBeginTrip);

        findViewById(R.id.detailButtonCancelTrip).setOnClickListener(onClickTripCancel);

    }
    private View.OnClickListener onClickBeginTrip = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // When the screen was not opened from going online, GPS and network are not checked
            // and the confirmation comes straight away.
            if(isControlFromGoOnline){
                // Creating class object
                GPSTracker gps = new GPSTracker(BookedTripDetailActivity.this);

                // Location must pass two tests, canGetLocation and checkGpsStatus; each failure
                // opens the settings alert, with a different flag for each.
                if (gps.canGetLocation()) { // gps enabled
                    if(checkGpsStatus()){
                        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());

                        boolean isConnected  = cd.isConnectingToInternet();
                        if (!isConnected)
                        {
                            AlertDialogManager alert = new AlertDialogManager();
                            alert.showAlertDialog(BookedTripDetailActivity.this, getString(R.string.connection_error),
                                    getString(R.string.connection_error_message));
                        }
                        else{
                            startThisRide();
                        }
                    }
                    else{
                        gps.showSettingsAlert(true);
                    }
                }
                else{
                    gps.showSettingsAlert(false);
                }
            }
            else{
                startThisRide();
            }
        }
    };

    private View.OnClickListener onClickTripCancel = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BookedTripDetailActivity.this);
            builder.setMessage(getString(R.string.R_u_sure_cancel_trip));
            builder.setPositiveButton(getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        // Example: 0 days, 0 hours and 3 minutes goes to unAllocateTrip, while 2
                        // minutes goes to tripcancel. A past or unparseable trip time leaves every
                        // part at 0 or below, so it also goes to tripcancel.
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // less than 3 minutes left: cancel, otherwise unallocate
                            if(days>0 || hour>0 || minutes >2 )
                                _unAllocateTrip(tripId,false);
                            else
                                _unAllocateTrip(tripId,true);
                        }
                    }).setNegativeButton(
                    getString(R.string.no), null);
            builder.show();
        }
    };
    private final BroadcastReceiver validCallIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes this screen only; it does not open the booked trips list as onBackPressed
            // does.
            BookedTripDetailActivity.this.finish();
        }
    };
    private void startThisRide(){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BookedTripDetailActivity.this);
        // Only whole days block the start. With 23 hours left days is 0, so the confirmation is
        // still offered.
        if(days>0){
            alertDialog.setMessage("Still "+days+" days left.You can't begin this ride now.").setNegativeButton(getString(R.string.ok), null);
        }
        else{
            // Nothing is sent to the server until the driver confirms.
            alertDialog.setMessage(getString(R.string.R_u_sure_begin_ride));
            alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    _beginBookedRide();
                }
            }).setNegativeButton(getString(R.string.no), null);
        }

        alertDialog.show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar home arrow goes through onBackPressed, so it follows the same rules as the
        // back key.
        if(item.getItemId()==android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // While a request's progress dialog shows, back is ignored. Otherwise the booked trips
        // list is started anew and this screen finishes.
        if(!progressDialog.isShowing()){
            Intent intent = new Intent(this,BookedTripsActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver is not registered; the error is logged so
            // super.onDestroy still runs.
            this.unregisterReceiver(this.validCallIntentReceiver);
        } catch (Exception e) {
            Log.e("UnRegisterReceiverError",
                    "> " +
                            e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Returns stringDate2 minus stringDate1 in timeUnit, truncated toward zero. For example, a gap
     * of 90 minutes 40 seconds gives 90 in MINUTES. The result is negative when the second date is
     * earlier and 0 when parsing fails, which looks the same as equal times.
     */
    public long getDateDiff(String stringDate1, String stringDate2, TimeUnit timeUnit) {
        long returnData = 0;
        // Both strings are parsed with the same pattern and default time zone, so the zone does
        // not change the difference.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date1 = dateFormat.parse(stringDate1);
            Date date2 = dateFormat.parse(stringDate2);
            if(date1==null || date2==null)
                return returnData;
            long diffInMillies = date2.getTime() - date1.getTime();
            returnData = timeUnit.convert(diffInMillies,TimeUnit.MILLISECONDS);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return returnData;
    }


    View.OnClickListener listenerFromLoc = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // A zero latitude or longitude is treated as "no location". The fields are set only
            // once _getRideDetail has succeeded.
            if(Double.parseDouble(fromLati)!=0 && Double.parseDouble(fromLongi)!=0){
                goToLocGoogleMap(fromLati , fromLongi);
            }
            else{
                Toast.makeText(BookedTripDetailActivity.this,getString(R.string.location_not_specified),Toast.LENGTH_SHORT).show();
            }
        }
    };
    View.OnClickListener listenerToLoc = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if(Double.parseDouble(toLati)!=0 && Double.parseDouble(toLongi)!=0){
                goToLocGoogleMap(toLati , toLongi);
            }
            else{
                Toast.makeText(BookedTripDetailActivity.this,getString(R.string.location_not_specified),Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void goToLocGoogleMap(String latitude,String longitude) {
        String label = "ABC Label";
        // Builds a geo URI that centres the map on the point, marks it with a fixed label through
        // q and zooms to level 16. The q part is encoded because it holds characters such as the
        // comma and space.
        String uriBegin = "geo:" + latitude + "," + longitude;
        String query = latitude + "," + longitude + "(" + label + ")";
        String encodedQuery = Uri.encode(query);
        String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
        Uri uri = Uri.parse(uriString);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    public void callPassenger(View view) {
        // The number comes from _getRideDetail. ACTION_CALL places the call directly instead of
        // opening the dialer, which on Android needs the CALL_PHONE permission.
        String s = "tel:" + this.passengerPhoneNum.trim();
        Intent callIntent = new Intent("android.intent.action.CALL");
        callIntent.setData(Uri.parse(s));
        startActivity(callIntent);
    }


    /**
     * Posts userid, tripid and appkey to getfuturetrip. The screen depends on this result, so any
     * failure closes it.
     */
    private void _getRideDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("userid", preferenceManager.getUserId());
        params.put("tripid", tripId);
        params.put("appkey", preferenceManager.getAppKey());

        showProgress();
        String url = Constants.BASE_URL + "getfuturetrip";
        new VolleyRequest(url, params).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject jsonObject) throws JSONException {
                hideProgress();
                // On success, stores coordinates and phone number for the map and call handlers,
                // builds the RiderDetail with pickup and destination points, and reveals the
                // details.
                if (jsonObject.getBoolean("status")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    passengerId = data.getString("passenger");
                    fromLati = data.getString("start_latitude");
                    fromLongi = data.getString("start_longitude");
                    toLati = data.getString("end_latitude");
                    toLongi = data.getString("end_longitude");
                    passengerPhoneNum = data.getString("mobile");

                    riderDetail = new RiderDetail(passengerId, data.getString("fullname"),passengerPhoneNum,data.getString("rating"), data.getString("profile_pic"));
                    riderDetail.setPickupLatLng(new LatLng(Double.parseDouble(fromLati),Double.parseDouble(fromLongi)));
                    riderDetail.setDestinationLatLng(new LatLng(Double.parseDouble(toLati), Double.parseDouble(toLongi)));

                    mainContainer.setVisibility(View.VISIBLE);
                }
                else {
                    // The server's message is shown as a toast, then the screen closes because it
                    // cannot work without the coordinates.
                    Toast.makeText(BookedTripDetailActivity.this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                    BookedTripDetailActivity.this.finish();
                }
            }

            @Override
            public void onVolleyError(Boolean isJsonError ,String message) {
                Toast.makeText(BookedTripDetailActivity.this,message,Toast.LENGTH_LONG).show();
                BookedTripDetailActivity.this.finish();
            }
        });
    }

    /**
     * Posts appkey, trip_id and user_id to begin_booked_trip; runs only after the driver confirms
     * in startThisRide.
     */
    private void _beginBookedRide() {

        HashMap<String, String> params = new HashMap<>();

        params.put("appkey", preferenceManager.getAppKey());
        params.put("trip_id", tripId);
        params.put("user_id", preferenceManager.getUserId());
        String url = Constants.BASE_URL + "begin_booked_trip";
        showProgress();
        new VolleyRequest(url, params).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject jsonObject) throws JSONException {
                hideProgress();
                if(jsonObject.getBoolean("status")){
                    progressDialog.hide();
                    // MainActivity receives the trip id and the response's "data" array as a JSON
                    // string. This screen is not finished, so it remains behind MainActivity.
                    Intent i = new Intent(BookedTripDetailActivity.this, MainActivity.class);
                    i.putExtra("isBookedTrip", true);
                    i.putExtra("journey_id", tripId);
                    i.putExtra("active_trips_details", jsonObject.getJSONArray("data").toString());
                    BookedTripDetailActivity.this.startActivity(i);
                }
                else{
                    // A false status goes through the error path, so the server's message appears
                    // as a short toast.
                    onVolleyError(true,jsonObject.getString("message"));
                }

            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                hideProgress();
                Toast.makeText(BookedTripDetailActivity.this,message,Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Returns true only when at least three location providers are enabled; otherwise the begin
     * handler shows the settings alert.
     */
    public boolean checkGpsStatus(){
        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        if(providers.size()>=3){
//            Enabled
            return true;
        }
        else{
            return  false;
        }
    }
    /**
     * isCancel chooses tripcancel over unAllocateTrip. Both calls send the same form fields and
     * get the same reply handling.
     */
    private void _unAllocateTrip(final String tripId, final Boolean isCancel){


        showProgress();
        // The app's one request queue, shared with every other server call.
        RequestQueue queue = VolleyRequest.getRequestQueue();
        String url = Constants.BASE_URL+"unAllocateTrip";
        if(isCancel)
            url = Constants.BASE_URL+"tripcancel";

        final String finalUrl = url;
        // A plain StringRequest, so the reply is parsed here. A body that is not JSON shows the
        // network error toast instead of a dialog.
        StringRequest sr = new StringRequest(Request.Method.POST,finalUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // response
                hideProgress();

                Constants.makeLog("response :"+response+"\n-\n");

                try{
                    JSONObject jsonObject = new JSONObject(response);
                    AlertDialog.Builder builder = new AlertDialog.Builder(BookedTripDetailActivity.this);

                    if(jsonObject.getBoolean("status")){
                        builder.setMessage(getString(R.string.trip_cancelled_successfully));
                        builder.setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // OK returns to the booked trips list through
                                        // onBackPressed. The progress dialog is already hidden, so
                                        // the back press is not ignored. The dialog is not
                                        // cancelable, so OK is the only way out.
                                        BookedTripDetailActivity.this.onBackPressed();
                                    }
                                });
                        builder.setCancelable(false);
                    }
                    else {
                        // On failure the server's message is shown, and the driver stays on this
                        // screen and can try again.
                        builder.setMessage(jsonObject.getString("message"));
                        builder.setPositiveButton(getString(R.string.ok),null);
                    }

                    builder.show();
                }
                catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(BookedTripDetailActivity.this, getString(R.string.network_error_msg),Toast.LENGTH_SHORT).show();
                }

            }
        },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        hideProgress();
                        Toast.makeText(BookedTripDetailActivity.this, getString(R.string.network_error_msg),Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("userid", preferenceManager.getUserId());
                params.put("tripid", tripId);
                params.put("unique_id", tripId);
                params.put("reason", "Insufficient wallet amount in rider account");
                params.put("appkey", preferenceManager.getAppKey());
                params.put("type", "free");


                Constants.makeLog("posting params to \n" + finalUrl);


                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Declares the form encoding in which Volley sends the getParams body.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");

                return headers;
            }
        };
        // Volley delivers the listeners above on the main thread, so they can safely update the
        // dialogs and toasts.
        queue.add(sr);

    }

}
