/*
 * Lets the user top up a wallet. It loads the balance from the server when the screen opens and
 * again after a successful payment. The amount comes from the text field, either typed or built up
 * with the quick-add views. It is sent to the server for a limit check, and only an approved
 * amount opens PaymentMethodActitvity for a result. The amount field's text is the only store of
 * the current amount. The balance lives in preferenceManager, which the server callbacks write and
 * setWalletBalance reads.
 */
package com.elsarix.driver.epickmeup.views.AddMoney;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class AddMoneyActivity extends CoreActivity {

    private TextView walletBalanceTV, addFiftyTV, addHundredTV, addFiveHundredTV;
    private TextInputLayout amountTL;
    private EditText amountET;
    /**
     * Request code that onActivityResult checks to recognise a return from the payment method
     * screen.
     */
    private int REQ_SELECT_PAYMENT = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.add_money));
        Utility.setCustomTitleFont(this, toolbar);
        // Views must be bound before the balance request, because its callbacks write into
        // walletBalanceTV.
        initViews();
        _getWalletBalance();
    }

    @Override
    protected void initViews() {
        super.initViews();
        walletBalanceTV = (TextView) findViewById(R.id.walletBalanceTV);
        addFiftyTV = (TextView) findViewById(R.id.addFifty);
        addHundredTV = (TextView) findViewById(R.id.addHundred);
        addFiveHundredTV = (TextView) findViewById(R.id.addFiveHundred);
        amountTL = (TextInputLayout) findViewById(R.id.amountTL);
        amountET = (EditText) findViewById(R.id.amountET);
        ((TextView) findViewById(R.id.youHaveTV)).setTypeface(AppConfig.openSansRegular);
        walletBalanceTV.setTypeface(AppConfig.openSansSemiBold);
        addFiftyTV.setTypeface(AppConfig.openSansLight);
        addHundredTV.setTypeface(AppConfig.openSansLight);
        addFiveHundredTV.setTypeface(AppConfig.openSansLight);
        amountTL.setTypeface(AppConfig.openSansLight);
        amountET.setTypeface(AppConfig.openSansRegular);
        ((TextView) findViewById(R.id.titleTV1)).setTypeface(AppConfig.openSansRegular);
        ((Button) findViewById(R.id.btnAddMoney)).setTypeface(AppConfig.openSansLight);
    }

    /**
     * A zero amount is rejected with an inline error. Because getCurrentAmount returns 0 for empty
     * or non-numeric text, those inputs are rejected the same way.
     */
    public void onClickAddMoney(View v) {
        float amount = getCurrentAmount();
        if (amount == 0) {
            amountTL.setErrorEnabled(true);
            amountTL.setError(getString(R.string.invalid_amount));
        } else {
            // The error is cleared before the server check so an earlier message does not stay
            // under a valid amount.
            amountTL.setErrorEnabled(false);
            _checkWalletLimit(amount);
        }

    }

    /**
     * Each quick-add view adds a fixed sum to whatever is already in the field. For example, "250"
     * followed by addHundred gives 1250.0. Clicks from any other view id are ignored.
     */
    public void onClickAmount(View v) {
        switch (v.getId()) {
            case R.id.addFifty:
                plusAmount(500);
                break;
            case R.id.addHundred:
                plusAmount(1000);
                break;
            case R.id.addFiveHundred:
                plusAmount(2000);
                break;
        }
    }

    private void plusAmount(float amount) {
        // The sum is a float turned into text, so the field always shows a decimal, e.g. "1500.0".
        // An empty field counts as 0.
        amountET.setText("" + (getCurrentAmount() + amount));
    }

    /**
     * Float.parseFloat throws NumberFormatException on empty or non-numeric text. The catch leaves
     * amount at 0, which callers treat as invalid.
     */
    private float getCurrentAmount() {
        float amount = 0;
        try {
            amount = Float.parseFloat(amountET.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return amount;
    }

    /**
     * Posts the app key and user id. On success the returned "data" string is stored as the wallet
     * balance and then displayed.
     */
    public void _getWalletBalance() {
        String url = Constants.BASE_URL + "get_wallet_balance";
        HashMap<String, String> params = new HashMap<>();
        params.put("appkey", preferenceManager.getAppKey());
        params.put("user_id", preferenceManager.getUserId());

        showProgress();

        VolleyRequest obj = new VolleyRequest(url, params);
        obj.POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject jsonObject) throws JSONException {
                if (jsonObject.getBoolean("status")) {
                    String balance = jsonObject.getString("data");
                    preferenceManager.setWalletBalance(balance);
                } else {
                    // A status of false is routed through this listener's own onVolleyError, which
                    // shows the retry dialog. Execution then continues to the two lines below.
                    this.onVolleyError(false, jsonObject.getString("message"));
                }
                hideProgress();
                // Shows whatever balance preferences hold, which is the previously stored value if
                // this load failed.
                setWalletBalance();
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                hideProgress();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Not cancelable, so the user must choose retry or cancel.
                builder.setCancelable(false);
                builder.setMessage(message);

                builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry re-issues the whole request, including showing progress again.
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
                // Keeps the label filled with the last stored balance even when the refresh
                // failed.
                setWalletBalance();
            }
        });
    }


    /**
     * The amount is final so the callback can pass it on. Only a true status from the server opens
     * the payment method screen, with the amount as the float extra "amount".
     */
    public void _checkWalletLimit(final float amount) {

        String url = Constants.BASE_URL + "check_wallet_limit";
        HashMap<String, String> params = new HashMap<>();
        params.put("appkey", preferenceManager.getAppKey());
        params.put("user_id", preferenceManager.getUserId());
        // Sent as float text, e.g. "1500.0".
        params.put("amount", "" + amount);

        showProgress();

        VolleyRequest obj = new VolleyRequest(url, params);
        obj.POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject jsonObject) throws JSONException {
                if (jsonObject.getBoolean("status")) {
                    Intent intent = new Intent(AddMoneyActivity.this, PaymentMethodActitvity.class);
                    intent.putExtra("amount", amount);
                    // The result comes back to onActivityResult under REQ_SELECT_PAYMENT.
                    startActivityForResult(intent, REQ_SELECT_PAYMENT);
                } else {
                    this.onVolleyError(false, jsonObject.getString("message"));
                }
                hideProgress();
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                hideProgress();
                // Unlike the balance load, this offers no retry; the user taps the add button
                // again.
                CustomAlert.showSimpleDialog(context, message);
            }
        });
    }


    /**
     * Reads the balance from preferences rather than taking a parameter, so both success and
     * failure paths can call it. The text is an escaped currency sign followed by the stored
     * value.
     */
    private void setWalletBalance() {
        String balanceString = getString(R.string.wallet_balance);
        String balance = "\u20b1 " + preferenceManager.getWalletBalance();
        walletBalanceTV.setText(balance);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts like the back button and closes the screen.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK, set by the payment method screen after the user confirms a success
        // message, reloads the balance and clears the field. Any other result keeps the typed
        // amount so the user can try again.
        if (requestCode == REQ_SELECT_PAYMENT && resultCode == RESULT_OK) {
            _getWalletBalance();
            amountET.setText("");
        }
    }

}
