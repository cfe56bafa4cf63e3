/*
 * Collects a driver's address, contact, licence, cab and insurance details, checks them on the
 * device and posts them to the driver_register endpoint as stage 1 of registration. On create the
 * screen binds its views and dialogs, then asks the cab_type endpoint for the cab types; when they
 * arrive it fills the cab spinner and refills the form from any saved temporary registration
 * details. validateFields() copies the inputs into the activity's string fields, and _submitData()
 * sends those fields, so validation has to run before a submit. A successful submit records stage
 * 1 and opens the upload screen, while back navigation clears the temporary id and returns to
 * login.
 */
package com.elsarix.driver.epickmeup.views.Registration;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.adapters.CustomSpinnerAdapter;
import com.elsarix.driver.epickmeup.other.CountryPicker.CountryItem;
import com.elsarix.driver.epickmeup.other.CountryPicker.CountryPicker;
import com.elsarix.driver.epickmeup.other.CountryPicker.SelectCountryListener;
import com.elsarix.driver.epickmeup.other.CustomProgressDialog;
import com.elsarix.driver.epickmeup.other.PreferenceManager;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.other.Volley.VolleyListener;
import com.elsarix.driver.epickmeup.other.Volley.VolleyRequest;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.utilities.ShaEncryption;
import com.elsarix.driver.epickmeup.views.SplashAndLogin.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationBasicDetails extends AppCompatActivity {

    EditText etAddress1,etAddress2,etAddress3;
    TextView tvCountry,tvAddress1,tvAddress2,tvAddress3,tvMobile2Countrycode,tvEmail,tvMobile1,tvMobile2,tvLicenseNum,tvTplInsuranceRenewalDate,tvCarType,tvComprehensiveInsuranceRenewDate,tvTplInsuranceRenewDatePicker,tvComprehensiveInsuranceRenewDatePicker;
    EditText etEmail,etMobile1,etMobile2,etLicenseNum,etConductionStickerNo,etCarModel;
    TextView tvConductionStickerNo,tvCarModel,tvSeatingCap;
    EditText etSeatingCap;
    Spinner spinCarType,spinCountry;
    Button btnSignUp;

    /**
     * Trimmed form values written by validateFields(). _submitData() and its Retry button send
     * whatever these hold at that moment, so a retry resends the last validated values, not what
     * the inputs show now.
     */
    String sAddress1,sAddress2,sAddress3,sEmail,sMobile1,sMobile2,sLicenseNum,sConductionStickerNo,sCabModel,sSeatingCap;
    String sCarName,sTplInsuranceRenewDate,sComprehensiveInsuranceRenewDate,sCountry;
    /**
     * Builders are kept as fields so callbacks can reuse the same message and buttons; each show()
     * on a builder creates and shows a new dialog.
     */
    AlertDialog.Builder cabTypeFetchFailDilog;
    AlertDialog.Builder submitFailDilog;

    private CustomProgressDialog progressDialog;
    private SharedPreferences preferences;
    private PreferenceManager preferenceManager;
    /**
     * Built in onCreate before initializeViews() runs; its listener writes into
     * tvMobile2Countrycode, which is assigned later, but the listener only fires after the user
     * taps the dial code.
     */
    private CountryPicker countryPicker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_basic_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        Utility.setCustomTitleFont(this,toolbar);
        getSupportActionBar().setTitle(getString(R.string.complete_registration));

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        preferences = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        preferenceManager = new PreferenceManager(this);

        countryPicker = new CountryPicker(this, (CoordinatorLayout) findViewById(R.id.rootView), new SelectCountryListener() {
            @Override
            public void onSelectCountry(CountryItem countryItem) {
                // The chosen code is shown with a leading plus, so a code of 1 becomes "+1";
                // validateFields() later puts this text in front of the second mobile number.
                tvMobile2Countrycode.setText("+"+countryItem.code);
                countryPicker.hide();
            }
        });

        // initializeViews() must come before _getCabTypes(), because the fetch shows
        // progressDialog and its failure path shows cabTypeFetchFailDilog, and both are created
        // there.
        initializeViews();
        _getCabTypes();

        tvMobile2Countrycode.setOnClickListener(countryCodeClickListener);

        // The nationality sent to the server is the text of the selected item from the static
        // Constants.countryNames array.
        CustomSpinnerAdapter countryAdapter = new CustomSpinnerAdapter(this, Constants.countryNames);
        spinCountry.setAdapter(countryAdapter);
        // Fixed default position; setUserData() may later replace it with the index of the saved
        // nationality.
        spinCountry.setSelection(144);

        tvComprehensiveInsuranceRenewDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //callback method is called by the constructor itself. Just create an instance of DatePicker class.
                new DatePicker(tvComprehensiveInsuranceRenewDatePicker);
            }
        });

        tvTplInsuranceRenewDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //callback method is called by the constructor itself. Just create an instance of DatePicker class.
                new DatePicker(tvTplInsuranceRenewDatePicker);
            }
        });


        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateFields() both checks the input and captures it into fields, and
                // _submitData() reads only those fields, so the submit must never run without it.
                if(!validateFields()) return;
                _submitData();
            }
        });

    }

    // Shows a date picker and writes the chosen date to the given view in dd-MMM-yyyy format.
    class DatePicker{
        /**
         * Locale.US keeps the month abbreviation in English whatever the device language, so the
         * date text sent to the server does not change with the device locale.
         */
        String myFormat = "dd-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        /**
         * Holds the current moment: the dialog opens on today, and the same value becomes the
         * minimum date, so only today or later can be picked.
         */
        Calendar myCalendar = Calendar.getInstance();
        DatePickerDialog picker;

        DatePickerDialog.OnDateSetListener setListener;
        DatePicker (final TextView v)
        {
            setListener = new DatePickerDialog.OnDateSetListener()
            {
                @Override
                public void onDateSet(android.widget.DatePicker view,
                                      int year, int monthOfYear, int dayOfMonth)
                {
                    // Only year, month and day are replaced; the time of day from getInstance()
                    // stays but the pattern drops it. monthOfYear is zero-based like
                    // Calendar.MONTH, so it is set without adjustment.
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    v.setText(sdf.format(myCalendar.getTime()));
                }
            };

            // The dialog belongs to the enclosing activity.
            // The second argument is the callback method.
            // last 3 integers signify year, month and date(day).
            // Calendar.getInstance().get(x) by default returns the corresponding date(year, month, day) on the device.
            picker = new DatePickerDialog(RegistrationBasicDetails.this, setListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));

            // Setting the minimum date.
            picker.getDatePicker().setMinDate(myCalendar.getTimeInMillis());
            // Each tap builds a new helper and dialog; nothing keeps a reference to either, and
            // the chosen text lands directly in the TextView passed in.
            picker.show();
        }
    }

    /**
     * Marks every failing input with setError instead of stopping at the first one, so all
     * problems show at once, and returns true only when no rule failed. The missing cab type case
     * is the exception and returns false at once, before any other check.
     */
    boolean validateFields()
    {
        boolean isAllFieldsValid=true;

        sAddress1 = etAddress1.getText().toString().trim();
        sAddress2 = etAddress2.getText().toString().trim();
        sAddress3 = etAddress3.getText().toString().trim();

        sEmail = etEmail.getText().toString().trim();
        sMobile1 = etMobile1.getText().toString().trim();
        sMobile2 = etMobile2.getText().toString().trim();

        sLicenseNum = etLicenseNum.getText().toString().trim();
        sConductionStickerNo = etConductionStickerNo.getText().toString().trim();
        sSeatingCap = etSeatingCap.getText().toString().trim();
        sCabModel = etCarModel.getText().toString().trim();

        // The dates come from the picker TextViews, which stay empty until a date is picked or
        // setUserData() fills them in.
        sComprehensiveInsuranceRenewDate = tvComprehensiveInsuranceRenewDatePicker.getText().toString().trim();
        sTplInsuranceRenewDate = tvTplInsuranceRenewDatePicker.getText().toString().trim();

        // With no cab types loaded the spinner has no selection, so the fetch is offered again.
        if (spinCarType.getSelectedItemPosition() < 0) {
            cabTypeFetchFailDilog.show();
            return false;
        }
        // The position indexes Constants.cabIdList, which _getCabTypes() fills in the same order
        // as the spinner's cabTypeList, so sCarName holds the cab id, not the displayed name.
        sCarName = Constants.cabIdList.get(spinCarType.getSelectedItemPosition());
        sCountry = spinCountry.getSelectedItem().toString().trim();

        // The first address line is required with at least 3 characters, so "Ap" fails and "Apt"
        // passes.
        if(sAddress1.length() < 3)
        {
            isAllFieldsValid = false;
            etAddress1.setError(getString(R.string.fill_address_line1));
        }
        if(!sAddress2.equalsIgnoreCase(""))
        {
            if(sAddress2.length() < 3)
            {
                isAllFieldsValid = false;
                etAddress2.setError(getString(R.string.fill_address_line2));
            }
        }
        if(!sAddress3.equalsIgnoreCase(""))
        {
            if(sAddress3.length() < 3)
            {
                isAllFieldsValid = false;
                etAddress3.setError(getString(R.string.fill_address_line3));
            }
        }
        if(sCabModel.length() < 1)
        {
            isAllFieldsValid = false;
            etCarModel.setError(getString(R.string.fill_cab_model));
        }

        // The email format rule is delegated to Utility.isValidEmail; an empty email goes through
        // the same check.
        if(!Utility.isValidEmail(sEmail))
        {
            isAllFieldsValid = false;
            etEmail.setError(getString(R.string.enter_valid_email));
        }
        if(sMobile1.length() < 1)
        {
            isAllFieldsValid = false;
            etMobile1.setError(getString(R.string.fill_mobile1));
        }
        // When the second mobile has more than one character, the displayed dial code goes in
        // front, so "+63" and "12345" become "+6312345". A one-character value is sent without a
        // code, and an empty one is sent empty.
        if(sMobile2.length() > 1)
        {
            sMobile2 = tvMobile2Countrycode.getText().toString().trim() + etMobile2.getText().toString().trim();
        }
        if(sLicenseNum.length() < 1)
        {
            isAllFieldsValid = false;
            etLicenseNum.setError(getString(R.string.fill_license_number));
        }
        if(sConductionStickerNo.length() < 1)
        {
            isAllFieldsValid = false;
            etConductionStickerNo.setError(getString(R.string.fill_cab_number));
        }
        if(sSeatingCap.length() < 1)
        {
            isAllFieldsValid = false;
            etSeatingCap.setError(getString(R.string.fill_seating_capacity));
        }

        // setError on these TextViews marks the picker that is still empty; the message ids differ
        // for the comprehensive and TPL dates.
        if(sComprehensiveInsuranceRenewDate.length() < 1)
        {
            isAllFieldsValid = false;
            tvComprehensiveInsuranceRenewDatePicker.setError(getString(R.string.fill_insurance_renewal_date));
        }
        if(sTplInsuranceRenewDate.length() < 1)
        {
            isAllFieldsValid = false;
            tvTplInsuranceRenewDatePicker.setError(getString(R.string.fill_tax_renewal_date));
        }


        return isAllFieldsValid;
    }

    /**
     * Sends the fields captured by the last validateFields() call as form parameters, with stage
     * fixed to "1" and the temporary user id stored earlier; when no id is stored an empty string
     * is sent.
     */
    void _submitData(){
        Map<String, String> params = new HashMap<>();
        params.put("appkey", new ShaEncryption().md5Encrypt());
        params.put("userid", preferences.getString(Constants.PREF_TEMP_USER_ID, ""));
        params.put("nationality", sCountry);
        params.put("address1", sAddress1);
        params.put("address2", sAddress2);
        params.put("address3", sAddress3);
        params.put("emailid", sEmail);
        params.put("mobile2", sMobile2);
        params.put("mobile1", sMobile1);
        params.put("licencenumber", sLicenseNum);
        params.put("cabnumber", sConductionStickerNo);
        params.put("cabmodel", sCabModel);
        // cabname carries the cab id picked in validateFields(), and setUserData() matches the
        // saved cab_name against cabIdList in the same way.
        params.put("cabname", sCarName);
        params.put("cabseat", sSeatingCap);
        // The TPL date is sent as taxrenewaldate and the comprehensive date as
        // insurancerenewaldate; setUserData() reads them back from tax_renew_date and
        // ins_renew_date.
        params.put("taxrenewaldate", sTplInsuranceRenewDate);
        params.put("insurancerenewaldate", sComprehensiveInsuranceRenewDate);
        params.put("stage", "1");

        // While this dialog shows, onBackPressed() does nothing, so the user can't leave
        // mid-request; both callbacks hide it.
        progressDialog.show();
        String url = Constants.BASE_URL + "driver_register";
        new VolleyRequest(url, params).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject jsonObject) throws JSONException {
                progressDialog.hide();

                // A missing or non-boolean status makes getBoolean throw, which leaves this
                // callback before any preference write, navigation or dialog.
                boolean status = jsonObject.getBoolean("status");
                if(status) {
                    SharedPreferences.Editor editor = preferences.edit();
                    // commit() writes synchronously, so stage 1 is stored before the upload screen
                    // starts and this activity finishes.
                    editor.putInt(Constants.PREF_REGISTRATION_STAGE, 1);
                    editor.commit();

                    Intent uploadIntent = new Intent(RegistrationBasicDetails.this, RegistrationUploadActivity.class);
                    startActivity(uploadIntent);
                    // Finishing removes this screen from the back stack, so back from the upload
                    // screen does not return to this form.
                    finish();
                } else{
                    // The server's message replaces the default text, and the dialog's Retry
                    // resends the same values without validating again.
                    submitFailDilog.setMessage(jsonObject.getString("message"));
                    submitFailDilog.show();
                }
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                progressDialog.hide();
                // The message is reset to the network text because a failed status response may
                // have left a server message on the shared builder.
                submitFailDilog.setMessage(getString(R.string.network_error_try_again));
                submitFailDilog.show();
            }
        });
    }

    private View.OnClickListener countryCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            countryPicker.show();
        }
    };

    @Override
    public void onBackPressed() {
        // Back is ignored while a request runs; otherwise the temporary id is cleared and login
        // starts again, so registration must begin anew. super is never called here, so the
        // default back handling doesn't run.
        if (!progressDialog.isShowing()) {
            preferenceManager.clearTempId();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Binds every label and input, applies fonts, sets defaults and builds the two failure
     * dialogs; onCreate calls it before anything that uses these fields.
     */
    public void initializeViews()
    {
        progressDialog = new CustomProgressDialog(this, (CoordinatorLayout) findViewById(R.id.rootView));

        tvCountry = (TextView) findViewById(R.id.tvCountry);
        tvAddress1 = (TextView) findViewById(R.id.tvAddress1);
        tvAddress2 = (TextView) findViewById(R.id.tvAddress2);
        tvAddress3 = (TextView) findViewById(R.id.tvAddress3);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvMobile1 = (TextView) findViewById(R.id.tvMobile1);
        tvMobile2 = (TextView) findViewById(R.id.tvMobile2);
        // The dial-code view uses the etMobile2code id but is treated as a TextView; onCreate
        // makes it open the country picker when tapped.
        tvMobile2Countrycode = (TextView) findViewById(R.id.etMobile2code);
        tvLicenseNum = (TextView) findViewById(R.id.tvLicenseNum);
        tvConductionStickerNo = (TextView) findViewById(R.id.tvCabNum);
        tvTplInsuranceRenewalDate = (TextView) findViewById(R.id.tvTaxRenewDate);
        tvTplInsuranceRenewDatePicker = (TextView) findViewById(R.id.tvTaxRenewDatePicker);
        tvComprehensiveInsuranceRenewDate = (TextView) findViewById(R.id.tvInsuranceRenewDate);
        tvComprehensiveInsuranceRenewDatePicker = (TextView) findViewById(R.id.tvInsuranceRenewDatePicker);
        tvCarType = (TextView) findViewById(R.id.tvCabType);
        tvCarModel = (TextView) findViewById(R.id.tvCabModel);
        tvSeatingCap = (TextView) findViewById(R.id.tvSeatingCap);

        etAddress1 = (EditText) findViewById(R.id.etAddress1);
        etAddress2 = (EditText) findViewById(R.id.etAddress2);
        etAddress3 = (EditText) findViewById(R.id.etAddress3);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etMobile1 = (EditText) findViewById(R.id.etMobile1);
        etMobile2 = (EditText) findViewById(R.id.etMobile2);
        etLicenseNum = (EditText) findViewById(R.id.etLicenseNum);
        etConductionStickerNo = (EditText) findViewById(R.id.etCabNum);
        etCarModel = (EditText) findViewById(R.id.etCabModel);
        etSeatingCap = (EditText) findViewById(R.id.etSeatingCap);
        spinCarType = (Spinner) findViewById(R.id.spinnerCabType);
        spinCountry = (Spinner) findViewById(R.id.spinnerCountry);
        btnSignUp = (Button) findViewById(R.id.btnSaveBasicDetails);

        tvCountry.setTypeface(AppConfig.openSansLight);
        tvAddress1.setTypeface(AppConfig.openSansLight);
        tvAddress2.setTypeface(AppConfig.openSansLight);
        tvAddress3.setTypeface(AppConfig.openSansLight);
        tvEmail.setTypeface(AppConfig.openSansLight);
        tvMobile1.setTypeface(AppConfig.openSansLight);
        tvMobile2.setTypeface(AppConfig.openSansLight);
        tvMobile2Countrycode.setTypeface(AppConfig.openSansRegular);
        tvLicenseNum.setTypeface(AppConfig.openSansLight);
        tvConductionStickerNo.setTypeface(AppConfig.openSansLight);
        tvTplInsuranceRenewalDate.setTypeface(AppConfig.openSansLight);
        tvComprehensiveInsuranceRenewDate.setTypeface(AppConfig.openSansLight);
        tvTplInsuranceRenewDatePicker.setTypeface(AppConfig.openSansRegular);
        tvComprehensiveInsuranceRenewDatePicker.setTypeface(AppConfig.openSansRegular);
        tvCarType.setTypeface(AppConfig.openSansLight);
        tvCarModel.setTypeface(AppConfig.openSansLight);
        tvSeatingCap.setTypeface(AppConfig.openSansLight);

        etAddress1.setTypeface(AppConfig.openSansRegular);
        etAddress2.setTypeface(AppConfig.openSansRegular);
        etAddress3.setTypeface(AppConfig.openSansRegular);
        etEmail.setTypeface(AppConfig.openSansRegular);
        etMobile1.setTypeface(AppConfig.openSansRegular);
        etMobile2.setTypeface(AppConfig.openSansRegular);
        etLicenseNum.setTypeface(AppConfig.openSansRegular);
        etConductionStickerNo.setTypeface(AppConfig.openSansRegular);
        etCarModel.setTypeface(AppConfig.openSansRegular);
        etSeatingCap.setTypeface(AppConfig.openSansRegular);
        btnSignUp.setTypeface(AppConfig.openSansLight);

        // Default dial code shown until the picker replaces it; it also prefixes the second mobile
        // when the user never picks one.
        tvMobile2Countrycode.setText("+63");
        // Prefills the first mobile only when one is stored; setUserData() may overwrite it once
        // the cab types have loaded.
        if(preferenceManager.hasMobile1()){
            etMobile1.setText(preferenceManager.getMobile1());
        }


        // Change statusBar color
        int currentapiVersion = Build.VERSION.SDK_INT;
        // setStatusBarColor exists from API 21 on, so older devices keep the theme's bar; the
        // translucent flag is cleared and bar background drawing enabled so the colour actually
        // shows.
        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // OK fetches the cab types again. Cancel leaves the spinner empty, so the next sign-up tap
        // shows this dialog once more. It can't be dismissed without a button.
        cabTypeFetchFailDilog = new AlertDialog.Builder(this);
        cabTypeFetchFailDilog.setMessage(getString(R.string.network_error_try_again));
        cabTypeFetchFailDilog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        cabTypeFetchFailDilog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                _getCabTypes();
            }
        });
        cabTypeFetchFailDilog.setCancelable(false);

        // Retry calls _submitData() directly with the values from the last validation; Cancel just
        // closes and leaves the form as it is.
        submitFailDilog = new AlertDialog.Builder(this);
        submitFailDilog.setTitle(getString(R.string.message));
        submitFailDilog.setMessage(getString(R.string.network_error_try_again));
        submitFailDilog.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                _submitData();
            }
        });
        submitFailDilog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        submitFailDilog.setCancelable(false);



        // Address lines 2 and 3 and the second mobile are left out here, which matches
        // validateFields() treating them as optional.
        Utility.setAsRequired(
                tvCountry, tvAddress1,
                tvEmail, tvMobile1,
                tvLicenseNum, tvConductionStickerNo,
                tvTplInsuranceRenewalDate, tvComprehensiveInsuranceRenewDate, tvCarType, tvCarModel,
                tvSeatingCap
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar close icon goes through onBackPressed(), so it follows the same rule of
        // clearing the temporary id or doing nothing while busy.
        if(item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refills the form from the saved temporary registration JSON. It runs only after the cab
     * types load, because the saved cab id must be found in cabIdList to pick the spinner
     * position. All keys are read before any view is touched, so one missing key throws inside the
     * try, gets printed, and leaves the whole form unfilled.
     */
    public void setUserData()throws JSONException {
        if(preferenceManager.hasTempRegDetails()) {
            JSONObject userData = preferenceManager.getTempRegDetails();
            try {
                String country = userData.getString("nationality");
                String address1 = userData.getString("address1");
                String address2 = userData.getString("address2");
                String address3 = userData.getString("address3");
                String email = userData.getString("email");
                String mobile1 = userData.getString("mobile1");
                String licenceNumber = userData.getString("licence");
                String conductionStickerNumber = userData.getString("cab_number");
                String tplInsuranceRenewalDate = userData.getString("tax_renew_date");
                String comprehensiveInsuranceRenewalDate = userData.getString("ins_renew_date");
                String cabID = userData.getString("cab_name");
                String cabModel = userData.getString("cab_model");
                int seatingCapacity = userData.getInt("cab_seat");

                // Both positions start at 0, so an id or country that isn't found selects the
                // first item; a saved cab id missing from the newly fetched list falls back to
                // position 0. Matching ignores case and stops at the first hit.
                int cabItemPosition=0, countryItemPosition=0;
                for (int i=0;i<Constants.cabIdList.size();i++){
                    String id = Constants.cabIdList.get(i);
                    if(cabID.equalsIgnoreCase(id)){
                        cabItemPosition = i;
                        break;
                    }
                }
                for (int i=0;i<Constants.countryNames.length;i++){
                    String name = Constants.countryNames[i];
                    if(country.equalsIgnoreCase(name)){
                        countryItemPosition = i;
                        break;
                    }
                }
                etAddress1.setText(address1);
                etAddress2.setText(address2);
                etAddress3.setText(address3);
                etEmail.setText(email);
                etMobile1.setText(mobile1);
                etLicenseNum.setText(licenceNumber);
                etConductionStickerNo.setText(conductionStickerNumber);
                tvComprehensiveInsuranceRenewDatePicker.setText(comprehensiveInsuranceRenewalDate);
                tvTplInsuranceRenewDatePicker.setText(tplInsuranceRenewalDate);
                etCarModel.setText(cabModel);
                // A seating capacity of zero or less leaves the field empty, so validateFields()
                // will ask the user for it.
                if(seatingCapacity>0)
                    etSeatingCap.setText(seatingCapacity+"");
                spinCarType.setSelection(cabItemPosition);
                spinCountry.setSelection(countryItemPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the cab types and rebuilds the shared static lists Constants.cabTypeList and
     * cabIdList together, so index i in one always matches index i in the other. Called from
     * onCreate and from the fetch-failure dialog's OK button.
     */
    public void _getCabTypes(){
        Map<String, String> params = new HashMap<>();
        params.put("appkey", new ShaEncryption().md5Encrypt());

        progressDialog.show();
        String url = Constants.BASE_URL + "cab_type";
        new VolleyRequest(url, params).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject jsonObject) throws JSONException {
                progressDialog.hide();

                // The raw response is cached before status is checked, so a failed response is
                // stored as well.
                Utility.getSharedPreference(RegistrationBasicDetails.this).edit().putString(Constants.PREF_KEY_CAB_TYPES, jsonObject.toString()).commit();
                boolean status = jsonObject.getBoolean("status");
                if(status) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Both lists are cleared first so a retry does not add to them; a second fetch
                    // that returns 3 types leaves 3 entries, not 6.
                    Constants.cabTypeList.clear();
                    Constants.cabIdList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        Constants.cabTypeList.add(item.getString("cab_name"));
                        Constants.cabIdList.add(item.getString("cab_id"));
                    }
                    CustomSpinnerAdapter cabAdapter = new CustomSpinnerAdapter(RegistrationBasicDetails.this, Constants.cabTypeList);
                    spinCarType.setAdapter(cabAdapter);
                    // Called only after the adapter is set, so the spinner positions that
                    // setUserData() selects exist; any JSONException is caught inside it.
                    setUserData();
                } else{
                    cabTypeFetchFailDilog.show();
                }
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                progressDialog.hide();
                // A network or parse failure hides the progress dialog and offers the same retry
                // as a false status.
                cabTypeFetchFailDilog.show();
            }
        });
    }
}
