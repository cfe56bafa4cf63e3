/*
 * Builds a country chooser as a bottom sheet inside a given CoordinatorLayout, with a full-screen
 * black backdrop behind it that fades as the sheet slides. The constructor adds both views and
 * connects a RecyclerView to a CountryAdapter. It also refilters that adapter from its full list
 * on every change to the search text. show() and hide() only change the BottomSheetBehavior state.
 * The sheet callback then shows or hides the backdrop and turns tap-to-close on or off. A chosen
 * country is reported through the SelectCountryListener passed to the adapter.
 */
package com.elsarix.driver.epickmeup.other.CountryPicker;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.R;

public class CountryPicker {

    private View backgroundView;
    private EditText searchET;
    private TextView errorTV;
    private RecyclerView recyclerView;
    private CountryAdapter adapter;
    private BottomSheetBehavior bottomSheetBehavior;

    public CountryPicker(Context context, CoordinatorLayout coordinatorLayout, SelectCountryListener selectListener) {
        backgroundView = new View(context);
        // Both -1 values mean MATCH_PARENT, so the backdrop covers the whole layout.
        backgroundView.setLayoutParams(new CoordinatorLayout.LayoutParams(-1, -1));
        backgroundView.setBackgroundColor(Color.BLACK);
        View behaviourView = LayoutInflater.from(context).inflate(R.layout.layout_country_picker, coordinatorLayout, false);
        // The backdrop is added before the sheet so that it is drawn underneath it.
        coordinatorLayout.addView(backgroundView);
        coordinatorLayout.addView(behaviourView);
        adapter = new CountryAdapter(context, selectListener);
        recyclerView = (RecyclerView) behaviourView.findViewById(R.id.recyclerView);
        searchET = (EditText) behaviourView.findViewById(R.id.searchET);
        errorTV = (TextView) behaviourView.findViewById(R.id.errorTV);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        bottomSheetBehavior = BottomSheetBehavior.from(behaviourView);
        // A peek height of 0 keeps the collapsed sheet fully off screen.
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
        backgroundView.setVisibility(View.GONE);
        errorTV.setVisibility(View.GONE);
        errorTV.setTypeface(AppConfig.openSansLight);
        searchET.setTypeface(AppConfig.openSansLight);
        searchET.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The visible list is rebuilt from staticSearchData on each keystroke, using a
                // case-insensitive substring match. For example, "ind" keeps "India" and
                // "Indonesia". An empty query matches every name, so the full list comes back.
                adapter.clear();
                int l = adapter.staticSearchData.size();
                for (int i = 0; i < l; i++) {
                    CountryItem nameList = adapter.staticSearchData.get(i);
                    if (nameList.name.toString().toLowerCase().contains(s.toString().toLowerCase()))
                        adapter.addItem(nameList);
                }
                // The error text appears only when the filter leaves no items.
                if (adapter.getItemCount() == 0)
                    errorTV.setVisibility(View.VISIBLE);
                else
                    errorTV.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void show() {
        // This does nothing if the sheet is already expanded. Otherwise the backdrop starts fully
        // transparent, and onSlide fades it in as the sheet rises.
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            backgroundView.setAlpha(0f);
            backgroundView.setVisibility(View.VISIBLE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public void hide() {
        // This does nothing if the sheet is already collapsed. The backdrop is hidden by the
        // callback once the collapse finishes.
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // On collapse the click listener is removed and the backdrop is hidden, so it only
            // catches touches while the sheet is open.
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                backgroundView.setOnClickListener(null);
                backgroundView.setVisibility(View.GONE);
            }
            else if (newState == BottomSheetBehavior.STATE_EXPANDED)
                backgroundView.setOnClickListener(onClickBackground);
        }
        // slideOffset runs from 0 when collapsed to 1 when expanded, and alpha follows it. Updates
        // stop from 0.7 upward: an offset of 0.5 gives half-transparent black, while 0.9 leaves
        // the last value that was below 0.7.
        @Override public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            float alpha = slideOffset;
            if (slideOffset < 0.7)
                backgroundView.setAlpha(alpha);
        }
    };

    /**
     * Tapping the backdrop while the sheet is expanded collapses it.
     */
    private View.OnClickListener onClickBackground = new View.OnClickListener() {
        public void onClick(View view) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    };

}
