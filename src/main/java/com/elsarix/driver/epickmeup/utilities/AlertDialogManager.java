/*
 * Builds and shows a dialog with the given title and message and an OK button that only dismisses
 * it; the context must be able to show a window, such as an Activity.
 */
package com.elsarix.driver.epickmeup.utilities;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.elsarix.driver.epickmeup.R;

/**
 * A titled message with an OK button.
 */
public class AlertDialogManager {

    public void showAlertDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), null).show();
    }
}
