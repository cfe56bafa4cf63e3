/*
 * Robolectric tests that sign in through LoginActivity's own fields and buttons and check where
 * each attempt leads. setUp takes the backend from Host and starts a fresh LoginActivity for every
 * test. signIn fills both text fields and clicks sign in, while the Facebook and Google tests
 * answer the sign-in request Intent themselves. Outcomes are read as the next screen through
 * Host.follow, the values kept in the app's shared preferences, the backend's driver record, or a
 * toast or dialog, with a null Host.nextStarted() where the screen must stay.
 */
package com.elsarix.driver.epickmeup.views.SplashAndLogin;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.elsarix.driver.epickmeup.GoOnlineActivity;
import com.elsarix.driver.epickmeup.Host;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.RequestSupportActivity;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.views.Registration.RegistrationUploadActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Backend backend;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Both fields are set before the click, so every call replaces what an earlier call typed; an
     * empty string leaves that field blank, which the empty-fields test relies on.
     */
    private void signIn(String username, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in).performClick();
    }

    @Test
    public void activeDriverSignsInAndReachesGoOnline() throws Exception {
        signIn("driver1", "secret1");

        Host.follow(GoOnlineActivity.class);
        // The default "" makes a missing preference fail the comparison instead of giving null.
        assertEquals("1", Utility.getSharedPreference(login).getString(Constants.PREF_USER_ID, ""));
        assertEquals("driver1", Utility.getSharedPreference(login).getString(Constants.PREF_USER_NAME, ""));
        // The device's Firebase token must have been written into driver1's backend record as
        // gcm_id, so a sign-in that skips sending it fails here.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), backend.driver("driver1").getString("gcm_id"));
    }

    @Test
    public void inactiveDriverReachesSupportWithTheServersNumber() {
        signIn("driver2", "secret2");

        Activity support = Host.follow(RequestSupportActivity.class);
        assertTrue(Host.text(support).contains("+639170000000"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        signIn("driver1", "wrong");

        // The toast text is compared with the server's message, not a string resource, and it is
        // polled through Host.waitFor rather than read once.
        assertTrue(Host.waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast())));
        // No next activity and a login screen that is not finishing together mean the failed
        // attempt kept the user on this screen.
        assertNull(Host.nextStarted());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyFieldsShowTheScreensOwnChecks() {
        signIn("", "secret1");
        assertEquals(login.getString(R.string.enter_usrname), ((EditText) login.findViewById(R.id.username)).getError().toString());

        // The username error is checked before this second attempt, because it types a valid
        // username over the blank one.
        signIn("driver1", "");
        assertEquals(login.getString(R.string.enter_pswd), ((EditText) login.findViewById(R.id.password)).getError().toString());
        Host.settle();
        assertNull(Host.nextStarted());
    }

    @Test
    public void incompleteRegistrationGoesToTheStageScreen() {
        signIn("newdriver", "secret4");

        Host.follow(RegistrationUploadActivity.class);
        // An unfinished registration is kept under the temporary user id; the -1 default keeps a
        // missing stage apart from stage 1.
        assertEquals("4", Utility.getSharedPreference(login).getString(Constants.PREF_TEMP_USER_ID, ""));
        assertEquals(1, Utility.getSharedPreference(login).getInt(Constants.PREF_REGISTRATION_STAGE, -1));
    }

    @Test
    public void unverifiedDriverGetsTheNotVerifiedDialog() {
        signIn("waiting", "secret5");

        assertTrue(Host.waitFor(() -> Host.dialog() != null));
        assertTrue(Host.text(Host.dialog()).contains(login.getString(R.string.ur_account_not_verified_yet_sent_confirmation_mail)));
        assertNull(Host.nextStarted());
    }

    @Test
    public void facebookAccountSignsInTheLinkedDriver() {
        login.findViewById(R.id.fbLoginBT).performClick();
        // The request Intent is kept so the result below can be delivered against it, as the
        // activity would receive the result of its own request.
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, request.getAction());

        // The test plays the person logging in: RESULT_OK with an fb id is turned by the
        // LoginManager stub into a successful login for that id.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_FB_ID, "fb-1001"));

        Host.follow(GoOnlineActivity.class);
        assertEquals("1", Utility.getSharedPreference(login).getString(Constants.PREF_USER_ID, ""));
    }

    @Test
    public void googleAccountSignsInTheLinkedDriverAndAnUnknownOneIsRefused() {
        login.findViewById(R.id.googleLoginBT).performClick();
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;

        // The same request is answered twice: first with an id linked to no driver, which must be
        // refused with a toast, then with a linked id, which must still sign in from the same
        // screen.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-unknown"));
        assertTrue(Host.waitFor(() -> "No driver is linked to this account".equals(ShadowToast.getTextOfLatestToast())));

        shadowOf(login).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-2001"));
        Host.follow(GoOnlineActivity.class);
    }

    @Test
    public void languageSheetListsTheAppsLanguages() {
        RecyclerView languages = login.findViewById(R.id.language_recycler);
        // Measuring and laying out the list makes the RecyclerView create its item views, without
        // which the language name would not be in the screen's text.
        languages.measure(0, 0);
        languages.layout(0, 0, 500, 500);

        assertEquals(1, languages.getAdapter().getItemCount());
        assertTrue(Host.text(login).contains("English"));
    }
}
