package com.elsarix.driver.epickmeup.views.AddMoney;

import android.support.v7.app.AppCompatActivity;

public class PaymentWebViewActivity extends AppCompatActivity {
}
