/*
 * Static, stateless helpers the screens share, grouped around three concerns: translating server
 * values (stage numbers, mode words, date text, encoded routes) into app values and back, styling
 * text with the fonts loaded in AppConfig, and reaching the one preferences file named in
 * Constants. None of them keeps state, so they can be called in any order.
 */
package com.elsarix.driver.epickmeup.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.elsarix.driver.epickmeup.views.MainActivity.WorkingMode;
import com.elsarix.driver.epickmeup.views.Registration.RegistrationBankDetails;
import com.elsarix.driver.epickmeup.views.Registration.RegistrationBasicDetails;
import com.elsarix.driver.epickmeup.views.Registration.RegistrationUploadActivity;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens.
 */
public class Utility {

    /** Stage reached once every document is uploaded. */
    public static final int STAGE_DOCUMENTS_DONE = 4;

    /**
     * The screen that continues a registration whose last finished stage is given.
     */
    public static Class getRegistrationClass(int stage) {
        // Stages below 1 start basic details, stages 1 to 3 resume uploads, and 4 or more go to
        // bank details; for example, stage 2 opens RegistrationUploadActivity.
        if (stage < 1) {
            return RegistrationBasicDetails.class;
        } else if (stage < STAGE_DOCUMENTS_DONE) {
            return RegistrationUploadActivity.class;
        }
        return RegistrationBankDetails.class;
    }

    public static WorkingMode stringToWorkingMode(String mode) {
        // Matching ignores case, and null or any unknown word falls back to NORMAL, because
        // equalsIgnoreCase called on a literal accepts null.
        if ("pooling".equalsIgnoreCase(mode)) {
            return WorkingMode.POOLING;
        } else if ("delivery".equalsIgnoreCase(mode)) {
            return WorkingMode.DELIVERY;
        }
        return WorkingMode.NORMAL;
    }

    public static String workingModeToString(WorkingMode mode) {
        // The enum name in lower case, so POOLING becomes "pooling", the same word
        // stringToWorkingMode reads back; null maps to "normal".
        return mode == null ? "normal" : mode.name().toLowerCase(Locale.US);
    }

    /**
     * Decodes a Google encoded polyline.
     */
    public static List<LatLng> decodePolyLine(String encoded) {
        List<LatLng> points = new ArrayList<>();
        // lat and lng are running totals in units of 1e-5 degrees, because each point is encoded
        // as a delta from the one before.
        int index = 0, lat = 0, lng = 0;
        // The input must be well formed: a string cut off in the middle of a number makes charAt
        // throw StringIndexOutOfBoundsException.
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int i = 0; i < 2; i++) {
                int shift = 0, result = 0, b;
                do {
                    // Each character carries 5 bits plus 63, and a chunk of 0x20 or more means
                    // another chunk follows; "?" (63) gives 0 and ends the number at 0.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The lowest bit holds the sign: result 3 becomes ~1, which is -2, and result 4
                // becomes 2.
                delta[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }

    /**
     * Gives the toolbar's title the app's font.
     */
    public static void setCustomTitleFont(Context context, Toolbar toolbar) {
        // Only views that are children at call time are changed; this covers both the title and
        // the subtitle views if both exist.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(AppConfig.openSansRegular);
            }
        }
    }

    /**
     * Server time "yyyy-MM-dd HH:mm:ss" as it is shown, e.g. "05 Mar 2020, 02:30 PM"; a value in
     * another shape is shown as it came.
     */
    public static String getFormatedDate(String dateTime) {
        try {
            // Both formats use Locale.US so month names and AM/PM stay in English, and both use
            // the device time zone, so the shown time keeps the server text's clock time.
            return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime));
        } catch (ParseException e) {
            return dateTime;
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        // densityDpi divided by 160 is the scale factor: 10dp at 320dpi gives 20px.
        return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
    }

    /**
     * Marks each label as a required field with a red star.
     */
    public static void setAsRequired(TextView... labels) {
        for (TextView label : labels) {
            // The star is appended to whatever text the label already has, so calling this twice
            // on one label adds two stars.
            label.setText(TextUtils.concat(label.getText(), Html.fromHtml(" <font color='#E53935'>*</font>")));
        }
    }

    public static boolean isValidEmail(String email) {
        // Null is rejected before matching; the pattern must match the whole string, so leading or
        // trailing spaces make it fail.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static SharedPreferences getSharedPreference(Context context) {
        return context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * How long the driver has been a member, from "yyyy-MM-dd...": {count, unit}.
     */
    public static String[] getMembershipLong(String joiningDate) {
        Calendar joined = Calendar.getInstance();
        try {
            // parse reads only the leading year-month-day and ignores the rest, so a value with a
            // trailing time still works; the joining moment becomes midnight of that day.
            joined.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(joiningDate));
        } catch (ParseException e) {
            return new String[]{"0", "Days"};
        }
        Calendar now = Calendar.getInstance();
        int months = (now.get(Calendar.YEAR) - joined.get(Calendar.YEAR)) * 12
                + now.get(Calendar.MONTH) - joined.get(Calendar.MONTH);
        // Counts whole months only: two dates 14 calendar months apart, where today's day of month
        // is earlier than the joining day, give 13.
        if (now.get(Calendar.DAY_OF_MONTH) < joined.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        // Twelve months or more are reported as whole years, rounded down: 30 months gives 1 Year
        // and 24 gives 2 Years.
        if (months >= 12) {
            return new String[]{String.valueOf(months / 12), months >= 24 ? "Years" : "Year"};
        } else if (months >= 1) {
            return new String[]{String.valueOf(months), months > 1 ? "Months" : "Month"};
        }
        // Under a month, this counts whole days from the parsed midnight to now; a joining date in
        // the future gives a negative count here.
        long days = (now.getTimeInMillis() - joined.getTimeInMillis()) / (24 * 60 * 60 * 1000L);
        return new String[]{String.valueOf(days), days == 1 ? "Day" : "Days"};
    }

    public static String getProfilePicUrlByName(String imageName) {
        // Plain string concatenation, so a null name produces a URL that ends in "null".
        return Constants.PROF_PIC_URL + imageName;
    }

    /**
     * A duration as h:mm:ss, or mm:ss under an hour.
     */
    public static String getTimeString(long millis) {
        // Integer division drops leftover milliseconds: 3,725,999 ms is 3725 s and shows as
        // 1:02:05, while 65,000 ms shows as 01:05.
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
