package com.elsarix.driver.epickmeup.views;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;

import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.CustomProgressDialog;
import com.elsarix.driver.epickmeup.other.PreferenceManager;

/**
 * Base of the screens that share the preferences and the progress overlay on their rootView.
 */
public class CoreActivity extends AppCompatActivity {

    protected Context context;
    protected PreferenceManager preferenceManager;
    protected CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        preferenceManager = new PreferenceManager(this);
    }

    /**
     * Called by each screen after setContentView.
     */
    protected void initViews() {
        progressDialog = new CustomProgressDialog(this, (CoordinatorLayout) findViewById(R.id.rootView));
    }

    public void showProgress() {
        progressDialog.show();
    }

    public void hideProgress() {
        progressDialog.hide();
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }
}
