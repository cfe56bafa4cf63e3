/*
 * Shows the details of one finished trip. onCreate binds the views, then fills them from the
 * extras of the launching intent: fare breakdown, places, date and time, and the service type
 * label. The map is requested asynchronously. When onMapReady delivers it, the map is locked
 * against gestures and a global-layout listener is registered on the map view, so the route is
 * drawn only after the map has its size. onGlobalLayout decodes the route string stored by
 * updateViews into a polyline, adds start and end markers, and fits the camera to the route's
 * bounds.
 */
package com.elsarix.driver.epickmeup.views.MyTripHistory;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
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
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.views.MainActivity.WorkingMode;

import java.util.List;

public class TripDetailsActivity extends AppCompatActivity implements OnMapReadyCallback,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Label views and their matching value views for the fare breakdown. All are bound by id in
     * initializeViews, but updateViews writes text only to the value views.
     */
    TextView tvTripID, tvFare, tvSource, tvDestination, tvDate, tvTime, serviceTypeTv,
            tvTotalFare, tvReceipt, tvRunningCharge, tvWaitingCharge, tvTotalTimeTitle, tvDiscount, tvTotalDistance,
            tvTotalFareAmount, tvRunningChargeAmount, tvWaitingChargeAmount, tvTotalTime, tvDiscountAmount, tvTotalDistanceValue;
    MapFragment mapFragement;
    private GoogleMap googleMap = null;
    /**
     * Set from the intent in updateViews. It stays null when that extra is absent, and then
     * onGlobalLayout draws nothing.
     */
    String encodedPolyLine = null;
    /**
     * Defaults to 1, which is also the fallback when the "seats" int extra is missing. It is read
     * only for pooled rides.
     */
    private int seatsRequested = 1;
    /**
     * Raw working-mode string from the extras, which may be null.
     */
    private String serviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        Utility.setCustomTitleFont(this, toolbar);

        // Views must be bound before updateViews writes to them, so this order is required.
        initializeViews();
        // The launching intent must carry an extras bundle, because updateViews reads from it
        // without a null check.
        updateViews(getIntent().getExtras());
    }

    /**
     * A missing string extra reads as null. Where a prefix or suffix is concatenated, Java renders
     * it as the text "null", for example "₱ null".
     */
    private void updateViews(Bundle bundle) {
        encodedPolyLine = bundle.getString("encoded_polyline_string");

        tvTripID.setText(bundle.getString("trip_id"));
        // The fare amount appears twice: in the header here and as the total in the breakdown
        // below.
        tvFare.setText("₱ " + bundle.getString("fare_amount"));
        tvSource.setText(bundle.getString("source"));
        tvDestination.setText(bundle.getString("destination"));
        tvDate.setText(bundle.getString("date"));
        tvTime.setText(bundle.getString("time"));

        tvTotalFareAmount.setText("₱ " + bundle.getString("fare_amount"));
        tvRunningChargeAmount.setText("₱ " + bundle.getString("running_charge"));
        tvWaitingChargeAmount.setText("₱ " + bundle.getString("waiting_charge"));
        // The total time gets a "min" suffix with no space, so "12" becomes "12min".
        tvTotalTime.setText(bundle.getString("total_time") + "min");
        tvDiscountAmount.setText("₱ " + bundle.getString("discount"));
        tvTotalDistanceValue.setText(bundle.getString("total_distance"));
        serviceType = bundle.getString("working_mode");
        seatsRequested = bundle.getInt("seats", 1);

        // Must run after serviceType and seatsRequested are assigned, since it reads both fields.
        setServiceTypeDetails();
    }

    /**
     * Binds every view, applies the shared typefaces from AppConfig, and asks the map fragment for
     * its map. The map callback comes back to this activity's onMapReady.
     */
    private void initializeViews() {
        tvTripID = (TextView) findViewById(R.id.tvTripID);
        tvFare = (TextView) findViewById(R.id.tvFare);
        tvSource = (TextView) findViewById(R.id.tvSource);
        tvDestination = (TextView) findViewById(R.id.tvDestination);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvTime = (TextView) findViewById(R.id.tvTime);

        tvTotalFare = (TextView) findViewById(R.id.tvTotalFare);
        tvReceipt = (TextView) findViewById(R.id.tvReceipt);
        tvRunningCharge = (TextView) findViewById(R.id.tvRunningCharge);
        tvWaitingCharge = (TextView) findViewById(R.id.tvWaitingCharge);
        tvTotalTimeTitle = (TextView) findViewById(R.id.tvMinimumFare);
        tvDiscount = (TextView) findViewById(R.id.tvDiscount);
        tvTotalDistance = (TextView) findViewById(R.id.tvTotalDistance);


        tvTotalFareAmount = (TextView) findViewById(R.id.tvTotalFareAmount);
        tvRunningChargeAmount = (TextView) findViewById(R.id.tvRunningChargeAmount);
        tvWaitingChargeAmount = (TextView) findViewById(R.id.tvWaitingChargeAmount);
        tvTotalTime = (TextView) findViewById(R.id.tvMinimumFareAmount);
        tvDiscountAmount = (TextView) findViewById(R.id.tvDiscountAmount);
        tvTotalDistanceValue = (TextView) findViewById(R.id.tvTotalDistanceValue);



        serviceTypeTv = (TextView) findViewById(R.id.serviceTypeTv);

        tvTripID.setTypeface(AppConfig.openSansBold);
        tvFare.setTypeface(AppConfig.openSansBold);
        tvSource.setTypeface(AppConfig.openSansRegular);
        tvDestination.setTypeface(AppConfig.openSansRegular);
        tvTotalFare.setTypeface(AppConfig.openSansRegular);
        tvReceipt.setTypeface(AppConfig.openSansBold);
        tvRunningCharge.setTypeface(AppConfig.openSansRegular);
        tvWaitingCharge.setTypeface(AppConfig.openSansRegular);
        tvTotalTimeTitle.setTypeface(AppConfig.openSansRegular);
        tvDiscount.setTypeface(AppConfig.openSansRegular);
        tvTotalDistance.setTypeface(AppConfig.openSansRegular);

        tvTotalFareAmount.setTypeface(AppConfig.openSansRegular);
        tvRunningChargeAmount.setTypeface(AppConfig.openSansRegular);
        tvWaitingChargeAmount.setTypeface(AppConfig.openSansRegular);
        tvTotalTime.setTypeface(AppConfig.openSansRegular);
        tvDiscountAmount.setTypeface(AppConfig.openSansRegular);
        tvTotalDistanceValue.setTypeface(AppConfig.openSansRegular);

        serviceTypeTv.setTypeface(AppConfig.openSansBold);

        // Uses the framework fragment manager because the map is a platform MapFragment, not a
        // support fragment.
        mapFragement =  ((MapFragment) getFragmentManager().findFragmentById(R.id.map));
        mapFragement.getMapAsync(this);
    }

    /**
     * Turns off every map control and gesture so the map acts as a static preview, and sets an
     * initial camera. Only then does it register for layout, so onGlobalLayout always finds
     * googleMap set.
     */
    @Override
    public void onMapReady(GoogleMap gMap) {
        googleMap = gMap;
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setZoomGesturesEnabled(false);
        googleMap.getUiSettings().setScrollGesturesEnabled(false);

        // The initial camera uses fixed coordinates at zoom 16. It is replaced by the route bounds
        // once a route is drawn.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(11.2647, 75.77481), 16));
        // Fitting the camera to bounds with padding needs the map view to have its size, so
        // drawing waits for a global layout pass of the map view.
        mapFragement.getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Picks the label from the working mode. A pooled ride shows the pooled-ride string, adding a
     * seat count when more than one seat was requested. A delivery shows the delivery string. Any
     * other mode hides the label.
     */
    private void setServiceTypeDetails() {
        // Concatenation turns a null serviceType into the string "null" before conversion.
        WorkingMode workingMode = Utility.stringToWorkingMode("" + serviceType);

        if (workingMode == WorkingMode.POOLING) {
            String rideName;
            String secondPart;

            // Exactly one seat shows the plain label. Any other count, including 0 or a negative
            // number, takes the seats branch.
            if (seatsRequested == 1) {
                rideName = getString(R.string.pooled_ride);
                serviceTypeTv.setText(rideName);
            } else {
                rideName = getString(R.string.pooled_ride) + " ";
                secondPart = seatsRequested + " seats";

                String finalString = rideName + secondPart;

                // With 3 seats, the text is the pooled-ride label, a space, then "3 seats". Both
                // spans cover only "3 seats", from its index to the end, drawing it dark gray at
                // 80% size.
                Spannable spanString = new SpannableString(finalString);
                spanString.setSpan(new ForegroundColorSpan(Color.DKGRAY), finalString.indexOf(secondPart), finalString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(new RelativeSizeSpan(0.8f), finalString.indexOf(secondPart), finalString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 0.8f for 80%
                serviceTypeTv.setText(spanString);
            }
        } else if (workingMode == WorkingMode.DELIVERY) {
            serviceTypeTv.setText(getString(R.string.delivery));
        } else {

            // GONE removes the label from layout entirely, so it takes no space for other ride
            // types.
            serviceTypeTv.setVisibility(View.GONE);
        }
    }

    /**
     * Treats the toolbar up arrow as back. It returns true for every item, so no selection is
     * passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Draws the trip route and fits the camera to it. The listener is registered in
     * {@link #onMapReady(GoogleMap)}, so the map is available here.
     */
    @Override
    public void onGlobalLayout() {
        mapFragement.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Without an encoded route nothing is drawn, and the camera keeps its initial position.
        if (encodedPolyLine != null) {
            List<LatLng> decodedPolyLine = Utility.decodePolyLine(encodedPolyLine);

            // Returning on an empty decode also guards the get(0) and size() - 1 marker lookups
            // below.
            if (decodedPolyLine.size() == 0) {
                return;
            }

            PolylineOptions polylineOptions = new PolylineOptions()
                    .geodesic(true)
                    .color(Color.parseColor("#0087ba"))
                    .width(10);

            // Points are added in decoded order, so the line runs from the first point to the
            // last.
            for (int index = 0; index < decodedPolyLine.size(); index++) {
                LatLng pointInRoute = decodedPolyLine.get(index);
                polylineOptions.add(pointInRoute);
            }

            Polyline p = googleMap.addPolyline(polylineOptions);
            // The first decoded point gets the ic_marker_to icon. The anchor 0.5, 0.5 centres the
            // icon on the point.
            googleMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_to))
                    .anchor(0.5f, 0.5f)
                    .position(decodedPolyLine.get(0)));

            // The last point gets the ic_marker_from icon. On a single-point route both markers
            // sit on the same spot.
            googleMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_from))
                    .anchor(0.5f, 0.5f)
                    .position(decodedPolyLine.get(decodedPolyLine.size() - 1)));


            // Bounds are built from the points of the added polyline, which are the same points
            // added above. The builder needs at least one point, and the empty check ensures that.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int index = 0; index < p.getPoints().size(); index++) {
                builder.include(p.getPoints().get(index));
            }
            LatLngBounds bounds = builder.build();

            int width = getResources().getDisplayMetrics().widthPixels;
            // Padding is 12% of the screen width in pixels. For example, 1080 px gives 129.6, cut
            // to 129 by the int cast, applied on every side.
            int padding = (int) (width * 0.12);     /*12% padding to map*/

            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            googleMap.moveCamera(cu);
        }
    }
}
