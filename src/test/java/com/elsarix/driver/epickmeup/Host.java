package com.elsarix.driver.epickmeup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests and the launcher: runs the main looper while the app waits for its
 * server, starts the activities the app asks for, and reads what a screen shows.
 */
public class Host {

    public static Backend backend() throws Exception {
        // The device's ringtone, which the ride request screen plays.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                        android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_RINGTONE)),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(30000, 0));
        Backend backend = Backend.start();
        backend.reset();
        return backend;
    }

    /** Stores a logged-in driver in the preferences, as a finished login does. */
    public static void logIn(String userId) {
        RuntimeEnvironment.getApplication().getSharedPreferences(com.elsarix.driver.epickmeup.utilities.Constants.PREF_NAME,
                android.content.Context.MODE_PRIVATE).edit()
                .putString(com.elsarix.driver.epickmeup.utilities.Constants.PREF_USER_ID, userId)
                .putString(com.elsarix.driver.epickmeup.utilities.Constants.PREFS_REGISTRATION_STATUS, "complete").commit();
    }

    /** Lays a list out on a large screen, so that each of its rows is a child view. */
    public static android.support.v7.widget.RecyclerView laidOut(View root, int id) {
        android.support.v7.widget.RecyclerView list = root.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 20000);
        return list;
    }

    /** Waits until the list has the number of rows given, then lays it out. */
    public static android.support.v7.widget.RecyclerView laidOut(Activity activity, int id, int rows) {
        android.support.v7.widget.RecyclerView list = activity.findViewById(id);
        if (!waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows)) {
            throw new AssertionError("expected " + rows + " rows, found " + list.getAdapter().getItemCount());
        }
        return laidOut(activity.getWindow().getDecorView(), id);
    }

    /** Runs the main looper until the condition holds, for at most about ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            // The clock moves on too, for work the app's libraries delay (Picasso batches).
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep();
        }
        return false;
    }

    /** Runs the main looper long enough for pending server answers to arrive. */
    public static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The next activity of the app that it asked to start, or null; requests to other apps are passed over. */
    public static Intent nextStarted() {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** Waits for the app to start an activity, then starts it as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> expected) {
        Intent[] next = new Intent[1];
        if (!waitFor(() -> (next[0] = nextStarted()) != null)) {
            throw new AssertionError("no activity started, expected " + expected.getSimpleName());
        }
        if (!next[0].getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + next[0].getComponent().getClassName() + ", expected " + expected.getName());
        }
        return (T) start(next[0]);
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Delivers the text messages the backend replacement has sent since the last call, as the
     * phone's network would: an SMS_RECEIVED broadcast carrying a GSM SMS-DELIVER PDU.
     */
    public static void deliverSms(Backend backend) throws Exception {
        org.json.JSONArray sms = backend.sms();
        while (sms.length() > 0) {
            org.json.JSONObject message = (org.json.JSONObject) sms.remove(0);
            Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
            intent.putExtra("pdus", new Object[]{pdu(message.getString("to"), message.getString("text"))});
            intent.putExtra("format", "3gpp");
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] pdu(String from, String text) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        String digits = from.replace("+", "");
        out.write(0x00);
        out.write(0x04);
        out.write(digits.length());
        out.write(0x91);
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        out.write(0x00);
        out.write(0x00);
        for (int octet : new int[]{0x62, 0x21, 0x81, 0x21, 0x00, 0x00, 0x00}) {
            out.write(octet);
        }
        out.write(text.length());
        int bits = 0, buffer = 0;
        for (char c : text.toCharArray()) {
            buffer |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(buffer & 0xff);
                buffer >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            out.write(buffer & 0xff);
        }
        return out.toByteArray();
    }

    /**
     * Delivers the pushes the backend replacement has queued for this install's token, as
     * Firebase would: each one to MyFirebaseMessagingService.onMessageReceived.
     */
    public static void deliverPushes(Backend backend) throws Exception {
        org.json.JSONArray pushes = backend.pushes();
        String token = com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken();
        for (int i = 0; i < pushes.length(); i++) {
            org.json.JSONObject push = pushes.getJSONObject(i);
            if (push.getString("token").equals(token)) {
                pushes.remove(i--);
                java.util.Map<String, String> data = new java.util.HashMap<>();
                java.util.Iterator<String> keys = push.getJSONObject("data").keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    data.put(key, push.getJSONObject("data").getString(key));
                }
                Robolectric.setupService(com.elsarix.driver.epickmeup.FireBase.MyFirebaseMessagingService.class)
                        .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The text a person sees on the screen: each shown TextView's text, or an empty field's hint. */
    public static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    public static String text(Dialog dialog) {
        return text(dialog.getWindow().getDecorView());
    }

    private static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (text.length() == 0 && view instanceof EditText && textView.getHint() != null) {
                text = "[" + textView.getHint() + "]";
            }
            if (text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
