package com.elsarix.driver.epickmeup.views.MainActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.Services.GPSTracker;
import com.elsarix.driver.epickmeup.other.CustomAlert;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.other.Volley.VolleyListener;
import com.elsarix.driver.epickmeup.other.Volley.VolleyRequest;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.utilities.WakeLocker;
import com.elsarix.driver.epickmeup.views.CoreActivity;
import com.elsarix.driver.epickmeup.views.FareDetailActivity;
import com.elsarix.driver.epickmeup.views.NavDrawer.DrawerFragment;
import com.elsarix.driver.epickmeup.views.NavDrawer.MenuItemSelectedListener;
import com.elsarix.driver.epickmeup.views.NavDrawer.SosClickListener;
import com.elsarix.driver.epickmeup.views.Profile.Logout;
import com.elsarix.driver.epickmeup.views.Pending.PendingActivity;
import com.elsarix.driver.epickmeup.views.RideRequest.CallingActivity;
import com.elsarix.driver.epickmeup.views.TripToMyLocation.DirectionManager.DirectionListener;
import com.elsarix.driver.epickmeup.views.TripToMyLocation.DirectionManager.DirectionManagerMultiPath;
import com.elsarix.driver.epickmeup.views.TripToMyLocation.DirectionManager.RouteItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The online driver's main screen: the map with the driver's position, ride requests that the
 * cab can take, and the trips of the riders in the cab, from arrival to the fare.
 */
public class MainActivity extends CoreActivity implements OnMapReadyCallback, PoolInteractionListener, SosClickListener {

    private static final int REQUEST_FARE = 300;

    private GoogleMap googleMap;
    private GPSTracker gps;
    private CabDetails cabDetails;
    private PoolRiderExecution poolRiderExecution;
    private TripToMyLocationClass tripToMyLocation;
    private final Map<String, Long> arrivedAt = new HashMap<>();
    private final Map<String, Long> waitingMillis = new HashMap<>();
    private final Map<String, LatLng> startedAt = new HashMap<>();
    private int endingRider = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Utility.setCustomTitleFont(this, toolbar);
        initViews();

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        DrawerFragment drawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navDrawerFragment);
        drawerFragment.setUpDrawer(drawer, toolbar, new MenuItemSelectedListener() {
            @Override
            public void onMenuItemSelected(String id, Class cls) {
                drawer.closeDrawer(GravityCompat.START);
                if (cls != null) {
                    startActivity(new Intent(MainActivity.this, cls));
                } else if (id.equalsIgnoreCase("nav_logout")) {
                    Logout.create(MainActivity.this).logout();
                }
            }
        }, false);
        drawerFragment.addSosClickListener(this);

        gps = new GPSTracker(this);
        cabDetails = new CabDetails(preferenceManager.getSeats());
        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        registerReceiver(rideRequestReceiver, new IntentFilter("com.elsarix.driver.ioss.CALL_TO_DRIVER"));
        registerReceiver(tripCancelReceiver, new IntentFilter("driver_CANCEL_TRIP"));
        _setOnline();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * A rider accepted on the ride request screen, the riders of a booked trip begun from its
     * detail screen, or a trip to the driver's own destination.
     */
    private void handleIntent(Intent intent) {
        if ("call_return".equals(intent.getStringExtra("type"))) {
            if (intent.getBooleanExtra("is_success", false)) {
                addRider(new RiderDetail(intent.getStringExtra("rider_details")));
            }
        } else if (intent.getBooleanExtra("isBookedTrip", false)) {
            try {
                JSONArray riders = new JSONArray(intent.getStringExtra("active_trips_details"));
                for (int i = 0; i < riders.length(); i++) {
                    addRider(new RiderDetail(riders.getJSONObject(i).toString()));
                }
            } catch (JSONException e) {
                Toast.makeText(this, R.string.internal_error_occurred, Toast.LENGTH_SHORT).show();
            }
        } else if ("trip_to_my_location".equals(intent.getStringExtra("type"))) {
            tripToMyLocation = TripToMyLocationClass.getInstance(intent.getStringExtra("trip_id"))
                    .setSourceLocation(intent.getDoubleExtra("from_lat", 0), intent.getDoubleExtra("from_long", 0))
                    .setDestination(intent.getDoubleExtra("destination_lat", 0), intent.getDoubleExtra("destination_long", 0))
                    .setSourceAddress(String.valueOf(intent.getCharSequenceExtra("from_location")))
                    .setDestinationAddress(String.valueOf(intent.getCharSequenceExtra("destination")))
                    .setPolyLines(intent.getStringExtra("polyline"));
            getSupportActionBar().setSubtitle(tripToMyLocation.getDestinationAddress());
            showTripToMyLocation();
        }
    }

    private void addRider(RiderDetail rider) {
        cabDetails.addRider(rider);
        cabDetails.setAvailableSeats(cabDetails.getAvailableSeats() - rider.getSeatsRequested());
        if (poolRiderExecution == null) {
            poolRiderExecution = PoolRiderExecution.createInstance(this, cabDetails).setListener(this);
        }
        poolRiderExecution.makeSlider((CoordinatorLayout) findViewById(R.id.rootView));
        if (cabDetails.getRiderList().size() == 2 && cabDetails.getWorkingMode() == WorkingMode.NORMAL) {
            showNextTrip(rider);
        }
    }

    /**
     * A normal cab takes one request during a ride: it is the next trip, kept with its route and
     * shown on its own screen.
     */
    private void showNextTrip(final RiderDetail rider) {
        new DirectionManagerMultiPath(rider.getPickUplocation(), rider.getNextDestination()).getDirectionLatLngList(new DirectionListener() {
            @Override
            public void onGetDirection(List<RouteItem> routes) {
                if (routes == null || routes.isEmpty()) {
                    return;
                }
                try {
                    preferenceManager.setNextTripPolygon(new JSONObject().put("start_location", rider.getPickupPlace())
                            .put("end_location", rider.getDestinationPlace()).put("passenger_name", rider.getName())
                            .put("passenger_mobile", rider.getMobile()).put("passenger_rating", rider.getRating())
                            .put("direction", routes.get(0).getEncodedPolyLine()).toString(), rider.getTripId());
                    startActivity(new Intent(MainActivity.this, PendingActivity.class));
                } catch (JSONException e) {
                    Toast.makeText(MainActivity.this, R.string.internal_error_occurred, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        LatLng position = new LatLng(gps.getLatitude(), gps.getLongitude());
        googleMap.addMarker(new MarkerOptions().position(position).title(getString(R.string.you_are_here))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_local_taxi_black_36dp)));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
        if (cabDetails.isInRide()) {
            onPoolSelectRider(cabDetails.getRiderList().indexOf(poolRiderExecution.getSelectedRider()));
        }
        showTripToMyLocation();
    }

    private void showTripToMyLocation() {
        if (googleMap == null || tripToMyLocation == null || tripToMyLocation.getPolyLines() == null) {
            return;
        }
        PolylineOptions route = new PolylineOptions().width(8).color(Color.parseColor("#0087ba")).geodesic(true);
        for (LatLng point : Utility.decodePolyLine(tripToMyLocation.getPolyLines())) {
            route.add(point);
        }
        googleMap.addPolyline(route);
        googleMap.addMarker(new MarkerOptions().position(tripToMyLocation.getSourceLatLng()).title(tripToMyLocation.getSourceAddress())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_from)));
        googleMap.addMarker(new MarkerOptions().position(tripToMyLocation.getDestinationLatLng()).title(tripToMyLocation.getDestinationAddress())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_to)));
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(tripToMyLocation.getSourceLatLng()));
    }

    /**
     * A ride request is offered only when the cab can take it.
     */
    private BroadcastReceiver rideRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (cabDetails.isSeatsFull(intent.getIntExtra("seats_requested", 1))) {
                WakeLocker.acquire(context);
                sendBroadcast(new Intent("com.elsarix.driver.ioss.VALID_CALL").setPackage(getPackageName()));
                Intent calling = new Intent(context, CallingActivity.class);
                calling.putExtras(intent.getExtras());
                startActivity(calling);
            }
        }
    };

    /**
     * A rider who cancels before the ride starts leaves the cab.
     */
    private BroadcastReceiver tripCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String tripId = intent.getStringExtra("canceled_tripId");
            for (int i = 0; i < cabDetails.getRiderList().size(); i++) {
                RiderDetail rider = cabDetails.getRiderList().get(i);
                if (rider.getTripId().equalsIgnoreCase(tripId) && !rider.isStarted()) {
                    removeRider(i);
                    CustomAlert.showSimpleDialog(MainActivity.this, getString(R.string.rider_cancelled_trip, rider.getName()));
                    return;
                }
            }
        }
    };

    private void removeRider(int position) {
        RiderDetail rider = cabDetails.getRiderAtPos(position);
        rider.removeDropOffMarker();
        cabDetails.setAvailableSeats(cabDetails.getAvailableSeats() + rider.getSeatsRequested());
        poolRiderExecution.removeRider(position);
    }

    private Map<String, String> tripParams(RiderDetail rider) {
        Map<String, String> params = new HashMap<>();
        params.put("appkey", preferenceManager.getAppKey());
        params.put("userid", preferenceManager.getUserId());
        params.put("tripid", rider.getTripId());
        params.put("latitude", String.valueOf(gps.getLatitude()));
        params.put("longitude", String.valueOf(gps.getLongitude()));
        params.put("time", Constants.getCurrentDateTime());
        return params;
    }

    /**
     * Posts one step of a rider's trip; the listener runs when the server accepts it.
     */
    private void _postTripStep(String name, Map<String, String> params, final TripStepListener listener) {
        showProgress();
        new VolleyRequest(Constants.BASE_URL + name, params).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject jsonObject) throws JSONException {
                hideProgress();
                if (jsonObject.getBoolean("status")) {
                    listener.onDone(jsonObject);
                } else {
                    CustomAlert.showSimpleDialog(MainActivity.this, jsonObject.getString("message"));
                }
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                hideProgress();
                CustomAlert.showSimpleDialog(MainActivity.this, getString(R.string.network_error_try_again));
            }
        });
    }

    /** Asks the driver to confirm before posting the step. */
    private void _confirmTripStep(int message, final String name, final Map<String, String> params, final TripStepListener listener) {
        new CustomAlert(this).setMessage(getString(message))
                .setCancelButton(getString(R.string.no), null)
                .setOkButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _postTripStep(name, params, listener);
                    }
                }).show();
    }

    private interface TripStepListener {
        void onDone(JSONObject response) throws JSONException;
    }

    @Override
    public void onPoolClickArrived(final int position) {
        final RiderDetail rider = cabDetails.getRiderAtPos(position);
        _postTripStep("trip_arrived", tripParams(rider), new TripStepListener() {
            @Override
            public void onDone(JSONObject response) {
                arrivedAt.put(rider.getTripId(), System.currentTimeMillis());
                cabDetails.setArrived(position);
                poolRiderExecution.setUI(rider);
            }
        });
    }

    @Override
    public void onPoolClickStart(final int position) {
        final RiderDetail rider = cabDetails.getRiderAtPos(position);
        _confirmTripStep(R.string.R_u_sure_begin_ride, "start_trip", tripParams(rider), new TripStepListener() {
            @Override
            public void onDone(JSONObject response) {
                Long arrived = arrivedAt.get(rider.getTripId());
                waitingMillis.put(rider.getTripId(), arrived == null ? 0 : System.currentTimeMillis() - arrived);
                startedAt.put(rider.getTripId(), new LatLng(gps.getLatitude(), gps.getLongitude()));
                rider.setStarted(true);
                poolRiderExecution.setUI(rider);
                onPoolSelectRider(position);
            }
        });
    }

    /**
     * Ends the trip at the rider's next way point, or at the destination, where the server
     * computes the fare from the distance driven and the time waited.
     */
    @Override
    public void onPoolClickEnd(final int position) {
        final RiderDetail rider = cabDetails.getRiderAtPos(position);
        Map<String, String> params = tripParams(rider);
        if (rider.getDestinationPosition() != -1) {
            params.put("way_point", String.valueOf(rider.getDestinationPosition()));
            _postTripStep("reached_waypoint", params, new TripStepListener() {
                @Override
                public void onDone(JSONObject response) throws JSONException {
                    cabDetails.setWayPoints(position, response.getJSONObject("data").getJSONArray("way_points"));
                    cabDetails.removeDropOffMarker(position);
                    onPoolSelectRider(position);
                    poolRiderExecution.setUI(rider);
                }
            });
            return;
        }
        LatLng start = startedAt.containsKey(rider.getTripId()) ? startedAt.get(rider.getTripId()) : rider.getPickUplocation();
        float[] distance = new float[1];
        Location.distanceBetween(start.latitude, start.longitude, gps.getLatitude(), gps.getLongitude(), distance);
        final float meters = distance[0];
        final long waited = waitingMillis.containsKey(rider.getTripId()) ? waitingMillis.get(rider.getTripId()) : 0;
        params.put("distance", String.valueOf(meters));
        params.put("waiting_time", String.valueOf(waited / 60000.0));
        _postTripStep("end_trip", params, new TripStepListener() {
            @Override
            public void onDone(JSONObject response) throws JSONException {
                JSONObject fareDetail = response.getJSONObject("data");
                Utility.getSharedPreference(MainActivity.this).edit()
                        .putString(Constants.PREF_TOTAL_FARE, fareDetail.getString("total_charge"))
                        .putString(Constants.PREF_RUNNING_CHARGE, fareDetail.getString("running_charge"))
                        .putString(Constants.PREF_WAITING_CHARGE, fareDetail.getString("waiting_charge"))
                        .putString(Constants.PREF_DISCOUNT, fareDetail.getString("discount"))
                        .putString(Constants.PREF_TOTAL_WAITING, fareDetail.getString("total_waiting")).commit();
                endingRider = position;
                Intent fare = new Intent(MainActivity.this, FareDetailActivity.class);
                fare.putExtra("is_pool", rider.getWorkingMode() == WorkingMode.POOLING);
                fare.putExtra("seats_requested", rider.getSeatsRequested());
                fare.putExtra("distance", meters);
                fare.putExtra("waiting_counter", waited);
                fare.putExtra("fare_detail", fareDetail.toString());
                fare.putExtra("journey_id", rider.getTripId());
                fare.putExtra("rider_pos", position);
                startActivityForResult(fare, REQUEST_FARE);
            }
        });
    }

    @Override
    public void onPoolClickCancel(final int position) {
        RiderDetail rider = cabDetails.getRiderAtPos(position);
        Map<String, String> params = tripParams(rider);
        params.put("unique_id", rider.getTripId());
        params.put("reason", "Cancelled by the driver");
        params.put("type", "driver");
        _confirmTripStep(R.string.R_u_sure_cancel_trip, "tripcancel", params, new TripStepListener() {
            @Override
            public void onDone(JSONObject response) {
                removeRider(position);
            }
        });
    }

    /**
     * The markers follow the selected rider: the pickup until arrival, then the drop-off. A
     * delivery's recipient is shown under the title.
     */
    @Override
    public void onPoolSelectRider(int position) {
        RiderDetail rider = cabDetails.getRiderAtPos(position);
        if (rider != null && rider.getWorkingMode() == WorkingMode.DELIVERY) {
            getSupportActionBar().setSubtitle(getString(R.string.deliver_to, rider.recipientName, rider.recipientMobile, rider.recipientAddress));
        }
        if (googleMap == null || rider == null) {
            return;
        }
        if (rider.isArrived()) {
            for (RiderDetail other : cabDetails.getRiderList()) {
                other.removePickupMarker();
            }
            cabDetails.addDropOffMarker(position, googleMap);
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(rider.getNextDestination()));
        } else {
            cabDetails.addPickUpMarker(position, googleMap);
            for (RiderDetail other : cabDetails.getRiderList()) {
                other.removeDropOffMarker();
            }
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(rider.getPickUplocation()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FARE && resultCode == RESULT_OK && endingRider >= 0) {
            removeRider(endingRider);
            endingRider = -1;
        }
    }

    /**
     * SOS calls the support number saved from aboutus.
     */
    @Override
    public void onClickSos() {
        String number = Utility.getSharedPreference(this).getString(Constants.PREF_SUPPORT_NUMBER, "");
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /**
     * Tells the server the driver is online at the current position (status 0; 1 is offline).
     */
    private void _setOnline() {
        Map<String, String> params = new HashMap<>();
        params.put("appkey", preferenceManager.getAppKey());
        params.put("userid", preferenceManager.getUserId());
        params.put("radius", "0");
        params.put("time", Constants.getCurrentDateTime());
        params.put("distance", "0");
        params.put("latitude", String.valueOf(gps.getLatitude()));
        params.put("longitude", String.valueOf(gps.getLongitude()));
        params.put("status", "0");
        new VolleyRequest(Constants.BASE_URL + "setlocation", params).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject jsonObject) throws JSONException {
                if (!jsonObject.getBoolean("status")) {
                    onVolleyError(false, jsonObject.getString("message"));
                }
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                Toast.makeText(MainActivity.this, R.string.network_error_try_again, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(rideRequestReceiver);
        unregisterReceiver(tripCancelReceiver);
    }
}
