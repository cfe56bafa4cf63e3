package com.elsarix.driver.epickmeup.views.SplashAndLogin;

import android.content.Context;

import com.elsarix.driver.epickmeup.Host;
import com.elsarix.driver.epickmeup.other.PreferenceManager;
import com.elsarix.driver.epickmeup.utilities.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
    }

    private void logIn(String userId) {
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(Constants.PREF_USER_ID, userId).putString(Constants.PREFS_REGISTRATION_STATUS, "complete").commit();
    }

    @Test
    public void launchReachesLoginThroughGetConfig() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        LoginActivity login = Host.follow(LoginActivity.class);

        assertTrue(Host.text(login).contains("Sign In"));
        assertEquals(10, new PreferenceManager(login).getVersionCode());
    }

    @Test
    public void blockedDriverGetsTheBlockedAlertInsteadOfAScreen() {
        logIn("3");

        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        assertTrue(Host.waitFor(() -> Host.dialog() != null));
        assertTrue(Host.text(Host.dialog()).contains("You are blocked"));
        assertNull(Host.nextStarted());
    }
}
