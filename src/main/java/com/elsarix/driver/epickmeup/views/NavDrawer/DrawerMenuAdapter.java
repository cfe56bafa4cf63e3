/*
 * RecyclerView adapter for the drawer menu. It builds a fixed list of entries once in the
 * constructor and binds each entry's title and new-content badge into a row. Tapping a row passes
 * that entry's id and target activity class to the supplied listener, which decides what to open.
 * setItemAsNew and clearItemAsNew find an entry by id, flip its badge flag and refresh only that
 * row.
 */
package com.elsarix.driver.epickmeup.views.NavDrawer;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.views.AddMoney.AddMoneyActivity;
import com.elsarix.driver.epickmeup.views.BookedTrips.BookedTripsActivity;
import com.elsarix.driver.epickmeup.views.DownLine.DownLineActivity;
import com.elsarix.driver.epickmeup.views.MyEarnings.MyWagesActivity;
import com.elsarix.driver.epickmeup.views.MyTripHistory.RideHistoryActivity;
import com.elsarix.driver.epickmeup.views.Notifications.NotificationActivity;
import com.elsarix.driver.epickmeup.views.Profile.ProfileActivity;
import com.elsarix.driver.epickmeup.views.SuggestedRides.SuggestedTripsActivity;
import com.elsarix.driver.epickmeup.views.TripToMyLocation.History.TripToMyLocationHistoryActivity;

import java.util.ArrayList;
import java.util.List;

public class DrawerMenuAdapter extends RecyclerView.Adapter<DrawerMenuAdapter.ViewHolder> {

    /**
     * Order is fixed by loadListItems, and adapter positions index straight into this list.
     */
    private List<MenuItem> itemList;
    private Context context;
    private MenuItemSelectedListener menuItemSelectedListener;
    private Typeface openSansRegular;

    private boolean isGoOnlineActivity;

    public DrawerMenuAdapter(Context context, MenuItemSelectedListener menuItemSelectedListener, boolean isGoOnlineActivity) {
        this.context = context;
        this.menuItemSelectedListener = menuItemSelectedListener;
        this.isGoOnlineActivity = isGoOnlineActivity;
        loadListItems();
        // The typeface is loaded once here and reused by every row holder.
        openSansRegular = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
    }

    /**
     * The ids are the keys used by setItemAsNew and clearItemAsNew and passed to the listener. The
     * logout entry has no target class, so the listener receives null for it.
     */
    private void loadListItems() {
        itemList = new ArrayList<>();
        itemList.add(new MenuItem("nav_notification", "Notifications", R.drawable.ic_notifications_white_36dp, NotificationActivity.class));
        itemList.add(new MenuItem("nav_my_trips", "History", R.drawable.ic_local_taxi_black_36dp, RideHistoryActivity.class));
        itemList.add(new MenuItem("nav_future_trips", "Future Trips", R.drawable.ic_airport_shuttle_white_36dp, BookedTripsActivity.class));

        itemList.add(new MenuItem("nav_suggested_rides", "Suggested Trips", R.drawable.ic_local_taxi_black_36dp, SuggestedTripsActivity.class));

        itemList.add(new MenuItem("nav_my_profile", "Account", R.drawable.ic_account_circle_black_36dp, ProfileActivity.class));
        itemList.add(new MenuItem("nav_trip_to_my_loc", "Trip To My Location", R.drawable.ic_airport_shuttle_white_36dp, TripToMyLocationHistoryActivity.class));
        itemList.add(new MenuItem("nav_add_to_wallet", "Load Wallet", R.drawable.ic_addto_wallet, AddMoneyActivity.class));
        itemList.add(new MenuItem("nav_my_earnings", "My Earnings", R.drawable.ic_redeem_black_36dp, MyWagesActivity.class));
        // This id uses a hyphen where the others use an underscore, so lookups must spell it
        // exactly this way, apart from letter case.
        itemList.add(new MenuItem("nav-down_line", "My Referrals", R.drawable.ic_local_taxi_black_36dp, DownLineActivity.class));
        itemList.add(new MenuItem("nav_logout", "Logout", R.drawable.ic_logout, null));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_menu_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(itemList.get(position));
    }

    /**
     * Matches ids ignoring case and stops at the first match, so an unknown id changes nothing.
     * notifyItemChanged rebinds only that row so the badge appears.
     */
    public void setItemAsNew(String targetItemId) {
        for (int index = 0; index < itemList.size(); index++) {
            MenuItem item = itemList.get(index);
            if (item.getId().equalsIgnoreCase(targetItemId)) {
                item.setAsNew();
                notifyItemChanged(index);
                break;
            }
        }
    }

    /**
     * Same lookup as setItemAsNew, but clears the flag so the row hides its badge.
     */
    public void clearItemAsNew(String targetItemId) {
        for (int index = 0; index < itemList.size(); index++) {
            MenuItem item = itemList.get(index);
            if (item.getId().equalsIgnoreCase(targetItemId)) {
                item.clearAsNew();
                notifyItemChanged(index);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleTextView;
        private View hasNewIndicator;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.menuTitle);
            hasNewIndicator = itemView.findViewById(R.id.newIndicator);
            titleTextView.setTypeface(openSansRegular);
            itemView.setOnClickListener(this);
        }

        /**
         * INVISIBLE rather than GONE keeps the badge's space, so titles stay aligned whether or
         * not a badge shows.
         */
        public void setData(MenuItem item) {
            titleTextView.setText(item.getTitle());

            if (item.hasNewContent) {
                hasNewIndicator.setVisibility(View.VISIBLE);
            } else {
                hasNewIndicator.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current index into itemList at the moment of the
            // click.
            MenuItem item = itemList.get(getAdapterPosition());

            // With no listener set, taps are ignored.
            if (menuItemSelectedListener != null) {
                menuItemSelectedListener.onMenuItemSelected(item.getId(), item.getTargetClass());
            }
        }
    }
}
