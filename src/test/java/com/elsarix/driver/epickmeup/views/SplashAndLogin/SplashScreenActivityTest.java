/*
 * Robolectric tests of where launching SplashScreenActivity leads, depending on the login stored
 * on the device and on the backend's state. A test either logs a driver id in through Host.logIn,
 * writes the preferences itself, or changes backend.state() before the splash screen is built. The
 * result is then either the next screen, taken with Host.follow, or a dialog with no activity
 * started, as for a blocked driver or a newer app version.
 */
package com.elsarix.driver.epickmeup.views.SplashAndLogin;

import android.content.Context;

import com.elsarix.driver.epickmeup.GoOnlineActivity;
import com.elsarix.driver.epickmeup.Host;
import com.elsarix.driver.epickmeup.RequestSupportActivity;
import com.elsarix.driver.epickmeup.other.PreferenceManager;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.views.Registration.RegistrationUploadActivity;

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


    @Test
    public void launchReachesLoginThroughGetConfig() {
        // The built controller is not kept; only the screen it leads to is checked.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        LoginActivity login = Host.follow(LoginActivity.class);

        assertTrue(Host.text(login).contains("Sign In"));
        // 10 is the version code the launch leaves in PreferenceManager; the update test raises
        // the backend's app_version to 11, one above it.
        assertEquals(10, new PreferenceManager(login).getVersionCode());
    }

    @Test
    public void blockedDriverGetsTheBlockedAlertInsteadOfAScreen() {
        Host.logIn("3");

        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        // The dialog is polled for, and Host.nextStarted() being null below shows the launch
        // stopped at the alert.
        assertTrue(Host.waitFor(() -> Host.dialog() != null));
        assertTrue(Host.text(Host.dialog()).contains("You are blocked"));
        assertNull(Host.nextStarted());
    }

    @Test
    public void loggedInActiveDriverSkipsLoginAndGoesOnlineScreen() {
        Host.logIn("1");

        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        Host.follow(GoOnlineActivity.class);
    }

    @Test
    public void loggedInDriverWhoIsNotActiveGoesToSupport() {
        Host.logIn("2");

        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        Host.follow(RequestSupportActivity.class);
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialog() throws Exception {
        // The backend state is changed before the splash screen is built, so its first config
        // request already sees version 11.
        backend.state().put("app_version", 11);

        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        assertTrue(Host.waitFor(() -> Host.dialog() != null));
        assertTrue(Host.text(Host.dialog()).contains("A new version"));
        assertNull(Host.nextStarted());
    }

    @Test
    public void unfinishedRegistrationResumesAtTheServersStage() {
        // Driver 4 is logged in by writing the id and name into the shared preferences directly
        // instead of through Host.logIn; no stage is stored on the device, so the registration
        // screen is reached from the server's data.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(Constants.PREF_USER_ID, "4").putString(Constants.PREF_USER_NAME, "newdriver").commit();

        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        Host.follow(RegistrationUploadActivity.class);
    }
}
