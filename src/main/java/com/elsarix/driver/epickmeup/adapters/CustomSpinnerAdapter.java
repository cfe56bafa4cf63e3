/*
 * ArrayAdapter of strings that uses the platform's simple spinner layouts and sets the selected
 * item's view to Open Sans Regular. Only getView is overridden, so the drop-down rows keep the
 * default font.
 */
package com.elsarix.driver.epickmeup.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.AppConfig;

import java.util.Arrays;
import java.util.List;

/**
 * A spinner of plain strings in the app's font.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    public CustomSpinnerAdapter(Context context, String[] items) {
        // Arrays.asList gives a fixed-size list backed by the array, so calling add or remove on
        // this adapter throws UnsupportedOperationException.
        this(context, Arrays.asList(items));
    }

    public CustomSpinnerAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(AppConfig.openSansRegular);
        return view;
    }
}
