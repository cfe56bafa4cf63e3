/*
 * Backs a RecyclerView of past trips. The owning screen appends RideItem rows with addItem and
 * then notifies, or empties them with clear. Each row shows the date, time, trip id and fare.
 * Tapping a row opens TripDetailsActivity, using the Context given to the constructor, with every
 * field of that item packed into the Intent as extras.
 */
package com.elsarix.driver.epickmeup.views.MyTripHistory;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.R;

import java.util.ArrayList;
import java.util.List;

public class MyTripAdapter extends RecyclerView.Adapter<MyTripAdapter.TripViewHolder> {
    /**
     * Rows in display order; adapter positions index straight into this list.
     */
    private List<RideItem> dataList;
    /**
     * Used in onClick to start the detail screen, so it must be able to start activities; the
     * history screen passes itself.
     */
    private Context context;

    /**
     * constructor
     */
    public MyTripAdapter(Context context) {
        this.context = context;

        // Create the basic adapter
        dataList = new ArrayList<>();
    }

    /**
     * Appends without notifying, so the caller must call notifyDataSetChanged afterwards, as
     * addToList does once per page.
     */
    public void addItem(RideItem item) {
        dataList.add(item);
    }

    /**
     * Empties the list and notifies at once, so the view drops all rows before the next page
     * arrives.
     */
    public void clear(){
        dataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public TripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_myride_item, parent, false);
        return new TripViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TripViewHolder viewHolder, int position) {
        // The null check skips binding for a null entry, leaving whatever text the recycled holder
        // last showed.
        RideItem rideItemObject = dataList.get(position);
        if (rideItemObject != null) {
            viewHolder.date.setText(rideItemObject.date);
            viewHolder.time.setText(rideItemObject.time);
            viewHolder.tripId.setText(rideItemObject.tripId);
            // The fare string is shown as received with a currency sign in front; no number
            // formatting is applied.
            viewHolder.totalFare.setText("₱" + rideItemObject.totalFare);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Inner (non-static) class, so the click handler can read the adapter's dataList and context.
     */
    public class TripViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView date, time, tripId, totalFare;

        public TripViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.rideDate);
            time = (TextView) itemView.findViewById(R.id.rideTime);
            tripId = (TextView) itemView.findViewById(R.id.tripId);
            totalFare = (TextView) itemView.findViewById(R.id.rideTotalFare);

            // Fonts come from shared AppConfig fields; only the trip id uses the bold face.
            time.setTypeface(AppConfig.openSansRegular);
            date.setTypeface(AppConfig.openSansRegular);
            tripId.setTypeface(AppConfig.openSansBold);
            totalFare.setTypeface(AppConfig.openSansRegular);

            // The whole row is the tap target, and the holder itself handles the click.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be NO_POSITION while the list is changing; the tap is then
            // ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            RideItem trip = dataList.get(getAdapterPosition());
            // Each value travels under a fixed string key, so whatever reads this Intent depends
            // on these exact names. totalFare is sent raw, without the currency sign shown in the
            // list.
            Intent detailsIntent = new Intent(context, TripDetailsActivity.class);
            detailsIntent.putExtra("encoded_polyline_string", trip.encodedPoly);
            detailsIntent.putExtra("trip_id", trip.tripId);
            detailsIntent.putExtra("fare_amount", trip.totalFare);
            detailsIntent.putExtra("source", trip.from);
            detailsIntent.putExtra("destination", trip.to);
            detailsIntent.putExtra("date", trip.date);
            detailsIntent.putExtra("time", trip.time);
            detailsIntent.putExtra("running_charge", trip.runningCharge);
            detailsIntent.putExtra("waiting_charge", trip.waitingCharge);
            detailsIntent.putExtra("total_time", trip.totalTime);
            detailsIntent.putExtra("discount", trip.discount);
            detailsIntent.putExtra("total_distance", trip.distance);
            detailsIntent.putExtra("working_mode", trip.workingMode);
            detailsIntent.putExtra("seats", trip.seatsRequested);
            context.startActivity(detailsIntent);
        }
    }

}
