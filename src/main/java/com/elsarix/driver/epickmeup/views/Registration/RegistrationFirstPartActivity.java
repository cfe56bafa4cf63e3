/*
 * Collects a new account's sign-up details, checks them on the device, and posts them in the
 * background to the "newTempRegistration" endpoint. On success it hands the returned id and the
 * full mobile number to the OTP screen. onCreate sets up the toolbar and then calls initViews,
 * which wires the country-code picker, the confirm-password watcher and the sign-up handler. That
 * handler copies the form into string fields, which SubmitRegistrationDetail reads off the UI
 * thread. Storage permissions are checked at the end of initViews. The OTP screen runs for result
 * under request code 1001, and a RESULT_OK reply closes this screen too.
 */
package com.elsarix.driver.epickmeup.views.Registration;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.CountryPicker.CountryItem;
import com.elsarix.driver.epickmeup.other.CountryPicker.CountryPicker;
import com.elsarix.driver.epickmeup.other.CountryPicker.SelectCountryListener;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.utilities.AlertDialogManager;
import com.elsarix.driver.epickmeup.utilities.ConnectionDetector;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.utilities.JsonParser;
import com.elsarix.driver.epickmeup.utilities.ShaEncryption;
import com.elsarix.driver.epickmeup.views.CoreActivity;
import com.elsarix.driver.epickmeup.views.Registration.OtpVerification.VerifyOtpActivity;
import com.elsarix.driver.epickmeup.views.SplashAndLogin.LoginActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on CoreActivity for initViews, showProgress, hideProgress and preferenceManager, none of
 * which are declared here.
 */
public class RegistrationFirstPartActivity extends CoreActivity
{
    private CoordinatorLayout coordinatorLayout;
    private EditText mobile;
    private EditText password, confirmPassword , firstName , username;
    private EditText partnerUsernameEt , referralCodeEt ;
    private CountryPicker countryPicker;
    private TextView countryCodeTV;

    /**
     * Set by the confirm-field watcher and recomputed on each sign-up tap; submission needs both
     * this and the per-tap validated flag.
     */
    private boolean isPasswordsMatch = false;
    /**
     * Snapshot of the form taken on a valid tap; the background task reads these instead of
     * touching the views off the UI thread.
     */
    private String mobileNumber, passwordValue, firstNameValue, usernameValue , partnerUsername , referralCode ;

    private String countryCodeValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registration_first_part);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setTitle(getString(R.string.app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utility.setCustomTitleFont(this, toolbar);

        // Must follow setContentView, since initViews looks up every widget by id in that layout.
        initViews();
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.rootView);
        mobile = (EditText) findViewById(R.id.mobile);
        countryCodeTV = (TextView) findViewById(R.id.mobile_code_TV);
        password = (EditText) findViewById(R.id.password);
        confirmPassword = (EditText) findViewById(R.id.confirmPassword);
        firstName = (EditText) findViewById(R.id.firstName);
        username = (EditText) findViewById(R.id.username);

        partnerUsernameEt = (EditText) findViewById(R.id.partnerUsernameEt);
        referralCodeEt = (EditText) findViewById(R.id.referralCodeEt);
        // Default code shown before any pick; the text of this view is what gets prefixed to the
        // number at submit, so its "+" is part of the stored value.
        countryCodeTV.setText("+63");
        // The callback refers to countryPicker, which is assigned by the time a country can be
        // picked, and writes "+" plus the item's code before hiding the picker.
        countryPicker = new CountryPicker(RegistrationFirstPartActivity.this, coordinatorLayout, new SelectCountryListener()
        {
            @Override
            public void onSelectCountry(CountryItem countryItem)
            {
                countryCodeTV.setText("+"+countryItem.code);
                countryPicker.hide();
            }
        });

        // mobileCodeOnClickListener is a field initialised during construction, so it already
        // exists when onCreate reaches this line.
        countryCodeTV.setOnClickListener(mobileCodeOnClickListener);

        confirmPassword.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s)
            {
                // Runs only when the confirm field changes; sign up compares the two again. Two
                // empty fields count as a match.
                if (password.getText().toString().equals(s.toString())) {
                    isPasswordsMatch = true;
                    confirmPassword.setError(null);
                } else {
                    isPasswordsMatch = false;
                    confirmPassword.setError(getString(R.string.passwords_are_not_match));
                }
            }
        });

        findViewById(R.id.signUpTV).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Every check runs and only clears this flag, so all failing fields show their
                // errors at once instead of stopping at the first.
                boolean validated = true;

                if (username.getText().toString().length() == 0) {
                    validated = false;
                    username.setError(getString(R.string.please_enter_username));
                } else if (username.getText().toString().length() < 4) {
                    validated = false;
                    username.setError(getString(R.string.username_must_have_minimum_characters));
                } else {
                    username.setError(null);
                }

                if (firstName.getText().toString().length() == 0) {
                    validated = false;
                    firstName.setError(getString(R.string.please_enter_your_name));
                } else {
                    firstName.setError(null);
                }

                if (mobile.getText().toString().length() == 0) {
                    validated = false;
                    mobile.setError(getString(R.string.please_enter_your_mobile_number));
                } else {
                    mobile.setError(null);
                }

                if (password.getText().toString().length() == 0) {
                    validated = false;
                    password.setError(getString(R.string.please_enter_a_password));
                } else if (password.getText().toString().length() < 5) {
                    validated = false;
                    password.setError(getString(R.string.password_must_character));
                } else {
                    password.setError(null);

                    // The empty-confirm error is only reachable once the password itself passes
                    // both length checks.
                    if (confirmPassword.getText().toString().length() == 0) {
                        validated = false;
                        confirmPassword.setError(getString(R.string.please_confirm_your_password));
                    }
                }

                // The password may have been edited after the confirm field, so a typed confirm
                // field is compared again here. isPasswordsMatch starts false, so submit does
                // nothing until the confirm field has been typed in at least once.
                if (confirmPassword.getText().length() > 0) {
                    isPasswordsMatch = password.getText().toString().equals(confirmPassword.getText().toString());
                    confirmPassword.setError(isPasswordsMatch ? null : getString(R.string.passwords_are_not_match));
                }
                if (validated && isPasswordsMatch)
                {
                    // Country code and local number are joined with no separator, so "+63" and
                    // "912" give "+63912"; this joined value is also what is stored and passed on
                    // after success.
                    mobileNumber = countryCodeTV.getText().toString() + mobile.getText().toString();
                    passwordValue = password.getText().toString();
                    firstNameValue = firstName.getText().toString();
                    usernameValue = username.getText().toString();
                    partnerUsername = partnerUsernameEt.getText().toString();
                    referralCode = referralCodeEt.getText().toString();

                    // An AsyncTask instance can run only once, so a new one is created for each
                    // valid tap.
                    new SubmitRegistrationDetail().execute();
                }
            }
        });

        setCustomFont();

        // Runs after all views are wired; below API 23 permissionCheckMarshmallow returns true, so
        // no request is made there.
        if (!permissionCheckMarshmallow())
        {
            askForPermission(100);
        }
    }

    private void setCustomFont()
    {
        Typeface openSansLight = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light.ttf");
        Typeface openSansRegular = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");

        username.setTypeface(openSansRegular);
        firstName.setTypeface(openSansRegular);
        mobile.setTypeface(openSansRegular);
        countryCodeTV.setTypeface(openSansRegular);
        partnerUsernameEt.setTypeface(openSansRegular);
        referralCodeEt.setTypeface(openSansRegular);

        TextView titleUserName = (TextView)findViewById(R.id.titleUserName);
        TextView titleName = (TextView)findViewById(R.id.titleName);
        TextView titleMobile = (TextView)findViewById(R.id.titleMobile);
        TextView titlePassword = (TextView)findViewById(R.id.titlePassword);
        TextView titleReEnterPassword = (TextView)findViewById(R.id.titleReEnterPassword);
        TextView titlePartnerUsername = (TextView)findViewById(R.id.titlePartnerUsername);
        TextView titleReferralCode = (TextView)findViewById(R.id.titleReferralCode);

        titleUserName.setTypeface(openSansLight);
        titleName.setTypeface(openSansLight);
        titleMobile.setTypeface(openSansLight);
        titlePassword.setTypeface(openSansLight);
        titleReEnterPassword.setTypeface(openSansLight);
        titlePartnerUsername.setTypeface(openSansLight);
        titleReferralCode.setTypeface(openSansLight);

        Utility.setAsRequired(titleUserName, titleName, titleMobile, titlePassword, titleReEnterPassword);

        ((Button) findViewById(R.id.signUpTV)).setTypeface(openSansLight);
    }

    /**
     * Returns true below Marshmallow, where permissions are granted at install; from API 23 it
     * returns false if either storage permission is not yet granted.
     */
    public boolean permissionCheckMarshmallow() {
        boolean result = true;
        int writePermission;
        int readPermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            writePermission = ContextCompat
                    .checkSelfPermission(
                            RegistrationFirstPartActivity.this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            readPermission = ContextCompat
                    .checkSelfPermission(
                            RegistrationFirstPartActivity.this,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE);


            if (writePermission != PackageManager.PERMISSION_GRANTED
                    || readPermission != PackageManager.PERMISSION_GRANTED) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Callers pass 100, the only code that onRequestPermissionsResult handles.
     */
    public void askForPermission(int requestCode) {
        ActivityCompat.requestPermissions(this,
                new String[]{
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE},
                requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // Only the first result, for WRITE_EXTERNAL_STORAGE, is inspected; an empty array,
                // as when the request is interrupted, takes the denied branch.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("permission_check", "granted");
                } else {
                    Log.d("permission_check", "denied");

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            this);
                    builder.setTitle(getString(R.string.message));
                    // Not cancellable, so the user has to pick settings or exit.
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.please_grand_appropriate_permission));
                    builder.setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Intent i = new Intent();
                                    // A "package:" URI with this app's package name opens its
                                    // system details page, where permissions can be granted;
                                    // finish() then closes this screen.
                                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts(
                                            "package",
                                            RegistrationFirstPartActivity.this
                                                    .getPackageName(), null);
                                    i.setData(uri);
                                    startActivity(i);
                                    finish();
                                }
                            });
                    builder.setNegativeButton(getString(R.string.exit),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            });
                    builder.show();
                }
                return;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is routed through onBackPressed, so it also returns to the login
        // screen.
        if(item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private View.OnClickListener mobileCodeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            countryPicker.show();
        }
    };

    @Override
    public void onBackPressed() {
        // Back always opens LoginActivity and finishes this screen, rather than returning to
        // whatever was below it in the stack.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1001: OTP verification finished successfully
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * onPreExecute shows progress and creates the parser and parameter map on the UI thread.
     * doInBackground fills the map from the snapshot fields and makes the POST. onPostExecute,
     * back on the UI thread, reads the JSON reply.
     */
    private class SubmitRegistrationDetail extends AsyncTask<Void, Void, JSONObject>
    {
        private JsonParser jsonParser;
        private HashMap<String, String> params;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showProgress();
            jsonParser = new JsonParser();
            params = new HashMap<>();
        }

        @Override
        protected JSONObject doInBackground(Void... param)
        {
            ShaEncryption shaEncryption = new ShaEncryption();
            // Alongside the form fields, the request carries an "appkey" value produced by
            // ShaEncryption.md5Encrypt().
            params.put("appkey", shaEncryption.md5Encrypt());

            params.put("mobileno", mobileNumber);
            params.put("password", passwordValue);
            params.put("firstname", firstNameValue);
            params.put("username", usernameValue);
            params.put("partner_username", partnerUsername);
            params.put("referral_code", referralCode);

            // The parser's result goes straight to onPostExecute, where null is treated as a
            // connection problem rather than a server reply.
            return jsonParser.makeHttpRequest(Constants.BASE_URL+"newTempRegistration", "POST", params);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject)
        {
            // Progress is hidden before any branching, so it is dismissed on the success, failure,
            // parse-error and null paths alike.
            hideProgress();
            super.onPostExecute(jsonObject);
            if (jsonObject != null)
            {
                try
                {
                    // A missing "status", "data", "id" or "message" key throws JSONException,
                    // which is only printed, so the user sees no dialog in that case.
                    boolean status = jsonObject.getBoolean("status");

                    if (status) {

                        // The id nested under "data" is what the OTP screen receives as "user_id".
                        String id = jsonObject.getJSONObject("data").getString("id");
                        Log.d("http_id" , id);

                        // The joined mobile number is saved in preferences before the OTP screen
                        // starts, so it exists even if that screen is left early.
                        preferenceManager.setMobile1(mobileNumber);

                        Intent i = new Intent(RegistrationFirstPartActivity.this, VerifyOtpActivity.class);
                        i.putExtra("user_id", id);
                        i.putExtra("mob_number", mobileNumber);
                        // Started for result so that onActivityResult can close this form once
                        // verification reports RESULT_OK.
                        startActivityForResult(i, 1001);
                    }
                    else {
                        AlertDialogManager alert = new AlertDialogManager();
                        alert.showAlertDialog(RegistrationFirstPartActivity.this,
                                getString(R.string.message),
                                jsonObject.getString("message"));
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // With no reply, connectivity decides the dialog: a connected device gets the
                // slow-connection message, and a disconnected one gets the connection-error
                // message.
                ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                boolean isConnected = cd.isConnectingToInternet();

                if (isConnected)
                {
                    AlertDialogManager alert = new AlertDialogManager();
                    alert.showAlertDialog(RegistrationFirstPartActivity.this, getResources()
                                    .getString(R.string.slow_conn_out_title),
                            getResources().getString(R.string.slow_conn_out));
                }
                else
                {
                    AlertDialogManager alert = new AlertDialogManager();
                    alert.showAlertDialog(RegistrationFirstPartActivity.this,
                            getString(R.string.connection_error),
                            getString(R.string.connection_error_message));
                }

            }
        }
    }
}
