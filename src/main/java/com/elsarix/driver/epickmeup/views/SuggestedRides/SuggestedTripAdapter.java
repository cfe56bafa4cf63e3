/*
 * Lists suggested rides in a RecyclerView and opens the detail screen for the one tapped. The host
 * activity fills the private list through addItem or empties it with clear. onBindViewHolder
 * copies an item's text into a row, and the inner ViewHolder reads the same list on click to build
 * the detail Intent.
 */
package com.elsarix.driver.epickmeup.views.SuggestedRides;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.R;

import java.util.ArrayList;
import java.util.List;

public class SuggestedTripAdapter extends RecyclerView.Adapter<SuggestedTripAdapter.ViewHolder> {
    /**
     * Owned by the adapter and shared with the non-static ViewHolder, which reads it on click.
     */
    private List<SuggestedRideItem> dataList;
    /**
     * Kept as an Activity rather than a plain Context so that a click can finish the host after
     * starting the detail screen.
     */
    private Activity context;

    /**
     * Appends without notifying observers, so the row appears only after a later notify call or
     * rebind; clear, by contrast, notifies.
     */
    public void addItem(SuggestedRideItem item) {
        dataList.add(item);

    }

    public SuggestedTripAdapter(Activity context) {
        this.context = context;
        dataList = new ArrayList<>();

    }

    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the booked_trip_item layout; ViewHolder looks up its ids.
        View view = LayoutInflater.from(context).inflate(R.layout.booked_trip_item, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SuggestedRideItem data = dataList.get(position);
        holder.setData(data);

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView date, time, riderName, from, to;
        Button viewDetail;

        public ViewHolder(View itemView) {
            super(itemView);

            date = (TextView) itemView.findViewById(R.id.bookedDate);
            time = (TextView) itemView.findViewById(R.id.bookedTime);
            riderName = (TextView) itemView.findViewById(R.id.bookedPassengerName);
            from = (TextView) itemView.findViewById(R.id.bookedFrom);
            to = (TextView) itemView.findViewById(R.id.bookedTo);
            viewDetail = (Button) itemView.findViewById(R.id.bookedViewDetailBtn);
            // The holder listens on the detail button only; a tap elsewhere in the row does
            // nothing.
            viewDetail.setOnClickListener(this);
            viewDetail.setTypeface(AppConfig.openSansLight);
            from.setTypeface(AppConfig.openSansRegular);
            to.setTypeface(AppConfig.openSansRegular);
            riderName.setTypeface(AppConfig.openSansRegular);
            date.setTypeface(AppConfig.openSansBold);
            time.setTypeface(AppConfig.openSansBold);
            // The subtitle and the From/To title views only get fonts here and are not kept, since
            // setData never changes them.
            TextView subName=(TextView)itemView.findViewById(R.id.bookedSubname);
            subName.setTypeface(AppConfig.openSansLight);

            TextView titleFrom=(TextView)itemView.findViewById(R.id.bookedTitleFrom);
            titleFrom.setTypeface(AppConfig.openSansLight);
            TextView titleTo=(TextView)itemView.findViewById(R.id.bookedTitleTo);
            titleTo.setTypeface(AppConfig.openSansLight);
        }

        @Override
        public void onClick(View view) {
            // Reads the current adapter position, so a recycled row opens the ride it is showing
            // now. A click while the row is being removed gives NO_POSITION and is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Looks the item up again at click time rather than keeping the one bound in setData.
            SuggestedRideItem data = dataList.get(getAdapterPosition());
            Intent i = new Intent(itemView.getContext(), SuggestedTripDetailActivity.class);
            i.putExtra("date", data.date);
            i.putExtra("time", data.time);
            i.putExtra("from", data.from);
            i.putExtra("to", data.to);
            i.putExtra("passengerName", data.passengerName);
            i.putExtra("uniqueId", data.uniqueId);
            // Coordinates travel as strings, exactly as they are stored in the item.
            i.putExtra("start_latitude", data.start_latitude);
            i.putExtra("start_longitude", data.start_longitude);
            i.putExtra("end_latitude", data.end_latitude);
            i.putExtra("end_longitude", data.end_longitude);
            context.startActivity(i);
            // Finishing the host means the suggested list is not on the back stack when the detail
            // screen closes.
            context.finish();
        }

        /**
         * Writes five of the item's fields; uniqueId and the coordinates are not shown and are
         * used only on click.
         */
        private void setData(SuggestedRideItem data) {
            date.setText(data.date);
            time.setText(data.time);
            from.setText(data.from);
            to.setText(data.to);
            riderName.setText(data.passengerName);
        }
    }
}
