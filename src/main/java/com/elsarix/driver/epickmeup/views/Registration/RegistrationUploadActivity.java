package com.elsarix.driver.epickmeup.views.Registration;

import android.support.v7.app.AppCompatActivity;

public class RegistrationUploadActivity extends AppCompatActivity {
}
