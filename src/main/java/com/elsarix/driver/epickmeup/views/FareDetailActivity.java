/*
 * Shows the fare breakdown of a finished trip and then makes the driver rate the passenger before
 * the screen closes. onCreate reads the pool flag, seat count, distance, waiting counter and a
 * JSON fare string from the intent, and setData writes these into the views, choosing a cash or a
 * wallet panel from the outstanding balance. Back and the toolbar home button open the rating
 * dialog instead of leaving. Its RATE button posts the rating for the trip id, and both success
 * and failure of that request hide the progress view, set RESULT_OK and finish. userRating keeps
 * the last chosen value so the retry dialog can send it again.
 */
package com.elsarix.driver.epickmeup.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.CustomProgressDialog;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.other.Volley.VolleyListener;
import com.elsarix.driver.epickmeup.other.Volley.VolleyRequest;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.utilities.ShaEncryption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FareDetailActivity extends AppCompatActivity {

    TextView tvTotalFare;
    TextView tvRideWalletPaidAmount;
    TextView tvEndRideCash;
    TextView tvEndRideWallet;
    TextView tvTotalDistance;
    TextView tvRunningCharge;
    TextView tvDiscountText;
    TextView tvWatingCharge;
    TextView tvTotalWait;
    TextView tvRideCompleteSubWaiting;
    TextView tvInitialWait;
    /**
     * Treated as metres: setData divides it by 1000 and labels the result Km.
     */
    float mDistance;

    Button btnRateUser;
    private CustomProgressDialog progressDialog;
    JSONObject fareDetail;

    /**
     * Passed straight to Utility.getTimeString without the minutes-to-milliseconds conversion
     * applied to the fare's own waiting values.
     */
    long waitingCounter;
    /**
     * Set by the RATE button and read again by the retry dialog's OK button, so a resend posts the
     * same value; it is 0 until a rating is chosen.
     */
    float userRating = 0;

    private String tripId;
    private int riderPos;

    /**
     * Built once in initializeViews with a network error message; its OK button reposts the stored
     * userRating.
     */
    AlertDialog.Builder ratingErrorDilog;

    private boolean isPool=false;
    /**
     * Stays 0 unless the is_pool extra is true, in which case it defaults to 1.
     */
    private int totalSeats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_completed);
        initializeViews();

        // Must run before setData because setData divides by totalSeats and checks isPool.
        if(getIntent().getBooleanExtra("is_pool",false)) {
            isPool = true;
            totalSeats = getIntent().getIntExtra("seats_requested",1);
        }

        // Distance and waiting counter are also read before setData, which formats both.
        mDistance = getIntent().getFloatExtra("distance", 0.0f);
        waitingCounter = getIntent().getLongExtra("waiting_counter", 0);

        // With no fare_detail extra, or with a string that fails to parse, setData is skipped and
        // every fare view keeps its layout text.
        if (getIntent().hasExtra("fare_detail")) {
            try {
                fareDetail = new JSONObject(getIntent().getStringExtra("fare_detail"));
                setData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // The trip id is needed only when the rating is posted, so reading it after setData is
        // enough.
        tripId = getIntent().getStringExtra("journey_id");
        riderPos = getIntent().getIntExtra("rider_pos", 0);

        btnRateUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateUser();
            }
        });


    }

    /**
     * Never calls super, so Back does not close the screen; the only way out shown here is the
     * finish() in the rating request's callback.
     */
    @Override
    public void onBackPressed() {
        rateUser();
    }

    /**
     * Must run before setData, which writes to these fields, and before any rating post, which
     * uses the progressDialog created here.
     */
    void initializeViews() {
        tvTotalFare = (TextView) findViewById(R.id.tvTotalFare);
        tvRideWalletPaidAmount = (TextView) findViewById(R.id.tvRideWalletPaidAmount);
        tvEndRideCash = (TextView) findViewById(R.id.tvEndRideCash);
        tvEndRideWallet = (TextView) findViewById(R.id.tvEndRideWallet);
        tvTotalDistance = (TextView) findViewById(R.id.tvTotalDistance);
        tvRunningCharge = (TextView) findViewById(R.id.tvRunningCharge);
        tvDiscountText = (TextView) findViewById(R.id.tvDiscountText);
        tvWatingCharge = (TextView) findViewById(R.id.tvWatingCharge);
        tvTotalWait = (TextView) findViewById(R.id.tvTotalWait);
        tvRideCompleteSubWaiting = (TextView) findViewById(R.id.tvRideCompleteSubWaiting);
        tvInitialWait = (TextView) findViewById(R.id.tvInitialWait);
        btnRateUser  = (Button) findViewById(R.id.btnRateUser);

        tvTotalFare.setTypeface(AppConfig.openSansLight);
        tvRideWalletPaidAmount.setTypeface(AppConfig.openSansLight);
        tvEndRideCash.setTypeface(AppConfig.openSansLight);
        tvEndRideWallet.setTypeface(AppConfig.openSansLight);
        tvTotalDistance.setTypeface(AppConfig.openSansLight);
        tvRunningCharge.setTypeface(AppConfig.openSansLight);
        tvDiscountText.setTypeface(AppConfig.openSansLight);
        tvWatingCharge.setTypeface(AppConfig.openSansLight);
        tvTotalWait.setTypeface(AppConfig.openSansLight);
        tvRideCompleteSubWaiting.setTypeface(AppConfig.openSansLight);
        tvInitialWait.setTypeface(AppConfig.openSansLight);
        btnRateUser.setTypeface(AppConfig.openSansLight);

        TextView tvRideCompleted=(TextView)findViewById(R.id.tvRideCompleted);
        tvRideCompleted.setTypeface(AppConfig.openSansRegular);

        TextView tvRideFareTitle=(TextView) findViewById(R.id.tvRideFareTitle);
        tvRideFareTitle.setTypeface(AppConfig.openSansLight);

        TextView tvRideWalletPaidTitle=(TextView) findViewById(R.id.tvRideWalletPaidTitle);
        tvRideWalletPaidTitle.setTypeface(AppConfig.openSansLight);

        TextView tvEndRideCashTitle=(TextView) findViewById(R.id.tvEndRideCashTitle);
        tvEndRideCashTitle.setTypeface(AppConfig.openSansLight);

        TextView tvEndRideWalletTitle=(TextView) findViewById(R.id.tvEndRideWalletTitle);
        tvEndRideWalletTitle.setTypeface(AppConfig.openSansLight);

        TextView tvTotalDistanceTitle=(TextView) findViewById(R.id.tvTotalDistanceTitle);
        tvTotalDistanceTitle.setTypeface(AppConfig.openSansLight);

        TextView tvRunningChargeTitle=(TextView) findViewById(R.id.tvRunningChargeTitle);
        tvRunningChargeTitle.setTypeface(AppConfig.openSansLight);

        TextView tvDiscount=(TextView) findViewById(R.id.tvDiscount);
        tvDiscount.setTypeface(AppConfig.openSansLight);

        TextView tvWaitingCharge=(TextView) findViewById(R.id.tvWaitingCharge);
        tvWaitingCharge.setTypeface(AppConfig.openSansLight);

        TextView tvWaitingTimeTitle=(TextView) findViewById(R.id.tvWaitingTimeTitle);
        tvWaitingTimeTitle.setTypeface(AppConfig.openSansLight);

        TextView tvInitialWaitingTitle=(TextView) findViewById(R.id.tvInitialWaitingTitle);
        tvInitialWaitingTitle.setTypeface(AppConfig.openSansLight);

        TextView tvColon1=(TextView) findViewById(R.id.tvColon1);
        tvColon1.setTypeface(AppConfig.openSansLight);

        TextView tvColon2=(TextView) findViewById(R.id.tvColon2);
        tvColon2.setTypeface(AppConfig.openSansLight);

        TextView tvColon3=(TextView) findViewById(R.id.tvColon3);
        tvColon3.setTypeface(AppConfig.openSansLight);


        // The progress view is attached to the layout's CoordinatorLayout root.
        progressDialog = new CustomProgressDialog(this, (CoordinatorLayout) findViewById(R.id.rootView));
        ratingErrorDilog = new AlertDialog.Builder(this);

        ratingErrorDilog.setMessage(getString(R.string.network_error_msg));
        ratingErrorDilog.setNegativeButton(getString(R.string.cancel), null);
        ratingErrorDilog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                _ratePassengerPostBackground("" + userRating);

            }
        });

        // Not cancelable, so the driver has to choose Cancel or OK.
        ratingErrorDilog.setCancelable(false);
    }

    /**
     * Each getString/getDouble throws JSONException for a missing key, so fields after the failing
     * key are left unset; a non-numeric total_charge throws NumberFormatException, which this
     * catch does not handle.
     */
    private void setData() {

        try {

            String running_charge = fareDetail.getString("running_charge");
            String waiting_charge = fareDetail.getString("waiting_charge");
            String total_amount = fareDetail.getString("total_charge");
            // Per-seat share of the total, for example "300" over 2 seats gives 150.0; it is
            // displayed only for pool trips with more than one seat.
            Double perPerson=Double.parseDouble(total_amount)/totalSeats;
            String discount_amt=fareDetail.getString("discount");


            double total_waiting = fareDetail.getDouble("total_waiting");
            double initial_chargable_waiting = fareDetail.getDouble("additional_waiting");
            double balance_amount = fareDetail.getDouble("balance_payment");


            // The part of the total not left as balance is counted as paid from the wallet, for
            // example total 300 and balance 120 give 180.0.
            double wallet_paid = Double.parseDouble(total_amount) - balance_amount;
            // A positive balance shows the cash panel with that balance plus the wallet-paid row,
            // for example balance 120 shows "₱ 120.0". A zero or negative balance shows the wallet
            // panel with the full total and hides the wallet-paid row.
            if (balance_amount > 0) {
                TextView amount = (TextView) findViewById(R.id.tvEndRideCash);
                amount.setText("₱ " + balance_amount);

                hideView(findViewById(R.id.endRideViewWallet));
                showView(findViewById(R.id.endRideViewCash));
                showView(findViewById(R.id.walletPaidAmountContainer));
            } else {
                TextView amount = (TextView) findViewById(R.id.tvEndRideWallet);
                amount.setText("₱ " + total_amount);

                hideView(findViewById(R.id.endRideViewCash));
                hideView(findViewById(R.id.walletPaidAmountContainer));
                showView(findViewById(R.id.endRideViewWallet));
            }


            // waiting values arrive in minutes
            tvTotalWait.setText(Utility.getTimeString((long) ((total_waiting + initial_chargable_waiting) * 60000)));
            // The breakdown converts each part separately, and the long cast drops fractional
            // milliseconds; for example initial 1 and waiting 2.5 show 60000 ms and 150000 ms,
            // while the total line above gets 210000 ms.
            tvRideCompleteSubWaiting.setText("Initial Waiting : " + Utility.getTimeString((long) (initial_chargable_waiting * 60000)) + "\n Waiting : " + Utility.getTimeString((long) (total_waiting * 60000)));


            // A pool trip shows the split, for example "₱ 300 (150.0x2)"; every other trip shows
            // only the total string.
            if (isPool && totalSeats > 1) {
                tvTotalFare.setText("₱ " + total_amount + " (" + perPerson + "x" + totalSeats + ")");
            } else {
                tvTotalFare.setText("₱ " + total_amount);
            }
            // Float division, so 2500 metres becomes "2.5 Km"; the division by 1 leaves the value
            // unchanged.
            tvTotalDistance.setText((mDistance / 1000 / 1) + " Km");
            tvRunningCharge.setText("₱ " + running_charge);
            tvWatingCharge.setText("₱ " + waiting_charge);
            tvInitialWait.setText(Utility.getTimeString(waitingCounter));
            tvDiscountText.setText("₱ "+discount_amt);
            // Double string formatting always adds a decimal part, so 180 shows as "180.0".
            tvRideWalletPaidAmount.setText("₱ " +wallet_paid+"");


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Home is routed through onBackPressed so it also opens the rating dialog; super is still
     * called afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();

        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void hideView(View v) {
        v.setVisibility(View.GONE);
    }

    private void showView(View v) {
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates a new rating bar and dialog on every call, so each Back press or home tap builds a
     * separate dialog.
     */
    private void rateUser() {

                final View ratingView = getLayoutInflater().inflate(R.layout.layout_ratingbar,null);
                final RatingBar ratingBar = (RatingBar) ratingView.findViewById(R.id.passRatingbar);
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);

                // The only button, labelled RATE, sits in the negative slot; because the dialog is
                // not cancelable, tapping it is the only way to close it.
                dialog.setNegativeButton("RATE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The RatingBar value is a float, so for example 4.5 is posted as the
                        // string "4.5".
                        userRating = ratingBar.getRating();
                        _ratePassengerPostBackground("" + userRating);
                        dialog.cancel();
                    }
                }).setView(ratingView);


                dialog.setCancelable(false);
                dialog.show();
            }


    /**
     * Posts the rating string, the trip id, a fixed comment and the app key to the ratepassenger
     * endpoint.
     */
    private void _ratePassengerPostBackground(String rate) {


        String url = Constants.BASE_URL + "ratepassenger";
        // Shown before the request is sent; only the shared error callback below hides it.
        progressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("rate", rate);
        params.put("tripid", tripId);
        params.put("comment", "NO COMMENTS");
        params.put("appkey", new ShaEncryption().md5Encrypt());
        new VolleyRequest(url, params).POST(new VolleyListener() {
            @Override
            public void onCompleteExecution(JSONObject jsonObject) throws JSONException {

                // success and failure both close the screen
                onVolleyError(false,"");
            }

            @Override
            public void onVolleyError(Boolean isJsonError, String message) {
                progressDialog.hide();

                // RESULT_OK is set whether or not the server accepted the rating, so the caller
                // cannot tell the two apart.
                setResult(RESULT_OK);
                finish();
            }
        });


    }
}
