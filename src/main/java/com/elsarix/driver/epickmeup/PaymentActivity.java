/*
 * Shows the fare summary for a trip, choosing between two layouts by whether the starting intent
 * says payment is complete. Opening the screen records in preferences that the payment screen was
 * shown. It then fills five text views with fare figures stored as strings in the same preferences
 * file. Both the toolbar home button and goBackFunction simply go back.
 */
package com.elsarix.driver.epickmeup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.utilities.Constants;

public class PaymentActivity extends AppCompatActivity {
    View relView1,relView2;
    String isPaymentComplete="no";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        Intent intent=getIntent();
        isPaymentComplete=intent.getStringExtra("is_payment_comleted");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        relView1=findViewById(R.id.paymentrel1);
        relView2=findViewById(R.id.paymentrel2);

        // Only an extra equal to the yes string, in any case, shows the second layout; a missing
        // extra is null, fails the comparison and shows the first.
        if(getString(R.string.yes).equalsIgnoreCase(isPaymentComplete)){
            relView1.setVisibility(View.GONE);
            relView2.setVisibility(View.VISIBLE);
        }
        else {
            relView1.setVisibility(View.VISIBLE);
            relView2.setVisibility(View.GONE);
        }


            // The shown flag is committed synchronously before the fares are read.
            SharedPreferences pref = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor1 = pref.edit();
            editor1.putBoolean(Constants.PREF_IS_PAYMENT_SHOWN, true);
            editor1.commit();
        // Any fare missing from preferences comes back null, and TextView.setText shows null as
        // empty text.
        String totalFare = pref.getString(Constants.PREF_TOTAL_FARE, null);
        String distanceFare = pref.getString(Constants.PREF_RUNNING_CHARGE, null);
        String waitingFare = pref.getString(Constants.PREF_WAITING_CHARGE, null);
        String discountFare = pref.getString(Constants.PREF_DISCOUNT, null);
        String totalWaiting = pref.getString(Constants.PREF_TOTAL_WAITING, null);

        setText(R.id.notific_total, totalFare);
        setText(R.id.notific_running_charge, distanceFare);
        setText(R.id.notific_waiting_charge, waitingFare);
        setText(R.id.notific_discountText, discountFare);
        setText(R.id.notific_total_wait, totalWaiting);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
    /**
     * Assumes each id names a TextView in activity_payment.
     */
    private void setText (int id, String text) {
        TextView v = (TextView) findViewById(id);
        v.setText(text);
    }

    /**
     * Takes a View so it can serve as a click handler; it does the same as the home button.
     */
    public void goBackFunction(View v){
        onBackPressed();
    }
}
