/*
 * Backs the booked-trips RecyclerView with an in-memory list of BookedRidesItem rows. The activity
 * fills the list through addItem and then refreshes it itself with notifyDataSetChanged. Each view
 * holder sets its fonts once from AppConfig, and onBindViewHolder copies the item's locations,
 * passenger name, date and time into it. Tapping a row's detail button opens
 * BookedTripDetailActivity with that trip's fields and the activity's static go-online flag, then
 * finishes the hosting activity.
 */
package com.elsarix.driver.epickmeup.views.BookedTrips;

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

public class BookedTripsAdapter extends RecyclerView.Adapter<BookedTripsAdapter.ViewHolder> {

    /**
     * Rows are held in display order, and adapter positions index straight into this list.
     */
    private ArrayList<BookedRidesItem> dataList = new ArrayList<>();
    /**
     * The hosting activity is used both to start the detail screen and to finish itself
     * afterwards.
     */
    private Activity mContext;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView fromText, toText, nameText, dateText, timeText,
                fromTitle, toTitle, passengerTitle;

        Button buttonViewDetail;

        /**
         * Typefaces are set once per inflated row rather than on every bind, because holders are
         * recycled for other positions.
         */
        public ViewHolder(View view) {
            super(view);
            fromText = (TextView) view.findViewById(R.id.bookedFrom);
            fromText.setTypeface(AppConfig.openSansLight);
            toText = (TextView) view.findViewById(R.id.bookedTo);
            toText.setTypeface(AppConfig.openSansLight);
            fromTitle = (TextView) view.findViewById(R.id.bookedTitleFrom);
            fromTitle.setTypeface(AppConfig.openSansRegular);
            toTitle = (TextView) view.findViewById(R.id.bookedTitleTo);
            toTitle.setTypeface(AppConfig.openSansRegular);
            passengerTitle = (TextView) view.findViewById(R.id.bookedSubname);
            passengerTitle.setTypeface(AppConfig.openSansRegular);
            dateText = (TextView) view.findViewById(R.id.bookedDate);
            dateText.setTypeface(AppConfig.openSansBold);
            timeText = (TextView) view.findViewById(R.id.bookedTime);
            timeText.setTypeface(AppConfig.openSansBold);
            nameText = (TextView) view.findViewById(R.id.bookedPassengerName);
            nameText.setTypeface(AppConfig.openSansRegular);
            buttonViewDetail = (Button) view.findViewById(R.id.bookedViewDetailBtn);
            buttonViewDetail.setTypeface(AppConfig.openSansLight);
            buttonViewDetail.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION during a layout change; the tap is then
            // ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The position is read again here. It is valid because the NO_POSITION case has
            // already returned.
            BookedRidesItem item = dataList.get(getAdapterPosition());
            Intent i = new Intent(mContext, BookedTripDetailActivity.class);
            i.putExtra("isFromGoOnline", BookedTripsActivity.isControlFromGoOnline);
            i.putExtra("trip_id", item.trip_id);
            i.putExtra("date_time", item.date_time);
            i.putExtra("from_location", item.from);
            i.putExtra("to_location", item.to);
            i.putExtra("date", item.date);
            i.putExtra("time", item.time);
            i.putExtra("passenger_name", item.passenger_name);
            mContext.startActivity(i);
            // The list screen is closed right after the detail screen starts, so it is not kept
            // underneath it.
            mContext.finish();
        }
    }

    public BookedTripsAdapter(Activity activity) {
        this.mContext = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.booked_trip_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BookedRidesItem object = dataList.get(position);
        holder.fromText.setText(object.from);
        holder.toText.setText(object.to);
        holder.nameText.setText(object.passenger_name);
        holder.dateText.setText(object.date);
        holder.timeText.setText(object.time);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * This only appends and does not notify. Callers must call notifyDataSetChanged afterwards, as
     * the activity does once per page.
     */
    public void addItem(BookedRidesItem item) {
        dataList.add(item);
    }

    /**
     * Unlike addItem, this notifies the view itself, so the list empties on screen straight away.
     */
    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }
}
