/*
 * Fluent wrapper around AlertDialog.Builder that fills in default button labels and keeps the
 * shown dialog so it can be dismissed later. The setters return this so calls can be chained, and
 * show() must come last. cancel() only has an effect after show().
 */
package com.elsarix.driver.epickmeup.other;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.elsarix.driver.epickmeup.R;

public class CustomAlert {

    private Context context;
    private AlertDialog alertDialog;
    private AlertDialog.Builder builder;

    public CustomAlert(Context context) {

        this.context = context;
        builder = new AlertDialog.Builder(context);
    }

    public CustomAlert setMessage(String msg) {

        builder.setMessage(msg);
        return this;
    }

    /**
     * A null label falls back to the R.string.ok resource; a null listener still closes the dialog
     * on click, which is the AlertDialog default.
     */
    public CustomAlert setOkButton(String buttonText, DialogInterface.OnClickListener listener) {

        if (buttonText == null) {

            buttonText = context.getString(R.string.ok);
        }
        builder.setPositiveButton(buttonText, listener);
        return this;
    }

    public CustomAlert setCancelButton(String buttonText, DialogInterface.OnClickListener listener) {

        if (buttonText == null) {

            buttonText = context.getString(R.string.cancel);
        }
        builder.setNegativeButton(buttonText, listener);
        return this;
    }

    public CustomAlert setCancelable(boolean cancel) {

        builder.setCancelable(cancel);
        return this;
    }

    /**
     * Keeps the created dialog, which is the only reference cancel() can dismiss; calling show()
     * again replaces it.
     */
    public void show() {

        alertDialog = builder.show();
    }

    /**
     * Does nothing before show(), so it is safe to call at any time.
     */
    public void cancel() {

        if (alertDialog != null) {

            alertDialog.dismiss();
        }
    }

    /**
     * Shorthand for a message with a single default-labelled OK button that only closes the
     * dialog.
     */
    public static void showSimpleDialog(Context context, String msg) {

        new CustomAlert(context)
                .setMessage(msg)
                .setOkButton(null, null)
                .show();
    }

    public static CustomAlert create(Context context) {

        return new CustomAlert(context);
    }
}
