/*
 * Shows the driver's profile screen and lets the driver link or unlink Facebook and Google
 * accounts. On creation it sends two POST requests, one for the profile and one for the wallet
 * balance, and fills text views and clickable "View details" links from the replies. The profile
 * reply sets the connection flags and display names, and updateButtonUI renders them. A login or a
 * confirmed disconnect sends an id to _ConnectToSocialMedia, which updates the flags when the
 * server answers with success. Any broadcast with the VALID_CALL action closes the screen.
 */
package com.elsarix.driver.epickmeup.views.Profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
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
import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.CircleTransform;
import com.elsarix.driver.epickmeup.other.CustomAlert;
import com.elsarix.driver.epickmeup.other.PreferenceManager;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.other.Volley.VolleyListener;
import com.elsarix.driver.epickmeup.other.Volley.VolleyRequest;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.utilities.ShaEncryption;
import com.elsarix.driver.epickmeup.views.AboutUsActivity;
import com.elsarix.driver.epickmeup.views.CoreActivity;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the Google connection callbacks are implemented, and their bodies are empty; sign-in itself
 * goes through mGoogleSignInClient.
 */
public class ProfileActivity extends CoreActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {


    ImageView profpic_iv;
    TextView username_tv,nationality_tv,address_tv,mail_tv,mob_tv, profname_tv, tripTV, rateTV, yearTV,
        cabDetailsTV, walletDetailsTV, documentTV;
    PreferenceManager preferenceManager;
    /**
     * Filled by _getProfileData and stay null until a successful profile reply. The cab fields
     * feed the cab-details dialog, the three document dates go to DocumentActivity, and
     * googleEmail labels the Google button.
     */
    private String cabName, cabNumber, cabModel, bankName, accNo, branchCode, swiftCode, insuranceRenDate,
            taxRenuDate, licenseExpDate, nbiClearnceDate, legalConsentDate, googleEmail;

    /**
     * mainContainer stays hidden until the profile loads. The two remove links stay hidden until
     * updateButtonUI finds a connected account.
     */
    private View mainContainer, removeGoogleTV, removeFBTV;
    private SharedPreferences preferences;


    /****
     * facebook Login
     **********/
    private CallbackManager callbackManager;
    private TextView googleLoginBT, fbLoginBT;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Registered in onCreate and unregistered in onDestroy; any matching broadcast simply ends
     * this screen.
     */
    private final BroadcastReceiver validCallIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    /**
     * Start false and are overwritten by the profile reply's facebook_connection and
     * google_connection. After that only a successful update_tokens reply changes them.
     */
    private boolean isGoogleConnected = false, isFbConnected = false;
    /**
     * Tells onActivityResult that a result belongs to Google sign-in; every other request code is
     * passed to the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 100;
    /**
     * True while a pending update_tokens call is a connect, false while it is a disconnect.
     * _ConnectToSocialMedia combines them with the current connection flag to choose the new
     * state.
     */
    private boolean isfromFblogin = true, isfromGooglelogin = true;
    /**
     * Holds either the Graph profile name from a fresh Facebook login or the profile reply's
     * facebook_name; it is shown in the Facebook button label.
     */
    private String fbName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before the CallbackManager and LoginManager calls further down
        // use it.
        FacebookSdk.sdkInitialize(this);
        setContentView(R.layout.activity_profile);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("My Account");
        Utility.setCustomTitleFont(this,toolbar);
        // Must run before the two network calls and setCustomFont, because it assigns preferences,
        // preferenceManager and every view they touch.
        initViews();
        _getProfileData();
        // The full name comes from cached preferences, so it shows before the profile request
        // returns.
        profname_tv.setText(preferences.getString(Constants.PREF_FIRST_NAME,"")+" "+
                preferences.getString(Constants.PREF_LAST_NAME,""));
        // Both requests show the same progressDialog, and each hides it when it completes.
        _getWalletBalance();
        registerReceiver(validCallIntentReceiver, new IntentFilter("com.elsarix.driver.ioss.VALID_CALL"));
        setCustomFont();

        callbackManager = CallbackManager.Factory.create();
        // Clears any cached Facebook session, so the next login starts without a stored session.
        LoginManager.getInstance().logOut();
        // On success the access token is used for a Graph "me" request, and the reply's id and
        // name go to _ConnectToSocialMedia. A cancel does nothing, and an error shows a toast.
        LoginManager.getInstance().
                registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {

                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response) {
                                        try {
                                            // The Graph user id, not the access token, is what
                                            // gets sent to the server as the token.
                                            String token = object.getString("id");
                                            fbName = object.getString("name");
                                            _ConnectToSocialMedia(token,"facebook",fbName);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // A missing id or name aborts the connect, so the
                                            // flags and buttons keep their current state.
                                            Toast.makeText(ProfileActivity.this, R.string.unknown_error_occurred, Toast.LENGTH_SHORT).show();
                                        }



                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Five fields are requested, but only id and name are read in the
                        // callback.
                        parameters.putString("fields",
                                "id,name,link,gender,email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Toast.makeText(ProfileActivity.this, getString(R.string.internal_error_message), Toast.LENGTH_SHORT).show();
                    }
                });

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();

        // The options ask for an ID token and the email; handleSignInResult reads the account id
        // and email from the result.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

    }

    @Override
    protected void initViews() {
        // The superclass setup runs first, then this activity's preferences and views are looked
        // up.
        super.initViews();
        preferences= Utility.getSharedPreference(this);
        preferenceManager = new PreferenceManager(this);
        fbLoginBT = findViewById(R.id.fbBTN);
        googleLoginBT = findViewById(R.id.googleBTN);
        removeFBTV = findViewById(R.id.removeFBTV);
        removeGoogleTV = findViewById(R.id.removeGoogleTV);
        username_tv = findViewById(R.id.prof_username);
        nationality_tv = findViewById(R.id.prof_nationality);
        address_tv = findViewById(R.id.prof_address);
        mail_tv = findViewById(R.id.prof_email);
        mob_tv = findViewById(R.id.prof_mobile);
        cabDetailsTV = findViewById(R.id.cabDetailsTV);
        walletDetailsTV = findViewById(R.id.wallerDetailsTV);
        documentTV = findViewById(R.id.documentTV);
        tripTV = findViewById(R.id.tripValueTV);
        rateTV = findViewById(R.id.rateValueTV);
        yearTV = findViewById(R.id.yearValueTV);
        profname_tv = findViewById(R.id.prof_userfullname);
        profpic_iv = findViewById(R.id.prof_userimage);
        mainContainer = findViewById(R.id.profileMainContainer);
        // The container stays hidden until the profile reply succeeds, so the driver never sees
        // half-filled fields.
        mainContainer.setVisibility(View.GONE);
    }

    void setCustomFont(){
        tripTV.setTypeface(AppConfig.openSansLight);
        rateTV.setTypeface(AppConfig.openSansLight);
        yearTV.setTypeface(AppConfig.openSansLight);
        profname_tv.setTypeface(AppConfig.openSansLight);
        username_tv.setTypeface(AppConfig.openSansSemiBold);
        nationality_tv.setTypeface(AppConfig.openSansSemiBold);
        address_tv.setTypeface(AppConfig.openSansSemiBold);
        mail_tv.setTypeface(AppConfig.openSansSemiBold);
        mob_tv.setTypeface(AppConfig.openSansSemiBold);

        cabDetailsTV.setTypeface(AppConfig.openSansRegular);
        walletDetailsTV.setTypeface(AppConfig.openSansRegular);
        documentTV.setTypeface(AppConfig.openSansRegular);

        ((TextView)findViewById(R.id.tvUnameTitle)).setTypeface(AppConfig.openSansRegular);
        ((TextView)findViewById(R.id.tvNationality)).setTypeface(AppConfig.openSansRegular);
        ((TextView)findViewById(R.id.tvAddress)).setTypeface(AppConfig.openSansRegular);
        ((TextView)findViewById(R.id.tvEmail)).setTypeface(AppConfig.openSansRegular);
        ((TextView)findViewById(R.id.tvMobile)).setTypeface(AppConfig.openSansRegular);

        ((TextView)findViewById(R.id.aboutAppTv)).setTypeface(AppConfig.openSansRegular);
        ((TextView)findViewById(R.id.logoutTv)).setTypeface(AppConfig.openSansRegular);

        // Both remove links start hidden; updateButtonUI shows them once the connection flags are
        // known.
        removeFBTV.setVisibility(View.GONE);
        removeGoogleTV.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key; the item is still passed on to the
        // superclass.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered, so the error is logged and
        // teardown continues.
        try {
            unregisterReceiver(validCallIntentReceiver);
        } catch (Exception e) {
            Log.e("UnRegisterReceiverError", "> " + e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * Posts userid and appkey to myprofile. When status is true it fills every field. When status
     * is false, or the network call fails, it shows a toast and closes the screen.
     */
    private void _getProfileData(){

        Map<String, String> params = new HashMap<>();
        params.put("userid", preferences.getString(Constants.PREF_USER_ID,""));
        params.put("appkey", new ShaEncryption().md5Encrypt());
        progressDialog.show();
        String url = Constants.BASE_URL + "myprofile";
        new VolleyRequest(url, params).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject jsonObject) throws JSONException {
                progressDialog.hide();
                if(jsonObject.getBoolean("status")){
                    JSONObject data = jsonObject.getJSONObject("data");
                    username_tv.setText(data.getString("user_name"));
                    nationality_tv.setText(data.getString("nationality"));
                    // The three address parts go on separate lines, so an empty part leaves a
                    // blank line: "A", "", "C" becomes "A\n\nC".
                    address_tv.setText(data.getString("address1") + "\n" +data.getString("address2")+ "\n"+ data.getString("address3"));
                    mail_tv.setText(data.getString("email"));
                    mob_tv.setText(data.getString("mobile1")+ "\n"+ data.getString("mobile2"));
                    cabName = data.getString("cab_short_name");
                    cabNumber = data.getString("cab_number");
                    cabModel = data.getString("cab_model");
                    // The links are built before the bank and date fields are read. That still
                    // works because each click handler reads the fields at click time, not when
                    // the link is built.
                    setSpannableCabDetails();
                    setSpannableDocumentDetails();
                    bankName = data.getString("bank_name");
                    accNo = data.getString("acc_number");
                    branchCode = data.getString("branch_code");
                    swiftCode = data.getString("swift_code");
                    insuranceRenDate = data.getString("ins_renew_date");
                    taxRenuDate = data.getString("tax_renew_date");
                    licenseExpDate = data.getString("license_expiry_date");

                    nbiClearnceDate = data.getString("nbi_clearence_date");
                    legalConsentDate = data.getString("billing_proof");
                    fbName = data.getString("facebook_name");
                    googleEmail = data.getString("google_name");
                    // Both connection flags are read from the top-level reply object, not from
                    // data.
                    isFbConnected = jsonObject.getBoolean("facebook_connection");
                    isGoogleConnected = jsonObject.getBoolean("google_connection");

                    // rating must be a numeric string. %.2f turns 4.5 into "4.50*", with the
                    // device's default locale choosing the decimal separator.
                    float rate = Float.parseFloat(data.getString("rating"));
                    String trips = data.getString("total_trip");
                    // Element 0 is shown as the large value and element 1 as the caption below it.
                    String[] year = Utility.getMembershipLong(data.getString("joining_date"));

                    tripTV.setText(setSpannableTitle(trips, getString(R.string.trips)));
                    rateTV.setText(setSpannableTitle(String.format("%.2f", rate)+"*", getString(R.string.rating)));
                    yearTV.setText(setSpannableTitle(year[0], year[1]));

                    // profile_pic is appended to PROF_PIC_URL and the image is cropped to a
                    // circle; if loading fails, the user_pic drawable is shown instead.
                    Picasso.with(ProfileActivity.this).load(Constants.PROF_PIC_URL + data.getString("profile_pic")).
                            transform(new CircleTransform()).
                            error(R.drawable.user_pic).
                            into(profpic_iv);
                    mainContainer.setVisibility(View.VISIBLE);
                    // This runs only after the flags, googleEmail and fbName are set, so the
                    // button labels match the reply.
                    updateButtonUI();
                }else{
                    Toast.makeText(ProfileActivity.this, getString(R.string.error_while_loading_plz_try_again), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                progressDialog.hide();
                Toast.makeText(ProfileActivity.this, getString(R.string.error_while_loading_plz_try_again), Toast.LENGTH_SHORT).show();
                finish();
            }
        });

    }

    /**
     * Posts the stored app key and user_id, then caches balance and free_trips in
     * preferenceManager. The wallet link reads those cached values when it is clicked. A false
     * status reuses the error path with the server's message.
     */
    public void _getWalletBalance() {
        String url = Constants.BASE_URL + "get_wallet_balance";
        HashMap<String, String> params = new HashMap<>();
        params.put("appkey", preferenceManager.getAppKey());
        params.put("user_id", preferenceManager.getUserId());
        progressDialog.show();
        new VolleyRequest(url, params).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject jsonObject) throws JSONException {
                if (jsonObject.getBoolean("status")) {
                    String balance = jsonObject.getString("data");
                    String freeTrips = jsonObject.getString("free_trips");
                    preferenceManager.setWalletBalance(balance);
                    preferenceManager.setFreeTrips(freeTrips);
                    setSpannableWalletDetails();
                } else {
                    onVolleyError(false, jsonObject.getString("message"));
                }
                // Runs after both branches; on the failure branch onVolleyError has already hidden
                // the dialog.
                progressDialog.hide();
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                progressDialog.hide();
                // The dialog cannot be cancelled. Retry calls this method again, so failures can
                // repeat the dialog without limit until the driver taps cancel.
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                builder.setCancelable(false);
                builder.setMessage(message);
                builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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
            }
        });
    }

    /**
     * Makes only the "View details" tail clickable and blue. If cab_detail is "Cab", the total is
     * "Cab  View details" and both spans cover 5 to 17. Without LinkMovementMethod the
     * ClickableSpan would never receive taps.
     */
    private void setSpannableCabDetails(){
        String part1 = this.getString(R.string.cab_detail) + "  ";
        String part2 = "View details";
        String total = part1 + part2;
        SpannableString spannableString = new SpannableString(total);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Reads cabName, cabNumber and cabModel at click time; they are set just before
                // this link is built.
                CabDetailsAlert.createInstance(ProfileActivity.this)
                        .setData(cabName, cabNumber, cabModel);
            }
        }, total.indexOf(part2), total.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), total.indexOf(part2), total.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        cabDetailsTV.setText(spannableString);
        cabDetailsTV.setMovementMethod(new LinkMovementMethod());
    }

    /**
     * Same layout as the cab link; the click shows the wallet balance and free trips cached by
     * _getWalletBalance.
     */
    private void setSpannableWalletDetails(){
        String part1 = this.getString(R.string.e_wallet_details) + "  ";
        String part2 = "View details";
        String total = part1 + part2;
        SpannableString spannableString = new SpannableString(total);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WalletDetailsAlert.createInstance(ProfileActivity.this)
                        .setData(preferenceManager.getWalletBalance(), preferenceManager.getFreeTrips());
            }
        }, total.indexOf(part2), total.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), total.indexOf(part2), total.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        walletDetailsTV.setText(spannableString);
        walletDetailsTV.setMovementMethod(new LinkMovementMethod());
    }

    /**
     * Same layout as the cab link; the click opens DocumentActivity with three of the stored dates
     * as extras.
     */
    private void setSpannableDocumentDetails(){
        String part1 = this.getString(R.string.document) + "  ";
        String part2 = "View details";
        String total = part1 + part2;
        SpannableString spannableString = new SpannableString(total);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(ProfileActivity.this, DocumentActivity.class);
                i.putExtra("licenseExpDate", licenseExpDate);
                i.putExtra("nbiClearnceDate", nbiClearnceDate);
                i.putExtra("legalConsentDate", legalConsentDate);
                startActivity(i);
            }
        }, total.indexOf(part2), total.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), total.indexOf(part2), total.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        documentTV.setText(spannableString);
        documentTV.setMovementMethod(new LinkMovementMethod());
    }


    /**
     * Marks the next update as a connect. The login dialog opens only when Facebook is not already
     * connected, so a tap while connected does nothing.
     */
    public void onClickfbLogin(View view) {
        isfromFblogin = true;
        if (!isFbConnected) {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google sign-in results are handled here. All other results go to callbackManager, which
        // is how the Facebook login reaches the callback registered in onCreate.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * After confirmation, marks the update as a disconnect and sends an empty token and name. A
     * successful reply then clears isFbConnected.
     */
    public void onClickfbLogout(View view) {
        final CustomAlert customAlert = new CustomAlert(ProfileActivity.this);
        customAlert.setMessage("Do you want to disconnect from Facebook?")
                .setOkButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isfromFblogin = false;
                        _ConnectToSocialMedia("","facebook","");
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
     * Marks the next update as a connect and starts the Google sign-in intent only when no account
     * is linked.
     */
    public void onClickGoogleLogin(View view) {
        isfromGooglelogin = true;
        if (!isGoogleConnected) {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }

    }

    /**
     * A confirmed choice revokes Google access first; the server update happens in revokeAccess's
     * completion listener.
     */
    public void onClickGoogleLogout(View view) {
        final CustomAlert customAlert = new CustomAlert(ProfileActivity.this);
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
     * onComplete fires whether the revoke succeeded or failed, so the empty-token disconnect is
     * sent to the server in either case.
     */
    private void revokeAccess() {
        mGoogleSignInClient.revokeAccess()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        isfromGooglelogin = false;
                        _ConnectToSocialMedia("","google","");
                    }
                });
    }

    /**
     * These connection callbacks have empty bodies.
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

    /**
     * getResult throws ApiException when sign-in failed or was cancelled, and that only shows a
     * toast. On success, the account id is sent as the token and the email as the name, which also
     * becomes the button label.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String token = account.getId();
            Constants.makeLog("getEmail...." + account.getEmail());
            Constants.makeLog("getDisplayName...." + account.getDisplayName());
            googleEmail = account.getEmail();
            _ConnectToSocialMedia(token, "google",googleEmail);
        } catch (ApiException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.internal_error_message), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the token, type and name to update_tokens. Any type other than "facebook" is treated
     * as Google. An empty token and name is how a disconnect is sent.
     */
    public void _ConnectToSocialMedia(final String token, final String type,final String name) {
        String url = Constants.BASE_URL + "update_tokens";
        HashMap<String, String> params = new HashMap<>();
        params.put("appkey", preferenceManager.getAppKey());
        params.put("token", token);
        params.put("type", type);
        params.put("user_id", preferenceManager.getUserId());
        params.put("name",name);
        progressDialog.show();
        new VolleyRequest(url, params).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject jsonObject) throws JSONException {
                progressDialog.hide();
                if (jsonObject.getBoolean("status")) {
                    if (type.equalsIgnoreCase("facebook")) {
                        // The new state comes from the current flag and the login marker. With
                        // flag false and marker true it becomes true (connect). With flag true and
                        // marker false it becomes false (disconnect). With flag true and marker
                        // true it stays true.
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
                    // A false status takes the same path as a network failure, with an empty
                    // message.
                    onVolleyError(false, "");

                }
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                // Both markers are inverted whichever type failed. For example, a failed Facebook
                // connect with both markers true leaves both false.
                if(isfromFblogin){
                    isfromFblogin = false;
                }else{
                    isfromFblogin = true;
                }
                if(isfromGooglelogin){
                    isfromGooglelogin=false;
                }else{
                    isfromGooglelogin=true;
                }
                progressDialog.hide();
                Toast.makeText(ProfileActivity.this, getString(R.string.internal_error_message), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows or hides each remove link from its flag. A connected button reads the connected_to
     * text plus googleEmail or fbName.
     */
    public void updateButtonUI() {
        if (isGoogleConnected) {
            removeGoogleTV.setVisibility(View.VISIBLE);
            googleLoginBT.setText(getString(R.string.connected_to) + " " + googleEmail);
        } else {
            removeGoogleTV.setVisibility(View.GONE);
            googleLoginBT.setText(getString(R.string.connect_with_google));
        }
        if (isFbConnected) {
            removeFBTV.setVisibility(View.VISIBLE);
            fbLoginBT.setText(getString(R.string.connected_to) + " " + fbName);
        } else {
            removeFBTV.setVisibility(View.GONE);
            fbLoginBT.setText(getString(R.string.connect_with_facebook));
        }
    }


    /**
     * Puts part1 on the first line at twice the size and part2 below it. For example, ("12",
     * "Trips") gives "12\nTrips" with the size span covering 0 to 2.
     */
    private SpannableString setSpannableTitle(String part1, String part2) {
        String total = part1 + "\n" + part2;
        SpannableString spannableString = new SpannableString(total);
        spannableString.setSpan(new RelativeSizeSpan(2f), 0, part1.length(), 0); // set size
        return spannableString;
    }

    /**
     * Opens the about screen on top of this one.
     */
    public void onClickAbout(View view) {
        Intent intent = new Intent(context, AboutUsActivity.class);
        startActivity(intent);
    }

    /**
     * Logging out is handed to Logout, built with this activity.
     */
    public void onClickLogout(View view) {
        Logout.create(this).logout();
    }
}
