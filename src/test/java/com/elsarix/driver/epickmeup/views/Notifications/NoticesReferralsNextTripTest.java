/*
 * Robolectric tests for admin notices, the notification list, the referral tree and the next-trip
 * screen, all run while logged in as user "1". The backend queues notices and ride requests as
 * pushes addressed to the gcm_id set in setUp, and Host.deliverPushes hands them to the app. The
 * tests then reach the resulting screens with Host.follow or build them directly. Between screens,
 * state travels through shared preferences and the notification rows stored in CabDatabase.
 */
package com.elsarix.driver.epickmeup.views.Notifications;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.Database.CabDatabase;
import com.elsarix.driver.epickmeup.GoOnlineActivity;
import com.elsarix.driver.epickmeup.Host;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.views.DownLine.DownLineActivity;
import com.elsarix.driver.epickmeup.views.MainActivity.MainActivity;
import com.elsarix.driver.epickmeup.views.Pending.PendingActivity;
import com.google.android.gms.maps.MapFragment;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticesReferralsNextTripTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
        // Storing this device's Firebase token as driver1's gcm_id makes the backend address
        // pushes to the app under test; this happens before logIn.
        backend.driver("driver1").put("gcm_id", FirebaseInstanceId.getInstance().getToken());
        Host.logIn("1");
    }


    @Test
    public void adminNoticeMarksTheDrawerAndBannerAndIsListedUntilDeleted() throws Exception {
        // The screen is opened before the notices arrive, so the test can check that its drawer
        // reacts while it is already on screen.
        GoOnlineActivity open = Robolectric.buildActivity(GoOnlineActivity.class).setup().get();
        backend.sendNotice("driver1", "Office closed on Monday");
        backend.sendNotice("driver1", "New fares from July");
        Host.deliverPushes(backend);

        NotificationManager shown = (NotificationManager) open.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both notices are posted under id 1001, and the notification on display carries the later
        // one's text.
        assertEquals("New fares from July", shadowOf(shadowOf(shown).getNotification(1001)).getContentText().toString());
        assertEquals(View.VISIBLE, Host.laidOut(open.getWindow().getDecorView(), R.id.menuRecyclerView).getChildAt(0).findViewById(R.id.newIndicator).getVisibility());
        GoOnlineActivity next = Robolectric.buildActivity(GoOnlineActivity.class).setup().get();
        // A newly built screen also shows the notice banner, so the new-notice flag persists
        // beyond the screen that was open when it arrived.
        assertEquals(View.VISIBLE, next.findViewById(R.id.notificContainer).getVisibility());

        NotificationActivity notices = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = Host.laidOut(notices.getWindow().getDecorView(), R.id.rvNotifications);
        // Both notices are stored, listed newest first.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("New fares from July", ((TextView) list.getChildAt(0).findViewById(R.id.notificationItemContent)).getText().toString());
        // Deleting the first row leaves one stored notice. A second delete, on the row view at
        // index 1 of the list as it stood before the first delete, leaves the count at one.
        list.getChildAt(0).findViewById(R.id.ivDeleteNotification).performClick();
        assertEquals(1, new CabDatabase(notices).getNotificationCount());
        list.getChildAt(1).findViewById(R.id.ivDeleteNotification).performClick();
        assertEquals(1, new CabDatabase(notices).getNotificationCount());

        // Leaving the list stores false for the new-notice flag. The read defaults to true, so the
        // assert only passes if false was actually written, and the open screen's drawer indicator
        // turns INVISIBLE.
        notices.onBackPressed();
        Host.settle();
        assertFalse(Utility.getSharedPreference(notices).getBoolean(Constants.PREF_IS_NEW_NOTIFIC, true));
        assertEquals(View.INVISIBLE, Host.laidOut(open.getWindow().getDecorView(), R.id.menuRecyclerView).getChildAt(0).findViewById(R.id.newIndicator).getVisibility());
    }

    @Test
    public void noNoticesShowTheEmptyMessage() {
        // No notices are stored, so the empty message is already visible when setup returns and no
        // wait is needed.
        NotificationActivity notices = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        TextView error = notices.findViewById(R.id.tvNotificationError);
        assertEquals(notices.getString(R.string.no_notifications), error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void referralTreeShowsEachLevelAndTheInviteSharesTheCode() {
        DownLineActivity referrals = Robolectric.buildActivity(DownLineActivity.class).setup().get();
        RecyclerView rows = referrals.findViewById(R.id.downLineRV);
        // The adapter is only attached once the tree has loaded, so it is checked for null before
        // its count of 4 levels is read.
        assertTrue(Host.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4));
        Host.laidOut(referrals.getWindow().getDecorView(), R.id.downLineRV);
        // Each row of the tree is itself a RecyclerView; the second level holds three people.
        RecyclerView second = (RecyclerView) rows.getChildAt(1);
        assertEquals(3, second.getAdapter().getItemCount());
        // The nested list is measured and laid out by hand so that its third item exists as a
        // child view that can be clicked.
        second.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        second.layout(0, 0, 2000, 400);
        second.getChildAt(2).findViewById(R.id.userIV).performClick();
        // The click starts a chooser that wraps the actual share intent, and the text of that
        // share intent contains the referral code.
        Intent chooser = shadowOf(referrals).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("My referral code is JUAN01"));
    }

    @Test
    public void nextRequestDuringARideBecomesTheNextTripScreen() throws Exception {
        // With the GPS provider enabled, MainActivity can go online; the test waits until the
        // backend state records online as true.
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Host.waitFor(() -> backend.state().toString().contains("\"online\":true")));
        // Two ride requests are made in turn. Each one is pushed, opens the calling screen and is
        // accepted, and the intent that screen starts back is passed to MainActivity through
        // newIntent. The second request arrives during the first ride and becomes the next trip.
        for (String passenger : new String[]{"101", "102"}) {
            backend.requestRide(passenger, new JSONObject().put("from_loc", "Makati CBD").put("to_loc", "Quiapo Church")
                    .put("from_latitude", "14.5547").put("from_longitude", "121.0244").put("to_latitude", "14.5987")
                    .put("to_longitude", "120.9837").put("service_type", "normal").put("seats_requested", "1"));
            Host.deliverPushes(backend);
            Activity calling = Host.follow(com.elsarix.driver.epickmeup.views.RideRequest.CallingActivity.class);
            calling.findViewById(R.id.btn_accept_call).performClick();
            // A one-slot array lets the lambda store the intent it polled for, because a lambda
            // cannot assign a local variable.
            Intent[] back = new Intent[1];
            assertTrue(Host.waitFor(() -> (back[0] = Host.nextStarted()) != null));
            main.newIntent(back[0]);
        }

        PendingActivity next = Host.follow(PendingActivity.class);
        assertEquals("Marco Gumabao", ((TextView) next.findViewById(R.id.passNameTV)).getText().toString());
        assertEquals("Quiapo Church", ((TextView) next.findViewById(R.id.toAddressTV)).getText().toString());
        // The rating is shown with one decimal place, out of 5.
        assertEquals("Rating : 4.0/5", ((TextView) next.findViewById(R.id.passRatingTV)).getText().toString());
        MapFragment map = (MapFragment) next.getFragmentManager().findFragmentById(R.id.mapFragment);
        // The route to the next pickup is drawn as a single polyline once the map is ready.
        assertTrue(Host.waitFor(() -> map.getMap().getPolylines().size() == 1));
    }

    @Test
    public void nextTripOfAnUnratedPassengerStillShowsItsRoute() throws Exception {
        // The next-trip data is written straight into preferences under trip id "T1", skipping the
        // request flow, with an empty passenger_rating and an encoded route in "direction".
        new com.elsarix.driver.epickmeup.other.PreferenceManager(RuntimeEnvironment.getApplication()).setNextTripPolygon(new JSONObject()
                .put("start_location", "Makati CBD").put("end_location", "Quiapo Church").put("passenger_name", "Marco Gumabao")
                .put("passenger_mobile", "+639181110002").put("passenger_rating", "").put("direction", "_p~iF~ps|U_ulLnnqC_mqNvxq`@").toString(), "T1");

        PendingActivity next = Robolectric.buildActivity(PendingActivity.class).setup().get();

        MapFragment map = (MapFragment) next.getFragmentManager().findFragmentById(R.id.mapFragment);
        // The route is still drawn even though the rating is empty.
        assertTrue(Host.waitFor(() -> map.getMap().getPolylines().size() == 1));
    }
}
