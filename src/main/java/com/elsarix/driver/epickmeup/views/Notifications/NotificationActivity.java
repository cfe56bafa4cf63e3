/*
 * Shows the driver's stored notifications in a list, or a message when the database reports none.
 * onCreate sets up the toolbar and the list, attaches an adapter that reads rows from CabDatabase,
 * and registers a receiver that closes the screen when a broadcast with the VALID_CALL action
 * arrives. showErrorText and hideErrorText switch between the message and the list. Leaving
 * through back or the toolbar's up arrow calls setAllNotifsRead, clears the new-notification
 * preference flag and broadcasts an update for the nav_notification menu item.
 */
package com.elsarix.driver.epickmeup.views.Notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.Database.CabDatabase;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.utilities.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationActivity extends AppCompatActivity {

    /**
     * Opened in onCreate and passed to the adapter, which reads and deletes rows through it;
     * onBackPressed uses it again to mark rows read.
     */
    private CabDatabase infiniteDb;
    private TextView errorText;
    private RecyclerView recyclerView;
    /**
     * Holds the JSON list that rearrangeNotific trims in place; it must be non-null before that
     * method runs, because the loop reads its length first.
     */
    private JSONArray dataBackup;

    /**
     * Closes the screen whenever this receiver fires; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver validCallIntentReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Utility.setCustomTitleFont(this, toolbar);

        infiniteDb = new CabDatabase(this);
        errorText = (TextView) findViewById(R.id.tvNotificationError);
        errorText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light.ttf"));
        // Hidden at first; showErrorText and hideErrorText then toggle it against the list, so
        // exactly one of the two is visible.
        errorText.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.rvNotifications);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // The adapter loads its rows once in its constructor, so rows added while this screen
        // stays open are not picked up.
        if (infiniteDb.hasNotifications()) {
            hideErrorText();
            recyclerView.setAdapter(new NotificationAdapter(this, infiniteDb));
        } else {
            showErrorText(getString(R.string.no_notifications));
        }
        // Registered after the views exist, since the receiver only calls finish; onDestroy
        // unregisters it.
        registerReceiver(validCallIntentReciever, new IntentFilter("com.elsarix.driver.ioss.VALID_CALL"));
    }

    //To get only the 18 latest messages
    private void rearrangeNotific() {

        JSONArray temp = new JSONArray();

        try {
            // Walks from the highest index down and copies only while k is under 18, so temp holds
            // at most 18 entries, newest first; e.g. with 25 entries, indices 24 down to 7 are
            // kept.
            for (int i = dataBackup.length() - 1, k = 0; i >= 0; i--, k++) {
                if (k < 18)
                    temp.put(dataBackup.getJSONObject(i));

            }
            // Copying temp back in reverse restores oldest-first order, so old indices 7..24
            // become 0..17; with 18 or fewer entries the content and order come back unchanged.
            dataBackup = new JSONArray();

            for (int i = temp.length() - 1; i >= 0; i--)
                dataBackup.put(temp.getJSONObject(i));

        } catch (JSONException e) {
            // The catch only logs; if it fires during the second loop, dataBackup is left partly
            // rebuilt.
            e.printStackTrace();
        }


    }

    @Override
    protected void onDestroy() {
        try { // to handle un registered call exception
            unregisterReceiver(validCallIntentReciever);
        } catch (Exception e) {
            Log.e("UnRegisterReceiverError", "> " + e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate arrives as android.R.id.home and goes through
        // onBackPressed, so it does the same read-marking and broadcast.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when the database has no notifications; hides the list so only the message shows.
     */
    private void showErrorText(String msg) {
        errorText.setText(msg);
        errorText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void hideErrorText() {
        errorText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Parses a yyyy-MM-dd HH:mm:ss stamp once and reformats it twice: element 0 gets dd-MM-yyyy
     * and element 1 gets HH:mm, so seconds are dropped.
     */
    private String[] seperateDateTime(String date) {
        String[] array = new String[2];
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        SimpleDateFormat dateOnly = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat timeOnly = new SimpleDateFormat("HH:mm");

        try {
            Date date1 = dateFormat.parse(date);
            array[0] = dateOnly.format(date1);
            array[1] = timeOnly.format(date1);

        } catch (ParseException e) {
            // On a parse failure both elements stay null, and the array is still returned.
            e.printStackTrace();
        }
        return array;

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed starts finishing the activity, but the calls below still run in this
        // method, so the read state and flag are written on every back press.
        super.onBackPressed();
        infiniteDb.setAllNotifsRead();
        // commit writes the flag synchronously, so the preference is already false when the
        // broadcast below goes out.
        Utility.getSharedPreference(this).edit().putBoolean(Constants.PREF_IS_NEW_NOTIFIC, false).commit();
        // Tells listeners for driver_menu_content_update that the nav_notification item no longer
        // has new content.
        sendBroadcast(new Intent("driver_menu_content_update").putExtra("item_id", "nav_notification").putExtra("has_content", false));
        finish();
    }
}
