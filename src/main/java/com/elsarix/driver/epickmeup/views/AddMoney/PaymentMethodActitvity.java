/*
 * Takes the amount passed in by AddMoneyActivity and asks the payment server for an order
 * reference. It opens PaymentWebViewActivity with a URL built from that reference, then shows the
 * message that screen returns. The amount is read once in onCreate and is used both for the button
 * label and for the request. A RESULT_OK return that carries a message ends this screen with
 * RESULT_OK once the user taps OK, and that result makes AddMoneyActivity refresh the balance.
 */
package com.elsarix.driver.epickmeup.views.AddMoney;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.CustomAlert;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.other.Volley.VolleyListener;
import com.elsarix.driver.epickmeup.other.Volley.VolleyRequest;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.views.CoreActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethodActitvity extends CoreActivity {

    private Button addMoneyBT;
    /**
     * Request code for the web view screen, checked in onActivityResult.
     */
    private int REQ_PAYMENT_ACTIVITY = 101;
    /**
     * Stays 0 when the launching intent has no "amount" extra, because getFloatExtra then returns
     * the given default.
     */
    private float amount = 0f;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_method_actitvity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.payment_method);
        Utility.setCustomTitleFont(context,toolbar);
        // Must be read before initViews, because the button label uses it.
        amount = getIntent().getFloatExtra("amount", 0f);
        initViews(); 
    }

    @Override
    protected void initViews() {
        super.initViews();
        addMoneyBT = (Button) findViewById(R.id.btnAddMoney);
        addMoneyBT.setTypeface(AppConfig.openSansRegular);
        // The label is "Continue with", the currency sign, then the float text, such as 1500.0.
        addMoneyBT.setText("Continue with \u20b1 " + amount);
        ((TextView) findViewById(R.id.cashTitleTV)).setTypeface(AppConfig.openSansRegular);
    }

    /**
     * Posts the amount as float text; a true status returns the order reference in "data".
     */
    public void _getReferenceId() {

        String url = Constants.PAYMENT_URL + "asiapay_payment";
        HashMap<String, String> params = new HashMap<>();
        params.put("appkey", preferenceManager.getAppKey());
        params.put("user_id", preferenceManager.getUserId());
        params.put("amount", "" + amount);

        showProgress();

        VolleyRequest obj = new VolleyRequest(url, params);
        obj.POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject jsonObject) throws JSONException {
                // Progress is hidden before branching, so the success path opens the web view with
                // no spinner left on screen.
                hideProgress();
                if (jsonObject.getBoolean("status")) {
                    String refId = jsonObject.getString("data");
                    // The reference is appended as the orderRef query value of the proceed URL.
                    String url = Constants.PAYMENT_URL + "asiapay_proceed_payment?orderRef=" + refId;
                    openPaymentActivity(url);
                } else {
                    this.onVolleyError(false, jsonObject.getString("message"));
                }
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                hideProgress();
              // Final so the button listeners can cancel this dialog.
              final CustomAlert customAlert = new CustomAlert(PaymentMethodActitvity.this);
                customAlert.setMessage(message)
                        .setOkButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is closed before the retry, so a second failure's
                                // dialog does not stack on top of it.
                                customAlert.cancel();
                                _getReferenceId();
                            }
                        }).setCancelButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                customAlert.cancel();
                            }
                        }).setCancelable(false).show();
            }
        });
    }

    /**
     * Each tap requests a fresh order reference.
     */
    public void onClickAddMoney(View view) {
        _getReferenceId();
    }

    private void openPaymentActivity(String url) {
        Intent intent = new Intent(this, PaymentWebViewActivity.class);
        intent.putExtra("url", url);
        startActivityForResult(intent, REQ_PAYMENT_ACTIVITY);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns without an intent, or without a "message" extra, show nothing and leave this
        // screen open.
        if (data != null && requestCode == REQ_PAYMENT_ACTIVITY) {
            if (data.hasExtra("message")) {
                String message = data.getStringExtra("message");
                if (resultCode == RESULT_OK) {
                    final CustomAlert customAlert = new CustomAlert(context);
                    customAlert.setCancelable(false).setMessage(message)
                            .setOkButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    customAlert.cancel();
                                    // The success result is set only after the user acknowledges
                                    // the message, so the message is read before the screen
                                    // closes.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }).setCancelable(false).show();
                } else {
                    // On failure the OK button has no listener and only closes the dialog, leaving
                    // the user here to try again.
                    final CustomAlert customAlert = new CustomAlert(context);
                    customAlert.setCancelable(false).setMessage(message)
                            .setOkButton(getString(R.string.ok), null).show();
                }
            }
        }
    }
}
