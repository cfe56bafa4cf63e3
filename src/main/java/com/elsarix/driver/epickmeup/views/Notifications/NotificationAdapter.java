/*
 * Binds notification rows from CabDatabase into a RecyclerView and lets the user delete them one
 * at a time. The constructor loads the list and both fonts once; each ViewHolder is an inner
 * class, so it reads those fonts, the list and the database directly. A delete tap removes the row
 * from the database and then from the in-memory list before redrawing, so getItemCount and the
 * bound rows keep pace with storage.
 */
package com.elsarix.driver.epickmeup.views.Notifications;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.Database.CabDatabase;
import com.elsarix.driver.epickmeup.R;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    /**
     * Loaded once in the constructor and changed only by the delete handler; its indexes are the
     * adapter positions.
     */
    private ArrayList<NotificationItem> dataList;
    private Context mContext;
    /**
     * Created once per adapter and shared by every holder instead of reading the asset for each
     * row.
     */
    Typeface openSansRegular, openSansLight;
    private CabDatabase database;

    public NotificationAdapter(Context context, CabDatabase cabDatabase) {
        mContext = context;
        database = cabDatabase;
        openSansRegular = Typeface.createFromAsset(mContext.getAssets() ,"fonts/OpenSans-Regular.ttf" );
        openSansLight = Typeface.createFromAsset(mContext.getAssets() , "fonts/OpenSans-Light.ttf");
        dataList = database.getNotifications();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView date_time, content;
        ConstraintLayout clBack;
        ImageView delete;
        View accent;

        public ViewHolder(View itemView) {
            super(itemView);
            clBack = (ConstraintLayout) itemView.findViewById(R.id.clNotificationItem);
            content = (TextView) itemView.findViewById(R.id.notificationItemContent);
            date_time = (TextView) itemView.findViewById(R.id.notificationItemDateTime);
            delete = (ImageView) itemView.findViewById(R.id.ivDeleteNotification);

            date_time.setTypeface(openSansLight);
            content.setTypeface(openSansRegular);

            accent = itemView.findViewById(R.id.viewNotificationAccent);

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read again for each call; the database row is deleted
                    // before the list entry so both use the same position. It returns NO_POSITION
                    // while a layout is pending, and the tap is then ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    database.deleteNotification(dataList.get(getAdapterPosition()).id);
                    dataList.remove(getAdapterPosition());
                    // notifyDataSetChanged rebinds every visible row, which also shifts the rows
                    // after the removed one into their new positions.
                    notifyDataSetChanged();
                }
            });

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        NotificationItem item = dataList.get(position);
        holder.date_time.setText(item.date_time);
        holder.content.setText(item.content);

        // Both branches set the text colour and the accent, because a recycled holder keeps
        // whatever the previous item left; INVISIBLE keeps the accent's space so the text does not
        // move.
        if (item.isNew) {
            holder.content.setTextColor(Color.BLACK);
            holder.accent.setVisibility(View.VISIBLE);
        } else {
            holder.accent.setVisibility(View.INVISIBLE);
            holder.content.setTextColor(Color.parseColor("#484848"));
        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
