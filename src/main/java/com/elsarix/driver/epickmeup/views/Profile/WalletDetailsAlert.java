/*
 * Shows a cancelable dialog with a wallet balance and a free trip count, inflating the bank
 * details layout. The constructor binds and styles the views and shows the dialog. setData fills
 * them in afterwards and returns this for chaining after createInstance.
 */
package com.elsarix.driver.epickmeup.views.Profile;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.R;

public class WalletDetailsAlert {

    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;
    private Context context;
    private TextView tvWalletBal, tvFreeTrip;

    public WalletDetailsAlert(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);

        View layout = LayoutInflater.from(context).inflate(
                R.layout.layout_bank_details_alert,
                null, false
        );

        builder.setView(layout);
        alertDialog = builder.create();
        alertDialog.setCancelable(true);


        // Binding must come before setData, which writes to tvWalletBal and tvFreeTrip.
        iniitView(layout);

        alertDialog.show();
    }

    private void iniitView(View layout) {
        tvWalletBal = (TextView) layout.findViewById(R.id.prof_walletBal);
        tvFreeTrip = (TextView) layout.findViewById(R.id.prof_freeTrip);

        tvWalletBal.setTypeface(AppConfig.openSansRegular);
        tvFreeTrip.setTypeface(AppConfig.openSansRegular);

        ((TextView) layout.findViewById(R.id.tvWalletBal)).setTypeface(AppConfig.openSansRegular);
        ((TextView) layout.findViewById(R.id.tvFreeTrip)).setTypeface(AppConfig.openSansRegular);
    }

    /**
     * The numbers are shown through string concatenation, so a balance of 12.5f displays as "12.5"
     * and 10f as "10.0", with no currency formatting or rounding.
     */
    public WalletDetailsAlert setData(float bal, int freeTrip) {
        tvWalletBal.setText(bal + "");
        tvFreeTrip.setText(freeTrip + "");

        return this;
    }


    public static WalletDetailsAlert createInstance(Context context) {
        return new WalletDetailsAlert(context);
    }
}
