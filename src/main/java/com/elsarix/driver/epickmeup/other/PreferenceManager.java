/*
 * Wraps two SharedPreferences files for the app's session and settings data. The main file, named
 * by Constants.PREF_NAME, holds user, registration, wallet and trip values. The second file holds
 * only the FCM id, so clearSession() leaves that id in place. Each setter writes through a shared
 * Editor and commits synchronously. Getters return fixed defaults when a key is missing, and the
 * parsing getters fall back to 0 or null on bad data.
 */
package com.elsarix.driver.epickmeup.other;

import android.content.Context;
import android.content.SharedPreferences;

import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.utilities.ShaEncryption;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceManager {

    private SharedPreferences preferences;
    private SharedPreferences staticPreferences;

    /**
     * Both editors are created once and reused by every setter; each commit() writes to disk on
     * the calling thread and its result is ignored.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences.Editor staticEditor;

    private String PREF_VERSION_CODE = "icabapplatestversion?";
    private String PREF_FCM_ID = "icabfcmid?";
    private String PREF_WALLET_BALANCE = "walletbalance?";
    private String PREF_FREE_TRIPS = "freetrips?";
    private String PREF_SEATS = "avaialable_seats?";
    private String PREF_MY_RATING = "my_rating?";
    private String PREF_TEMP_REGISTRATION_DATA = "temp_registration_details?";
    private String PREF_HAS_FUTURE_TRIP = "icab_has_active_future_trip?";

    private final String PREF_NEXT_TRIP_DETAILS = "pref_next_trip";
    private final String PREF_TRIP_ID = "pref_trip_id";

    public PreferenceManager(Context context) {

        preferences = context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        staticPreferences = context.getSharedPreferences("pref_staic_prefname?", Context.MODE_PRIVATE);
        editor = preferences.edit();
        staticEditor = staticPreferences.edit();
    }

    public void setSeats(int seats) {

        editor.putInt(PREF_SEATS, seats);
        editor.commit();
    }

    public int getSeats() {

        // Defaults to 4 when no value has been stored.
        return preferences.getInt(PREF_SEATS, 4);
    }

    public void setProfilePic(String url) {

        editor.putString(Constants.PREF_PROFILE_PIC, url);
        editor.commit();
    }

    /**
     * Written to the separate file so that a logout through clearSession() keeps the token.
     */
    public void setFCMID(String fcmid) {

        staticEditor.putString(PREF_FCM_ID, fcmid);
        staticEditor.commit();
    }

    public String getFCMID() {

        return staticPreferences.getString(PREF_FCM_ID, "");
    }

    public boolean hasFCM() {

        return getFCMID().length() > 0;
    }

    public void setMobile1(String mobile) {

        editor.putString(Constants.PREF_MOBILE1, mobile);
        editor.commit();
    }

    public String getMobile1() {

        return preferences.getString(Constants.PREF_MOBILE1, "");
    }

    public boolean hasMobile1() {

        return getMobile1().length() > 0;
    }

    /**
     * True only when a non-empty user id is stored; clearSession() makes this false.
     */
    public boolean isUserLogged() {

        return !getUserId().isEmpty();
    }

    public String getUserId() {

        return preferences.getString(Constants.PREF_USER_ID, "");
    }

    public String getUserTempId() {

        return preferences.getString(Constants.PREF_TEMP_USER_ID, "");
    }

    public void setUserTempId(String userTempId) {

        editor.putString(Constants.PREF_TEMP_USER_ID, userTempId);
        editor.commit();
    }

    /**
     * Stores an empty string rather than removing the key, so hasUserTempId() returns false
     * afterwards.
     */
    public void clearTempId() {

        setUserTempId("");
    }

    public int getRegistrationStage() {

        return preferences.getInt(Constants.PREF_REGISTRATION_STAGE, 0);
    }

    public void setRegistrationStage(int stage) {

        editor.putInt(Constants.PREF_REGISTRATION_STAGE, stage);
        editor.commit();
    }

    public boolean hasUserTempId() {

        return getUserTempId().length() > 0;
    }

    public String getAppKey() {

        ShaEncryption enc = new ShaEncryption();
        return enc.md5Encrypt();
    }

    public void setVersionCode(int versionCode) {

        editor.putInt(PREF_VERSION_CODE, versionCode);
        editor.commit();
    }

    public void setAboutContent(String about_us, String support_number) {

        editor.putString(Constants.PREF_ABOUT_US, about_us);
        editor.putString(Constants.PREF_SUPPORT_NUMBER, support_number);
        editor.commit();
    }

    public String getRegistrationStatus() {

        // Defaults to "incomplete" when no status has been stored.
        return preferences.getString(Constants.PREFS_REGISTRATION_STATUS, "incomplete");
    }

    public String getUsername() {

        return preferences.getString(Constants.PREF_USER_NAME, "");
    }

    /**
     * Clears only the main file; the FCM id in the static file survives.
     */
    public void clearSession() {

        editor.clear();
        editor.commit();
    }

    public int getVersionCode() {

        return preferences.getInt(PREF_VERSION_CODE, 0);
    }

    public void setWalletBalance(String balance) {

        editor.putString(PREF_WALLET_BALANCE, balance);
        editor.commit();
    }

    /**
     * Stored as a string and parsed here, so a missing or empty value throws NumberFormatException
     * and yields 0.0f; for example, "12.50" gives 12.5f.
     */
    public float getWalletBalance() {

        float bal = 0.0f;

        try {

            bal =  Float.parseFloat(preferences.getString(PREF_WALLET_BALANCE, ""));
        } catch (NumberFormatException e) {

            e.printStackTrace();
        }

        return bal;
    }

    public void setFreeTrips(String trips) {

        editor.putString(PREF_FREE_TRIPS, trips);
        editor.commit();
    }

    /**
     * Same pattern as getWalletBalance: "3" gives 3, and a missing, empty or decimal value such as
     * "2.5" gives 0.
     */
    public int getFreeTrips() {

        int bal = 0;

        try {

            bal =  Integer.parseInt(preferences.getString(PREF_FREE_TRIPS, ""));
        } catch (NumberFormatException e) {

            e.printStackTrace();
        }

        return bal;
    }

    public String getProfilePicUrl() {

        // With no picture stored, this returns Constants.PROF_PIC_URL followed by
        // "default_user.jpg".
        return Constants.PROF_PIC_URL + preferences.getString(Constants.PREF_PROFILE_PIC, "default_user.jpg");
    }

    public String getFullName() {

        // Missing names become empty strings, so with nothing stored the result is a single space.
        return preferences.getString(Constants.PREF_FIRST_NAME, "") + " " + preferences.getString(Constants.PREF_LAST_NAME, "");
    }

    public String getMail() {

        return preferences.getString(Constants.PREF_MAIL, "");
    }

    /**
     * The data and trip id are committed together, so the stored data always belongs to the stored
     * trip id.
     */
    public void setNextTripPolygon(String data, String tripId) {

        editor.putString(PREF_NEXT_TRIP_DETAILS, data);
        editor.putString(PREF_TRIP_ID, tripId);
        editor.commit();
    }

    /**
     * True only when the stored trip id equals tripId ignoring case and the stored data is
     * non-empty; for example, stored "T1" with data and query "t1" gives true, while a null tripId
     * gives false.
     */
    public boolean hasNextTripPolygon(String tripId) {

        boolean status = false;
        String existingTripId = preferences.getString(PREF_TRIP_ID, "");

        if (existingTripId.equalsIgnoreCase(tripId)) {

            if (preferences.getString(PREF_NEXT_TRIP_DETAILS, "").length() > 0) {

                status = true;
            }
        }

        return status;
    }

    public String getNextTripPolygon() {

        return preferences.getString(PREF_NEXT_TRIP_DETAILS, "");
    }

    public void setTempRegDetails(JSONObject data) {

        editor.putString(PREF_TEMP_REGISTRATION_DATA, data.toString());
        editor.commit();
    }

    /**
     * When nothing is stored, the default "" is not valid JSON, so the JSONException path returns
     * null; callers must handle null.
     */
    public JSONObject getTempRegDetails() {

        JSONObject details = null;

        try {

            details = new JSONObject(preferences.getString(PREF_TEMP_REGISTRATION_DATA, ""));
        } catch (JSONException e) {

            e.printStackTrace();
        }

        return details;
    }

    /**
     * Parses the stored string each time it is called, so corrupt stored data also counts as
     * absent.
     */
    public boolean hasTempRegDetails() {

        return getTempRegDetails() != null;
    }
}
