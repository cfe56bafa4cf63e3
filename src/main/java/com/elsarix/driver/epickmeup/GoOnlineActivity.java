/*
 * Drives the go-online screen: a navigation drawer, a go-online button, and a notification banner
 * that appears when a stored flag is set and slides out four seconds later. The button walks a
 * chain of checks (runtime permissions, location availability, three or more enabled providers,
 * internet), then refreshes the Firebase token when one exists and opens MainActivity. Missing
 * permissions set isGoOnline so onRequestPermissionsResult reruns the handler once they are
 * granted. Drawer logout and exit ask first, then post a setlocation request with zeroed position
 * values; only a successful response clears preferences and opens login, or ends the process.
 */
package com.elsarix.driver.epickmeup;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.elsarix.driver.epickmeup.FireBase.FCMTokenUpdate;
import com.elsarix.driver.epickmeup.Services.GPSTracker;
import com.elsarix.driver.epickmeup.interfaces.FCMTokenUpdateListener;
import com.elsarix.driver.epickmeup.other.CustomAlert;
import com.elsarix.driver.epickmeup.other.CustomProgressDialog;
import com.elsarix.driver.epickmeup.other.PreferenceManager;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.other.Volley.VolleyListener;
import com.elsarix.driver.epickmeup.other.Volley.VolleyRequest;
import com.elsarix.driver.epickmeup.utilities.AlertDialogManager;
import com.elsarix.driver.epickmeup.utilities.ConnectionDetector;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.views.CoreActivity;
import com.elsarix.driver.epickmeup.views.MainActivity.MainActivity;
import com.elsarix.driver.epickmeup.views.NavDrawer.DrawerFragment;
import com.elsarix.driver.epickmeup.views.NavDrawer.MenuItemSelectedListener;
import com.elsarix.driver.epickmeup.views.SplashAndLogin.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GoOnlineActivity
        extends CoreActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Read from preferences at startup and only logged here; _setOffline takes its user id from
     * preferenceManager instead.
     */
    private String user_id;
    private SharedPreferences prefs;
    /**
     * Set when goOnline has to ask for permissions first; onRequestPermissionsResult clears it and
     * calls goOnline again once everything is granted.
     */
    private Boolean isGoOnline = false;
    private TextView tvYouHaveNotifications;
    private Button go_online;
    private GPSTracker gps;
    private Toolbar toolbar;
    private DrawerFragment drawerFragment;
    private CustomProgressDialog progressDialog;

    private Animation slideInTop;
    private Animation slideOutTop;

    /**
     * Copied from PREF_IS_NEW_NOTIFIC in initViews; when true the notification banner is shown on
     * start.
     */
    private boolean isNewNotific;
    private View notificationContainer;
    /**
     * Schedules the banner slide-out; its own task cancels it after the first run and onDestroy
     * cancels it again, which Timer permits.
     */
    private Timer t;

    PreferenceManager preferenceManager;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.drawer_go_online_activity);

        // Must be assigned before initViews, since setupDrawer hands this toolbar to the drawer
        // fragment.
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Attached to the rootView coordinator layout; goOnline shows it and onBackPressed ignores
        // Back while it is showing.
        progressDialog = new CustomProgressDialog(this, (CoordinatorLayout) findViewById(R.id.rootView));
        prefs = getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        preferenceManager = new PreferenceManager(this);
        user_id = prefs.getString(Constants.PREF_USER_ID, "");
        Log.d("http_userId", user_id);
        tvYouHaveNotifications = (TextView) findViewById(R.id.tvYouHaveNotifications);
        go_online = (Button) findViewById(R.id.go_online);
        Animation slideup = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        go_online.startAnimation(slideup);

        // Replaced with a fresh tracker on each goOnline call that passes the permission check.
        gps = new GPSTracker(this);

        isNewNotific = prefs.getBoolean(Constants.PREF_IS_NEW_NOTIFIC, false);

        slideInTop = AnimationUtils.loadAnimation(this,
                R.anim.slide_in_top);

        slideOutTop = AnimationUtils.loadAnimation(this,
                R.anim.slide_out_top);
        // At the end of the slide-out the listener sets the container to GONE, so the banner
        // leaves the layout once it has slid away.
        slideOutTop.setAnimationListener(slideUpAnimListener);

        notificationContainer = findViewById(R.id.notificContainer);
        // Hidden by default; only the isNewNotific branch below shows it.
        notificationContainer.setVisibility(View.GONE);

        t = new Timer();

        // setStatusBarColor and these window flags exist only from Lollipop, so older versions
        // keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        if(isNewNotific){
            notificationContainer.setVisibility(View.VISIBLE);
            notificationContainer.setAnimation(slideInTop);

            // The first run fires after 4000 ms; its posted runnable cancels t, which stops later
            // runs at the 7000 ms period from being scheduled.
            t.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    // TimerTask.run executes on the Timer's background thread, so the animation
                    // call is posted to the UI thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            notificationContainer.startAnimation(slideOutTop);
                            t.cancel();
                        }
                    });
                }
            }, 4000, 7000);       // delay of 4 sec and period of 7 sec
        }

        go_online.setTypeface(AppConfig.openSansBold);
        tvYouHaveNotifications.setTypeface(AppConfig.openSansLight);

        // Called last because it needs toolbar and prefs, both set above.
        setupDrawer();
    }

    /**
     * Returns true without acting; drawer entries are handled by the MenuItemSelectedListener
     * given in setupDrawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Handler for the go-online button, also called directly after permissions are granted. Each
     * failing step shows its own message or request and stops; only when permissions, location,
     * provider count and connection all pass does it show progress and reach openMainPage, either
     * directly or through the token update callbacks.
     */
    public void goOnline(View v) {
        if (!permissionCheckMarshmallow(this)) {
            isGoOnline = true;// To go online after permission has granted
            // Request code 100 is the one onRequestPermissionsResult handles;
            // permissionCheckMarshmallow has just stored the missing permissions in
            // permissionsStringArray.
            askForPermission(100);

        } else {
            // create class object
            gps = new GPSTracker(this);

            // check if GPS enabled
            if (gps.canGetLocation()) {
                // When this fails, the else branch below shows the settings alert with true,
                // unlike the false used when canGetLocation fails.
                if (checkGpsStatus()) {
                    // getValues GPS location
                    gps.getLocation();
                    // check internet connection
                    ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                    // Without a connection only an alert is shown; the progress dialog stays
                    // hidden and the screen remains.
                    boolean isConnected = cd.isConnectingToInternet();
                    if (!isConnected) {
                        AlertDialogManager alert = new AlertDialogManager();
                        alert.showAlertDialog(this, getString(R.string.connection_error), getString(R.string.connection_error_message));
                    } else {
                        progressDialog.show();
                        // Logs the stored FCM id, while the token sent below is read fresh from
                        // FirebaseInstanceId.
                        Constants.makeLog("Firebase token:"+preferenceManager.getFCMID());
                        String token = FirebaseInstanceId.getInstance().getToken();
                        // With no token available, or a cancelled update, the update step is
                        // skipped and the main page opens directly.
                        if(token!=null){
                            Constants.makeLog("Refreshed token: " + token);
                            progressDialog.show();
                            // No reference to the FCMTokenUpdate is kept; its listener callbacks
                            // are the only way this branch reaches openMainPage.
                            new FCMTokenUpdate(token, getApplicationContext(), new FCMTokenUpdateListener() {
                                @Override
                                public void onCompleteUpdate() {
                                    openMainPage();
                                }

                                @Override
                                public void onCancelUpdate() {
                                    openMainPage();
                                }
                            });
                        }else {
                            openMainPage();
                        }
                    }
                } else {
                    // show dialog box if location is off
                    gps.showSettingsAlert(true);
                }

            } else {
                // show dialog box if location is off
                gps.showSettingsAlert(false);
            }
        }
    }

    /**
     * Finishing removes this screen from the back stack, so Back in MainActivity does not return
     * here.
     */
    private void openMainPage() {
        Intent i = new Intent(getBaseContext(),
                MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Sizes the drawer fragment's view, then wires the drawer, toolbar and item listener into it.
     * Items that carry a class start that activity with isFromGoOnline set to true; items without
     * one are matched by id, and only nav_logout and nav_exit do anything beyond closing the
     * drawer.
     */
    private void setupDrawer() {
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navDrawerFragment);
        // The fragment and its view must exist in the inflated layout, or these calls throw
        // NullPointerException.
        ViewGroup.LayoutParams params = drawerFragment.getView().getLayoutParams();
        params.width = (int) getDrawerWidth();
        drawerFragment.getView().setLayoutParams(params);
        drawerFragment.setUpDrawer(drawer, toolbar, new MenuItemSelectedListener() {
            @Override
            public void onMenuItemSelected(String id, Class cls) {
                drawer.closeDrawer(GravityCompat.START);
                if (null != cls) {
                    startActivity(new Intent(GoOnlineActivity.this, cls).putExtra("isFromGoOnline", true));
                } else {
                    if (id.equalsIgnoreCase("nav_logout")) {
                        logOut();
                    }else if(id.equalsIgnoreCase("nav_exit")){
                        exitApp();
                    }
                }
            }
        }, true);

        // A stored future-trip flag marks the nav_future_trips entry as new.
        if(prefs.getBoolean(Constants.PREF_HAS_FUTURE_TRIP, false)){
            drawerFragment.setItemAsNew("nav_future_trips");
        }
    }

    /**
     * Returns a width in pixels: screen width less a 56dp margin, capped at 320dp. On a wide
     * screen the cap wins, e.g. 1440px at density 2 gives 1440 - 112 = 1328px, cut to 640px.
     */
    private float getDrawerWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Constants.makeLog("screen width: " + size.x);
        // Example at density 2: a 720px screen gives 720 - 112 = 608px, below the 640px cap, so
        // 608px is used.
        float marginWidth = Utility.convertDpToPixel(56, this);
        float minWidth = size.x - marginWidth;
        if (minWidth > Utility.convertDpToPixel(320, this))
            minWidth = Utility.convertDpToPixel(320, this);
        return minWidth;
    }

    /**
     * Asks for confirmation; Exit calls _setOffline(false), which ends the process only after the
     * server answers with status true, while Cancel just closes the dialog.
     */
    private void exitApp() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setMessage(getString(R.string.are_you_sure_to_exit)).setPositiveButton(R.string.exit, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                _setOffline(false);
            }

        }).setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        ad.show();
    }
    /**
     * Asks for confirmation; Logout calls _setOffline(true), whose success path clears every
     * stored preference and opens LoginActivity.
     */
    private void logOut() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setMessage(getString(R.string.are_you_sure_to_logout)).setPositiveButton(getString(R.string.logout), new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                _setOffline(true);
            }

        }).setNegativeButton(R.string.cancel, null);
        ad.show();


    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the progress dialog is showing; otherwise static state in
        // Constants is reset and the whole process ends via System.exit(0), not just this
        // activity.
        if (!progressDialog.isShowing()) {
            Constants.resetVariables();
            finish();
            System.exit(0);
            super.onBackPressed();
        }
    }


    @Override
    protected void onDestroy() {
        // Dismissing the dialog and cancelling the timer keep a pending slide-out from running
        // against a destroyed activity.
        progressDialog.dismiss();
        t.cancel();
        super.onDestroy();
    }

    /**
     * Field initializers run before onCreate, so this listener already exists when initViews
     * attaches it to slideOutTop.
     */
    Animation.AnimationListener slideUpAnimListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            notificationContainer.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Posts to BASE_URL + "setlocation" with the app key, user id, current time, zero radius,
     * distance, latitude and longitude, and status "1". A response with status true either clears
     * preferences and opens login (logout) or resets Constants and ends the process. A false
     * status or a JSON parsing error goes to onVolleyError, whose Try again button calls this
     * method again with the same flag, so retries go on until the user cancels.
     */
    private void _setOffline(final boolean logout) {


        Map<String, String> params = new HashMap<String, String>();

        params.put("appkey", preferenceManager.getAppKey());

        params.put("userid", preferenceManager.getUserId());
        params.put("radius", "0");

        params.put("time", Constants.getCurrentDateTime());

        params.put("distance", "0");

        params.put("latitude", "0");
        params.put("longitude", "0");
        params.put("status", "1");

        showProgress();

        String url = Constants.BASE_URL + "setlocation";
        new VolleyRequest(url, params).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject response) {
                hideProgress();
                try {
                    if (response.getBoolean("status")) {
                        if(logout){
                            SharedPreferences sharedpreferences = getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            // clear() removes every key under PREF_NAME, including the user id and
                            // the notification and future-trip flags, and commit() writes
                            // synchronously before LoginActivity starts.
                            editor.clear();
                            editor.commit();
                            Constants.resetVariables();
                            Intent i = new Intent(getBaseContext(),
                                    LoginActivity.class);
                            startActivity(i);
                            finish();
                        }
                        else {
                            Constants.resetVariables();
                            finish();
                            System.exit(0);
                        }
                    } else {
                        // The message passed here is not used: the dialog always shows the generic
                        // error string.
                        onVolleyError(false, "");
                    }
                } catch (JSONException e) {
                    onVolleyError(true, getString(R.string.internal_error_occurred));
                }
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                hideProgress();
                CustomAlert.create(context)
                        .setMessage(getString(R.string.error))
                        .setCancelButton(getString(R.string.cancel), null)
                        .setOkButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                _setOffline(logout);
                            }
                        }).show();
            }
        });

    }

    /**
     * Counts the enabled location providers and returns true only for three or more; two enabled
     * providers give false even if one of them is GPS.
     */
    public boolean checkGpsStatus() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        if (providers.size() >= 3) {
            return true;
        }
        return false;
    }

///////////////////////permission handling//////////////////////////////////////

    private String[] permissionsStringArray;

    /**
     * Below Android M returns true without checking. From M on, checks seven permissions one by
     * one, collects the ungranted ones, and returns true only when none is missing; otherwise the
     * list is copied into permissionsStringArray for askForPermission.
     */
    public boolean permissionCheckMarshmallow(Context context) {
        //If it is a marshmallow version going to check permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissionsStrings = new ArrayList<>();
            boolean isAllGranted = true;
            if (PackageManager.PERMISSION_GRANTED !=
                    ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                isAllGranted = false;
                permissionsStrings.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (PackageManager.PERMISSION_GRANTED !=
                    ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                isAllGranted = false;
                permissionsStrings.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (PackageManager.PERMISSION_GRANTED !=
                    ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                isAllGranted = false;
                permissionsStrings.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (PackageManager.PERMISSION_GRANTED !=
                    ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                isAllGranted = false;
                permissionsStrings.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (PackageManager.PERMISSION_GRANTED !=
                    ContextCompat.checkSelfPermission(context, android.Manifest.permission.GET_ACCOUNTS)) {
                isAllGranted = false;
                permissionsStrings.add(android.Manifest.permission.GET_ACCOUNTS);
            }
            if (PackageManager.PERMISSION_GRANTED !=
                    ContextCompat.checkSelfPermission(context, android.Manifest.permission.WAKE_LOCK)) {
                isAllGranted = false;
                permissionsStrings.add(android.Manifest.permission.WAKE_LOCK);
            }

            if (PackageManager.PERMISSION_GRANTED !=
                    ContextCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE)) {
                isAllGranted = false;
                permissionsStrings.add(android.Manifest.permission.CALL_PHONE);
            }
            if (isAllGranted) {
                return true;
            } else {
                // For example, with only the two location permissions missing, the array holds
                // those two in the order checked, coarse then fine.
                permissionsStringArray = new String[permissionsStrings.size()];
                int i = 0;
                for (String permission : permissionsStrings) {
                    permissionsStringArray[i++] = permission;
                }
                return false;
            }
        } else return true;

    }

    /**
     * Relies on permissionsStringArray having been filled by a preceding false result from
     * permissionCheckMarshmallow.
     */
    public void askForPermission(int permissionCode) {
        ActivityCompat.requestPermissions(this, permissionsStringArray, permissionCode);
    }

    /**
     * Only request code 100 is handled; other codes fall through with no action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100: {
                boolean status = true;
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Log.d("permission_check", "granted permission " + permissions[i]);
                        } else {
                            status = false;
                            Log.d("permission_check", "denied permission " + permissions[i]);
                        }
                    }
                }
                // status turns false if any single permission was denied; an empty grantResults
                // leaves it true, so the retry branch runs and goOnline rechecks the permissions
                // itself.
                if (!status) {
                    Log.d("permission_check", "denied");
                    AlertDialog.Builder permisDailogbuilder = new AlertDialog.Builder(GoOnlineActivity.this);
                    permisDailogbuilder.setTitle(getString(R.string.message));
                    // Not cancelable, so the user has to choose between the settings page and
                    // leaving this screen.
                    permisDailogbuilder.setCancelable(false);
                    permisDailogbuilder.setMessage(getString(R.string.grand_all_permission_to_Icab));
                    permisDailogbuilder.setPositiveButton(getString(R.string.ok), new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // Opens this app's details page in system settings, where permissions
                            // can be granted by hand.
                            Uri uri = Uri.fromParts("package", GoOnlineActivity.this.getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                    permisDailogbuilder.setNegativeButton(getString(R.string.cancel), new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel finishes this activity without going online.
                            finish();
                        }
                    });
                    permisDailogbuilder.show();
                } else {
                    if (isGoOnline) {
                        // The flag is cleared before retrying; goOnline sets it again if a
                        // permission is still missing.
                        isGoOnline = false;
                        goOnline(go_online);
                    }
                }
            }
        }
    }
}
