/*
 * Tests the wallet top-up flow against the backend replacement with user "1" logged in. wallet()
 * opens the wallet screen and waits for the balance ₱ 250.5. pay() fills the amount, starts the
 * payment method and gateway screens by hand, and plays the gateway page in browse(). It then
 * hands the gateway screen's result back to the payment method screen. Robolectric neither starts
 * requested activities nor routes results, so each screen is started and each result delivered
 * explicitly.
 */
package com.elsarix.driver.epickmeup.views.AddMoney;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.Host;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.utilities.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadWalletTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
        Host.logIn("1");
    }

    private static AddMoneyActivity wallet() {
        AddMoneyActivity wallet = Robolectric.buildActivity(AddMoneyActivity.class).setup().get();
        // The balance arrives from the server after setup, so waitFor polls until it is displayed
        // rather than reading it at once.
        assertTrue(Host.waitFor(() -> "₱ 250.5".equals(((TextView) wallet.findViewById(R.id.walletBalanceTV)).getText().toString())));
        return wallet;
    }

    /** Plays the browser engine: loads the gateway's page and follows its redirect to the return address. */
    private static void browse(PaymentWebViewActivity page) throws Exception {
        // The page is fetched over plain HTTP because the test's WebView does not load anything
        // itself.
        URL url = new URL(page.getIntent().getStringExtra("url"));
        String html;
        try (InputStream in = url.openStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            html = scanner.next();
        }
        // Takes the text from the first "url=" up to the next double quote as the redirect target;
        // content="0;url=/done?id=7" gives "/done?id=7", which is then resolved against the page's
        // own URL.
        String target = html.substring(html.indexOf("url=") + 4, html.indexOf("\"", html.indexOf("url=")));
        WebView webView = page.findViewById(R.id.paymentWebView);
        // Hands the return URL to the screen's WebViewClient as a browser would on redirect, and
        // the screen is then expected to finish.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new URL(url, target).toString());
    }

    /** Loads the amount through the payment screens and returns the payment method screen. */
    private PaymentMethodActitvity pay(AddMoneyActivity wallet) throws Exception {
        // The quick-add button must fill the amount field with 500.0 before the amount is
        // submitted.
        wallet.findViewById(R.id.addFifty).performClick();
        assertEquals("500.0", ((EditText) wallet.findViewById(R.id.amountET)).getText().toString());
        wallet.findViewById(R.id.btnAddMoney).performClick();
        Intent[] method = new Intent[1];
        // Catches the screen the add button asked for and starts it as Android would.
        assertTrue(Host.waitFor(() -> (method[0] = Host.nextStarted()) != null));
        PaymentMethodActitvity payment = (PaymentMethodActitvity) Host.start(method[0]);
        payment.findViewById(R.id.btnAddMoney).performClick();
        PaymentWebViewActivity page = Host.follow(PaymentWebViewActivity.class);
        browse(page);
        assertTrue(page.isFinishing());
        // Delivers the gateway screen's result code and intent to the payment method screen for
        // the request it started.
        shadowOf(payment).receiveResult(shadowOf(payment).getNextStartedActivityForResult().intent,
                shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        return payment;
    }

    @Test
    public void unpaidGatewayLeavesTheBalanceAsItWas() throws Exception {
        AddMoneyActivity wallet = wallet();

        PaymentMethodActitvity payment = pay(wallet);

        assertTrue(Host.text(Host.dialog()).contains("The payment could not be completed"));
        // Neither the backend's stored balance nor the payment method screen's result may change:
        // the balance stays 250.5 and the result is RESULT_CANCELED.
        assertEquals(250.5, backend.driver("driver1").getDouble("wallet"), 0.001);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
    }

    @Test
    public void paidGatewayAddsTheAmountToTheBalance() throws Exception {
        // With the gateway paying, the expected balance is 250.5 + 500.0 = 750.5, checked on
        // screen and in the backend below.
        backend.state().put("gateway_pays", true);
        AddMoneyActivity wallet = wallet();

        PaymentMethodActitvity payment = pay(wallet);
        // android.R.id.button1 is the dialog's positive button, and the payment screen is expected
        // to finish only after it is pressed.
        Host.dialog().findViewById(android.R.id.button1).performClick();
        assertTrue(Host.waitFor(payment::isFinishing));
        // Only the result code goes back to the wallet screen; no result intent is passed.
        shadowOf(wallet).receiveResult(shadowOf(wallet).getNextStartedActivityForResult().intent, shadowOf(payment).getResultCode(), null);

        assertTrue(Host.waitFor(() -> "₱ 750.5".equals(((TextView) wallet.findViewById(R.id.walletBalanceTV)).getText().toString())));
        assertEquals(750.5, backend.driver("driver1").getDouble("wallet"), 0.001);
    }

    @Test
    public void amountsOverTheLimitAndOfZeroAreRefused() {
        AddMoneyActivity wallet = wallet();
        EditText amount = wallet.findViewById(R.id.amountET);
        // An amount of 0 must be refused with an error on the amount field.
        amount.setText("0");
        wallet.findViewById(R.id.btnAddMoney).performClick();
        assertEquals(wallet.getString(R.string.invalid_amount),
                String.valueOf(((android.support.design.widget.TextInputLayout) wallet.findViewById(R.id.amountTL)).getError()));

        // With the balance at 250.5, the expected allowance of ₱ 9749.5 is what brings the total
        // to 10000, so 9800 must be refused with a dialog.
        amount.setText("9800");
        wallet.findViewById(R.id.btnAddMoney).performClick();
        assertTrue(Host.waitFor(() -> Host.dialog() != null && Host.text(Host.dialog()).contains("at most ₱ 9749.5 more")));
        // Settling first lets any pending work run, so the null check confirms that no payment
        // screen was started after the refusal.
        Host.settle();
        assertEquals(null, Host.nextStarted());
    }
}
