/*
 * Lets a driver plan a trip to a chosen place on a Google map, or view and begin a stored one. In
 * new-trip mode, two place-picker results set the source and destination, with reverse geocoding
 * when a picked place lacks a name or address. Once both are set, onLocationSetUp fetches
 * alternative routes, draws them grey and lists them in a spinner whose selection turns one blue.
 * When the intent carries is_history_details, setData fills the fields from a trip JSON and locks
 * them, the first map layout draws the stored path, and the button begins that trip instead of
 * booking one.
 */
package com.elsarix.driver.epickmeup.views.TripToMyLocation;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.adapters.CustomSpinnerAdapter;
import com.elsarix.driver.epickmeup.other.Address.GetAddress;
import com.elsarix.driver.epickmeup.other.Address.GetAddressListener;
import com.elsarix.driver.epickmeup.other.CustomAlert;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.other.Volley.VolleyListener;
import com.elsarix.driver.epickmeup.other.Volley.VolleyRequest;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.views.CoreActivity;
import com.elsarix.driver.epickmeup.views.MainActivity.MainActivity;
import com.elsarix.driver.epickmeup.views.TripToMyLocation.DirectionManager.DirectionListener;
import com.elsarix.driver.epickmeup.views.TripToMyLocation.DirectionManager.DirectionManagerMultiPath;
import com.elsarix.driver.epickmeup.views.TripToMyLocation.DirectionManager.RouteItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TripToMyLocationActivity extends CoreActivity
		implements OnMapReadyCallback, LocationCheckListener, ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * Request codes that tell onActivityResult whether a place-picker result is the pick-up or the
	 * destination.
	 */
	private int REQUEST_PLACE_PICKER = 103;
	private int REQUEST_DESTINATION_PICKER = 104;
	private MapFragment mapFragment;
	private GoogleMap googleMap;
	private TextView fromLocationTV, destinationTV, datePickerTV, availableRoutesTittleTV;
	private Button addTripBT;
	private Spinner routesSP;
	private View availableRoutesLayout;
	/**
	 * Drawn route lines, added in the same order as routesList, so spinner position i selects
	 * routeLineList entry i.
	 */
	private List<Polyline> routeLineList;
	private List<RouteItem> routesList;
	private LatLng sourceLocation = null, destinationLocation = null;
	private Marker sourceLocationMarker = null, destinationLocationMarker = null;
	/**
	 * Set when a location's text is known, either directly from the picked place or after reverse
	 * geocoding; both must be true before routes are requested.
	 */
	private boolean isPickUpFilled = false, isDestinationFilled = false;
	/**
	 * Filled by validation() from the date field and sent with the booking request.
	 */
	private String date = "";
	/**
	 * isHistoryDetails switches the screen and button to begin-trip mode; isExecutedOnce keeps the
	 * layout-driven path drawing to a single run.
	 */
	private boolean isHistoryDetails = false , isExecutedOnce = false;
	/**
	 * Decoded points of a stored trip's polyline; only set in history mode, and left null
	 * otherwise so addPolyline does nothing.
	 */
	private List<LatLng> pathList;
	private String tripId = "";
	private String encodedPolyline = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip_to_my_location);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.trip_to_my_location);
		Utility.setCustomTitleFont(context, toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Views must be looked up before setData writes into them and before the spinner listener
		// is attached.
		initViews();

		setData();

		mapFragment.getMapAsync(this);

		// Highlights the chosen route: every line is first reset to grey at z-index 1, then the
		// selected one turns blue at z-index 2 so it draws above the others where routes overlap.
		routesSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (routesList.get(position) != null) {
					resetRoute();
					routeLineList.get(position).setColor(Color.BLUE);
					routeLineList.get(position).setZIndex(2);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Only acts in history mode: it reads the trip JSON passed in the intent, decodes its polyline
	 * into pathList, fills the address and date fields, and stores both end coordinates and the
	 * trip id for _beginTripToMyLocation.
	 */
	private void setData() {
		Intent intent = getIntent();
		if(intent.hasExtra("is_history_details"))
		{
			// The extra's presence already selects this branch; the stored value still decides the
			// mode, with true as the default.
			isHistoryDetails = intent.getBooleanExtra("is_history_details" , true);

			try {
				JSONObject object = new JSONObject(intent.getStringExtra("json_object"));
				encodedPolyline = object.getString("polyline");
				Constants.makeLog("polyline : " + encodedPolyline);
				pathList = Utility.decodePolyLine(encodedPolyline);

				fromLocationTV.setText(object.getString("from_address"));
				destinationTV.setText(object.getString("to_address"));
				datePickerTV.setText(Utility.getFormatedDate(object.getString("book_time")));

				addTripBT.setText("Begin This Trip");

				// Coordinates arrive as strings in the JSON and are parsed to doubles; a
				// non-numeric value would throw NumberFormatException, which the JSONException
				// catch below does not handle.
				destinationLocation = new LatLng(Double.parseDouble(object.getString("to_latitude")) , Double.parseDouble(object.getString("to_longitude")));
				sourceLocation = new LatLng(Double.parseDouble(object.getString("from_latitude")) , Double.parseDouble(object.getString("from_longitude")));
				tripId = object.getString("id");

				// Removing the click handlers makes taps on these fields do nothing, so a stored
				// trip's locations and date cannot be changed.
				fromLocationTV.setOnClickListener(null);
				destinationTV.setOnClickListener(null);
				datePickerTV.setOnClickListener(null);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.googleMap);
		routeLineList = new ArrayList<>();
		routesList = new ArrayList<>();

		fromLocationTV = (TextView) findViewById(R.id.fromLocationTV);
		destinationTV = (TextView) findViewById(R.id.DestinationTV);
		datePickerTV = (TextView) findViewById(R.id.DatePickerTV);
		addTripBT = (Button) findViewById(R.id.addTripBT);
		routesSP = (Spinner) findViewById(R.id.routesSP);
		availableRoutesTittleTV = (TextView) findViewById(R.id.availableRoutesTittleTV);
		availableRoutesLayout = findViewById(R.id.routesLL);

		fromLocationTV.setTypeface(AppConfig.openSansRegular);
		destinationTV.setTypeface(AppConfig.openSansRegular);
		datePickerTV.setTypeface(AppConfig.openSansRegular);
		addTripBT.setTypeface(AppConfig.openSansLight);
		((TextView) findViewById(R.id.availableRoutesTittleTV)).setTypeface(AppConfig.openSansLight);

		// The routes section stays hidden until more than one route comes back.
		setAvailbaleRoutesVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {

		try {
			// Customise the styling of the base map using a JSON object defined
			// in a raw resource file.
			boolean success = googleMap.setMapStyle(
					MapStyleOptions.loadRawResourceStyle(this, R.raw.uber_style));

			if (!success) {
				Constants.makeLog("Style parsing failed.");
			}
		} catch (Resources.NotFoundException e) {
			Constants.makeLog("Can't find style. Error: ");
		}

		this.googleMap = googleMap;
		// Path drawing waits for a global layout of the map view, because a bounds camera update
		// with padding needs the map to have a size.
		mapFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
	}


	public void onClickDatePicker(View view) {
		new DatePicker(datePickerTV);
	}

	@Override
	public void onLocationSetUp(boolean isPickLocationFill, boolean isDestinationFill) {
		if (isPickLocationFill && isDestinationFill) {
			showProgress();
			new DirectionManagerMultiPath(sourceLocation, destinationLocation)
					.getDirectionLatLngList(new DirectionListener() {
						@Override
						public void onGetDirection(List<RouteItem> routes) {
							hideProgress();
							if (routes != null) {
								if (routes.size() > 1)
									setAvailbaleRoutesVisibility(View.VISIBLE);
								removeAllRoutes();
								routesList = routes;
								setUpRoutSpinner();
							}
						}
					});
		}
	}

	@Override
	public void onGlobalLayout() {
		// Global layout fires repeatedly, so the flag makes the stored path and its camera fit
		// happen only once.
		if(!isExecutedOnce) {
			isExecutedOnce = true;
			addPolyline(googleMap);
		}
	}

	/**
	 * Opens the Places picker; if Play Services is missing or needs repair, the stack trace is
	 * printed and no picker appears.
	 */
	public void onClickPickUpLocation(View view) {
		try {
			PlacePicker.IntentBuilder intentBuilder = new PlacePicker.IntentBuilder();
			Intent intent = intentBuilder.build(this);
			startActivityForResult(intent, REQUEST_PLACE_PICKER);

		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}
	}

	public void onClickDestination(View view) {
		try {
			PlacePicker.IntentBuilder intentBuilder = new PlacePicker.IntentBuilder();
			Intent intent = intentBuilder.build(this);
			startActivityForResult(intent, REQUEST_DESTINATION_PICKER);

		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_PLACE_PICKER && resultCode == RESULT_OK) {
			Place place = PlacePicker.getPlace(this, data);
			CharSequence name = place.getName();
			CharSequence address = place.getAddress();
			LatLng latLng;

			if ((name != null && address != null)) {
				String pickUpLocation = name.toString() + address.toString();
				fromLocationTV.setText(pickUpLocation);
				isPickUpFilled = true;
			} else {
				latLng = place.getLatLng();
				setSourceLocationName(latLng);
			}

			latLng = place.getLatLng();
			sourceLocation = latLng;
			googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));

			if (sourceLocationMarker != null) {
				sourceLocationMarker.setPosition(latLng);
			}
			else {
				sourceLocationMarker = googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(createMarker(R.drawable.ic_from_location))));
			}

			// In the reverse-geocode case isPickUpFilled may still be false here, so no routes are
			// fetched until the address callback repeats this call.
			onLocationSetUp(isPickUpFilled, isDestinationFilled);

		} else if (requestCode == REQUEST_DESTINATION_PICKER && resultCode == RESULT_OK) {
			Place place = PlacePicker.getPlace(this, data);
			CharSequence name = place.getName();
			CharSequence address = place.getAddress();
			LatLng latLng;

			if ((name != null && address != null)) {
				String pickUpLocation = name.toString() + address.toString();
				destinationTV.setText(pickUpLocation);
				isDestinationFilled = true;
			} else {
				latLng = place.getLatLng();
				setDestinationLocationName(latLng);
			}
			latLng = place.getLatLng();
			destinationLocation = latLng;

			googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));

			if (destinationLocationMarker != null)
				destinationLocationMarker.setPosition(latLng);
			else
				destinationLocationMarker = googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(createMarker(R.drawable.ic_to_location))));
			onLocationSetUp(isPickUpFilled, isDestinationFilled);
		}
	}

	/**
	 * Scales the icon to a square of 38 dp; at a density of 3.0 that is 114 by 114 pixels, without
	 * filtering.
	 */
	private Bitmap createMarker(int drawableIcon) {
		int width = Math.round(Utility.convertDpToPixel(38, this));
		Bitmap bitmap = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(getResources(), drawableIcon),
				width, width, false);

		return bitmap;
	}

	private void setSourceLocationName(LatLng latLng) {
		// Coordinates are passed to GetAddress as decimal strings; the callback may arrive after
		// the view is gone, which the null check covers.
		new GetAddress(this, "" + latLng.latitude, "" + latLng.longitude).getAddress(new GetAddressListener() {
			@Override
			public void onGetAddress(String address) {
				if (fromLocationTV != null)
					fromLocationTV.setText(address);
				isPickUpFilled = true;
				onLocationSetUp(isPickUpFilled, isDestinationFilled);
			}
		});
	}

	private void setDestinationLocationName(LatLng latLng) {
		new GetAddress(this, "" + latLng.latitude, "" + latLng.longitude).getAddress(new GetAddressListener() {
			@Override
			public void onGetAddress(String address) {
				if (destinationTV != null)
					destinationTV.setText(address);
				isDestinationFilled = true;
				onLocationSetUp(isPickUpFilled, isDestinationFilled);
			}
		});
	}

	private void setAvailbaleRoutesVisibility(int visible) {
		availableRoutesTittleTV.setVisibility(visible);
		availableRoutesLayout.setVisibility(visible);
	}

	/**
	 * Builds the spinner titles "Route 1", "Route 2" and so on, draws each route as a grey
	 * polyline, and fits the camera to the route with the most points. The comparison uses >=, so
	 * ties go to the later route: with point counts 120, 150 and 150, the camera fits route 3.
	 * Padding is 12 percent of the screen width, so on a 1080-pixel-wide screen it is (int) 129.6
	 * = 129 pixels. Setting the adapter last makes the spinner select position 0 and its listener
	 * highlight that route.
	 */
	private void setUpRoutSpinner() {
		ArrayList<String> spinnerTittles = new ArrayList<>();
		List<LatLng> highestLatLngList = routesList.get(0).getLatLngList();
		int heighestLinePosition = 0;

		for (int i = 0; i < routesList.size(); i++) {
			spinnerTittles.add("Route " + (i + 1));

			List<LatLng> latLngList = routesList.get(i).getLatLngList();

			if (latLngList.size() >= highestLatLngList.size()) {
				highestLatLngList = latLngList;
				heighestLinePosition = i;
			}

			if (latLngList != null) {
				PolylineOptions polylineOptions = new PolylineOptions().color(Color.GRAY);

				for (LatLng latLng : latLngList) {
					polylineOptions.add(latLng);
				}

				routeLineList.add(googleMap.addPolyline(polylineOptions));
			}
		}


		LatLngBounds.Builder builder = new LatLngBounds.Builder ();
		for (int z = 0; z <routeLineList.get(heighestLinePosition).getPoints().size(); z++) {
			builder.include(routeLineList.get(heighestLinePosition).getPoints().get(z));
		}
		LatLngBounds bounds = builder.build();

		int width = getResources().getDisplayMetrics().widthPixels;
		int padding = (int) (width * 0.12);
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
		googleMap.moveCamera(cu);

		CustomSpinnerAdapter spinnerAdapter = new CustomSpinnerAdapter(context, spinnerTittles);
		routesSP.setAdapter(spinnerAdapter);
	}

	public void resetRoute() {
		for (int i = 0; i < routeLineList.size(); i++) {
			routeLineList.get(i).setColor(Color.GRAY);
			routeLineList.get(i).setZIndex(1);
		}
	}

	/**
	 * Removes each line from the map, not only from the list, so stale routes disappear before new
	 * ones are drawn.
	 */
	public void removeAllRoutes() {
		for (int i = 0; i < routeLineList.size(); i++) {
			routeLineList.get(i).remove();
		}
		routeLineList.clear();
	}

	public void onClickAddTrip(View view) {
		// In history mode the trip already exists, so no validation runs and it is started
		// directly.
		if(isHistoryDetails){
			_beginTripToMyLocation();
		}
		else {
			if (validation())
				_driverSetTrip();
		}
	}

	/**
	 * Checks run in order and only the first failure is shown as a toast. The date is invalid
	 * while the field still holds its placeholder text. A selected spinner position below zero
	 * means no routes have been loaded into it yet.
	 */
	private boolean validation() {
		boolean isValid = false;

		date = datePickerTV.getText().toString().trim();

		if (sourceLocation == null)
			Toast.makeText(context, R.string.please_select_from_location, Toast.LENGTH_SHORT).show();
		else if (destinationLocation == null)
			Toast.makeText(context, R.string.please_selecet_destination_location, Toast.LENGTH_SHORT).show();
		else if (date.equalsIgnoreCase(getString(R.string.select_date_and_time)))
			Toast.makeText(context, R.string.please_selecet_date_and_time, Toast.LENGTH_SHORT).show();
		else if (routesSP.getSelectedItemPosition() < 0)
			Toast.makeText(context, R.string.no_route_available_yet, Toast.LENGTH_SHORT).show();
		else
			isValid = true;

		return isValid;
	}

	/**
	 * Books the trip with the selected route's encoded polyline; distance and time are sent as
	 * "0". If the status is false, the server message is shown in a simple dialog; on success a
	 * non-cancelable dialog's OK returns RESULT_OK to the caller and closes this screen.
	 */
	private void _driverSetTrip() {
		String url = Constants.BASE_URL + "book_trip_to_my_location";
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", preferenceManager.getUserId());
		params.put("appkey", preferenceManager.getAppKey());
		params.put("from_lat", "" + sourceLocation.latitude);
		params.put("from_lng", "" + sourceLocation.longitude);
		params.put("to_lat", "" + destinationLocation.latitude);
		params.put("to_lng", "" + destinationLocation.longitude);
		params.put("from_address", "" + fromLocationTV.getText());
		params.put("to_address", "" + destinationTV.getText());
		params.put("polyline", routesList.get(routesSP.getSelectedItemPosition()).getEncodedPolyLine());
		params.put("distance", "0");
		params.put("time", "0");
		params.put("date", date);

		showProgress();
		new VolleyRequest(url, params).POST(new VolleyListener() {
			@Override
			public void onCompleteExecution(JSONObject jsonObject) throws JSONException {
				hideProgress();
				if (!jsonObject.getBoolean("status")) {
					CustomAlert.showSimpleDialog(context, jsonObject.getString("message"));
					return;
				}
				final CustomAlert customAlert = new CustomAlert(context)
						.setMessage(jsonObject.getString("message"))
						.setOkButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setResult(RESULT_OK);
								finish();
							}
						}).setCancelable(false);
				customAlert.show();
			}

			@Override
			public void onVolleyError(Boolean isJsonError, String message) {
				hideProgress();
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Draws the stored trip as an 8-pixel geodesic line, places a marker centred on each end, fits
	 * the camera to the line with the same 12 percent padding as setUpRoutSpinner, and then
	 * disables all gestures so the map stays a fixed preview.
	 */
	private void addPolyline(GoogleMap googleMap) {
		if(pathList == null || pathList.size() == 0)
			return;

		PolylineOptions options = new PolylineOptions().width(8).color(Color.parseColor("#0087ba")).geodesic(true);

		for (int z = 0; z < pathList.size(); z++) {
			LatLng point = pathList.get(z);
			options.add(point);
		}

		Polyline p = googleMap.addPolyline(options);

		// The first decoded point gets the ic_marker_to icon and the last gets ic_marker_from.
		googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_to)).anchor(0.5f , 0.5f).position(pathList.get(0)));
		googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_from)).anchor(0.5f , 0.5f).position(pathList.get(pathList.size() - 1)));


		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (int z = 0; z < p.getPoints().size(); z++) {
			builder.include(p.getPoints().get(z));
		}
		LatLngBounds bounds = builder.build();

		int width = getResources().getDisplayMetrics().widthPixels;
		int padding = (int) (width * 0.12);
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
		googleMap.moveCamera(cu);
		googleMap.getUiSettings().setAllGesturesEnabled(false);
	}

	/**
	 * Starts the stored trip by sending its id and end point. On success MainActivity is opened
	 * with the addresses, both coordinates, the trip id and the encoded polyline. A false status
	 * is passed to onVolleyError, so server refusals and network errors both end in the same
	 * toast.
	 */
	private void _beginTripToMyLocation() {
		String url = Constants.BASE_URL + "begin_trip_to_my_location";

		HashMap<String, String> params = new HashMap<>();

		params.put("appkey", preferenceManager.getAppKey());
		params.put("ttml_id", tripId);
		params.put("end_lat", "" + destinationLocation.latitude);
		params.put("end_lng", "" + destinationLocation.longitude);
		params.put("end_address", "" + destinationTV.getText());

		showProgress();
		new VolleyRequest(url, params).POST(new VolleyListener() {
			@Override
			public void onCompleteExecution(JSONObject jsonObject) throws JSONException {
				hideProgress();

				if (jsonObject.getBoolean("status")) {
					Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

					Intent intent = new Intent(context, MainActivity.class);
					intent.putExtra("type", "trip_to_my_location");
					intent.putExtra("destination", destinationTV.getText());
					intent.putExtra("from_location", fromLocationTV.getText());
					intent.putExtra("destination_lat", destinationLocation.latitude);
					intent.putExtra("destination_long", destinationLocation.longitude);
					intent.putExtra("from_lat", sourceLocation.latitude);
					intent.putExtra("from_long", sourceLocation.longitude);
					intent.putExtra("trip_id", tripId);
					intent.putExtra("polyline", encodedPolyline);
					startActivity(intent);
				} else
					onVolleyError(false, jsonObject.getString("message"));
			}

			@Override
			public void onVolleyError(Boolean isJsonError, String message) {
				hideProgress();
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Opens a date dialog as soon as it is constructed; each tap on the date field creates a new
	 * one.
	 */
	class DatePicker {
		/**
		 * Dates are written as two-digit day, English short month name and four-digit year,
		 * separated by hyphens, because the formatter is fixed to Locale.US.
		 */
		String myFormat = "dd-MMM-yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
		Calendar myCalendar = Calendar.getInstance();
		DatePickerDialog.OnDateSetListener setListener;

		DatePickerDialog picker;

		DatePicker(final TextView v) {
			setListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear,
									  int dayOfMonth) {
					// The calendar keeps the current time of day, since only the year, month and
					// day are replaced before formatting.
					myCalendar.set(Calendar.YEAR, year);
					myCalendar.set(Calendar.MONTH, monthOfYear);
					myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					v.setText(sdf.format(myCalendar.getTime()));
				}
			};

			picker = new DatePickerDialog(TripToMyLocationActivity.this, setListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
			// The minimum date is the current moment, so days before today cannot be chosen.
			picker.getDatePicker().setMinDate(myCalendar.getTimeInMillis());
			picker.show();
		}
	}
}
