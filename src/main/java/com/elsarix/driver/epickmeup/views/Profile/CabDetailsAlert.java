/*
 * Shows a cancelable dialog listing a cab's name, number and model. The constructor inflates the
 * layout, binds and styles its text views, then shows the dialog at once. setData therefore fills
 * text into a dialog that is already on screen, and callers chain
 * createInstance(context).setData(name, number, model).
 */
package com.elsarix.driver.epickmeup.views.Profile;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.R;

public class CabDetailsAlert
{
    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;
    private Context context;
    private TextView tvCabName, tvCabNumber, tvCabModel;

    public CabDetailsAlert(Context context)
    {
        this.context = context;
        builder = new AlertDialog.Builder(context);

        View layout = LayoutInflater.from(context).inflate(
                R.layout.layout_cabdetails_alert,
                null, false
        );

        builder.setView(layout);
        alertDialog = builder.create();
        alertDialog.setCancelable(true);


        // Must run before setData, which writes to the three fields bound here; if the layout
        // lacks any looked-up id, findViewById returns null and the typeface calls fail.
        iniitView(layout);

        alertDialog.show();
    }

    private void iniitView(View layout)
    {
        tvCabName = (TextView) layout.findViewById(R.id.prof_cabname);
        tvCabNumber = (TextView) layout.findViewById(R.id.prof_cabnumber);
        tvCabModel = (TextView) layout.findViewById(R.id.prof_cabmodel);

        tvCabName.setTypeface(AppConfig.openSansRegular);
        tvCabNumber.setTypeface(AppConfig.openSansRegular);
        tvCabModel.setTypeface(AppConfig.openSansRegular);

        ((TextView) layout.findViewById(R.id.tvCabName)).setTypeface(AppConfig.openSansRegular);
        ((TextView) layout.findViewById(R.id.tvCabNumber)).setTypeface(AppConfig.openSansRegular);
        ((TextView) layout.findViewById(R.id.tvCabModel)).setTypeface(AppConfig.openSansRegular);


        ((TextView) layout.findViewById(R.id.detailsTV)).setTypeface(AppConfig.openSansSemiBold);


    }

    /**
     * Returns this so the call can chain directly onto createInstance.
     */
    public CabDetailsAlert setData(String name, String number, String model)
    {
        tvCabName.setText(name);
        tvCabNumber.setText(number);
        tvCabModel.setText(model);

        return this;
    }


    public static CabDetailsAlert createInstance(Context context)
    {
        return new CabDetailsAlert(context);
    }
}
