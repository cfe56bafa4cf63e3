/*
 * Drives the push handling of MyFirebaseMessagingService through the backend replacement. setUp
 * resets the backend and stores this install's Firebase token as driver1's gcm_id. Each test has
 * the backend queue a push, delivers it with Host.deliverPushes, and checks the screen or
 * notification that resulted.
 */
package com.elsarix.driver.epickmeup.FireBase;

import android.app.NotificationManager;
import android.content.Context;

import com.elsarix.driver.epickmeup.Host;
import com.elsarix.driver.epickmeup.PaymentActivity;
import com.elsarix.driver.epickmeup.R;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
        // Host.deliverPushes delivers only pushes addressed to this install's token, so without
        // this line every push for driver1 would be skipped.
        backend.driver("driver1").put("gcm_id", FirebaseInstanceId.getInstance().getToken());
    }

    @Test
    public void paidStatusOpensTheFareScreenPaidOrNot() throws Exception {
        String tripId = backend.requestRide("101", new org.json.JSONObject().put("seats_requested", "1"));
        backend.trip(tripId).put("driver_id", "1");

        // A paid push must open the fare screen showing paymentrel2.
        backend.passengerPaid(tripId, true);
        Host.deliverPushes(backend);
        PaymentActivity paid = Host.follow(PaymentActivity.class);
        assertTrue(paid.findViewById(R.id.paymentrel2).isShown());
        // Stores a total fare of 40.0 before the unpaid push, so the screen it opens has a fare to
        // display, which the last assertion checks.
        RuntimeEnvironment.getApplication().getSharedPreferences(com.elsarix.driver.epickmeup.utilities.Constants.PREF_NAME, Context.MODE_PRIVATE)
                .edit().putString(com.elsarix.driver.epickmeup.utilities.Constants.PREF_TOTAL_FARE, "40.0").commit();

        // An unpaid push for the same trip must open the fare screen again, this time showing
        // paymentrel1.
        backend.passengerPaid(tripId, false);
        Host.deliverPushes(backend);
        PaymentActivity unpaid = Host.follow(PaymentActivity.class);
        assertTrue(unpaid.findViewById(R.id.paymentrel1).isShown());
        assertTrue(Host.text(unpaid).contains("40.0"));
    }

    @Test
    public void bookedAndSuggestedTripsAreAnnounced() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        backend.bookTrip("T0101", "driver1");
        Host.deliverPushes(backend);
        // Both pushes are checked on notification id 1001, so the second assertion passes only if
        // the suggestion replaced the booking's text under that same id.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.a_new_ride_has_assigned_to_you),
                shadowOf(shadowOf(notifications).getNotification(1001)).getContentText().toString());

        backend.driver("driver1").put("online", true);
        backend.suggestTrip("T0102");
        Host.deliverPushes(backend);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.new_trip_available),
                shadowOf(shadowOf(notifications).getNotification(1001)).getContentText().toString());
    }
}
