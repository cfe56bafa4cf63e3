package com.elsarix.driver.epickmeup.views.AddMoney;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.views.CoreActivity;

/**
 * The payment gateway's page. When the gateway sends the browser back to its return address,
 * the screen closes with RESULT_OK for a paid order, otherwise RESULT_CANCELED, and the
 * gateway's message.
 */
public class PaymentWebViewActivity extends CoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_web_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.payment_method);
        Utility.setCustomTitleFont(this, toolbar);
        initViews();
        WebView webView = (WebView) findViewById(R.id.paymentWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(Constants.PAYMENT_URL + "asiapay_return")) {
                    return false;
                }
                Uri returned = Uri.parse(url);
                setResult("paid".equals(returned.getQueryParameter("status")) ? RESULT_OK : RESULT_CANCELED,
                        new Intent().putExtra("message", returned.getQueryParameter("message")));
                finish();
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
