/*
 * Shows a full-size loading overlay with a spinning image inside an activity's CoordinatorLayout
 * instead of using a window dialog. The constructor attaches the overlay and then hides it. show()
 * and showFullView() make it visible, hide() makes it invisible, and dismiss() removes it for
 * good. After dismiss(), dialogView is null, so every later call only logs an error, and
 * isShowing() returns false.
 */
package com.elsarix.driver.epickmeup.other;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.utilities.Constants;

public class CustomProgressDialog {

    private ImageView progressImageView;
    private RotateAnimation rotate;
    private CoordinatorLayout activityBaseView;
    /**
     * Null means dismissed; each method checks it first to guard against use after removal.
     */
    private View dialogView;
    private View fullView;

    public CustomProgressDialog(Context context, CoordinatorLayout baseView) {

        LinearInterpolator linearInterpolator;

        activityBaseView = baseView;
        dialogView = LayoutInflater.from(context)
                .inflate(R.layout.layout_custom_progressbar_new, baseView, false);
        // Added immediately, so the overlay exists in the hierarchy from construction on;
        // visibility alone controls whether it appears.
        activityBaseView.addView(dialogView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        progressImageView = dialogView.findViewById(R.id.loadingIV);
        fullView = dialogView.findViewById(R.id.fullView);

        // One full turn around the image's centre (pivot 0.5, 0.5) every 500 ms at constant speed,
        // repeating until cleared.
        rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(500);
        linearInterpolator = new LinearInterpolator();
        rotate.setInterpolator(linearInterpolator);
        rotate.setRepeatCount(Animation.INFINITE);

        progressImageView.startAnimation(rotate);

        // The view starts hidden even though the animation was just started, because hide() clears
        // the animation.
        hide();
    }

    public void setMessage(String message) {

        if (dialogView == null) {

            Constants.makeLog("Error: Dialog already dismissed");
            return;
        }
    }

    public void show() {

        if (dialogView == null) {

            Constants.makeLog("Error: Dialog already dismissed");
            return;
        }

        // The animation is restarted here because hide() cleared it.
        progressImageView.startAnimation(rotate);
        dialogView.setVisibility(View.VISIBLE);
        // show() keeps the inner fullView gone, while showFullView() makes it visible as well.
        fullView.setVisibility(View.GONE);
    }

    public void showFullView() {

        if (dialogView == null) {

            Constants.makeLog("Error: Dialog already dismissed");
            return;
        }

        progressImageView.startAnimation(rotate);
        fullView.setVisibility(View.VISIBLE);
        dialogView.setVisibility(View.VISIBLE);
    }

    public void hide() {

        if (dialogView == null) {

            Constants.makeLog("Error: Dialog already dismissed");
            return;
        }

        progressImageView.clearAnimation();
        fullView.setVisibility(View.GONE);
        dialogView.setVisibility(View.GONE);
    }

    public void dismiss() {

        if (dialogView == null) {

            Constants.makeLog("Error: Dialog already dismissed");
            return;
        }

        // The animation is cleared before the view is detached, and dialogView is nulled so any
        // later call takes the early-return path.
        progressImageView.clearAnimation();
        activityBaseView.removeView(dialogView);
        dialogView = null;
    }

    /**
     * Reports VISIBLE for both show() and showFullView(), since each sets dialogView visible.
     */
    public boolean isShowing() {

        if (dialogView != null) {

            return dialogView.getVisibility() == View.VISIBLE;
        }

        Constants.makeLog("Error: Dialog already dismissed");
        return false;
    }
}
