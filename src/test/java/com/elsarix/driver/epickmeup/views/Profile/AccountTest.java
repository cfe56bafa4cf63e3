/*
 * Robolectric tests for the driver's profile: its details dialogs, document expiry display,
 * linking and unlinking social accounts, the about screen and logout. Every test logs in as user
 * "1" and stores an about text in preferences first. profile() returns the screen only after its
 * server data has loaded. viewDetails triggers the first clickable span in a line, and confirm
 * presses the positive button of the dialog that comes up, then lets the follow-up work run.
 */
package com.elsarix.driver.epickmeup.views.Profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.Host;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.views.AboutUsActivity;
import com.elsarix.driver.epickmeup.views.SplashAndLogin.LoginActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
        Host.logIn("1");
        // commit() writes synchronously, so the about text is stored before any activity reads it.
        Utility.getSharedPreference(RuntimeEnvironment.getApplication()).edit()
                .putString(Constants.PREF_ABOUT_US, "We connect passengers with drivers.").commit();
    }


    private static ProfileActivity profile() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The screen counts as loaded only when the main container is visible and the wallet line
        // has text. The details link that viewDetails clicks later lives in that line.
        assertTrue(Host.waitFor(() -> profile.findViewById(R.id.profileMainContainer).getVisibility() == View.VISIBLE
                && ((TextView) profile.findViewById(R.id.wallerDetailsTV)).getText().length() > 0));
        return profile;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the "View details" link of a line. */
    private static void viewDetails(Activity activity, int id) {
        TextView line = activity.findViewById(id);
        Spanned text = (Spanned) line.getText();
        // The line's text must be a Spanned holding at least one ClickableSpan; otherwise the cast
        // or the index [0] throws.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(line);
    }

    private static void confirm() {
        // The dialog appears after asynchronous work, so the test polls for it before clicking
        // android.R.id.button1, the positive button.
        assertTrue(Host.waitFor(() -> Host.dialog() != null));
        Host.dialog().findViewById(android.R.id.button1).performClick();
        Host.settle();
    }

    @Test
    public void profileShowsTheServersDataWithItsCabAndWalletDetails() {
        ProfileActivity profile = profile();
        assertEquals("driver1", text(profile, R.id.prof_username));
        // The address parts come back joined by newlines.
        assertEquals("12 Rizal Street\nErmita\nManila", text(profile, R.id.prof_address));
        assertEquals("4\nTrips", text(profile, R.id.tripValueTV));
        // The rating is shown with two decimals followed by "*".
        assertEquals("4.80*\nRating", text(profile, R.id.rateValueTV));
        assertEquals("Connected to Juan Dela Cruz", text(profile, R.id.fbBTN));

        viewDetails(profile, R.id.cabDetailsTV);
        String cab = Host.text(Host.dialog());
        // Passing the dialog text as the assertion message shows its full content when the check
        // fails.
        assertTrue(cab, cab.contains("Sedan") && cab.contains("ABC 1234") && cab.contains("Toyota Vios"));

        viewDetails(profile, R.id.wallerDetailsTV);
        String wallet = Host.text(Host.dialog());
        assertTrue(wallet, wallet.contains("250.5") && wallet.contains("2"));
    }

    @Test
    public void documentsShowTheirExpiryStatesAndTheBillingProof() {
        ProfileActivity profile = profile();
        viewDetails(profile, R.id.documentTV);
        DocumentActivity documents = Host.follow(DocumentActivity.class);
        // Dates are displayed as "MMM dd,yyyy", with no space after the comma.
        assertEquals("Jun 30,2030", text(documents, R.id.licenseExpDateTV));
        // A clearance with no date shows the missing label and makes the error icon visible.
        assertEquals(documents.getString(R.string.missing), text(documents, R.id.nbiClearanceExpDateTV));
        assertEquals(View.VISIBLE, documents.findViewById(R.id.nbiClearanceErrorIV).getVisibility());

        // The test waits until the dialog's image is no longer the R.drawable.document
        // placeholder, which shows that the uploaded proof picture was loaded in its place.
        documents.findViewById(R.id.legalConsentViewTV).performClick();
        ImageView picture = Host.dialog().findViewById(R.id.docIV);
        assertTrue(Host.waitFor(() -> picture.getDrawable() != null
                && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.document));
    }

    /**
     * Builds the documents screen directly from intent extras, using the keys exactly as written,
     * with an empty legal consent date.
     */
    private static DocumentActivity documents(String license, String clearance) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentActivity.class)
                .putExtra("licenseExpDate", license).putExtra("nbiClearnceDate", clearance).putExtra("legalConsentDate", "");
        return Robolectric.buildActivity(DocumentActivity.class, intent).setup().get();
    }

    @Test
    public void expiryRulesForPastTodayThisMonthAndLaterDates() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar date = Calendar.getInstance();
        String today = day.format(date.getTime());
        date.add(Calendar.DAY_OF_YEAR, -1);
        String yesterday = day.format(date.getTime());

        // A date of yesterday shows "Expired", while a date of today counts down to "in 0 days".
        DocumentActivity documents = documents(yesterday, today);
        assertEquals("Expired", text(documents, R.id.licenseExpDateTV));
        assertEquals("Expires : in 0 days", text(documents, R.id.nbiClearanceExpDateTV));

        date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, 5);
        // Dates five days or more away are shown formatted, as in "Jan 31,2099", and the error
        // icon stays hidden for them.
        documents = documents("2099-01-31", day.format(date.getTime()));
        assertEquals("Jan 31,2099", text(documents, R.id.licenseExpDateTV));
        assertEquals(new SimpleDateFormat("MMM dd,yyyy", Locale.US).format(date.getTime()), text(documents, R.id.nbiClearanceExpDateTV));
        assertNotEquals(View.VISIBLE, documents.findViewById(R.id.nbiClearanceErrorIV).getVisibility());
    }

    @Test
    public void facebookIsUnlinkedAndGoogleLinkedThroughTheSignInStandIns() throws Exception {
        ProfileActivity profile = profile();
        // Unlinking takes effect only after the confirmation dialog. It sets facebook_id on the
        // server to "" and turns the button back into the connect label.
        profile.findViewById(R.id.removeFBTV).performClick();
        confirm();
        assertTrue(Host.waitFor(() -> profile.getString(R.string.connect_with_facebook).equals(text(profile, R.id.fbBTN))));
        assertEquals("", backend.driver("driver1").getString("facebook_id"));

        // Clearing the Google fields first makes a freshly loaded screen offer linking instead of
        // showing a linked account.
        backend.driver("driver1").put("google_id", "").put("google_name", "");
        ProfileActivity fresh = profile();
        fresh.findViewById(R.id.googleBTN).performClick();
        Intent request = shadowOf(fresh).getNextStartedActivityForResult().intent;
        // The sign-in request is answered with an OK result that carries an id and an email; the
        // button then shows the email, and the id is saved on the server.
        shadowOf(fresh).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-7777").putExtra(GoogleSignIn.EXTRA_EMAIL, "juan.cruz@example.com"));
        assertTrue(Host.waitFor(() -> "Connected to juan.cruz@example.com".equals(text(fresh, R.id.googleBTN))));
        assertEquals("g-7777", backend.driver("driver1").getString("google_id"));

        // facebook_id is already empty for this screen, so the Facebook button starts a login, and
        // its intent action is LoginManager.ACTION_LOGIN.
        fresh.findViewById(R.id.removeFBTV).performClick();
        fresh.findViewById(R.id.fbBTN).performClick();
        request = shadowOf(fresh).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, request.getAction());
    }

    @Test
    public void aboutShowsTheSavedTextAndLogoutGoesOfflineToLogin() throws Exception {
        ProfileActivity profile = profile();
        profile.findViewById(R.id.aboutAppTv).performClick();
        AboutUsActivity about = Host.follow(AboutUsActivity.class);
        assertEquals("We connect passengers with drivers.", text(about, R.id.aboutTV));

        // Marking the driver online first checks that logout sets online back to false on the
        // server.
        backend.driver("driver1").put("online", true);
        profile.findViewById(R.id.logoutTv).performClick();
        confirm();
        Host.follow(LoginActivity.class);
        assertFalse(backend.driver("driver1").getBoolean("online"));
        // Logout also clears the stored user id.
        assertEquals("", Utility.getSharedPreference(profile).getString(Constants.PREF_USER_ID, ""));
    }
}
