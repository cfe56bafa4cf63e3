/*
 * Runs the driver sign-in screen. Username/password, Facebook and Google sign-in all end in one
 * POST to the login endpoint, and the reply picks the next screen. An incomplete registration
 * resumes at the registration screen for its stage, and an unverified account gets a notice. A
 * verified account has its profile stored in shared preferences; then the FCM token is sent when
 * Play Services and a token exist, and the aboutus endpoint is asked for the account status, which
 * routes to GoOnlineActivity or RequestSupportActivity. A bottom sheet holds the language list,
 * over a background view whose alpha follows the sheet's slide.
 */
package com.elsarix.driver.epickmeup.views.SplashAndLogin;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.elsarix.driver.epickmeup.FireBase.FCMTokenUpdate;
import com.elsarix.driver.epickmeup.GoOnlineActivity;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.RequestSupportActivity;
import com.elsarix.driver.epickmeup.interfaces.FCMTokenUpdateListener;
import com.elsarix.driver.epickmeup.other.CustomProgressDialog;
import com.elsarix.driver.epickmeup.other.PreferenceManager;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.other.Volley.VolleyListener;
import com.elsarix.driver.epickmeup.other.Volley.VolleyRequest;
import com.elsarix.driver.epickmeup.utilities.AlertDialogManager;
import com.elsarix.driver.epickmeup.utilities.ConnectionDetector;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.utilities.ShaEncryption;
import com.elsarix.driver.epickmeup.views.ForgotPasswordActivity;
import com.elsarix.driver.epickmeup.views.Registration.RegistrationFirstPartActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {
    /**
     * Request code for the Google sign-in activity. onActivityResult hands every other request
     * code to the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 100;
    View loginView;
    RecyclerView languageRecyclerView;
    private EditText username, password;
    private SharedPreferences prefs;
    private CustomProgressDialog progressDialog;
    private LinearLayout fbLoginBT;
    private LinearLayout googleLoginBT;
    TextView selectLanguagetv;
    /**
     * Must receive onActivityResult calls, or the Facebook callback registered in onCreate never
     * fires.
     */
    private CallbackManager callbackManager;
    private PreferenceManager preferenceManager;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Overlay behind the language sheet. Its alpha tracks the slide, and while the sheet is
     * expanded a tap on it collapses the sheet.
     */
    private View backgroundView;
    LanguageAdapter adapter;
    private GoogleSignInClient mGoogleSignInClient;
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //call facebook sdk before setContentView
        FacebookSdk.sdkInitialize(this);

        setContentView(R.layout.activity_login);

        preferenceManager = new PreferenceManager(this);
        // The progress dialog is anchored in the rootView coordinator layout. It is shown during
        // login and token requests and also blocks the back button.
        progressDialog = new CustomProgressDialog(this, (CoordinatorLayout) findViewById(R.id.rootView));

        languageRecyclerView = (RecyclerView) findViewById(R.id.language_recycler);
        backgroundView = findViewById(R.id.backGroundBackgnd);
        // The overlay is made visible but fully transparent, so only onSlide makes it appear.
        backgroundView.setVisibility(View.VISIBLE);
        backgroundView.setAlpha(0f);
        loginView = findViewById(R.id.loginView);
        // Login results are written here, and _getBlockedStatus later reads PREF_USER_ID back from
        // this same store.
        prefs = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        selectLanguagetv = (TextView) findViewById(R.id.select_language_tv);
        Button signinBtn = (Button) findViewById(R.id.sign_in);
        Typeface openSansLight = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light.ttf");
        Typeface openSansNormal = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        username.setTypeface(openSansLight);
        password.setTypeface(openSansLight);
        signinBtn.setTypeface(openSansLight);

//        FB login implementation
        fbLoginBT = (LinearLayout) findViewById(R.id.fbLoginBT);
        callbackManager = CallbackManager.Factory.create();

//        Google login implementation
        googleLoginBT = (LinearLayout) findViewById(R.id.googleLoginBT);

        // Whenever the current Facebook token changes, updateWithToken logs out any new non-null
        // token.
        AccessTokenTracker accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
                updateWithToken(newAccessToken);
            }
        };

        // Ends any Facebook session left from before, so a tap on the button always goes through a
        // full login.
        LoginManager.getInstance().logOut();

        fbLoginBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The outcome comes back through onActivityResult to callbackManager, which calls
                // the callback registered below.
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email"));
            }
        });


        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Constants.makeLog("password login" + String.valueOf(password));
                        // Asks the Graph API for the user's own profile. Only its id is used, and
                        // it serves as both username and password in "facebook" mode.
                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Constants.makeLog("response: " + response.toString());
                                try {
                                    String fbId = object.getString("id");
                                    _validateLogin(fbId, fbId, "facebook");

                                    // A failed request hands over no object.
                                } catch (JSONException | NullPointerException e) {
                                    e.printStackTrace();
                                }

                            }

                        });

                        // Several profile fields are requested, but the callback above reads only
                        // id.
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,link,gender,birthday,email,picture.type(large)");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // Errors show a generic toast; a cancelled login does nothing.
                        Toast.makeText(LoginActivity.this, getString(R.string.internal_error_message), Toast.LENGTH_SHORT).show();
                    }

                });


        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        googleLoginBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The result returns to onActivityResult under RC_SIGN_IN.
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);

            }
        });


        adapter = new LanguageAdapter();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        languageRecyclerView.setLayoutManager(mLayoutManager);
        languageRecyclerView.setAdapter(adapter);

        TextView signUpTV = (TextView) findViewById(R.id.signUPtv);
        signUpTV.setTypeface(openSansNormal);
        TextView forgotPassword = (TextView) findViewById(R.id.forgotPassword);
        forgotPassword.setTypeface(openSansNormal);

        findViewById(R.id.signUpRL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(LoginActivity.this, RegistrationFirstPartActivity.class);
                startActivity(i);
                // Unlike the forgot-password link, sign-up closes this screen, so back from
                // registration does not return here.
                finish();
            }
        });

        findViewById(R.id.forgotPasswordView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(i);
            }
        });

        View bottamSheet = findViewById(R.id.bottomSheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottamSheet);
        // While collapsed, only a 50-pixel strip of the language sheet shows.
        bottomSheetBehavior.setPeekHeight(50);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                // The listener is attached after setClickable(false). Setting a click listener
                // makes an Android view clickable again, so taps on the overlay now collapse the
                // sheet.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    selectLanguagetv.setVisibility(View.GONE);
                    backgroundView.setClickable(false);
                    backgroundView.setOnClickListener(backGroundClickListner);
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    selectLanguagetv.setVisibility(View.VISIBLE);
                    // The listener is removed before clickable is cleared, so taps on the
                    // collapsed overlay pass through to the views beneath.
                    backgroundView.setOnClickListener(null);
                    backgroundView.setClickable(false);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // The alpha is the absolute slide offset, only while it lies within ±0.5. For
                // example, 0.3 gives alpha 0.3 and -0.2 gives 0.2. At 0.8 neither branch runs, and
                // the alpha stays at the last value set.
                if (slideOffset > -0.5 && slideOffset <= 0.0f) {  //collapsing
                    backgroundView.setAlpha(-slideOffset);
                } else if (slideOffset < 0.5 && slideOffset >= 0.0f) {  //expanding
                    backgroundView.setAlpha(slideOffset);
                }
            }
        });

    }

    /**
     * Collapses the sheet and detaches itself. onStateChanged does the same cleanup again once the
     * sheet reaches COLLAPSED.
     */
    private View.OnClickListener backGroundClickListner=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            backgroundView.setOnClickListener(null);
            backgroundView.setClickable(false);
        }
    };

    /**
     * Without usable Play Services, the screen shows a toast and closes. With a token, the
     * progress dialog is shown and FCMTokenUpdate gets a listener whose completion and cancel both
     * call _getBlockedStatus. So the status check runs whatever the token update's outcome, and
     * with no token it runs at once.
     */
    private void getBlockedStatus() {

        if (checkPlayServices()) {

            // The Firebase token can still be null when none has been issued yet.
            String token = FirebaseInstanceId.getInstance().getToken();
            if (token != null) {
                Constants.makeLog("Refreshed token: " + token);
                progressDialog.show();
                FCMTokenUpdate fcmTokenUpdate = new FCMTokenUpdate(token, getApplicationContext(), new FCMTokenUpdateListener() {
                    @Override
                    public void onCompleteUpdate() {
                        _getBlockedStatus();
                    }

                    @Override
                    public void onCancelUpdate() {
                        _getBlockedStatus();
                    }
                });
            } else {
                _getBlockedStatus();
            }
        } else {
            Toast.makeText(this, getString(R.string.no_google_play_service_found), Toast.LENGTH_LONG).show();
            finish();
        }

    }

    /**
     * Any token that becomes current is logged out at once, so no Facebook session outlives the
     * login flow.
     */
    private void updateWithToken(AccessToken currentAccessToken) {

        if (currentAccessToken != null) {
            Constants.makeLog("user logged");
            LoginManager.getInstance().logOut();
        } else {
            Constants.makeLog("no user logged");
        }
    }

    /**
     * Checks the username first, so with both fields empty only the username error shows.
     * Whitespace counts as input, so "  " passes and is sent in "normal" mode.
     */
    public void checkLogin(View v) {

        String usrname = String.valueOf(username.getText());
        String pswd = String.valueOf(password.getText());

        if (usrname.length() == 0 || usrname == "") {

            username.setError(getString(R.string.enter_usrname));
        } else if (pswd.length() == 0 || pswd == "") {

            password.setError(getString(R.string.enter_pswd));
        } else {

            _validateLogin(usrname, pswd, "normal");
        }
    }

    @Override
    public void onBackPressed() {

        // Back is ignored while the progress dialog shows, so the screen stays open during a
        // request.
        if (!progressDialog.isShowing()) {
            super.onBackPressed();
        }
    }

    /*------------------------------FCM Token-------------------------------*/
    private boolean checkPlayServices() {
        // When the problem is user-resolvable, the platform's fix-up dialog is shown with request
        // code 9000. Either way the result is false.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        9000).show();
            } else {
                Log.i("playservices",
                        "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Shared by all three sign-in paths. "normal" sends the typed username and password,
     * "facebook" sends the Facebook id as both, and "google" sends an empty username with the
     * Google account id as password. With no network, an alert is shown and nothing is sent.
     */
    private void _validateLogin(final String username, String pswd, String loginMode) {


        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        boolean isConnected = cd.isConnectingToInternet();

        if (!isConnected) {
            progressDialog.hide();
            AlertDialogManager alert = new AlertDialogManager();
            alert.showAlertDialog(this, getString(R.string.connection_error), getString(R.string.connection_error_message));
        } else {

            Map<String, String> params = new HashMap<>();
            params.put("username", username);
            params.put("password", pswd);
            params.put("appkey", new ShaEncryption().md5Encrypt());
            params.put("login_mode", loginMode);

            progressDialog.show();

            String url = Constants.BASE_URL + "login";

            VolleyRequest req = new VolleyRequest(url, params);

            req.POST(new VolleyListener() {
                @Override
                public void onCompleteExecution(JSONObject jsonObjectmain) throws JSONException {

                    // Any reply with status true hides the progress dialog first; the later
                    // branches decide what shows next.
                    if (jsonObjectmain.getBoolean("status")) {
                        progressDialog.hide();

                        final JSONObject data = jsonObjectmain.getJSONObject("data");
                        String regSts = data.getString("registration_status");

                        // If the stage is missing or not a number, it stays 0 and is still passed
                        // to getRegistrationClass.
                        if (regSts.equalsIgnoreCase("incomplete")) {

                            JSONObject obj = data.getJSONObject("details");
                            int stage = 0;
                            try {
                                stage = Integer.parseInt(obj.getString("stage"));
                            } catch (Exception e) { e.printStackTrace(); }

                            SharedPreferences.Editor editor = prefs.edit();
                            // The id goes under the temporary key, not PREF_USER_ID, so an
                            // unfinished registration is never treated as a signed-in driver.
                            editor.putString(Constants.PREF_TEMP_USER_ID, obj.getString("user_id"));
                            editor.putInt(Constants.PREF_REGISTRATION_STAGE, stage);
                            // commit writes synchronously, so the stage and id are stored before
                            // the registration screen starts.
                            editor.commit();

                            preferenceManager.setMobile1(obj.getString("mobile1"));
                            Intent intent = new Intent(LoginActivity.this, Utility.getRegistrationClass(stage));
                            startActivity(intent);
                            finish();
                        } else {

                            boolean admin_status = data.getBoolean("admin_status");

                            // An unverified account only sees the notice and stays on this screen;
                            // no preferences are written.
                            if (!admin_status) {
                                progressDialog.hide();
                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                builder.setTitle(getString(R.string.message));
                                builder.setMessage(getString(R.string.ur_account_not_verified_yet_sent_confirmation_mail));
                                builder.setPositiveButton(getString(R.string.ok), null);
                                builder.show();
                            } else {
                                JSONObject obj = data.getJSONObject("details");

                                String referralCODE = obj.getString("referral_code");

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString(Constants.PREF_USER_ID, obj.getString("user_id"));
                                // Stores the username argument, not a server value. For Google
                                // sign-in that is "", and for Facebook it is the Facebook id.
                                editor.putString(Constants.PREF_USER_NAME, username);
                                editor.putString(Constants.PREF_FIRST_NAME, obj.getString("first_name"));
                                editor.putString(Constants.PREF_LAST_NAME, obj.getString("last_name"));
                                editor.putString(Constants.PREF_MOBILE1, obj.getString("mobile1"));
                                editor.putString(Constants.PREF_MOBILE2, obj.getString("mobile2"));
                                editor.putString(Constants.PREF_MAIL, obj.getString("email"));
                                editor.putString(Constants.PREFS_REGISTRATION_STATUS, "complete");

                                editor.putString(Constants.PREF_PROFILE_PIC, obj.getString("profile_pic"));
                                editor.putString(Constants.PREF_REFERRAL_CODE, referralCODE);
                                editor.putBoolean(Constants.PREF_IS_NEW_NOTIFIC, false);

                                editor.commit();
                                // cab_seat is optional. If it is missing or not an int, the stored
                                // seat count is left as it was.
                                try{
                                    preferenceManager.setSeats(obj.getInt("cab_seat"));
                                }catch (Exception ex){}
                                // Only a verified account reaches the token update and the status
                                // check that lead to the next screen.
                                getBlockedStatus();
                            }
                        }

                    } else {
                        // A status of false reuses the error path, which hides the progress dialog
                        // and toasts the server's message.
                        onVolleyError(false, jsonObjectmain.getString("message"));
                    }
                }

                @Override
                public void onVolleyError(Boolean isJsonError, String message) {

                    progressDialog.hide();
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                }

            });

        }
    }

    /**
     * Posts the stored user id, or "" if none is stored, with the app key. The reply nests the
     * account status at data.user_status and the about-us text and support number one level
     * deeper, at data.data.
     */
    private void _getBlockedStatus() {

        Map<String, String> params = new HashMap<>();
        params.put("userid", prefs.getString(Constants.PREF_USER_ID, ""));
        params.put("appkey", new ShaEncryption().md5Encrypt());

        String url = Constants.BASE_URL + "aboutus";
        VolleyRequest vr = new VolleyRequest(url, params);
        vr.POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject jsonObjectmain) throws JSONException {

                if (jsonObjectmain.getBoolean("status")) {
                    JSONObject dataObj = jsonObjectmain.getJSONObject("data");
                    String driverStatus = dataObj.getString("user_status");
                    dataObj = dataObj.getJSONObject("data");
                    String aboutUSText = dataObj.getString("content");
                    String supportNum = dataObj.getString("contact");

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(Constants.PREF_ACTIVE_STATUS, driverStatus);
                    editor.putString(Constants.PREF_ABOUT_US, aboutUSText);
                    editor.putString(Constants.PREF_SUPPORT_NUMBER, supportNum);
                    editor.commit();
                    // The comparison ignores case, so "Active" also goes online. Any other status
                    // opens the support-request screen, and this screen closes either way.
                    if (driverStatus.equalsIgnoreCase("active")) {
                        Intent intent = new Intent(getBaseContext(), GoOnlineActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getBaseContext(), RequestSupportActivity.class);
                        startActivity(intent);
                    }
                    finish();
                } else {
                    // A status of false ends in the exit dialog with a retry message, because the
                    // next screen cannot be chosen without a status.
                    onVolleyError(false, getString(R.string.plz_try_again));
                }
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                // Unlike the login call, failures here do not toast; they force the blocking exit
                // dialog.
                showExitDailog(getString(R.string.error), message);
            }
        });

    }

    /**
     * The dialog cannot be dismissed, so its one button is the only way forward. It finishes the
     * activity and then ends the whole process with System.exit(0).
     */
    private void showExitDailog(String msgTitle, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        dialog.setTitle(msgTitle)
                .setMessage(message)
                .setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        System.exit(0);
                    }
                });

        dialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Google results arrive under RC_SIGN_IN. Every other request code goes to the Facebook
        // callback manager, which then calls the registered LoginResult callback.
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
//            for facebook callback
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled. That case is only logged
     * with its status code: no request is sent, and the user sees nothing. On success, the account
     * id goes in as the password, with an empty username and "google" mode.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            String userID = account.getId();

            _validateLogin("", userID, "google");

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w("TAG", "signInResult:failed code=" + e.getStatusCode());

        }
    }
}
