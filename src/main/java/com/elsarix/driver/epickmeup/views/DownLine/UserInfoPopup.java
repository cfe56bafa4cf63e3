/*
 * Shows a small card with a user's name, rating and trip count near the tapped profile image.
 * setData must come before show, since show reads both the image and the user; each show dismisses
 * any open card and inflates a fresh one.
 */
package com.elsarix.driver.epickmeup.views.DownLine;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.CoordinatorLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.R;

public class UserInfoPopup {
    private Context context;
    private PopupWindow popupWindow;
    private CoordinatorLayout parentView;
    private UserItem userItem;
    private ImageView downlineItem;

    public UserInfoPopup(Context context, CoordinatorLayout parentView) {
        this.context = context;
        this.parentView = parentView;
    }

    public static UserInfoPopup create(Context context, CoordinatorLayout parentView) {
        return new UserInfoPopup(context, parentView);
    }

    public UserInfoPopup show() {
        hide();
        int[] location = new int[2];
        downlineItem.getLocationOnScreen(location);
        int height = downlineItem.getHeight();
        int width = downlineItem.getWidth();
        // The card sits two image widths left of the image and just under its top edge: an image
        // at (300, 800) sized 100 by 100 puts it at (100, 702), in screen pixels from the top
        // left.
        int x = location[0] - width * 2;
        int y = location[1] - (height - 2);
        View contentView = LayoutInflater.from(context).inflate(R.layout.downline_popup_view, null, false);
        initViews(contentView);
        // Focusable with outside touches allowed, so a tap elsewhere can close it; the transparent
        // background lets only the inflated layout show.
        popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popupWindow.showAtLocation(parentView, Gravity.TOP | Gravity.LEFT, x, y);
        return this;
    }

    private void initViews(View view) {
        TextView fullNameTv = (TextView) view.findViewById(R.id.fullNameTv);
        TextView ratingTv = (TextView) view.findViewById(R.id.ratingTv);
        TextView tripCountTv = (TextView) view.findViewById(R.id.tripCountTv);
        fullNameTv.setTypeface(AppConfig.openSansRegular);
        ratingTv.setTypeface(AppConfig.openSansLight);
        tripCountTv.setTypeface(AppConfig.openSansLight);
        // Trip count goes through a formatted string resource; the rating is printed out of 5, so
        // 4.5 becomes 4.5/5.
        tripCountTv.setText(context.getString(R.string.trips_taken, userItem.getTotalTripCount() + ""));
        fullNameTv.setText(userItem.getFullName());
        ratingTv.setText(userItem.getRating() + "/5");
    }

    public UserInfoPopup hide() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        return this;
    }

    public UserInfoPopup setData(UserItem downLine, ImageView userImage) {
        this.userItem = downLine;
        downlineItem = userImage;
        return this;
    }

}
