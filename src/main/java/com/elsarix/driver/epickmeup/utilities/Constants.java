/*
 * Holds the server endpoints derived from SERVER_URL, the preference file name and keys read
 * through Utility.getSharedPreference, and a little mutable static state for the logged-in driver.
 * Its helpers log, time-stamp, clear that state, open the payment screen and broadcast a trip
 * cancellation. Static fields last as long as the process, and resetVariables is the one method
 * here that clears them.
 */
package com.elsarix.driver.epickmeup.utilities;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elsarix.driver.epickmeup.PaymentActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Server addresses, preference keys and the static state shared by the screens.
 */
public class Constants {

    /** The app's server; its replacement runs on this machine. */
    public static String SERVER_URL = "http://localhost:8080/";
    /**
     * The derived URLs are computed once when the class loads, so assigning SERVER_URL later at
     * run time leaves BASE_URL and the other URLs unchanged.
     */
    public static String BASE_URL = SERVER_URL + "api/";
    /**
     * Sits under BASE_URL, while the upload and payment paths below hang directly off SERVER_URL
     * without "api/".
     */
    public static String REFRESH_GCM_URL = BASE_URL + "update_tokens";
    /**
     * Utility.getProfilePicUrlByName appends the image name directly, so this must end with "/".
     */
    public static String PROF_PIC_URL = SERVER_URL + "uploads/profile/";
    public static String DOCUMENTS_URL = SERVER_URL + "uploads/documents/";
    public static String PAYMENT_URL = SERVER_URL + "payment/";
    /** Google's web services (directions, geocode); here answered by the server's replacement. */
    public static String GOOGLE_API_URL = SERVER_URL + "maps/api/";

    /**
     * The one private preferences file that Utility.getSharedPreference opens; renaming it would
     * make every install start with empty preferences.
     */
    public static final String PREF_NAME = "epickmeup_driver_prefs";
    /**
     * Each PREF_ value is the literal key stored in that file, so changing a string loses the
     * value saved under the old key, while renaming the Java field is harmless.
     */
    public static final String PREF_USER_ID = "user_id";
    public static final String PREF_TEMP_USER_ID = "temp_user_id";
    public static final String PREF_REGISTRATION_STAGE = "registration_stage";
    public static final String PREFS_REGISTRATION_STATUS = "registration_status";
    public static final String PREF_USER_NAME = "username";
    public static final String PREF_FIRST_NAME = "first_name";
    public static final String PREF_LAST_NAME = "last_name";
    public static final String PREF_MOBILE1 = "mobile1";
    public static final String PREF_MOBILE2 = "mobile2";
    public static final String PREF_MAIL = "email";
    public static final String PREF_PROFILE_PIC = "profile_pic";
    public static final String PREF_REFERRAL_CODE = "referral_code";
    public static final String PREF_IS_NEW_NOTIFIC = "is_new_notification";
    public static final String PREF_ACTIVE_STATUS = "active_status";
    public static final String PREF_ABOUT_US = "about_us";
    /**
     * Read by RequestSupportActivity, which shows an empty number when this key is missing.
     */
    public static final String PREF_SUPPORT_NUMBER = "support_number";
    public static final String PREF_KEY_CAB_TYPES = "cab_types";
    public static final String PREF_HAS_FUTURE_TRIP = "icab_has_active_future_trip?";
    public static final String PREF_IS_PAYMENT_SHOWN = "is_payment_shown";
    public static final String PREF_TOTAL_FARE = "total_fare";
    public static final String PREF_RUNNING_CHARGE = "running_charge";
    public static final String PREF_WAITING_CHARGE = "waiting_charge";
    public static final String PREF_DISCOUNT = "discount";
    public static final String PREF_TOTAL_WAITING = "total_waiting";

    /**
     * Static and not persisted, so it is false again in every new process; resetVariables also
     * sets it back to false.
     */
    public static boolean isGCMUpdated = false;
    /**
     * Shared mutable lists that resetVariables empties in place, so any code that holds a
     * reference to them sees the same empty list.
     */
    public static ArrayList<String> cabTypeList = new ArrayList<>();
    public static ArrayList<String> cabIdList = new ArrayList<>();
    /** Nationalities offered at sign-up, in alphabetical order; the Philippines stands at 144. */
    public static final String[] countryNames = {
            "Afghanistan", "Albania", "Algeria", "Andorra", "Angola", "Antigua and Barbuda",
            "Argentina", "Armenia", "Aruba", "Australia", "Austria", "Azerbaijan", "Bahamas",
            "Bahrain", "Bangladesh", "Barbados", "Belarus", "Belgium", "Belize", "Benin", "Bermuda",
            "Bhutan", "Bolivia", "Bosnia and Herzegovina", "Botswana", "Brazil", "Brunei", "Bulgaria",
            "Burkina Faso", "Burundi", "Cambodia", "Cameroon", "Canada", "Cape Verde",
            "Central African Republic", "Chad", "Chile", "China", "Colombia", "Comoros", "Congo",
            "Costa Rica", "Croatia", "Cuba", "Cyprus", "Czech Republic",
            "Democratic Republic of the Congo", "Denmark", "Djibouti", "Dominica",
            "Dominican Republic", "East Timor", "Ecuador", "Egypt", "El Salvador", "Equatorial Guinea",
            "Eritrea", "Estonia", "Eswatini", "Ethiopia", "Fiji", "Finland", "France", "Gabon",
            "Gambia", "Georgia", "Germany", "Ghana", "Greece", "Greenland", "Grenada", "Guatemala",
            "Guinea", "Guinea-Bissau", "Guyana", "Haiti", "Honduras", "Hong Kong", "Hungary",
            "Iceland", "India", "Indonesia", "Iran", "Iraq", "Ireland", "Israel", "Italy",
            "Ivory Coast", "Jamaica", "Japan", "Jordan", "Kazakhstan", "Kenya", "Kiribati", "Kosovo",
            "Kuwait", "Kyrgyzstan", "Laos", "Latvia", "Lebanon", "Lesotho", "Liberia", "Libya",
            "Liechtenstein", "Lithuania", "Luxembourg", "Macau", "Madagascar", "Malawi", "Malaysia",
            "Maldives", "Mali", "Malta", "Marshall Islands", "Mauritania", "Mauritius", "Mexico",
            "Micronesia", "Moldova", "Monaco", "Mongolia", "Montenegro", "Morocco", "Mozambique",
            "Myanmar", "Namibia", "Nauru", "Nepal", "Netherlands", "New Zealand", "Nicaragua", "Niger",
            "Nigeria", "North Korea", "North Macedonia", "Norway", "Oman", "Pakistan", "Palau",
            "Palestine", "Panama", "Papua New Guinea", "Paraguay", "Peru", "Philippines", "Poland",
            "Portugal", "Puerto Rico", "Qatar", "Romania", "Russia", "Rwanda", "Saint Kitts and Nevis",
            "Saint Lucia", "Saint Vincent and the Grenadines", "Samoa", "San Marino",
            "Sao Tome and Principe", "Saudi Arabia", "Senegal", "Serbia", "Seychelles", "Sierra Leone",
            "Singapore", "Slovakia", "Slovenia", "Solomon Islands", "Somalia", "South Africa",
            "South Korea", "South Sudan", "Spain", "Sri Lanka", "Sudan", "Suriname", "Sweden",
            "Switzerland", "Syria", "Taiwan", "Tajikistan", "Tanzania", "Thailand", "Togo", "Tonga",
            "Trinidad and Tobago", "Tunisia", "Turkey", "Turkmenistan", "Tuvalu", "Uganda", "Ukraine",
            "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "Uzbekistan",
            "Vanuatu", "Vatican City", "Venezuela", "Vietnam", "Yemen", "Zambia", "Zimbabwe"
    };

    public static void makeLog(String message) {
        // Debug-level log under one tag, so all of the app's traces can be filtered together;
        // VolleyRequest logs every request and reply through this method.
        Log.d("epickmeup", message);
    }

    public static String getCurrentDateTime() {
        // Device local time in the same pattern that Utility.getFormatedDate parses; a new
        // formatter is made on each call, which avoids sharing a SimpleDateFormat, a class that is
        // not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Clears the static state kept for the logged-in driver.
     */
    public static void resetVariables() {
        isGCMUpdated = false;
        cabTypeList.clear();
        cabIdList.clear();
    }

    /**
     * Shows the fare screen, paid or unpaid, for the trip the passenger has settled.
     */
    public static void catchUserPaidStatus(Context context, String status, String tripId) {
        Intent intent = new Intent(context, PaymentActivity.class);
        // Needed when the context is not an Activity, such as a service or the Application,
        // because starting an activity from there without a new task throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The status travels as a string under this exact key, so the receiving screen must read
        // the same spelling.
        intent.putExtra("is_payment_comleted", status);
        intent.putExtra("trip_id", tripId);
        context.startActivity(intent);
    }

    /**
     * Tells the open ride request that the passenger has cancelled it.
     */
    public static void broadcastCancelTrip(Context context, String tripId, String passengerId) {
        // A receiver must register for this exact action string to be told of the cancellation.
        Intent intent = new Intent("driver_CANCEL_TRIP");
        // Setting the package makes the broadcast reach only receivers inside this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("canceled_tripId", tripId);
        intent.putExtra("passenger_id", passengerId);
        // sendBroadcast is asynchronous and returns before any receiver runs.
        context.sendBroadcast(intent);
    }
}
