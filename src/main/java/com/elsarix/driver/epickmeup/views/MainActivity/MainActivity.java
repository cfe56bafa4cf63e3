package com.elsarix.driver.epickmeup.views.MainActivity;

import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
}
