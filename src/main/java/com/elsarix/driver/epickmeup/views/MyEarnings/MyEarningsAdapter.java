/*
 * List adapter for wage entries, one row each with time, date, a fare line and the wage amount.
 * Rows come from wageItemList, which add fills and clear empties; both call notifyDataSetChanged,
 * so every visible row rebinds. The fare line depends on the entry's amount type: admin credit and
 * referral entries show a fixed label at size 14, any other entry shows its total fare at size 18.
 * Each ViewHolder finds its four text views once and gives them their typefaces.
 */
package com.elsarix.driver.epickmeup.views.MyEarnings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.dataholders.WageItemDataSet;

import java.util.ArrayList;

public class MyEarningsAdapter extends RecyclerView.Adapter<MyEarningsAdapter.ViewHolder> {
    /**
     * Public, so callers can change it directly, but such changes skip notifyDataSetChanged and
     * the caller must notify the adapter itself.
     */
    public ArrayList<WageItemDataSet> wageItemList = new ArrayList<>();
    private Context context;

    public MyEarningsAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_wage_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        WageItemDataSet wageItemDataSet = wageItemList.get(i);
        viewHolder.tvWageTime.setText(wageItemDataSet.time);
        viewHolder.tvWageDate.setText(wageItemDataSet.date);

        // Compared without regard to case against string resources, so amountType must match the
        // resource text, e.g. an entry whose type equals the admin_credit text shows the
        // Admin_credit label.
        if (wageItemDataSet.amountType.equalsIgnoreCase(context.getString(R.string.admin_credit))) {
            viewHolder.tvFareAmount.setText(context.getString(R.string.Admin_credit));
            viewHolder.tvFareAmount.setTextSize(14);
        }
        else if (wageItemDataSet.amountType.equalsIgnoreCase(context.getString(R.string.referral_point))) {
            viewHolder.tvFareAmount.setText(context.getString(R.string.referral_bonus));
            viewHolder.tvFareAmount.setTextSize(14);
        }
        else {
            // Every branch sets both text and size, because a reused holder would otherwise keep
            // the size from an entry of another type.
            viewHolder.tvFareAmount.setTextSize(18);
            viewHolder.tvFareAmount.setText(context.getString(R.string.fare_string, wageItemDataSet.totalFare));
        }
        // The wage is joined to the peso sign as it stands, with no number formatting.
        viewHolder.tvWageAmount.setText("₱" + wageItemDataSet.wage);
    }

    @Override
    public int getItemCount() {
        return wageItemList.size();
    }

    public void clear() {
        wageItemList.clear();
        notifyDataSetChanged();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvFareAmount;
        TextView tvWageAmount;
        TextView tvWageDate;
        TextView tvWageTime;

        public ViewHolder(View itemView) {
            super(itemView);
            tvFareAmount = itemView.findViewById(R.id.tvFareAmount);
            tvWageAmount = itemView.findViewById(R.id.tvWageAmount);
            tvWageDate = itemView.findViewById(R.id.tvWageDate);
            tvWageTime = itemView.findViewById(R.id.tvWageTime);
            // Typefaces are the same for every row, so they are set once per holder, not on each
            // bind.
            tvWageDate.setTypeface(AppConfig.openSansLight);
            tvWageTime.setTypeface(AppConfig.openSansLight);
            tvWageAmount.setTypeface(AppConfig.openSansBold);
            tvFareAmount.setTypeface(AppConfig.openSansRegular);
        }
    }

    /**
     * Another name for getItemCount.
     */
    public int getCount() {
        return getItemCount();
    }

    /**
     * Notifies the whole data set, so adding n items one by one rebinds all rows n times.
     */
    public void add(WageItemDataSet item) {
        wageItemList.add(item);
        notifyDataSetChanged();
    }
}
