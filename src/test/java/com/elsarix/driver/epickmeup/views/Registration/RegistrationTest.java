/*
 * Robolectric tests that walk through driver sign-up. The steps are the first part with username,
 * password, mobile and referral code; SMS code verification; basic details; three document
 * uploads; bank details; and finally a login that reports the account as not yet verified.
 * resume() seeds a half-finished registration for "newdriver" by setting the same stage on the
 * backend and in preferences, so a test can start at any screen. The stage moves from 0 at basic
 * details to 1 for uploads, to 2, 3 and 4 as each document is sent, and the bank screen follows at
 * 4.
 */
package com.elsarix.driver.epickmeup.views.Registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.Host;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.views.Registration.OtpVerification.VerifyOtpActivity;
import com.elsarix.driver.epickmeup.views.SplashAndLogin.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Registration runs logged out, so no test here calls logIn.
        backend = Host.backend();
    }

    /**
     * setText is used on edit fields and on plain date TextViews alike.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Resumes the seeded registration of "newdriver" (user 4) at the given stage. */
    private void resume(int stage) throws Exception {
        // The backend stage and the stored stage are set together so that the app and the server
        // agree. The stored mobile number is the one later saved as mobile1.
        backend.driver("newdriver").put("stage", stage);
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(Constants.PREF_TEMP_USER_ID, "4").putInt(Constants.PREF_REGISTRATION_STAGE, stage)
                .putString(Constants.PREF_MOBILE1, "+639171112222").commit();
    }

    /**
     * Opens sign-up from the login screen and fills every field with valid values; each test
     * overrides only what it is checking.
     */
    private RegistrationFirstPartActivity fillFirstPart(String username) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.signUpRL).performClick();
        RegistrationFirstPartActivity first = Host.follow(RegistrationFirstPartActivity.class);
        type(first, R.id.username, username);
        type(first, R.id.firstName, "Carlo");
        // The number is typed without the country prefix; the verification screen receives it as
        // +639175551234.
        type(first, R.id.mobile, "9175551234");
        type(first, R.id.password, "secret9");
        type(first, R.id.confirmPassword, "secret9");
        type(first, R.id.referralCodeEt, "JUAN01");
        return first;
    }

    @Test
    public void firstPartCreatesTheTemporaryDriverAndAsksForTheCode() throws Exception {
        fillFirstPart("carlo").findViewById(R.id.signUpTV).performClick();

        Intent verify = null;
        // Polls up to 400 times for the next started screen. If none starts, verify stays null and
        // reading its component throws.
        for (int i = 0; i < 400 && verify == null; i++) {
            Host.settle();
            verify = Host.nextStarted();
        }
        assertEquals(VerifyOtpActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("+639175551234", verify.getStringExtra("mob_number"));
        JSONObject driver = backend.driver("carlo");
        assertEquals(driver.getString("user_id"), verify.getStringExtra("user_id"));
        // The referral code resolves to the referring driver's user id, "1".
        assertEquals("1", driver.getString("referred_by"));
    }

    @Test
    public void firstPartChecksItsFieldsAndTheServerRefusesATakenUsername() {
        RegistrationFirstPartActivity first = fillFirstPart("abc");
        // A short username and a four-character password are both flagged by a single click, each
        // on its own field.
        type(first, R.id.password, "1234");
        first.findViewById(R.id.signUpTV).performClick();
        assertEquals(first.getString(R.string.username_must_have_minimum_characters), ((EditText) first.findViewById(R.id.username)).getError().toString());
        assertEquals(first.getString(R.string.password_must_character), ((EditText) first.findViewById(R.id.password)).getError().toString());

        type(first, R.id.username, "driver1");
        type(first, R.id.password, "secret8");
        first.findViewById(R.id.signUpTV).performClick();
        // With both lengths fixed, the differing confirmation is reported next.
        assertEquals(first.getString(R.string.passwords_are_not_match), ((EditText) first.findViewById(R.id.confirmPassword)).getError().toString());

        type(first, R.id.confirmPassword, "secret8");
        first.findViewById(R.id.signUpTV).performClick();
        // Once the local checks pass, the server refuses the existing username "driver1" in a
        // dialog, and no next screen is started.
        assertTrue(Host.waitFor(() -> Host.dialog() != null && Host.text(Host.dialog()).contains("already taken")));
        assertNull(Host.nextStarted());
    }

    @Test
    public void smsCodeVerifiesTheNumberAndAWrongCodeIsRefused() throws Exception {
        fillFirstPart("carlo").findViewById(R.id.signUpTV).performClick();
        Intent[] next = new Intent[1];
        assertTrue(Host.waitFor(() -> (next[0] = Host.nextStarted()) != null));
        VerifyOtpActivity verify = (VerifyOtpActivity) Host.start(next[0]);

        // Chooses a code that differs from the stored OTP: 111111 if the OTP is 000000, and 000000
        // otherwise.
        type(verify, R.id.otpET, "000000".equals(backend.driver("carlo").getString("otp")) ? "111111" : "000000");
        verify.findViewById(R.id.verifyButton).performClick();
        assertTrue(Host.waitFor(() -> Host.dialog() != null && Host.text(Host.dialog()).contains("Invalid verification code")));

        // Delivering the SMS is enough to move on to basic details without typing the code again.
        Host.deliverSms(backend);

        Host.follow(RegistrationBasicDetails.class);
        // Verification stores the new driver's user id as the temporary id and finishes with
        // RESULT_OK.
        assertEquals(backend.driver("carlo").getString("user_id"),
                Utility.getSharedPreference(verify).getString(Constants.PREF_TEMP_USER_ID, ""));
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }

    @Test
    public void basicDetailsAreRegisteredAsStageOneAndEmptyFieldsAreRefused() throws Exception {
        resume(0);
        RegistrationBasicDetails basic = Robolectric.buildActivity(RegistrationBasicDetails.class).setup().get();
        Spinner cabTypes = basic.findViewById(R.id.spinnerCabType);
        assertTrue(Host.waitFor(() -> cabTypes.getAdapter() != null));
        // The backend offers three cab types.
        assertEquals(3, cabTypes.getAdapter().getCount());

        basic.findViewById(R.id.btnSaveBasicDetails).performClick();
        assertEquals(basic.getString(R.string.fill_address_line1), ((EditText) basic.findViewById(R.id.etAddress1)).getError().toString());

        type(basic, R.id.etAddress1, "12 Rizal Street");
        type(basic, R.id.etEmail, "ana@example.com");
        type(basic, R.id.etLicenseNum, "N01-23-456789");
        type(basic, R.id.etCabNum, "ABC 1234");
        type(basic, R.id.etCabModel, "Vios");
        type(basic, R.id.etSeatingCap, "4");
        // Renewal dates are entered as text in "dd-MMM-yyyy" form.
        type(basic, R.id.tvTaxRenewDatePicker, "05-Mar-2027");
        type(basic, R.id.tvInsuranceRenewDatePicker, "06-Mar-2027");
        // Spinner position 1 is saved as cab_name "2".
        cabTypes.setSelection(1);
        Spinner nationality = basic.findViewById(R.id.spinnerCountry);
        // The nationality spinner starts on Philippines; position 143 is saved as "Peru".
        assertEquals("Philippines", nationality.getSelectedItem().toString());
        nationality.setSelection(143);
        basic.findViewById(R.id.btnSaveBasicDetails).performClick();

        Host.follow(RegistrationUploadActivity.class);
        JSONObject driver = backend.driver("newdriver");
        // Saving moves both the server and the stored stage to 1 and opens the upload screen.
        assertEquals(1, driver.getInt("stage"));
        assertEquals("2", driver.getString("cab_name"));
        assertEquals("Peru", driver.getString("nationality"));
        assertEquals("+639171112222", driver.getString("mobile1"));
        assertEquals(1, Utility.getSharedPreference(basic).getInt(Constants.PREF_REGISTRATION_STAGE, 0));
    }

    @Test
    public void cabTypesAreNotAddedAgainWhenTheScreenOpensAgain() throws Exception {
        resume(0);
        // Opening the screen twice still lists exactly three cab types.
        for (int i = 0; i < 2; i++) {
            Spinner cabTypes = Robolectric.buildActivity(RegistrationBasicDetails.class).setup().get().findViewById(R.id.spinnerCabType);
            assertTrue(Host.waitFor(() -> cabTypes.getAdapter() != null));
            assertEquals(3, cabTypes.getAdapter().getCount());
        }

        // Without cab types on the backend, loading them fails and a dialog appears. After it is
        // dismissed with the negative button, saving reports the network error.
        backend.state().remove("cab_types");
        RegistrationBasicDetails basic = Robolectric.buildActivity(RegistrationBasicDetails.class).setup().get();
        assertTrue(Host.waitFor(() -> Host.dialog() != null));
        ((android.support.v7.app.AlertDialog) Host.dialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        basic.findViewById(R.id.btnSaveBasicDetails).performClick();
        assertTrue(Host.waitFor(() -> Host.dialog() != null && Host.text(Host.dialog()).contains(basic.getString(R.string.network_error_try_again))));
    }

    @Test
    public void documentsAreUploadedStageByStageThenTheBankDetailsFollow() throws Exception {
        resume(1);
        RegistrationUploadActivity upload = Robolectric.buildActivity(RegistrationUploadActivity.class).setup().get();
        // Three documents are sent. The first two need an expiry date, so a pick without one flags
        // the date field first; the third is sent without a date.
        for (int document = 0; document < 3; document++) {
            if (document < 2) {
                upload.findViewById(R.id.choosePictureBT).performClick();
                assertEquals(upload.getString(R.string.please_select_date), ((TextView) upload.findViewById(R.id.expiryDateTV)).getError().toString());
                type(upload, R.id.expiryDateTV, "01-Jan-2028");
            }
            upload.findViewById(R.id.choosePictureBT).performClick();
            Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            Uri picture = Uri.parse("content://media/picture" + document);
            // Registers bytes for the content URI so the app can open and read the picked picture.
            shadowOf(upload.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[]{1, 2, 3}));
            shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
            // Each finished upload moves the stored stage to document + 2, so 2, 3 and then 4.
            int stage = document + 2;
            assertTrue(Host.waitFor(() -> Utility.getSharedPreference(upload).getInt(Constants.PREF_REGISTRATION_STAGE, 0) == stage));
        }

        Host.follow(RegistrationBankDetails.class);
        JSONObject driver = backend.driver("newdriver");
        // The expiry typed as "01-Jan-2028" is stored on the server as "2028-01-01".
        assertEquals("2028-01-01", driver.getString("license_expiry_date"));
        // The stored file name starts with the user id, "4".
        assertEquals("4_address_proof.jpg", driver.getString("billing_proof"));
    }

    @Test
    public void bankDetailsCompleteTheRegistrationWhichThenWaitsForVerification() throws Exception {
        resume(4);
        RegistrationBankDetails bank = Robolectric.buildActivity(RegistrationBankDetails.class).setup().get();
        bank.findViewById(R.id.btnSubmitBankDetails).performClick();
        // An empty submit flags the bank name field.
        assertEquals(bank.getString(R.string.Fill_bank_name), ((EditText) bank.findViewById(R.id.etBankName)).getError().toString());

        type(bank, R.id.etBankName, "BDO");
        type(bank, R.id.etAcNo, "001234567890");
        type(bank, R.id.etBranchCode, "0042");
        type(bank, R.id.etSwiftCode, "BNORPHMM");
        bank.findViewById(R.id.btnSubmitBankDetails).performClick();
        // Submitting shows a confirmation dialog; its positive button completes registration and
        // opens the login screen.
        assertTrue(Host.waitFor(() -> Host.dialog() != null));
        ((android.support.v7.app.AlertDialog) Host.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        LoginActivity login = Host.follow(LoginActivity.class);
        assertEquals("complete", backend.driver("newdriver").getString("registration_status"));
        type(login, R.id.username, "newdriver");
        type(login, R.id.password, "secret4");
        // Logging in with the new account shows the message that it has not been verified yet.
        login.findViewById(R.id.sign_in).performClick();
        assertTrue(Host.waitFor(() -> Host.dialog() != null
                && Host.text(Host.dialog()).contains(login.getString(R.string.ur_account_not_verified_yet_sent_confirmation_mail))));
    }

    @Test
    public void backFromBankDetailsReopensBasicDetailsFilledFromTheServer() throws Exception {
        resume(4);
        // The server holds earlier basic details, which the reopened screen has to fill back in.
        backend.driver("newdriver").put("address1", "12 Rizal Street").put("cab_name", "3").put("cab_seat", 6);
        RegistrationBankDetails bank = Robolectric.buildActivity(RegistrationBankDetails.class).setup().get();
        bank.onBackPressed();

        RegistrationBasicDetails basic = Host.follow(RegistrationBasicDetails.class);
        Spinner cabTypes = basic.findViewById(R.id.spinnerCabType);
        assertTrue(Host.waitFor(() -> cabTypes.getAdapter() != null));
        assertEquals("12 Rizal Street", ((EditText) basic.findViewById(R.id.etAddress1)).getText().toString());
        // cab_name "3" is selected at spinner position 2, and cab_seat 6 shows as "6".
        assertEquals(2, cabTypes.getSelectedItemPosition());
        assertEquals("6", ((EditText) basic.findViewById(R.id.etSeatingCap)).getText().toString());
    }
}
