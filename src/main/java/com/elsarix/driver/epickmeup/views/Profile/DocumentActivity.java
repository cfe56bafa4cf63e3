/*
 * Shows the status of a driver's documents: license and nbi clearance expiry dates, and whether a
 * legal consent image exists, all read from string extras of the launching intent. onCreate reads
 * the extras and builds the date formats before calling initViews, which binds the views, sets
 * fonts and calls setData. setData marks empty values as missing and sends each date to
 * setExprireDate, which classifies it through getDateDifference. Red text and a visible error icon
 * flag entries that are missing, expired or about to expire, and tapping the consent row opens
 * ImageViewAlert with the stored image name.
 */
package com.elsarix.driver.epickmeup.views.Profile;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.views.CoreActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DocumentActivity extends CoreActivity {

    /**
     * legalConsentImg holds the extra keyed "legalConsentDate", but it is used as an image name,
     * not as a date.
     */
    private String licenseExpDate, nbiClearnceDate, legalConsentImg;

    private TextView licenseExpDateTV, nbiClearanceExpDateTV, legalConsentExpDateTV, legalConsentViewTV;
    private ImageView licenseErrorIV, nbiClearanceErrorIV, legalConsentErrorIV;
    /**
     * Shared by setExprireDate: input is year-month-day with dashes, and output is an abbreviated
     * month name, a two-digit day, a comma and a four-digit year.
     */
    SimpleDateFormat inputFormat;
    SimpleDateFormat outputFormat;
    String inputPattern, outputPattern;
    Date date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(getString(R.string.document));

        Utility.setCustomTitleFont(this, toolbar);

        date = null;

        // getStringExtra returns null for an absent key, and setData calls length() on these
        // values, so the launching intent has to supply all three extras.
        licenseExpDate = getIntent().getStringExtra("licenseExpDate");
        nbiClearnceDate = getIntent().getStringExtra("nbiClearnceDate");
        legalConsentImg = getIntent().getStringExtra("legalConsentDate");

        inputPattern = "yyyy-MM-dd";
        outputPattern = "MMM dd,yyyy";
        inputFormat = new SimpleDateFormat(inputPattern);
        outputFormat = new SimpleDateFormat(outputPattern);

        // The formats above must exist before this call, because initViews leads through setData
        // to setExprireDate, which uses them.
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();

        licenseExpDateTV = (TextView) findViewById(R.id.licenseExpDateTV);
        nbiClearanceExpDateTV = (TextView) findViewById(R.id.nbiClearanceExpDateTV);
        legalConsentExpDateTV = (TextView) findViewById(R.id.legalConsentExpDateTV);
        legalConsentViewTV = (TextView) findViewById(R.id.legalConsentViewTV);

        licenseErrorIV = (ImageView) findViewById(R.id.licenseErrorIV);
        nbiClearanceErrorIV = (ImageView) findViewById(R.id.nbiClearanceErrorIV);
        legalConsentErrorIV = (ImageView) findViewById(R.id.legalConsentErrorIV);

        setFontStyle();
        setData();

    }

    /**
     * An empty string counts as missing and gets red "missing" text plus the error icon. Non-empty
     * license and clearance dates go through expiry classification, while a non-empty consent
     * value hides the date text and shows the view link instead.
     */
    private void setData() {

        if (licenseExpDate.length() == 0) {
            licenseExpDateTV.setText(getString(R.string.missing));
            licenseExpDateTV.setTextColor(Color.RED);
            licenseErrorIV.setVisibility(View.VISIBLE);
        } else {
            setExprireDate(licenseExpDate, licenseExpDateTV, licenseErrorIV);
        }
        if (nbiClearnceDate.length() == 0) {

            nbiClearanceExpDateTV.setText(getString(R.string.missing));
            nbiClearanceExpDateTV.setTextColor(Color.RED);
            nbiClearanceErrorIV.setVisibility(View.VISIBLE);
        } else {
            setExprireDate(nbiClearnceDate, nbiClearanceExpDateTV, nbiClearanceErrorIV);
        }

        if (legalConsentImg.length() == 0) {

            legalConsentExpDateTV.setText(getString(R.string.missing));
            legalConsentExpDateTV.setTextColor(Color.RED);
            legalConsentErrorIV.setVisibility(View.VISIBLE);
        } else {
            legalConsentExpDateTV.setVisibility(View.GONE);
            legalConsentViewTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the getDateDifference result to the display: not_expired or a count of at least 5 shows
     * the formatted date normally, expired shows red "Expired", and a count from 0 to 4 shows a
     * red countdown. For example, a result of "3" shows "Expires : in 3 days".
     */
    private void setExprireDate(String expDate, TextView expDateTV, ImageView errorIV) {

        String day = getDateDifference(expDate);
        // && binds tighter than ||, so the numeric threshold applies only to the day-count case;
        // the matches check keeps parseInt from ever seeing the word results.
        if (day.equalsIgnoreCase("not_expired") || day.matches("\\d+") && Integer.parseInt(day) >= 5) {
            try {
                date = inputFormat.parse(expDate);
                String formatedDate = outputFormat.format(date);
                expDateTV.setText(formatedDate);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (day.equalsIgnoreCase("expired")) {
            expDateTV.setText("Expired");
            expDateTV.setTextColor(Color.RED);
            errorIV.setVisibility(View.VISIBLE);

        } else if (Integer.parseInt(day) < 5) {
            expDateTV.setText("Expires : in " + day + " days");
            expDateTV.setTextColor(Color.RED);
            errorIV.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Date values use the light face, and the fixed labels use the regular face.
     */
    private void setFontStyle() {

        licenseExpDateTV.setTypeface(AppConfig.openSansLight);
        nbiClearanceExpDateTV.setTypeface(AppConfig.openSansLight);
        legalConsentExpDateTV.setTypeface(AppConfig.openSansLight);

        ((TextView) findViewById(R.id.licenseTV)).setTypeface(AppConfig.openSansRegular);
        ((TextView) findViewById(R.id.nbiClearanceTV)).setTypeface(AppConfig.openSansRegular);
        ((TextView) findViewById(R.id.legalConsentTV)).setTypeface(AppConfig.openSansRegular);
        ((TextView) findViewById(R.id.driverDocTV)).setTypeface(AppConfig.openSansRegular);
    }


    /**
     * The toolbar up arrow acts like back, and the event still passes on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Passes the stored consent value to the image dialog as the file name.
     */
    public void onClickViewLegalConsentImage(View view) {
        ImageViewAlert.createInstance(this).setData(legalConsentImg);
    }

    /**
     * Compares calendar fields, not elapsed time. Any later year, or a later month in the same
     * year, yields not_expired; an earlier year or month yields expired. Only within the current
     * month is the day gap returned as a number. For example, if today is the 10th, the 13th of
     * this month gives "3", yet the 2nd of next month gives not_expired. Returns null if parsing
     * fails.
     */
    public static String getDateDifference(String inputDate) {
        String dateTime = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate = null;
        try {
            currentDate = dateFormat.parse(inputDate);
            Calendar c1 = new GregorianCalendar();
            c1.setTime(currentDate);
            Calendar c2 = new GregorianCalendar();
            c2.setTime(new Date());
            int diffYear = c1.get(Calendar.YEAR) - c2.get(Calendar.YEAR);
            // The month gap folds in the year gap, but it is only looked at when diffYear is 0.
            int diffMonth = diffYear * 12 + c1.get(Calendar.MONTH) - c2.get(Calendar.MONTH);
            int diffday = c1.get(Calendar.DAY_OF_MONTH) - c2.get(Calendar.DAY_OF_MONTH);
            if (diffYear == 0) {
                if (diffMonth == 0) {
                    // earlier day in the current month means the date has passed
                    if (diffday < 0) {
                        dateTime = "expired";
                    } else {
                        dateTime = "" + diffday;
                    }
                } else if (diffMonth < 0) {
                    dateTime = "expired";
                } else {
                    dateTime = "not_expired";
                }
            } else if (diffYear < 0) {
                dateTime = "expired";
            } else {
                dateTime = "not_expired";
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTime;
    }
}
