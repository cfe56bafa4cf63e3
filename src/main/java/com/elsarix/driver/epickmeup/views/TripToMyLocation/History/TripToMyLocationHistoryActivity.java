package com.elsarix.driver.epickmeup.views.TripToMyLocation.History;

import android.support.v7.app.AppCompatActivity;

public class TripToMyLocationHistoryActivity extends AppCompatActivity {
}
