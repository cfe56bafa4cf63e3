/*
 * A registration screen that collects bank name, account number, branch code and swift code and
 * sends them to the server. onCreate binds the views through initViews and wires the submit
 * button. A click runs validateFields, which copies the trimmed inputs into the string fields, and
 * only then calls _submitData, which reads those fields. A successful reply shows a dialog that
 * wipes the stored preferences and moves to login. Back navigation goes through
 * OpenRegistrationBasicDetails instead of simply closing this screen.
 */
package com.elsarix.driver.epickmeup.views.Registration;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.elsarix.driver.epickmeup.utilities.ShaEncryption;
import com.elsarix.driver.epickmeup.views.CoreActivity;
import com.elsarix.driver.epickmeup.views.SplashAndLogin.LoginActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationBankDetails extends CoreActivity {
    private EditText etBankName, etAcNo, etSwiftCode;
    private TextView tvBankName, tvAcNo, tvSwiftCode,tvBranchCode;
    /**
     * Trimmed copies of the inputs, filled by validateFields and read by _submitData; they stay
     * null until validation has run once.
     */
    private String sBankName, sAcNo, sSwiftCode, sBranchCode;
    /**
     * Opened in onCreate on Constants.PREF_NAME. It supplies the temporary user id and is cleared
     * completely after a successful submit.
     */
    private SharedPreferences preferences;
    private boolean isValid = true;
    private EditText etBranchCode;
    private Button btnSubmitBankDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_bank_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utility.setCustomTitleFont(this, toolbar);
        getSupportActionBar().setTitle(getString(R.string.bank_details));

        preferences = getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);

        // Must run before the click listener is set, because initViews is what assigns
        // btnSubmitBankDetails.
        initViews();

        btnSubmitBankDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateFields()) {
                    _submitData();
                }
            }
        });
    }


    public boolean validateFields() {
        // Reset on every call so that a failure from an earlier attempt does not block a later,
        // corrected one.
        isValid = true;
        sAcNo = etAcNo.getText().toString().trim();
        sBankName = etBankName.getText().toString().trim();
        sBranchCode=etBranchCode.getText().toString().trim();
        sSwiftCode = etSwiftCode.getText().toString().trim();

        // The checks are independent rather than returning early, so every empty field gets its
        // error mark at once. For example, if bank name and swift code are blank, both are flagged
        // and false is returned. Input of only spaces trims to length 0 and fails.
        if (sAcNo.length() < 1) {
            etAcNo.setError(getString(R.string.Fill_account_number));
            isValid = false;
        }
        if (sBankName.length() < 1) {
            etBankName.setError(getString(R.string.Fill_bank_name));
            isValid = false;
        }
        if (sBranchCode.length() < 1) {
            etBranchCode.setError(getString(R.string.fill_branch_code));
            isValid = false;
        }
        if (sSwiftCode.length() < 1) {
            etSwiftCode.setError(getString(R.string.fill_swift_code));
            isValid = false;
        }

        return isValid;
    }

    @Override
    protected void initViews() {
        super.initViews();

        tvBankName = (TextView) findViewById(R.id.tvBankName);
        tvAcNo = (TextView) findViewById(R.id.tvAcNo);
        tvSwiftCode = (TextView) findViewById(R.id.tvSwiftCode);
        tvBranchCode = (TextView) findViewById(R.id.tvBranchCode);

        etBankName = (EditText) findViewById(R.id.etBankName);
        etAcNo = (EditText) findViewById(R.id.etAcNo);
        etSwiftCode = (EditText) findViewById(R.id.etSwiftCode);
        etBranchCode = (EditText) findViewById(R.id.etBranchCode);

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        tvBankName.setTypeface(AppConfig.openSansLight);
        tvAcNo.setTypeface(AppConfig.openSansLight);
        tvSwiftCode.setTypeface(AppConfig.openSansLight);
        tvBranchCode.setTypeface(AppConfig.openSansLight);

        etBankName.setTypeface(AppConfig.openSansRegular);
        etAcNo.setTypeface(AppConfig.openSansRegular);
        etSwiftCode.setTypeface(AppConfig.openSansRegular);
        etBranchCode.setTypeface(AppConfig.openSansRegular);
        btnSubmitBankDetails = (Button) findViewById(R.id.btnSubmitBankDetails);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is routed through the custom back handling, and the superclass result is still
        // returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a request is in progress. Otherwise the helper fetches the
        // temporary details again, opens the basic details page at stage 0 and finishes this
        // activity once its request completes.
        if (!progressDialog.isShowing()) {
            OpenRegistrationBasicDetails.open(RegistrationBankDetails.this);
        }
    }

    public void _submitData() {
        showProgress();
        Map<String, String> params = new HashMap<>();
        // The app key here comes from ShaEncryption.md5Encrypt, not from the stored value that
        // OpenRegistrationBasicDetails sends.
        params.put("appkey", new ShaEncryption().md5Encrypt());
        params.put("bank_name", sBankName);
        params.put("account_number", sAcNo);
        params.put("branch_code", sBranchCode);
        params.put("swift_code", sSwiftCode);
        // Stage 5 is sent together with this form's four fields.
        params.put("stage", "5");
        // If no temporary id is stored, an empty string is sent.
        params.put("userid", preferences.getString(Constants.PREF_TEMP_USER_ID, ""));

        String url = Constants.BASE_URL + "driver_register";
        new VolleyRequest(url, params).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject jsonObject) throws JSONException {
                // The progress is hidden before the status is read, so it closes on both outcomes.
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                if (jsonObject.getBoolean("status")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationBankDetails.this);
                    builder.setTitle(getString(R.string.message));
                    builder.setMessage(getString(R.string.your_reistration_completed_successfully));
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog cannot be cancelled, so OK is the only way out. commit
                            // writes synchronously, which means every stored entry, including the
                            // temporary user id, is gone before login starts.
                            preferences.edit().clear().commit();
                            Intent i = new Intent(RegistrationBankDetails.this, LoginActivity.class);
                            startActivity(i);
                            finish();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    // On a false status the server's message is shown and the form stays open for
                    // another attempt.
                    CustomAlert.showSimpleDialog(context, jsonObject.getString("message"));
                }
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                // Request failures show the listener's message, and the entered values remain in
                // place.
                CustomAlert.showSimpleDialog(context, message);
            }
        });
    }

}
