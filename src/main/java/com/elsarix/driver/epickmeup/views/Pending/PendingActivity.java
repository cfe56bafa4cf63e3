/*
 * Shows the driver's next trip: start and end addresses, passenger name and rating, and the route
 * drawn on a map that cannot be moved. onCreate builds the views and starts the async map load in
 * initViews, then getDatas parses the stored trip JSON and decodes the route into pathList. When
 * the map is ready, a global layout listener is attached to its view, and the first layout pass
 * draws the route, adds end markers and fits the camera. callPassenger phones the number read from
 * the same JSON, and showAlert shows a two-button dialog.
 */
package com.elsarix.driver.epickmeup.views.Pending;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.CustomAlert;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.views.CoreActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingActivity extends CoreActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * phoneNum is set by getDatas and read later by callPassenger.
     */
    String phoneNum, encodedPolyline, tripId;
    private TextView fromAddressTV, toAddressTV, passengerNameTV, passengerRatingTV;
    private MapFragment mapFragment;
    private GoogleMap googleMap;
    /**
     * Decoded route points in order; null until getDatas reaches the direction field, and
     * addPolyline draws nothing while it is null or empty.
     */
    private List<LatLng> pathList;
    /**
     * Guards onGlobalLayout, which the view tree calls on every layout pass, so the route and
     * markers are added only on the first one.
     */
    private boolean isExecutedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.next_trip));

        Utility.setCustomTitleFont(this, toolbar);
        initViews();
        getDatas();
    }

    private void getDatas() {
        // Any missing key makes getString throw JSONException, which skips every later field; e.g.
        // without passenger_name, phoneNum and pathList stay unset and no route is drawn.
        String sData = preferenceManager.getNextTripPolygon();
        try {
            JSONObject data = new JSONObject(sData);
            String frmAdd = data.getString("start_location");
            fromAddressTV.setText(frmAdd);
            String toAdd = data.getString("end_location");
            toAddressTV.setText(toAdd);
            String passengerName = data.getString("passenger_name");
            passengerNameTV.setText(passengerName);
            phoneNum = data.getString("passenger_mobile");
            encodedPolyline = data.getString("direction");
            Constants.makeLog(encodedPolyline);
            pathList = Utility.decodePolyLine(encodedPolyline);
            float passengerRating;
            try {
                // An unparseable rating returns early, skipping only the rating text; the route
                // is decoded above.
                passengerRating = Float.parseFloat(data.getString("passenger_rating"));
            } catch (NumberFormatException e) {
                return;
            }
            // Formats to one decimal in the default locale, so a stored 4 shows as 4.0 followed by
            // /5.
            String rate = String.format("%.1f", passengerRating);

            passengerRatingTV.setText(getString(R.string.rating) + " : " + rate + "/5");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void initViews() {
        super.initViews();

        fromAddressTV = (TextView) findViewById(R.id.fromaddressTV);
        toAddressTV = (TextView) findViewById(R.id.toAddressTV);
        passengerNameTV = (TextView) findViewById(R.id.passNameTV);
        passengerRatingTV = (TextView) findViewById(R.id.passRatingTV);
        // getMapAsync is started here, before getDatas runs; the route is drawn later from the
        // layout listener, once the map exists.
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapFragment);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                setupGoogleMap(googleMap);
            }
        });

        fromAddressTV.setTypeface(AppConfig.openSansRegular);
        toAddressTV.setTypeface(AppConfig.openSansRegular);
        passengerNameTV.setTypeface(AppConfig.openSansRegular);
        passengerRatingTV.setTypeface(AppConfig.openSansRegular);

        ((TextView) findViewById(R.id.nextTripTV)).setTypeface(AppConfig.openSansSemiBold);
        ((TextView) findViewById(R.id.fromTV)).setTypeface(AppConfig.openSansSemiBold);
        ((TextView) findViewById(R.id.toTV)).setTypeface(AppConfig.openSansSemiBold);
        ((TextView) findViewById(R.id.passengetTV)).setTypeface(AppConfig.openSansSemiBold);
    }


    /**
     * ACTION_CALL places the call straight away instead of opening the dialer; it relies on
     * getDatas having set phoneNum.
     */
    public void callPassenger(View v) {
        String uri = "tel:" + phoneNum;
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(uri));
        startActivity(intent);
    }


    private void setupGoogleMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Drawing waits for a layout pass because newLatLngBounds needs the map view to have a
        // size; the listener is never removed, so isExecutedOnce is what stops repeat draws.
        mapFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and is handled as a back press.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onGlobalLayout() {
        if (!isExecutedOnce) {
            isExecutedOnce = true;
            addPolyline(googleMap);
        }
    }

    private void addPolyline(GoogleMap googleMap) {
        // Skips everything when the route could not be read or decoded, leaving a bare map.
        if (pathList != null && !(pathList.size() == 0)) {
            PolylineOptions options = new PolylineOptions().width(8).color(Color.parseColor("#0087ba")).geodesic(true);
            for (int z = 0; z < pathList.size(); z++) {
                LatLng point = pathList.get(z);
                options.add(point);
            }

            Polyline p = googleMap.addPolyline(options);
            // The ic_marker_to icon goes on the first decoded point and ic_marker_from on the
            // last; anchor 0.5, 0.5 centres each icon on its point.
            googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_to)).anchor(.5f, .5f).position(pathList.get(0)));
            googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_from)).anchor(.5f, .5f).position(pathList.get(pathList.size() - 1)));
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Bounds come from the polyline's own points, which are the pathList points, so the
            // camera frames the whole route.
            for (int i = 0; i < p.getPoints().size(); i++) builder.include(p.getPoints().get(i));
            LatLngBounds bounds = builder.build();

            int width = getResources().getDisplayMetrics().widthPixels;

            // E.g. a screen 1080 pixels wide gives 129.6, cut to 129 pixels of padding on each
            // side.
            int padding = (int) (width * 0.12); // offset from edges of the map 12% of screen

            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            googleMap.moveCamera(cu);
            // Gestures are turned off after the camera move, so the framed route cannot be panned
            // or zoomed away.
            googleMap.getUiSettings().setAllGesturesEnabled(false);
        }
    }

    /**
     * Both buttons, including the one labelled retry, only dismiss the dialog.
     */
    public void showAlert(String message) {
        final CustomAlert alert = new CustomAlert(this);
        alert.setMessage(message);
        alert.setOkButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.cancel();
            }
        });
        alert.setCancelButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.cancel();
            }
        });
        alert.show();
    }

}
