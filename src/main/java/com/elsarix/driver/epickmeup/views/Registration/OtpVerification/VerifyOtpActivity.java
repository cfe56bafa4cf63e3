/*
 * Verifies a new driver's phone number during registration by checking a one-time code with the
 * server. The code can be typed, or filled in by a receiver that picks a 6-digit code out of an
 * incoming SMS. Both paths go through `_verifyOTP`, which posts the code, or asks for a new one,
 * under the user id passed in the launch intent. A shared `CountDownTimer` keeps the resend link
 * greyed and unclickable until it finishes, and error handling finishes it early. On a successful
 * check the id is saved to shared preferences and the flow moves on to the basic-details screen.
 */
package com.elsarix.driver.epickmeup.views.Registration.OtpVerification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsMessage;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.other.Volley.VolleyListener;
import com.elsarix.driver.epickmeup.other.Volley.VolleyRequest;
import com.elsarix.driver.epickmeup.utilities.AlertDialogManager;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.utilities.ShaEncryption;
import com.elsarix.driver.epickmeup.views.CoreActivity;
import com.elsarix.driver.epickmeup.views.Registration.RegistrationBasicDetails;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyOtpActivity extends CoreActivity {

    private TextView verifyHeadingTV, timerTV, resentTV, waitingTV;
    private EditText otpET;
    private CountDownTimer timer;

    /**
     * Taken from the "user_id" extra; sent with every verify or resend request and stored in
     * preferences once the code is accepted.
     */
    private String userId;
    private String uniqueId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.app_name));
        Utility.setCustomTitleFont(context, toolbar);
        setSupportActionBar(toolbar);
        // `initViews` must run before `initTimer`, because the timer's callbacks write to
        // `resentTV` and `timerTV`.
        initViews();
        initTimer();

        userId = getIntent().getStringExtra("user_id");
        // Registered here and unregistered in `onDestroy`, so the receiver only works while this
        // screen exists.
        registerReceiver(handlerReciveSMS, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initTimer() {
        // The timer is built once and reused, so a later `timer.start()` from a resend restarts
        // the same countdown.
        if (timer == null) {
            // Resend is disabled while the 5-minute countdown runs
            timer = new CountDownTimer(300000, 1000) {
                public void onTick(long millisUntilFinished) {
                    resentTV.setOnClickListener(null);
                    timerTV.setVisibility(View.VISIBLE);
                    resentTV.setTextColor(Color.GRAY);
                    // Formats the remaining time as mm:ss, with the seconds taken modulo 60; for
                    // example, 125000 ms gives 2 minutes and 125 % 60 = 5 seconds, shown as
                    // "02:05".
                    String text = String.format(Locale.getDefault(), "%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);
                    timerTV.setText(text);
                }
                // Runs when the countdown ends or when the error handler calls it directly, hiding
                // the timer and restoring the resend click listener.
                public void onFinish() {
                    timerTV.setText("done!");
                    timerTV.setVisibility(View.GONE);
                    resentTV.setTextColor(Color.BLACK);
                    resentTV.setOnClickListener(onResendClickListener);
                }
            };
        }
        timer.start();
    }

    @Override
    protected void initViews() {
        super.initViews();
        uniqueId = getIntent().getStringExtra("unique_id");
        otpET = (EditText) findViewById(R.id.otpET);
        verifyHeadingTV = (TextView) findViewById(R.id.verifyHeadingTV);
        verifyHeadingTV.setText("Verify " + getIntent().getStringExtra("mob_number"));
        waitingTV = (TextView) findViewById(R.id.waitingTV);
        timerTV = (TextView) findViewById(R.id.timerTV);
        resentTV = (TextView) findViewById(R.id.resentTV);
        // This listener is removed on the first tick of the countdown, which `onCreate` starts
        // right after this method returns.
        resentTV.setOnClickListener(onResendClickListener);
        timerTV.setVisibility(View.GONE);
        setSpanableString();
        verifyHeadingTV.setTypeface(AppConfig.openSansSemiBold);
        waitingTV.setTypeface(AppConfig.openSansRegular);
        timerTV.setTypeface(AppConfig.openSansRegular);
        ((TextView) findViewById(R.id.enterCodeTV)).setTypeface(AppConfig.openSansRegular);
        resentTV.setTypeface(AppConfig.openSansRegular);
    }

    /**
     * Builds the "waiting" text as the string resource followed by the mobile number, with only
     * the number enlarged and drawn in black.
     */
    private void setSpanableString() {
        String waitingText = getString(R.string.waiting_to_detect_sms);
        String mobileNumber = getIntent().getStringExtra("mob_number");
        String message = waitingText + mobileNumber;
        SpannableString spannable = new SpannableString(message);
        // The span runs from where the number starts to the end of the message; for example, a
        // 20-character prefix and a 10-digit number give the range 20 to 30.
        spannable.setSpan(new RelativeSizeSpan(1.3f), message.indexOf(mobileNumber), message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.BLACK), message.indexOf(mobileNumber), message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        waitingTV.setText(spannable);
    }

    private View.OnClickListener onResendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears any typed code, then sends a resend request, which carries no OTP.
            otpET.setText("");
            _verifyOTP(null, true);
        }
    };

    /**
     * The `View` parameter is not read, so the SMS receiver can call this with null.
     */
    public void verifyOTP(View v) {
        String otp = otpET.getText().toString().trim();
        // An empty or blank entry shows an alert and sends no request.
        if (otp != null && otp.length() > 0 && !otp.equalsIgnoreCase("")) {
            _verifyOTP(otp, false);
        } else {
            AlertDialogManager alertDialogManager = new AlertDialogManager();
            alertDialogManager.showAlertDialog(context, "", getString(R.string.enter_verification_code));
        }
    }

    /**
     * Both requests send `appkey` and `userid`; a resend switches the URL to the resend endpoint
     * and leaves out `otpcode`.
     */
    private void _verifyOTP(String otp, final boolean isResendOTP) {
        ShaEncryption encryption = new ShaEncryption();
        String url = Constants.BASE_URL + "registerotpverification";
        Map<String, String> params = new HashMap<>();
        params.put("appkey", encryption.md5Encrypt());
        params.put("userid", userId);
        if (isResendOTP) {
            url = Constants.BASE_URL + "resendregisterotp";
        } else {
            params.put("otpcode", otp);
        }
        showProgress();
        new VolleyRequest(url, params).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject jsonObject) {
                hideProgress();
                try {
                    // A true `status` means the code was accepted or a new code was sent,
                    // depending on `isResendOTP`.
                    if (jsonObject.getBoolean("status")) {
                        if (!isResendOTP) {
                            SharedPreferences preferences = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString(Constants.PREF_TEMP_USER_ID, userId);
                            // The registration stage is reset to 0 and the temporary user id is
                            // stored before the next screen opens, so the next step can read both.
                            editor.putInt(Constants.PREF_REGISTRATION_STAGE, 0);
                            editor.commit();

                            setResult(Activity.RESULT_OK);
                            Intent i = new Intent(getBaseContext(), RegistrationBasicDetails.class);
                            startActivity(i);
                            finish();
                        } else {
                            // After a successful resend, the countdown starts again, so the resend
                            // link stays locked for another full period.
                            timer.start();
                            Toast.makeText(context, R.string.new_verification_code_has_been_send, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        hideProgress();
                        new AlertDialog.Builder(context)
                                .setMessage(jsonObject.getString("message"))
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response without the expected fields goes through the same error path,
                    // with a generic message.
                    onVolleyError(true, getString(R.string.internal_error_occurred));
                }
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                hideProgress();
                // Cancelling the timer and calling `onFinish` by hand hides the countdown and
                // makes resend available again straight away after a failure.
                timer.cancel();
                timer.onFinish();
                new AlertDialog.Builder(context)
                        .setMessage(message)
                        .show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the `registerReceiver` call in `onCreate`.
        unregisterReceiver(handlerReciveSMS);
        try {
            timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reads the first PDU of an incoming SMS and auto-submits any 6-digit code found
    private BroadcastReceiver handlerReciveSMS = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("message","recieved");
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Only the first PDU from the standard "pdus" extra is decoded, so the text of any
                // later parts is not read.
                SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) ((Object[]) bundle.get("pdus"))[0]);
                String message = currentMessage.getDisplayMessageBody();
                Pattern p = Pattern.compile("[0-9]{6}");
                Matcher m = p.matcher(message);
                String mob_num = "";
                // Each run of six digits in the body is appended in order; for example, "Your code
                // is 482913" yields "482913".
                while (m.find()) {
                    mob_num+=m.group();
                }
                // When at least one run is found, the code is placed in the field and submitted
                // through the same path as a manual entry.
                if(mob_num.length()!=0){
                    otpET.setText(mob_num);
                    verifyOTP(null);
                }
            }
        }
    };
}
