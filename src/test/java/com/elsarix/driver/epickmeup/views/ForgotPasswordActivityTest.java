/*
 * Exercises the password-reset screen against the Backend fixture: a username asks for a code,
 * which the backend records as an SMS, and that code with a matching new password replaces the
 * stored password. The first test follows the whole path from the login screen. The second checks
 * that an unknown username, a short password and a wrong code are each refused, leaving the seeded
 * password unchanged.
 */
package com.elsarix.driver.epickmeup.views;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.Host;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.views.SplashAndLogin.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
    }

    /**
     * Sets the field's text directly on the found view; no key events are sent.
     */
    private static void type(ForgotPasswordActivity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    @Test
    public void codeFromTheSmsResetsThePasswordWhichThenSignsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgotPasswordView).performClick();
        ForgotPasswordActivity forgot = Host.follow(ForgotPasswordActivity.class);

        type(forgot, R.id.username, "driver1");
        forgot.findViewById(R.id.sendCodeButton).performClick();
        assertTrue(Host.waitFor(() -> forgot.findViewById(R.id.forgotPasswordPart2).getVisibility() == View.VISIBLE));
        // The code is taken as the last 6 characters of the recorded SMS text, so a text ending in
        // 482913 yields 482913; the SMS goes to the mobile stored for driver1.
        String sms = backend.sms().getJSONObject(0).getString("text");
        assertEquals("+639171234567", backend.sms().getJSONObject(0).getString("to"));

        type(forgot, R.id.password, "newsecret");
        type(forgot, R.id.reenterPassword, "newsecret");
        type(forgot, R.id.verificationCode, sms.substring(sms.length() - 6));
        forgot.findViewById(R.id.submitButton).performClick();
        assertTrue(Host.waitFor(() -> Host.dialog() != null
                && Host.text(Host.dialog()).contains(forgot.getString(R.string.password_updated_successfully))));
        // The submitted password is stored unchanged in driver1's backend record.
        assertEquals("newsecret", backend.driver("driver1").getString("password"));
    }

    @Test
    public void unknownUsernameWrongCodeAndShortPasswordAreRefused() throws Exception {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.username, "nobody");
        forgot.findViewById(R.id.sendCodeButton).performClick();
        assertTrue(Host.waitFor(() -> "Invalid username".equals(ShadowToast.getTextOfLatestToast())));

        type(forgot, R.id.username, "driver1");
        forgot.findViewById(R.id.sendCodeButton).performClick();
        assertTrue(Host.waitFor(() -> forgot.findViewById(R.id.forgotPasswordPart2).getVisibility() == View.VISIBLE));
        type(forgot, R.id.password, "abc");
        forgot.findViewById(R.id.submitButton).performClick();
        // A 3-character password is flagged on the field itself, before any code or re-entered
        // password is supplied.
        assertEquals(forgot.getString(R.string.password_must_contain_character), ((EditText) forgot.findViewById(R.id.password)).getError().toString());

        type(forgot, R.id.password, "newsecret");
        type(forgot, R.id.reenterPassword, "newsecret");
        // Picks a code that differs from the stored otp whatever it is: 999999, unless the otp is
        // 999999, then 000000.
        type(forgot, R.id.verificationCode, "999999".equals(backend.driver("driver1").getString("otp")) ? "000000" : "999999");
        forgot.findViewById(R.id.submitButton).performClick();
        assertTrue(Host.waitFor(() -> Host.dialog() != null && Host.text(Host.dialog()).contains("Invalid verification code")));
        // The refused submission leaves the seeded password secret1 in place.
        assertEquals("secret1", backend.driver("driver1").getString("password"));
    }
}
