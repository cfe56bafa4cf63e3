/*
 * Resets a forgotten password in two steps shown inside one screen. Step one takes a non-empty
 * username, hides the keyboard and POSTs it with the app key to the OTP endpoint; a true status
 * stores that username and swaps the first panel for the second. Step two checks the new password,
 * its confirmation and the code in a fixed order, then POSTs the stored username, the password and
 * the code. A successful reset shows a dialog whose OK finishes the activity, while a refused
 * reset shows the server's message and keeps the form open for another try. The progress view is
 * shown for each request, and Back is ignored while it is visible.
 */
package com.elsarix.driver.epickmeup.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elsarix.driver.epickmeup.other.Volley.VolleyRequest;
import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.CustomProgressDialog;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.utilities.ShaEncryption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {

    private View firstView;
    private View secondView;

    Button btnSubmit;
    TextView tvForgotPassInfo;
    CustomProgressDialog progressDialog;
    /**
     * Set only when the OTP request succeeds, so the reset sends the username that received the
     * code, even if the field is edited later.
     */
    private String usernameValue;
    private EditText username;
    private EditText password;
    private EditText verificationCode;
    private EditText confirmPassword;

    Button sendCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        progressDialog = new CustomProgressDialog(this, (CoordinatorLayout) findViewById(R.id.rootView));

        firstView = findViewById(R.id.forgotPasswordPart1);
        secondView = findViewById(R.id.forgotPasswordPart2);

        // Only the username panel is shown at first; the code and password panel appears after a
        // successful OTP request.
        firstView.setVisibility(View.VISIBLE);
        secondView.setVisibility(View.GONE);

        tvForgotPassInfo=(TextView) findViewById(R.id.tvForgotPassInfo);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        confirmPassword = (EditText) findViewById(R.id.reenterPassword);
        verificationCode = (EditText) findViewById(R.id.verificationCode);
        sendCode = (Button) findViewById(R.id.sendCodeButton);
        btnSubmit = (Button) findViewById(R.id.submitButton);

        username.setTypeface(AppConfig.openSansRegular);
        password.setTypeface(AppConfig.openSansRegular);
        confirmPassword.setTypeface(AppConfig.openSansRegular);
        verificationCode.setTypeface(AppConfig.openSansRegular);
        sendCode.setTypeface(AppConfig.openSansLight);
        btnSubmit.setTypeface(AppConfig.openSansLight);
        tvForgotPassInfo.setTypeface(AppConfig.openSansLight);

        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The only check here is for an empty field; any other non-empty text is sent as
                // it is.
                if (username.getText().toString().length() == 0) {
                    username.setError(getString(R.string.please_enter_username));
                } else {

                    // getCurrentFocus returns null when no view has focus, so the keyboard is
                    // hidden only when something holds it.
                    View Viewcurrent = ForgotPasswordActivity.this.getCurrentFocus();
                    if (Viewcurrent != null) {
                        InputMethodManager imm = (InputMethodManager) ForgotPasswordActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(Viewcurrent.getWindowToken(), 0);
                    }

                    _requestOtpBackground(username.getText().toString());
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order, and the first failure sets its error and sends nothing;
                // for example "abcd" has 4 characters and gets the length error before the
                // confirmation is looked at.
                if (password.getText().toString().length() == 0) {
                    password.setError(getString(R.string.please_enter_password));
                } else if (password.getText().toString().length() < 5) {
                    password.setError(getString(R.string.password_must_contain_character));
                } else if (confirmPassword.getText().toString().length() == 0) {
                    confirmPassword.setError(getString(R.string.please_reenter_your_password));
                } else if (!password.getText().toString().equals(confirmPassword.getText().toString())) {
                    // A mismatch puts its error on the password field, not on the confirmation
                    // field.
                    password.setError(getString(R.string.passwords_are_not_match));
                } else if (verificationCode.getText().toString().length() == 0) {
                    verificationCode.setError(getString(R.string.please_enter_verification_code));
                } else {
                    View Viewcurrent1 = ForgotPasswordActivity.this.getCurrentFocus();
                    if (Viewcurrent1 != null) {
                        InputMethodManager imm = (InputMethodManager) ForgotPasswordActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(Viewcurrent1.getWindowToken(), 0);
                    }

                    _resetPasswordBackground(password.getText().toString(), verificationCode.getText().toString());
                }

            }
        });

    }

    /**
     * The username is final so that both onResponse and getParams, which Volley calls later, can
     * capture it.
     */
    private void _requestOtpBackground(final String username) {
        progressDialog.show();

        // The app's one request queue, shared with every other server call.
        RequestQueue queue = VolleyRequest.getRequestQueue();

        String url = Constants.BASE_URL + "otpVerificationForgottenPassword";

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.hide();
                Constants.makeLog("response :" + response + "\n-\n");
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A false status shows the server's message and stays on step one. A response
                    // that is not JSON or has no status key falls into the catch and shows the
                    // generic network message.
                    if (jsonObject.getBoolean("status")) {
                        usernameValue = username;
                        firstView.setVisibility(View.GONE);
                        secondView.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(ForgotPasswordActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.network_error_msg), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                Toast.makeText(ForgotPasswordActivity.this, getString(R.string.network_error_msg), Toast.LENGTH_SHORT).show();
            }
        }) {

            // Volley calls this when it builds the request body, so the app key is computed at
            // send time.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // the POST parameters:
                ShaEncryption sha = new ShaEncryption();
                String appkey = sha.md5Encrypt();

                params.put("appkey", appkey);
                params.put("username", username);
                Constants.makeLog("posting params to \n" + url);
                return params;
            }

            // Declares the body as form-encoded, matching the map returned by getParams.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        queue.add(sr);
    }

    /**
     * Both arguments are final so that getParams can read them when Volley builds the body.
     */
    private void _resetPasswordBackground(final String password, final String otp) {
        progressDialog.show();

        RequestQueue queue = VolleyRequest.getRequestQueue();

        String url = Constants.BASE_URL + "forgotpassword";

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.hide();
                Constants.makeLog("response :" + response + "\n-\n");
                try {
                    JSONObject jsonObject = new JSONObject(response);


                    AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPasswordActivity.this);
                    // On success the dialog is not cancelable and OK finishes the activity. On
                    // failure OK only dismisses the dialog, leaving the form filled in for a
                    // retry.
                    if (jsonObject.getBoolean("status")) {

                        builder.setMessage(getString(R.string.password_updated_successfully));
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                finish();

                            }
                        });

                        builder.setCancelable(false);
                    } else {
                        builder.setMessage(jsonObject.getString("message"));
                        builder.setPositiveButton(getString(R.string.ok), null);
                    }
                    builder.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.network_error_msg), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the parse-failure path, a transport error shows no dialog, just the
                // toast.
                Toast.makeText(ForgotPasswordActivity.this, getString(R.string.network_error_msg), Toast.LENGTH_SHORT).show();
                progressDialog.hide();
            }
        }) {

            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                ShaEncryption sha = new ShaEncryption();
                String appkey = sha.md5Encrypt();

                params.put("appkey", appkey);
                // Uses the username kept from step one, not the current field text.
                params.put("username", usernameValue);
                // The new password is sent under the key "pasword".
                params.put("pasword", password);
                params.put("otp", otp);


                Constants.makeLog("posting params to \n" + url);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        queue.add(sr);
    }

    /**
     * Home goes through onBackPressed, so it is also blocked while a request is in progress.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Ignoring Back while the progress view shows keeps the activity open until the request's
     * callback hides it; after that Back works normally.
     */
    @Override
    public void onBackPressed() {

        if (!progressDialog.isShowing())
            super.onBackPressed();
    }

}
