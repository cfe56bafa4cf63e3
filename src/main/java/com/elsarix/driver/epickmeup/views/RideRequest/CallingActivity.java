/*
 * Shows incoming ride requests to a driver, one pager page per request, with a map of the pickup
 * and destination of the page in view, a looping ringtone and a one-minute auto-reject countdown.
 * Requests arrive with the launching intent and later through onNewIntent, and a cancel broadcast
 * can remove them. All of these edit the static callDataList, which the pager adapter and
 * CallFragment read by position, and the pager's current item is the index every action uses. Each
 * countdown tick ages every request by a second and may drop one expired request. Accepting or
 * rejecting the request in view posts the choice to the server and, on a successful reply, returns
 * to MainActivity and finishes.
 */
package com.elsarix.driver.epickmeup.views.RideRequest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.CircleTransform;
import com.elsarix.driver.epickmeup.other.CustomAlert;
import com.elsarix.driver.epickmeup.other.PreferenceManager;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.other.Volley.VolleyListener;
import com.elsarix.driver.epickmeup.other.Volley.VolleyRequest;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.utilities.WakeLocker;
import com.elsarix.driver.epickmeup.views.MainActivity.MainActivity;
import com.elsarix.driver.epickmeup.views.MainActivity.WorkingMode;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * goToLocation moves the markers created in onMapReady, so map callbacks have to arrive before the
 * page-change, cancel-broadcast and timer paths that recentre the map.
 */
public class CallingActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Sixty seconds in milliseconds, used both as the length of the whole countdown and as the age
     * at which one of several requests is dropped.
     */
    private long callLength = 1000 * 60L;

    /**
     * Both markers are added once in onMapReady and then only moved by goToLocation as the page in
     * view changes.
     */
    private Marker locationMarker;
    private GoogleMap googleMap;
    private Marker toLocationMarker;
    private SectionCallAdapter sectionCallAdapter;

    private TextView toLocName;
    private TextView poolRqstTV;
    private View goToToLocView;
    private TextView autoRejectText;

    /**
     * Supplies the free-trip count read on accept and the user id and app key sent with every
     * response post.
     */
    private PreferenceManager preferenceManager;
    /**
     * Holds every request currently offered on screen and is read by position from
     * CallFragment.newInstance and the pager adapter. It is static so the static fragment class
     * can reach it. onCreate replaces it and onDestroy clears it while it is still that
     * instance's.
     */
    private static List<RequestDataItem> callDataList;
    /**
     * Points to the list this instance created, so onDestroy can tell whether the static list
     * still belongs to it.
     */
    private List<RequestDataItem> createdCallDataList;
    /**
     * Restarted whenever a new request arrives, so the full minute counts again from the latest
     * request.
     */
    private CountDownTimer autoRejectCounter;

    /**
     * Its current item is the index into callDataList for accept, reject, map moves and the
     * banner.
     */
    private ViewPager viewPager;

    private View swipeLeft;
    private View swipeRight;
    /**
     * Plays the looping ringtone; it is paused on any server reply and released in onDestroy.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Takes a further request while this screen is already shown and adds it as a new page unless
     * its trip id is already listed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        try {
            String tripId = intent.getStringExtra("temp_trip_id");
            if (!isTripExisted(tripId)) {
                // The new request is appended after all existing ones, so it becomes the last
                // page.
                callDataList.add(new RequestDataItem(intent.getExtras()));
                sectionCallAdapter.notifyDataSetChanged();
                // Moves one page forward from the current one, which reaches the new page only if
                // the last page was in view; with three requests and page 0 showing, the new
                // request sits at index 3 while the pager moves to page 1.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1));
                // Cancelling and restarting resets the countdown to the full sixty seconds, while
                // the timeCovered of older requests keeps its value.
                autoRejectCounter.cancel();
                autoRejectCounter.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the whole list and matches trip ids without regard to case, so "AB12" matches a listed
     * "ab12"; a null argument never matches, since equalsIgnoreCase returns false for null.
     */
    private boolean isTripExisted(String tripId) {
        boolean isExist = false;
        for (int i = 0; i < callDataList.size(); i++) {
            RequestDataItem data = callDataList.get(i);
            if (data.tripId.equalsIgnoreCase(tripId)) {
                isExist = true;
            }
        }
        return isExist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calling);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        preferenceManager = new PreferenceManager(this);

        goToToLocView = findViewById(R.id.goToToloc);
        toLocName = (TextView) findViewById(R.id.toLocName);
        viewPager = (ViewPager) findViewById(R.id.callContainer);
        autoRejectText = (TextView) findViewById(R.id.autoRejectText);
        poolRqstTV = (TextView) findViewById(R.id.poolRqtTV);

        swipeLeft = findViewById(R.id.swipeLeft);
        swipeRight = findViewById(R.id.swipeRight);
        autoRejectText.setTypeface(AppConfig.openSansLight);
        toLocName.setTypeface(AppConfig.openSansRegular);
        ((Button) findViewById(R.id.btn_reject_call)).setTypeface(AppConfig.openSansLight);
        ((Button) findViewById(R.id.btn_accept_call)).setTypeface(AppConfig.openSansLight);

        // Both fields get the same new list, which replaces any list left in the static field by
        // an earlier instance.
        callDataList = createdCallDataList = new ArrayList<>();
        try {
            RequestDataItem item = new RequestDataItem(getIntent().getExtras());
            // A destination of exactly 0.0, 0.0 is treated as no destination, and the button that
            // jumps there is hidden.
            if (item.toLatitude == 0.0 && item.toLongitude == 0.0) {
                goToToLocView.setVisibility(View.GONE);
            }
            callDataList.add(item);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The first request is added before the adapter is set, so the pager starts with one page.
        sectionCallAdapter = new SectionCallAdapter(
                getSupportFragmentManager());
        viewPager.setAdapter(sectionCallAdapter);

        String workingModeString = getIntent().getStringExtra("working_mode");
        // The working mode comes only from the launching intent and stays fixed for this screen;
        // requests added later through onNewIntent do not change it.
        final WorkingMode workingMode = Utility.stringToWorkingMode(workingModeString);

        if (workingMode == WorkingMode.POOLING) {
            setPoolText();
        } else if (workingMode == WorkingMode.DELIVERY) {
            setExpressDeliveryText();
        }

        // The map loads asynchronously, and onMapReady places the markers once it is ready.
        final MapFragment googleMap = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        googleMap.getMapAsync(this);

        mMediaPlayer = new MediaPlayer();
        try {
            Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            mMediaPlayer.setDataSource(getApplicationContext(), alert);
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Sets index 10 on each stream. Playback itself goes to STREAM_MUSIC.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 10, AudioManager.FLAG_PLAY_SOUND);
            audioManager.setStreamVolume(AudioManager.STREAM_RING, 10, AudioManager.FLAG_PLAY_SOUND);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 10, AudioManager.FLAG_PLAY_SOUND);
            audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 10, AudioManager.FLAG_PLAY_SOUND);
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 10, AudioManager.FLAG_PLAY_SOUND);
            // Playback uses the music stream, so its loudness follows the music volume set above.
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Looping keeps the ringtone going until a server reply pauses it or onDestroy
            // releases the player.
            mMediaPlayer.setLooping(true);
            // Any failure while preparing is swallowed, and the request is then shown without the
            // ringtone.
            mMediaPlayer.setVolume(1f, 1f);
            mMediaPlayer.prepare();
            mMediaPlayer.setVolume(1.0f, 1.0f);
            mMediaPlayer.seekTo(0);
            mMediaPlayer.start();
        } catch (Exception e) {

        }

        // Ticks about once a second for sixty seconds; each tick updates the label, ages the
        // requests and then checks them.
        autoRejectCounter = new CountDownTimer(callLength, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 59,400 ms left shows as 59 seconds.
                autoRejectText.setText("Auto reject this booking in "
                        + (millisUntilFinished / 1000) + " seconds.");
                // Ageing runs before the check, so a request that reaches sixty seconds on this
                // tick is dropped on the same tick.
                updateIndividualCallTimer();
                checkIndividualCallValidity();
            }

            @Override
            public void onFinish() {
                WakeLocker.release();
                autoRejectText.setText(getString(R.string.done));
                finish();
            }
        }.start();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("changed_position", position + "");
                goToLocation(callDataList.get(position));

                if (workingMode == WorkingMode.POOLING) {
                    setPoolText();
                } else if (workingMode == WorkingMode.DELIVERY) {
                    setExpressDeliveryText();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        swipeLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one page back and stops at the first page.
                int currentPosition = viewPager.getCurrentItem();
                if (currentPosition > 0) {
                    viewPager.setCurrentItem((currentPosition - 1), true);
                }
            }
        });

        swipeRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one page forward and stops at the last request.
                int currentPosition = viewPager.getCurrentItem();
                if (currentPosition < (callDataList.size() - 1)) {
                    viewPager.setCurrentItem((currentPosition + 1), true);
                }
            }
        });
        // Listens for trip cancellations while this screen exists; the receiver is unregistered in
        // onDestroy.
        registerReceiver(tripCancelIntentReciever, new IntentFilter("driver_CANCEL_TRIP"));
    }


    /**
     * Adds 1000 ms to the timeCovered of every listed request, matching the one-second tick that
     * calls it.
     */
    private void updateIndividualCallTimer() {
        int length = callDataList.size();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                RequestDataItem data = callDataList.get(i);
                data.timeCovered = data.timeCovered + 1000;
            }
        }
    }

    /**
     * Runs only when two or more requests are listed, so the last remaining request is left to the
     * overall countdown. It removes the first request whose timeCovered has reached sixty seconds
     * and returns at once: the loop keeps the old size, so going on after a removal would read
     * past the shortened list, and other expired requests are removed on later ticks.
     */
    private void checkIndividualCallValidity() {
        int length = callDataList.size();
        if (length > 1) {
            for (int i = 0; i < length; i++) {
                RequestDataItem data = callDataList.get(i);
                if (data.timeCovered >= callLength) {
                    callDataList.remove(i);
                    sectionCallAdapter.notifyDataSetChanged();
                    // The page index stays, so it may now hold another request.
                    goToLocation(callDataList.get(viewPager.getCurrentItem()));
                    return;
                }
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        RequestDataItem callData = callDataList.get(viewPager.getCurrentItem());
        MarkerOptions fromPassengerMarker = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.passenger_marker));
        MarkerOptions toPassengerMarker = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.passenger_marker));

        final LatLng position = new LatLng(callData.latitude, callData.longitude);

        locationMarker = googleMap.addMarker(fromPassengerMarker.position(position));

        final LatLng toLocation = new LatLng(callData.toLatitude, callData.toLongitude);

        toLocationMarker = googleMap.addMarker(toPassengerMarker.position(toLocation));

        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 16), 1000, null);

        goToLocation(callData);
    }

    /**
     * Moves the existing markers rather than adding new ones, and zooms to the pickup at level 16
     * over one second. INVISIBLE keeps the destination button's space in the layout, while
     * onCreate uses GONE for the first request.
     */
    private void goToLocation(RequestDataItem callData) {

        if (callData.toLatitude == 0.0 && callData.toLongitude == 0.0) {
            goToToLocView.setVisibility(View.INVISIBLE);
        } else {
            goToToLocView.setVisibility(View.VISIBLE);
        }

        LatLng fromPosition = new LatLng(callData.latitude, callData.longitude);
        LatLng toPosition = new LatLng(callData.toLatitude, callData.toLongitude);

        locationMarker.setPosition(fromPosition);
        toLocationMarker.setPosition(toPosition);

        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fromPosition, 16), 1000, null);

        // Puts the destination name on the line below the "to" label.
        toLocName.setText(getString(R.string.to) + "\n" + callData.toLocName);
    }

    /**
     * Acts on the request in view; with one or more free trips the driver is asked whether to use
     * one, otherwise the accept is posted with use_free_trip set to 0.
     */
    public void acceptCall(View v) {
        final RequestDataItem callData = callDataList.get(viewPager.getCurrentItem());
        int freeTrips = preferenceManager.getFreeTrips();

        if (freeTrips > 0) {
            isUseFreeTripAlert(freeTrips, callData);
        } else {
            _callResponsePost(1, callData, 0);
        }

    }

    /**
     * The dialog cannot be dismissed without a choice, and both buttons accept the request; only
     * the free-trip flag differs, 1 for yes and 0 for no.
     */
    public void isUseFreeTripAlert(int freeTrips, final RequestDataItem callData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("You have " + freeTrips + " free trips in your account.Would you like to use one...?");
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                _callResponsePost(1, callData, 1);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                _callResponsePost(1, callData, 0);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Posts status 0 for the request in view; a reject never uses a free trip.
     */
    public void rejectCall(View v) {
        final RequestDataItem callData = callDataList.get(viewPager.getCurrentItem());
        _callResponsePost(0, callData, 0);
    }

    /**
     * Sends status 1 to accept or 0 to reject, with the trip id, user credentials and the
     * free-trip flag, and shows the progress text until a reply comes.
     */
    public void _callResponsePost(final int response, final RequestDataItem callData, int isFreeTrip) {

        final String url = Constants.BASE_URL + "updatetriprequest";
        final HashMap<String, String> params = new HashMap<>();

        params.put("status", "" + response);
        params.put("tripid", callData.tripId);
        params.put("userid", preferenceManager.getUserId());
        params.put("appkey", preferenceManager.getAppKey());
        params.put("use_free_trip", "" + isFreeTrip);

        showProgress();

        new VolleyRequest(url, params).POST(new VolleyListener() {

            @Override
            public void onCompleteExecution(JSONObject response_) throws JSONException {

                // Any parsed reply releases the wake lock and stops the ringtone, whatever the
                // status.
                WakeLocker.release();

                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                }

                // Reads the server's boolean "status"; if it is missing, getBoolean throws the
                // JSONException that this callback declares.
                if (response_.getBoolean("status")) {
                    // The countdown is cancelled so onFinish cannot close the screen a second time
                    // after this handover.
                    autoRejectCounter.cancel();
                    if (response == 1) {
                        Intent returnIntent = new Intent(CallingActivity.this, MainActivity.class);
                        returnIntent.putExtra("type", "call_return");
                        returnIntent.putExtra("is_success", true);
                        // Only an accept passes the rider details on to MainActivity.
                        returnIntent.putExtra("rider_details", callData.toRiderDetails());
                        startActivity(returnIntent);
                        finish();
                    } else {
                        hideProgress();
                        Intent returnIntent = new Intent(CallingActivity.this, MainActivity.class);
                        returnIntent.putExtra("type", "call_return");
                        returnIntent.putExtra("is_success", false);
                        startActivity(returnIntent);
                        finish();
                    }
                } else {
                    // A refused reply is handled further only for accepts; after a refused reject
                    // the screen and countdown stay as they were.
                    hideProgress();
                    if (response == 1) {

                        // With a single request the driver is sent back to MainActivity; with
                        // more, the screen stays so another can be chosen, and the refused request
                        // stays in the list.
                        if (callDataList.size() == 1) {
                            Toast.makeText(getApplicationContext(), getString(R.string.this_ride_was_already_accepted), Toast.LENGTH_LONG).show();
                            Intent returnIntent = new Intent(CallingActivity.this, MainActivity.class);
                            returnIntent.putExtra("type", "call_return");
                            returnIntent.putExtra("is_success", false);
                            startActivity(returnIntent);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.this_ride_was_already_accepted_try_another_ride), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String error) {
                hideProgress();
                WakeLocker.release();
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                }
                Toast.makeText(getApplicationContext(), getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is static, so it is cleared here unless a newer instance has replaced it; that
        // instance then holds the wake lock too.
        if (callDataList == createdCallDataList) {
            callDataList.clear();
            WakeLocker.release();
        }
        // Cancelling the timer keeps onFinish from running after the activity is gone;
        // unregistering pairs with the registration in onCreate.
        autoRejectCounter.cancel();
        mMediaPlayer.release();
        unregisterReceiver(tripCancelIntentReciever);
    }

    private void showProgress() {
        findViewById(R.id.progressText).setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        findViewById(R.id.progressText).setVisibility(View.GONE);
    }

    /**
     * Only moves the camera to the pickup over 800 ms; the markers stay where goToLocation put
     * them.
     */
    public void goToFromLoc(View v) {
        RequestDataItem callData = callDataList.get(viewPager.getCurrentItem());
        final LatLng position = new LatLng(callData.latitude, callData.longitude);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 16), 800, null);
    }

    /**
     * Moves the camera to the destination over 800 ms, even when it is 0.0, 0.0.
     */
    public void goToToLoc(View v) {
        RequestDataItem callData = callDataList.get(viewPager.getCurrentItem());
        final LatLng position = new LatLng(callData.toLatitude, callData.toLongitude);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 16), 800, null);
    }

    /**
     * Static so the pager can recreate it without this activity instance; it reads the shared list
     * only in newInstance.
     */
    public static class CallFragment extends Fragment {

        private static final String ARG_POSITION = "position";
        private static final String ARG_PASSENGER_NAME = "passenger_name";
        private static final String ARG_PASSENGER_FROM = "passenger_from";
        private static final String ARG_PASSENGER_PIC = "passenger_pic";
        private static final String ARG_PASSENGER_RATING = "passenger_rating";
        public TextView textView;

        public CallFragment() {

        }


        /**
         * Copies the request's fields into the arguments at creation, so the page shows what the
         * request held then and later changes to that item are not shown.
         */
        public static CallFragment newInstance(int position) {
            CallFragment fragment = new CallFragment();
            final RequestDataItem data = callDataList.get(position);
            Bundle args = new Bundle();
            args.putString(ARG_PASSENGER_NAME, data.passengerName);
            args.putString(ARG_PASSENGER_FROM, data.from);
            args.putString(ARG_PASSENGER_PIC, data.getProfilePic());
            args.putFloat(ARG_PASSENGER_RATING, data.rating);
            args.putInt(ARG_POSITION, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_call_detail, container, false);
            TextView passengerName = (TextView) rootView.findViewById(R.id.passengerName);
            TextView from = (TextView) rootView.findViewById(R.id.from);
            RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.passengerRating);
            ImageView passengerImage = (ImageView) rootView.findViewById(R.id.passengerImage);
            passengerName.setTypeface(AppConfig.openSansRegular);
            from.setTypeface(AppConfig.openSansLight);
            passengerName.setText(setSpanString(getArguments().getString(ARG_PASSENGER_NAME)));
            from.setText(getArguments().getString(ARG_PASSENGER_FROM));
            ratingBar.setRating(getArguments().getFloat(ARG_PASSENGER_RATING));
            // Loads the passenger picture cropped to a circle and falls back to the avatar
            // drawable if loading fails.
            Picasso.with(getActivity())
                    .load(getArguments().getString(ARG_PASSENGER_PIC))
                    .transform(new CircleTransform()).error(R.drawable.ic_avatar_rounded)
                    .into(passengerImage);

            return rootView;
        }

        /**
         * Builds "<name> is booking a trip" and styles the fixed part black at 0.8 size; for the
         * name "AB" the text is 20 characters and the spans cover indices 3 to 20. indexOf takes
         * the first match, and a null name is written as "null".
         */
        public SpannableString setSpanString(String name) {
            final String part1 = name + " ";
            final String part2 = "is booking a trip";
            final String total = part1 + part2;
            final SpannableString spannableString = new SpannableString(total);
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), total.indexOf(part2), total.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(0.8f), total.indexOf(part2), total.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }

    /**
     * Serves one page per listed request; since it reads the static list, any edit to that list
     * needs notifyDataSetChanged before the pager shows it.
     */
    private class SectionCallAdapter extends FragmentStatePagerAdapter {

        public SectionCallAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return CallFragment.newInstance(position);

        }

        @Override
        public int getCount() {
            return callDataList.size();
        }

        /**
         * Removes by position and refreshes the pages in one step.
         */
        public void removeItem(final int position) {
            callDataList.remove(position);
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // The object passed in is a page fragment, not a RequestDataItem, so the lookup finds
            // nothing and every page is reported as POSITION_NONE; each notifyDataSetChanged
            // therefore rebuilds all pages from the current list.
            int position = callDataList.indexOf(object);
            return position == -1 ? POSITION_NONE : position;
        }
    }


    /**
     * Removes a cancelled trip from the requests on screen, matching trip ids without regard to
     * case.
     */
    private final BroadcastReceiver tripCancelIntentReciever = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String tripId = intent.getStringExtra("canceled_tripId");
            int removePos = -1;

            // When only one request is listed, a matching cancel closes the screen without posting
            // anything, and a trip id that does not match is ignored.
            if (callDataList.size() == 1) {
                if (callDataList.get(0).tripId.equalsIgnoreCase(tripId)) {
                    finish();
                }
                return;
            }

            // Only the first match is removed, since trip ids are kept unique by isTripExisted.
            for (int i = 0; i < callDataList.size(); i++) {
                if (callDataList.get(i).tripId.equalsIgnoreCase(tripId)) {
                    removePos = i;
                    break;
                }
            }

            if (removePos != -1) {
                callDataList.remove(removePos);
                sectionCallAdapter.notifyDataSetChanged();

                // The map and destination are recentred on the request now shown, since the page
                // shown may have changed.
                goToLocation(callDataList.get(viewPager.getCurrentItem()));
            }

        }
    };

    /**
     * Shows the full comments to the driver for the request in view, which the delivery banner
     * cuts short.
     */
    public void onClickViewMore(View view) {
        final RequestDataItem callData = callDataList.get(viewPager.getCurrentItem());
        CustomAlert.showSimpleDialog(this, callData.commentsToDriver);
    }


    /**
     * For 2 seats the banner is "Pooling Request 2 Seat(s)": indices 0 to 16 are red at 1.2 size,
     * 16 to 18 hold the seat count, and "Seat(s)" at 18 to 25 is blue.
     */
    private void setPoolText() {
        final RequestDataItem callData = callDataList.get(viewPager.getCurrentItem());

        final String title = "Pooling Request ";
        final String msg1 = callData.seatsRequested + " ";
        final String msg2 = "Seat(s)";

        final String bannerText = title + msg1 + msg2;
        final SpannableString spannableString = new SpannableString(bannerText);

        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(AppConfig.openSansRegular, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The size span uses flags 0, the same as the relative size span in the delivery banner.
        spannableString.setSpan(new RelativeSizeSpan(1.2f), 0, title.length(), 0);

        spannableString.setSpan(AppConfig.openSansLight, title.length(), title.length() + msg1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(AppConfig.openSansLight, title.length() + msg1.length(), bannerText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), title.length() + msg1.length(), bannerText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        poolRqstTV.setText(spannableString);
    }

    /**
     * A comment longer than five characters shows its first four characters and " View more";
     * "Fragile box" gives "Express delivery Details: Frag View more", with the title at 0 to 17,
     * "Details: " at 17 to 26 in black, and " View more" at 30 to 40 in blue at 0.9 size.
     */
    private void setExpressDeliveryText() {
        final RequestDataItem callData = callDataList.get(viewPager.getCurrentItem());

        final String title = "Express delivery ";
        final String msg1 = "Details: ";
        String msg2;

        if (callData.commentsToDriver.length() > 5) {
            msg2 = callData.commentsToDriver.substring(0, 4);
        } else {
            msg2 = callData.commentsToDriver + " ";
        }

        final String msg3;
        // Checks the same length as above, so msg3 is set exactly when msg2 was cut to four
        // characters.
        if (callData.commentsToDriver.length() > 5) {
            msg3 = " View more";
        } else {
            msg3 = "";
        }

        String bannerText = title + msg1 + msg2 + msg3;

        // Short comments show only the title
        if (msg3 == null || msg3.trim().isEmpty()) {
            bannerText = title;
        }

        final SpannableString spannableString = new SpannableString(bannerText);

        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(AppConfig.openSansRegular, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Span ranges past the title only exist when msg3 was added. In the title-only case,
        // bannerText is just the title, so only the spans above apply.
        if (msg3 == null || msg3.trim().isEmpty()) {

        } else {
            spannableString.setSpan(new RelativeSizeSpan(1.2f), 0, title.length(), 0);

            spannableString.setSpan(AppConfig.openSansLight, title.length(), title.length() + msg1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), title.length(), title.length() + msg1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(AppConfig.openSansLight, title.length() + msg1.length(), bannerText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), title.length() + msg1.length() + msg2.length(), bannerText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(0.9f), title.length() + msg1.length() + msg2.length(), bannerText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }


        poolRqstTV.setText(spannableString);
    }
}
