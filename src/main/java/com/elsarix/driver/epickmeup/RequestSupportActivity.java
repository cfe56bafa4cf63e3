/*
 * Screen that reads the support number from the shared preferences, shows it in the app's fonts,
 * and opens the phone dialer with that number when the call button is pressed.
 */
package com.elsarix.driver.epickmeup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.utilities.Constants;

/**
 * Shown to a driver whose account is not active: asks them to call the support number saved
 * from aboutus.
 */
public class RequestSupportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_support);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Runs after setSupportActionBar, which sets the toolbar's title; setCustomTitleFont only
        // restyles TextViews that are already children of the toolbar.
        Utility.setCustomTitleFont(this, toolbar);

        SharedPreferences preferences = Utility.getSharedPreference(this);
        // Empty when no number has been saved, so the view stays blank and the dial intent carries
        // "tel:" with no number.
        final String supportNumber = preferences.getString(Constants.PREF_SUPPORT_NUMBER, "");
        TextView supportNumberTV = (TextView) findViewById(R.id.supportNumberTV);
        supportNumberTV.setText(supportNumber);
        supportNumberTV.setTypeface(AppConfig.openSansSemiBold);
        ((TextView) findViewById(R.id.supportMessageTV)).setTypeface(AppConfig.openSansRegular);
        findViewById(R.id.callSupportBT).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the dialer and places no call, so no call permission
                // is needed; supportNumber is final so this listener can capture it.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + supportNumber)));
            }
        });
    }
}
