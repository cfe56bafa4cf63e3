package com.elsarix.driver.epickmeup.views.Registration;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.asynctasks.UploadImageAsyncTask;
import com.elsarix.driver.epickmeup.other.CustomAlert;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.other.Volley.VolleyListener;
import com.elsarix.driver.epickmeup.other.Volley.VolleyRequest;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.views.CoreActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Registration stages 2 to 4: the driver's licence and NBI clearance, each with its expiry date,
 * then a billing proof. Each picture is uploaded with registrationImgUpload, then its stage is
 * registered with driver_register; after the last one the bank details follow.
 */
public class RegistrationUploadActivity extends CoreActivity {

    private static final int PICK_IMAGE = 200;
    private static final String[] TYPES = {"license", "nbi_clearance", "address_proof"};
    private static final int[] TITLES = {R.string.upload_license, R.string.upload_nbi_clearance, R.string.upload_address_proof};

    private TextView documentTitleTV;
    private TextView expiryDateTV;
    private int document;
    private String imageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_upload);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.complete_registration));
        Utility.setCustomTitleFont(this, toolbar);
        initViews();
        registerReceiver(uploadReceiver, new IntentFilter("upload_pic_broadcast_intent"));
    }

    @Override
    protected void initViews() {
        super.initViews();
        documentTitleTV = (TextView) findViewById(R.id.documentTitleTV);
        expiryDateTV = (TextView) findViewById(R.id.expiryDateTV);
        Button choosePictureBT = (Button) findViewById(R.id.choosePictureBT);
        documentTitleTV.setTypeface(AppConfig.openSansSemiBold);
        expiryDateTV.setTypeface(AppConfig.openSansRegular);
        choosePictureBT.setTypeface(AppConfig.openSansLight);
        expiryDateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();
                DatePickerDialog picker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
                        calendar.set(year, month, day);
                        expiryDateTV.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(calendar.getTime()));
                        expiryDateTV.setError(null);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                picker.getDatePicker().setMinDate(calendar.getTimeInMillis());
                picker.show();
            }
        });
        choosePictureBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expiryDateTV.getVisibility() == View.VISIBLE && expiryDateTV.getText().length() == 0) {
                    expiryDateTV.setError(getString(R.string.please_select_date));
                    return;
                }
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
            }
        });
        showDocument();
    }

    /** Shows the first document whose stage is not registered yet. */
    private void showDocument() {
        document = Math.max(0, preferenceManager.getRegistrationStage() - 1);
        documentTitleTV.setText(TITLES[document]);
        expiryDateTV.setText("");
        expiryDateTV.setVisibility(document < 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                ByteArrayOutputStream image = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    image.write(buffer, 0, n);
                }
                imageName = preferenceManager.getUserTempId() + "_" + TYPES[document] + ".jpg";
                new UploadImageAsyncTask(context, TYPES[document], imageName,
                        Base64.encodeToString(image.toByteArray(), Base64.NO_WRAP)).execute();
            } catch (IOException | NullPointerException e) {
                CustomAlert.showSimpleDialog(context, getString(R.string.internal_error_occurred));
            }
        }
    }

    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("status", false)) {
                _submitStage();
            } else {
                CustomAlert.showSimpleDialog(RegistrationUploadActivity.this, getString(R.string.network_error_try_again));
            }
        }
    };

    private void _submitStage() {
        final int stage = document + 2;
        Map<String, String> params = new HashMap<>();
        params.put("appkey", preferenceManager.getAppKey());
        params.put("userid", preferenceManager.getUserTempId());
        params.put("stage", String.valueOf(stage));
        params.put("document_type", TYPES[document]);
        params.put("image_name", imageName);
        params.put("expiry_date", expiryDateTV.getText().toString());
        showProgress();
        new VolleyRequest(Constants.BASE_URL + "driver_register", params).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject jsonObject) throws JSONException {
                hideProgress();
                if (jsonObject.getBoolean("status")) {
                    preferenceManager.setRegistrationStage(stage);
                    if (stage == Utility.STAGE_DOCUMENTS_DONE) {
                        startActivity(new Intent(context, Utility.getRegistrationClass(stage)));
                        finish();
                    } else {
                        showDocument();
                    }
                } else {
                    CustomAlert.showSimpleDialog(context, jsonObject.getString("message"));
                }
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                hideProgress();
                CustomAlert.showSimpleDialog(context, getString(R.string.network_error_try_again));
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (!progressDialog.isShowing()) {
            OpenRegistrationBasicDetails.open(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(uploadReceiver);
    }
}
