/*
 * Shows a fixed list of language names as plain text rows, one per entry, each built in code
 * rather than inflated from a layout and set in the app's regular typeface.
 */
package com.elsarix.driver.epickmeup.views.SplashAndLogin;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.AppConfig;

/**
 * The languages the app is written in, listed in the login screen's bottom sheet.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

    private static final String[] LANGUAGES = {"English"};

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        // Converts 16dp to pixels so the spacing keeps its size across densities; at density 2.0
        // this gives 32px on the sides and 16px above and below.
        int padding = Math.round(16 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        row.setTypeface(AppConfig.openSansRegular);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position runs from 0 to LANGUAGES.length - 1, because getItemCount reports that length.
        holder.name.setText(LANGUAGES[position]);
    }

    @Override
    public int getItemCount() {
        return LANGUAGES.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }
}
