/*
 * Decides where the driver app goes at launch. onCreate posts to get_config, which saves the
 * server's app version, seat count and profile picture and may stop at a blocked-account alert;
 * after that, checkVersionCode either forces a store update or moves on to isRemembered. A
 * logged-out user is sent to login or to a saved registration stage. A logged-in one goes through
 * a Play services check, an optional FCM token update and an aboutus request, whose answer and the
 * locally stored registration status pick the next screen. The chain moves one step per network
 * callback, and each branch that opens another screen finishes the splash.
 */
package com.elsarix.driver.epickmeup.views.SplashAndLogin;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.elsarix.driver.epickmeup.FireBase.FCMTokenUpdate;
import com.elsarix.driver.epickmeup.GoOnlineActivity;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.RequestSupportActivity;
import com.elsarix.driver.epickmeup.interfaces.FCMTokenUpdateListener;
import com.elsarix.driver.epickmeup.other.CustomAlert;
import com.elsarix.driver.epickmeup.other.PreferenceManager;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.other.Volley.VolleyListener;
import com.elsarix.driver.epickmeup.other.Volley.VolleyRequest;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.utilities.ShaEncryption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Wraps the stored session values; it is created in onCreate before any request reads it, and
     * every later step depends on that order.
     */
    private PreferenceManager preferenceManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        preferenceManager = new PreferenceManager(this);
        // Starts the whole launch chain; nothing else runs until this request calls back.
        _checkForUpdate();
    }

    /**
     * check for update
     */
    private void _checkForUpdate() {
        // Sends the saved app key and user id. A failed call and a false status both fall through
        // to checkVersionCode, which then compares against whatever version was saved last.
        HashMap<String, String> param = new HashMap<>();
        param.put("appkey", preferenceManager.getAppKey());
        param.put("user_id", preferenceManager.getUserId());

        String url = Constants.BASE_URL + "get_config";
        new VolleyRequest(url, param).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject response) throws JSONException {
                boolean status = response.getBoolean("status");
                if (status) {
                    JSONObject jsonObject = response.getJSONObject("data");
                    int versionCodeDb = jsonObject.getInt("app_version");
                    preferenceManager.setVersionCode(versionCodeDb);
                    // When cab_seat is present, the response must also carry profile_pic and
                    // active_status, because getString throws JSONException for a missing key.
                    if (jsonObject.has("cab_seat")) {
                        int availableSeats = jsonObject.getInt("cab_seat");
                        String profileImage = jsonObject.getString("profile_pic");
                        preferenceManager.setSeats(availableSeats);
                        preferenceManager.setProfilePic(profileImage);
                        String active_status = jsonObject.getString("active_status");
                        // An active_status of "no", in any case, shows the blocked alert and
                        // returns, so checkVersionCode never runs and the splash stays until OK
                        // finishes it.
                        if(active_status.equalsIgnoreCase("no")){
                            showUserArchiveAlert();
                            return;
                        }

                    }
                    checkVersionCode();

                } else {
                    // Sends a false status down the error path, which ignores the message and
                    // still goes on to the version check.
                    onVolleyError(true, response.getString("message"));
                }


            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                checkVersionCode();
            }
        });
    }

    /**
     * A non-cancelable alert whose only button finishes the activity, so no further launch step
     * runs for a blocked user.
     */
    private void showUserArchiveAlert() {
        CustomAlert.create(this)
                .setCancelable(false)
                .setMessage("You are blocked by "+getString(R.string.app_name)
                        +",please contact our customer support for further information.")
                .setOkButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    /**
     * compare current app version with db version and perform appropriate action
     */
    private void checkVersionCode() {
        // The installed version is fixed at 10 here. For example, a saved server version of 11
        // shows the update dialog, while 10 or less goes on to isRemembered.
        int versionCode = 10;
        int versionCodeDb = preferenceManager.getVersionCode();
        Constants.makeLog(versionCode + ":" + versionCodeDb);
        if (versionCode < versionCodeDb) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setCancelable(false);
            dialog.setMessage("A new version of " + getString(R.string.app_name) + " is available. Please update to the latest version.")
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final String appPackageName = getPackageName();
                            try {
                                // Tries the market: URI first; if no app handles it, the
                                // ActivityNotFoundException branch opens the web store page for
                                // the same package instead.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                            // Both buttons finish the splash, so an outdated install never reaches
                            // login or the home screen.
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialog.show();

        } else {
            isRemembered();
        }

    }

    // function to check login status
    private void isRemembered() {


        // A logged-in user needs the server-side checks before any screen opens.
        if (preferenceManager.isUserLogged()) {
            getBlockedStatus();
        } else {
             // Without a login, a saved temporary id means registration was already started, so
             // Utility picks the screen for the saved stage; otherwise LoginActivity opens.
             Class mClass=LoginActivity.class;
            if(preferenceManager.hasUserTempId()){
               mClass=Utility.getRegistrationClass(preferenceManager.getRegistrationStage());
            }
            Intent i = new Intent(getApplicationContext(), mClass);
            startActivity(i);
            finish();
        }
    }

    // get user status
    private void getBlockedStatus() {

        // Without Play services the app shows a toast and closes; checkPlayServices may already
        // have shown its resolution dialog.
        if (checkPlayServices()) {
            // When a token exists, FCMTokenUpdate runs first, and both its completion and its
            // cancel callbacks continue to _getBlockedStatus, so the status check runs whatever
            // the token result.
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            if (refreshedToken != null)
                new FCMTokenUpdate(refreshedToken, getApplicationContext(), new FCMTokenUpdateListener() {
                    @Override
                    public void onCompleteUpdate() {
                        _getBlockedStatus();
                    }

                    @Override
                    public void onCancelUpdate() {
                        _getBlockedStatus();
                    }
                });
            else
                _getBlockedStatus();
        } else {
            Toast.makeText(this, getString(R.string.no_google_play_service_found), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void _getBlockedStatus() {
        // get user status from server
        Map<String, String> param = new HashMap<>();
        // The about content in the nested data object is saved before routing, whichever screen
        // comes next.
        param.put("userid", preferenceManager.getUserId());
        param.put("appkey", new ShaEncryption().md5Encrypt());
        String url = Constants.BASE_URL + "aboutus";
        new VolleyRequest(url, param).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject response) throws JSONException {
                boolean success = response.getBoolean("status");
                if (success) {
                    JSONObject jsonObject = response.getJSONObject("data");
                    String status = jsonObject.getString("user_status");
                    JSONObject JSON = jsonObject.getJSONObject("data");
                    preferenceManager.setAboutContent(JSON.getString("content"), JSON.getString("contact"));
                    // Routing combines the locally stored registration status with the server's
                    // user_status. Complete plus active opens GoOnlineActivity, complete plus
                    // anything else opens RequestSupportActivity, incomplete asks the server for
                    // the stage, and any other value opens GoOnlineActivity.
                    if (preferenceManager.getRegistrationStatus().equalsIgnoreCase("complete")) {
                        if (status.equalsIgnoreCase("active")) {
                            Intent i = new Intent(getBaseContext(), GoOnlineActivity.class);
                            startActivity(i);
                        } else {
                            Intent i = new Intent(getBaseContext(), RequestSupportActivity.class);
                            startActivity(i);
                        }


                    } else if (preferenceManager.getRegistrationStatus().equalsIgnoreCase("incomplete")) {
                        _getUserRegistrationStatus();
                        // Returns before finish so that the splash stays alive to host the dialogs
                        // _getUserRegistrationStatus may show.
                        return;

                    } else {
                        Intent i = new Intent(getBaseContext(), GoOnlineActivity.class);
                        startActivity(i);
                    }
                    finish();


                } else {
                    // A false status uses the generic retry string instead of the server message
                    // and ends in the exit dialog.
                    onVolleyError(false, getString(R.string.plz_try_again));

                }
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                showExitDialog(getString(R.string.error), message);
            }
        });
    }

    /**
     * get user registraion stage whenever the account is not verified from admin side
     */
    private void _getUserRegistrationStatus() {
        HashMap<String, String> param = new HashMap<>();
        param.put("appkey", new ShaEncryption().md5Encrypt());
        param.put("username", preferenceManager.getUsername());

        String url = Constants.BASE_URL + "getTempDriverStatus";
        new VolleyRequest(url, param).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject response) throws JSONException {
                boolean success = response.getBoolean("status");
                if (success) {
                    JSONObject jsonObject = response.getJSONObject("data");
                    // An incomplete registration resumes at the server's stage; a stage that fails
                    // to parse leaves 0, which is passed to Utility.getRegistrationClass
                    // unchanged.
                    if (jsonObject.getString("registration_status").equalsIgnoreCase("incomplete")) {
                        int stage = 0;
                        try {
                            stage = Integer.parseInt(jsonObject.getString("stage"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(SplashScreenActivity.this, Utility.getRegistrationClass(stage));
                        startActivity(intent);
                        finish();

                    } else {
                        String message;
                        // Otherwise admin_status picks the message: true gives the login-expired
                        // text, false the not-verified text.
                        if (jsonObject.getBoolean("admin_status")) {
                            message = getString(R.string.your_login_expired);
                        } else {
                            message = getString(R.string.your_account_not_verified_yet);
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
                        builder.setTitle(getString(R.string.message));
                        builder.setMessage(message);
                        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Exit clears the saved session before finishing, so the next
                                // launch takes the logged-out path; Cancel only dismisses the
                                // dialog and leaves the splash showing.
                                preferenceManager.clearSession();
                                finish();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), null);
                        builder.setCancelable(false);
                        builder.show();
                    }
                } else {
                    // Both buttons here, and the button in the error dialog below, only dismiss,
                    // which leaves the user on the splash with no further request made.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
                    builder.setTitle(getString(R.string.message));
                    builder.setMessage(response.getString("message"));
                    builder.setPositiveButton(getString(R.string.ok), null);
                    builder.setNegativeButton(getString(R.string.cancel), null);
                    builder.setCancelable(false);
                    builder.show();
                }
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
                builder.setMessage(message);
                builder.setNegativeButton(getString(R.string.ok), null);
                builder.setCancelable(false);
                builder.show();

            }
        });
    }

    /**
     * check either device having play services or not
     *
     * @return either true or false
     */
    private boolean checkPlayServices() {
        // Returns true only for ConnectionResult.SUCCESS. For an error the user can resolve, the
        // Play services dialog is shown with request code 9000, and the result is false either
        // way.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        boolean status;
        if (resultCode != ConnectionResult.SUCCESS) {

            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000).show();

            }

            status = false;
        } else {

            status = true;
        }

        return status;

    }

    private void showExitDialog(String title, String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        dialog.setTitle(title).setMessage(msg)
                .setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        // System.exit(0) follows finish to end the whole process, not just this
                        // activity.
                        System.exit(0);

                    }
                });
        dialog.show();

    }
}
