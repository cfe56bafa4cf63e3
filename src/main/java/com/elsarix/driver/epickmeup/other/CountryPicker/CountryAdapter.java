/*
 * RecyclerView adapter that builds, once in its constructor, every region libphonenumber supports
 * as a name and calling-code pair, sorted by English name. staticSearchData keeps that full list
 * while items holds the rows on screen, so clear() and addItem() let a caller replace the visible
 * rows while the full list stays intact. Rows are plain TextViews made in code, and a tap passes
 * the row's item to the SelectCountryListener.
 */
package com.elsarix.driver.epickmeup.other.CountryPicker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.AppConfig;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Every country with its calling code (without "+"); a tap hands the country to the listener.
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.ViewHolder> {

    /**
     * Full sorted list; this class does not change it after the constructor, so it can serve as
     * the source when the visible rows are rebuilt.
     */
    public List<CountryItem> staticSearchData = new ArrayList<>();
    private List<CountryItem> items = new ArrayList<>();
    private Context context;
    private SelectCountryListener selectListener;

    public CountryAdapter(Context context, SelectCountryListener selectListener) {
        this.context = context;
        this.selectListener = selectListener;
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        for (String region : phoneNumberUtil.getSupportedRegions()) {
            // Names use Locale.US so the list reads and sorts in English on every device; a region
            // such as "GB" is stored with the code 44.
            staticSearchData.add(new CountryItem(String.valueOf(phoneNumberUtil.getCountryCodeForRegion(region)),
                    new Locale("", region).getDisplayCountry(Locale.US)));
        }
        Collections.sort(staticSearchData, new Comparator<CountryItem>() {
            @Override
            public int compare(CountryItem first, CountryItem second) {
                // String.compareTo is case-sensitive and ignores locale, so names with accented
                // first letters sort by raw character value.
                return first.name.compareTo(second.name);
            }
        });
        items.addAll(staticSearchData);
    }

    /**
     * Neither this nor addItem notifies the RecyclerView, so the caller must call
     * notifyDataSetChanged after refilling the list.
     */
    public void clear() {
        items.clear();
    }

    public void addItem(CountryItem item) {
        items.add(item);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        // 16dp converted to pixels: at density 2.0 this gives 32px of padding on the sides and
        // 16px on the top and bottom.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        row.setTypeface(AppConfig.openSansLight);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CountryItem item = items.get(position);
        holder.name.setText(item.name + " (+" + item.code + ")");
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the item captured at bind time; nothing is looked up by
                // position when the tap happens.
                selectListener.onSelectCountry(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }
}
