/*
 * Shows the signed-in driver's profile, wallet balance and free-trip count, and lets the driver
 * link or unlink Facebook and Google accounts. onCreate wires the views, starts a wallet request
 * and a profile request, and registers the Facebook login callback and the Google sign-in client.
 * The profile response fills the text fields and sets the two connection flags that updateButtonUI
 * turns into button labels and remove-link visibility. Connecting or disconnecting either network
 * goes through _ConnectToSocialMedia, and its success handler uses the isfromFblogin or
 * isfromGooglelogin flag, set just before the request, to decide whether the account is now
 * connected or not. A broadcast with the VALID_CALL action closes the screen at any time.
 */
package com.elsarix.driver.epickmeup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.elsarix.driver.epickmeup.other.CircleTransform;
import com.elsarix.driver.epickmeup.other.CustomAlert;
import com.elsarix.driver.epickmeup.other.CustomProgressDialog;
import com.elsarix.driver.epickmeup.other.PreferenceManager;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.other.Volley.VolleyListener;
import com.elsarix.driver.epickmeup.other.Volley.VolleyRequest;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.utilities.ShaEncryption;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
    /**
     * Request code for the Google sign-in activity; onActivityResult sends results with this code
     * to handleSignInResult and every other code to the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 100;
    TextView username_tv, nationality_tv, address_tv, mail_tv, mob_tv, carname_tv, carnumber_tv, carmodel_tv, EwalletBalance, FreeTrip;
    TextView profname_tv;
    ImageView profpic_iv;
    private SharedPreferences preferences;
    private CustomProgressDialog progressDialog;
    private View mainContainer;
    /**
     * Closes this screen when the VALID_CALL broadcast arrives; registered in onCreate and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver validCallIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    private TextView fbLoginBT;
    private TextView googleLoginBT;
    private CallbackManager callbackManager;
    /**
     * Connection state as last reported by the profile request or changed by a successful
     * update_tokens request; updateButtonUI reads these to choose labels.
     */
    private boolean isGoogleConnected = false, isFbConnected = false;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * True while the latest request for that network is a connect and false while it is a
     * disconnect; the click handlers set them before any request is sent.
     */
    private boolean isfromFblogin = true, isfromGooglelogin = true;
    /**
     * Names shown after "connected to" in the button labels; filled from the profile response or
     * from the Facebook Graph reply and the Google account.
     */
    private String fbName = "", googleEmail;
    private GoogleApiClient mGoogleApiClient;
    private View removeFBTV, removeGoogleTV;
    private PreferenceManager preferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the Facebook SDK before LoginManager and CallbackManager are used further
        // down.
        FacebookSdk.sdkInitialize(this);


        setContentView(R.layout.activity_my_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utility.setCustomTitleFont(this, toolbar);

        // One progress dialog is shared by the wallet, profile and social-link requests; each
        // request shows it and its callbacks hide it.
        progressDialog = new CustomProgressDialog(this, (CoordinatorLayout) findViewById(R.id.rootView));

        preferences = Utility.getSharedPreference(this);
        preferenceManager = new PreferenceManager(this);

        username_tv = findViewById(R.id.prof_username);

        nationality_tv = findViewById(R.id.prof_nationality);

        address_tv = findViewById(R.id.prof_address);

        mail_tv = findViewById(R.id.prof_email);

        mob_tv = findViewById(R.id.prof_mobile);


        removeFBTV = findViewById(R.id.removeFBTV);
        removeGoogleTV = findViewById(R.id.removeGoogleTV);

        carname_tv = findViewById(R.id.prof_cabname);

        carnumber_tv = findViewById(R.id.prof_cabnumber);

        carmodel_tv = findViewById(R.id.prof_cabmodel);

        EwalletBalance = findViewById(R.id.EwalletBalance);

        FreeTrip = findViewById(R.id.FreeTrip);

        profname_tv = findViewById(R.id.prof_userfullname);

        profpic_iv = findViewById(R.id.prof_userimage);

        mainContainer = findViewById(R.id.profileMainContainer);

        // The profile container stays hidden until the profile response arrives, and the remove
        // links stay hidden until updateButtonUI decides whether each network is connected.
        mainContainer.setVisibility(View.GONE);
        removeFBTV.setVisibility(View.GONE);
        removeGoogleTV.setVisibility(View.GONE);
        // Runs before the first name and last name are read so the wallet request starts early;
        // its result is shown by setWalletBalance when it returns.
        _getWalletBalance();
        // Shows the stored name at once, before the server replies; for example "Ann" and "Lee"
        // give "Ann Lee", and missing keys give a single space.
        profname_tv.setText(preferences.getString(Constants.PREF_FIRST_NAME, "") + " " +
                preferences.getString(Constants.PREF_LAST_NAME, ""));

        // The receiver only calls finish(), so any sender of this action can close the profile
        // screen.
        registerReceiver(validCallIntentReceiver, new IntentFilter("com.elsarix.driver.ioss.VALID_CALL"));

        setCustomFont();
        //========================================
        // Facebook Login Implementation
        //========================================
        fbLoginBT = findViewById(R.id.fbBTN);
        googleLoginBT = findViewById(R.id.googleBTN);
        callbackManager = CallbackManager.Factory.create();
        // Clears any current Facebook access token so that tapping connect always opens a fresh
        // login and delivers a new LoginResult to the callback below.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {

                        // After login, the Graph "me" request fetches the user's id and name, and
                        // the id is sent as the token to link the account.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        try {
                                            String id = object.getString("id");
                                            fbName = object.getString("name");
                                            Constants.makeLog("object....." + object.toString());

                                            _ConnectToSocialMedia(id, "facebook", fbName);
                                            // A failed request hands over no object.
                                        } catch (JSONException | NullPointerException e) {
                                            // Reports the failure; no update_tokens request is
                                            // sent, so the connection state stays as it was.
                                            e.printStackTrace();
                                            Toast.makeText(MyProfileActivity.this, R.string.unknown_error_occurred, Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                        Bundle parameters = new Bundle();
                        // More fields are requested than are read; only id and name are used from
                        // the reply.
                        parameters.putString("fields", "id,name,link,gender,email");
                        request.setParameters(parameters);
                        request.executeAsync();


                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException e) {
                        // Login errors only show a toast; a cancelled login does nothing and
                        // leaves the state unchanged.
                        Toast.makeText(MyProfileActivity.this, getString(R.string.internal_error_message), Toast.LENGTH_SHORT).show();
                    }
                });


        //===================================
        // Google Login Implementation
        //===================================
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id)).requestEmail().build();
        // The options ask for an ID token for the server client id and for the email, which
        // handleSignInResult later reads.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);


        // Started last so that the Facebook and Google button views are already found before its
        // callback calls updateButtonUI.
        _getProfileData();


    }


    /**
     * Must run after setContentView, because it looks up every label in the inflated layout and
     * applies the shared typefaces.
     */
    void setCustomFont() {
        profname_tv.setTypeface(AppConfig.openSansRegular);

        ((TextView) findViewById(R.id.tvNationality)).setTypeface(AppConfig.openSansLight);
        ((TextView) findViewById(R.id.prof_nationality)).setTypeface(AppConfig.openSansLight);

        ((TextView) findViewById(R.id.tvAddress)).setTypeface(AppConfig.openSansLight);
        ((TextView) findViewById(R.id.prof_address)).setTypeface(AppConfig.openSansLight);

        ((TextView) findViewById(R.id.tvEmail)).setTypeface(AppConfig.openSansLight);
        ((TextView) findViewById(R.id.prof_email)).setTypeface(AppConfig.openSansLight);

        ((TextView) findViewById(R.id.tvMobile)).setTypeface(AppConfig.openSansLight);
        ((TextView) findViewById(R.id.prof_mobile)).setTypeface(AppConfig.openSansLight);

        ((TextView) findViewById(R.id.tvCabName)).setTypeface(AppConfig.openSansLight);
        ((TextView) findViewById(R.id.prof_cabname)).setTypeface(AppConfig.openSansLight);

        ((TextView) findViewById(R.id.tvCabNumber)).setTypeface(AppConfig.openSansLight);
        ((TextView) findViewById(R.id.prof_cabnumber)).setTypeface(AppConfig.openSansLight);

        ((TextView) findViewById(R.id.tvCabModel)).setTypeface(AppConfig.openSansLight);
        ((TextView) findViewById(R.id.prof_cabmodel)).setTypeface(AppConfig.openSansLight);

        ((TextView) findViewById(R.id.tvEwalletInfo)).setTypeface(AppConfig.openSansRegular);
        ((TextView) findViewById(R.id.tvCabDetailsTitle)).setTypeface(AppConfig.openSansRegular);
        ((TextView) findViewById(R.id.tvEwalletBalance)).setTypeface(AppConfig.openSansLight);
        ((TextView) findViewById(R.id.EwalletBalance)).setTypeface(AppConfig.openSansLight);
        ((TextView) findViewById(R.id.tvFreeTrip)).setTypeface(AppConfig.openSansLight);
        ((TextView) findViewById(R.id.FreeTrip)).setTypeface(AppConfig.openSansLight);

        ((TextView) findViewById(R.id.prof_username)).setTypeface(AppConfig.openSansLight);
        ((TextView) findViewById(R.id.tvUnameTitle)).setTypeface(AppConfig.openSansLight);
        ((TextView) findViewById(R.id.tvColon1)).setTypeface(AppConfig.openSansLight);
        ((TextView) findViewById(R.id.tvColon2)).setTypeface(AppConfig.openSansLight);
        ((TextView) findViewById(R.id.tvColon3)).setTypeface(AppConfig.openSansLight);
        ((TextView) findViewById(R.id.tvColon4)).setTypeface(AppConfig.openSansLight);
        ((TextView) findViewById(R.id.tvColon5)).setTypeface(AppConfig.openSansLight);
        ((TextView) findViewById(R.id.tvColon6)).setTypeface(AppConfig.openSansLight);
        ((TextView) findViewById(R.id.tvColon7)).setTypeface(AppConfig.openSansLight);
        ((TextView) findViewById(R.id.tvColon8)).setTypeface(AppConfig.openSansLight);
        ((TextView) findViewById(R.id.tvColon9)).setTypeface(AppConfig.openSansLight);
        ((TextView) findViewById(R.id.tvColon10)).setTypeface(AppConfig.openSansLight);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver is not registered, so the error is logged
            // instead of crashing the teardown.
            unregisterReceiver(validCallIntentReceiver);
        } catch (Exception e) {
            Log.e("UnRegisterReceiverError", "> " + e.getMessage());
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishes the activity explicitly after the default back handling.
        finish();
    }

    /**
     * Loads the driver's profile by user id; on success it fills the screen and the connection
     * state, and on any failure it shows a toast and closes the screen.
     */
    private void _getProfileData() {

        Map<String, String> params = new HashMap<>();
        params.put("userid", preferences.getString(Constants.PREF_USER_ID, ""));
        params.put("appkey", new ShaEncryption().md5Encrypt());

        progressDialog.show();

        String url = Constants.BASE_URL + "myprofile";
        new VolleyRequest(url, params).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject jsonObject) throws JSONException {
                progressDialog.hide();
                if (jsonObject.getBoolean("status")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    username_tv.setText(data.getString("user_name"));

                    nationality_tv.setText(data.getString("nationality"));

                    // The three address parts go on separate lines; "A", "B" and "C" show as three
                    // lines of text.
                    address_tv.setText(data.getString("address1") + "\n" + data.getString("address2") + "\n" + data.getString("address3"));

                    mail_tv.setText(data.getString("email"));

                    // The two mobile numbers are shown one per line.
                    mob_tv.setText(data.getString("mobile1") + "\n" + data.getString("mobile2"));

                    carnumber_tv.setText(data.getString("cab_number"));

                    carmodel_tv.setText(data.getString("cab_model"));

                    carname_tv.setText(data.getString("cab_short_name"));

                    fbName = data.getString("facebook_name");
                    googleEmail = data.getString("google_name");
                    // Both connection flags are read from the top level of the response, not from
                    // the nested data object.
                    isFbConnected = jsonObject.getBoolean("facebook_connection");
                    isGoogleConnected = jsonObject.getBoolean("google_connection");


                    // The image URL is the profile base URL plus the returned file name, cropped
                    // to a circle; if loading fails, the rounded avatar drawable is shown instead.
                    Picasso.with(MyProfileActivity.this).load(Constants.PROF_PIC_URL + data.getString("profile_pic")).transform(new CircleTransform())
                            .error(R.drawable.ic_avatar_rounded)
                            .into(profpic_iv);

                    // The profile is revealed only after every field above is read; if any key is
                    // missing, getString throws before this line and the container stays hidden.
                    mainContainer.setVisibility(View.VISIBLE);
                    updateButtonUI();


                } else {
                    Toast.makeText(MyProfileActivity.this, getString(R.string.error_while_loading_plz_try_again), Toast.LENGTH_SHORT).show();
                    // A status of false closes the screen, because there is no profile to show.
                    finish();
                }
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                progressDialog.hide();
                Toast.makeText(MyProfileActivity.this, getString(R.string.error_while_loading_plz_try_again), Toast.LENGTH_SHORT).show();
                finish();

            }
        });
    }


    /**
     * Fetches the wallet balance and free-trip count, stores them through preferenceManager, and
     * shows the stored values whether the request succeeds or fails.
     */
    public void _getWalletBalance() {
        String url = Constants.BASE_URL + "get_wallet_balance";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appkey", preferenceManager.getAppKey());
        params.put("user_id", preferenceManager.getUserId());
        progressDialog.show();

        new VolleyRequest(url, params).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject response) throws JSONException {
                if (response.getBoolean("status")) {
                    String balance = response.getString("data");
                    String freeTrips = response.getString("free_trips");
                    preferenceManager.setWalletBalance(balance);
                    preferenceManager.setFreeTrips(freeTrips);
                } else {
                    // A status of false goes through the same dialog as a network error, using the
                    // server's message as the dialog text.
                    onVolleyError(false, response.getString("message"));
                }

                progressDialog.hide();
                // On success this shows the values just saved; after a status of false it shows
                // the values saved by an earlier successful call.
                setWalletBalance();
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                progressDialog.hide();
                AlertDialog.Builder builder = new AlertDialog.Builder(MyProfileActivity.this);
                // The dialog cannot be dismissed by touching outside it, so the driver must choose
                // retry or cancel.
                builder.setCancelable(false);
                builder.setMessage(message);
                builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry starts a new wallet request with the same parameters; each retry
                        // may show this dialog again if it also fails.
                        _getWalletBalance();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // Shows the previously stored balance, so the fields are not left empty when the
                // request fails.
                setWalletBalance();
            }
        });
    }

    public void setWalletBalance() {
        EwalletBalance.setText("" + preferenceManager.getWalletBalance());
        FreeTrip.setText("" + preferenceManager.getFreeTrips());
    }

    /**
     * Required by the connection callback interfaces this class implements; these three methods
     * take no action.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // Turns the result intent into the sign-in task; handleSignInResult reads the account
            // from it or catches the failure.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            // The Facebook CallbackManager receives all other results and passes login results to
            // the callback registered in onCreate.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled, so only a completed
     * sign-in sends a link request.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String id = account.getId();
            Constants.makeLog("getEmail...." + account.getEmail());
            Constants.makeLog("getDisplayName...." + account.getDisplayName());
            Constants.makeLog("getId...." + account.getId());
            googleEmail = account.getEmail();
            // The Google account id is sent as the token and the email as the name, and the email
            // is also what the button label shows.
            _ConnectToSocialMedia(id, "google", googleEmail);

        } catch (ApiException e) {
            e.printStackTrace();
            Toast.makeText(MyProfileActivity.this, getString(R.string.internal_error_message), Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * Sends a link (real token and name) or unlink (empty token and name) request for one network;
     * on success it sets that network's flag and refreshes the buttons.
     */
    public void _ConnectToSocialMedia(final String token, final String type, final String name) {

        String url = Constants.BASE_URL + "update_tokens";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appkey", preferenceManager.getAppKey());
        params.put("token", token);
        params.put("type", type);
        params.put("user_id", preferenceManager.getUserId());
        params.put("name", name);
        progressDialog.show();

        new VolleyRequest(url, params).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject response) throws JSONException {
                progressDialog.hide();
                if (response.getBoolean("status")) {
                    // Any type other than "facebook" is treated as Google.
                    if (type.equalsIgnoreCase("facebook")) {
                        // The new state comes from the old state and the request flag. For
                        // example, when connected and the disconnect dialog set isfromFblogin to
                        // false, the result is false. After a login, isfromFblogin is true, so the
                        // result is true.
                        if (isFbConnected && !isfromFblogin) {
                            isFbConnected = false;
                        } else {
                            isFbConnected = true;
                        }
                        updateButtonUI();

                    } else {
                        if (isGoogleConnected && !isfromGooglelogin) {
                            isGoogleConnected = false;
                        } else {
                            isGoogleConnected = true;
                        }
                        updateButtonUI();
                    }

                } else {
                    // A status of false is handled like a network error: the flags are updated,
                    // the dialog is hidden and a toast is shown, and neither connection flag
                    // changes.
                    onVolleyError(false, "");
                }

            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                if (isfromFblogin)
                    isfromFblogin = false;
                else
                    isfromFblogin = true;


                if (isfromGooglelogin)
                    isfromGooglelogin = false;
                else
                    isfromGooglelogin = true;
                progressDialog.hide();
                Toast.makeText(MyProfileActivity.this, getString(R.string.internal_error_message), Toast.LENGTH_SHORT).show();

            }
        });
    }


    /**
     * Derives both buttons from the connection flags. A connected network shows its remove link
     * and "connected to" with the stored name or email. A disconnected one hides the link and
     * shows the connect text.
     */
    public void updateButtonUI() {
        Constants.makeLog("========== Reached");
        if (isGoogleConnected) {
            Constants.makeLog("========== Reached1");
            removeGoogleTV.setVisibility(View.VISIBLE);
            googleLoginBT.setText(getString(R.string.connected_to) + " " + googleEmail);
        } else {
            Constants.makeLog("========== Reached2");
            removeGoogleTV.setVisibility(View.GONE);
            googleLoginBT.setText(getString(R.string.connect_with_google));
        }
        if (isFbConnected) {
            Constants.makeLog("========== Reached3");
            removeFBTV.setVisibility(View.VISIBLE);
            fbLoginBT.setText(getString(R.string.connected_to) + " " + fbName);
        } else {
            Constants.makeLog("========== Reached5");
            removeFBTV.setVisibility(View.GONE);
            fbLoginBT.setText(getString(R.string.connect_with_facebook));
        }
    }

    /**
     * The flag is set before the check; login starts only when Facebook is not connected, so
     * tapping a connected button does nothing else.
     */
    public void onClickfbLogin(View view) {
        isfromFblogin = true;
        if (!isFbConnected) {
            LoginManager.getInstance().logInWithReadPermissions(MyProfileActivity.this, Arrays.asList("email", "public_profile"));
        }
    }

    public void onClickfbLogout(View view) {
        final CustomAlert customAlert = new CustomAlert(this);
        // Asks for confirmation first; only "yes" marks the next request as a disconnect and sends
        // empty values for the token and name.
        customAlert.setMessage("Do you want to disconnect from Facebook?")
                .setOkButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isfromFblogin = false;
                        _ConnectToSocialMedia("", "facebook", "");
                        customAlert.cancel();
                    }
                }).setCancelButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customAlert.cancel();
            }
        }).setCancelable(false).show();

    }

    /**
     * Opens the Google sign-in activity only when not connected; its result comes back through
     * onActivityResult with RC_SIGN_IN.
     */
    public void onClickGoogleLogin(View view) {
        isfromGooglelogin = true;
        if (!isGoogleConnected) {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    public void onClickGoogleLogout(View view) {

        final CustomAlert customAlert = new CustomAlert(this);
        // Confirming revokes Google access first; the unlink request is sent from the revoke
        // listener.
        customAlert.setMessage("Do you want to disconnect from Google ?")
                .setOkButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        revokeAccess();
                        customAlert.cancel();
                    }
                }).setCancelButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customAlert.cancel();
            }
        }).setCancelable(false).show();
    }

    /**
     * The listener runs when the revoke task completes, whether it succeeded or failed, and then
     * sends the Google unlink request with an empty token and name.
     */
    private void revokeAccess() {
        mGoogleSignInClient.revokeAccess()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        isfromGooglelogin = false;
                        _ConnectToSocialMedia("", "google", "");
                    }
                });
    }
}
