/*
 * Builds a horizontal pager of pool riders inside a CoordinatorLayout. It shows the selected
 * rider's pickup and destination text and sets the buttons to match that rider's trip state.
 * Button taps and page changes go to a PoolInteractionListener together with the pager index,
 * which matches the index in the shared CabDetails rider list. Set the listener before makeSlider
 * if it should get the initial selection of index 0. makeSlider must run before setUI, setData,
 * removeRider or getSelectedRider, because those use the views and adapter it creates.
 */
package com.elsarix.driver.epickmeup.views.MainActivity;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elsarix.driver.epickmeup.AppConfig;
import com.elsarix.driver.epickmeup.R;

import java.util.ArrayList;
import java.util.List;

public class PoolRiderExecution implements View.OnClickListener {
    private CabDetails cabDetails;
    private Context context;
    private CoordinatorLayout rootView;
    private Button actionButton;
    private Button cancelButton;
    private Button tripEndButton;
    private ViewPager sliderViewPager;
    private TextView pickUpLocationTv;
    private TextView destinationLocationTv;
    View sliderView;
    private List<RiderDetail> poolingRiderDetailsList = new ArrayList<>();
    private SliderPagerAdapter sliderPagerAdapter;

    /**
     * Package-private and may be null, in which case taps and page selections update only the UI.
     */
    PoolInteractionListener listener;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Reads the rider by pager index from the cab's list, so the pager pages and the list
            // must stay in the same order.
            RiderDetail selectedRider = cabDetails.getRiderList().get(position);
            setUI(selectedRider);
            if (listener != null) {
                listener.onPoolSelectRider(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public PoolRiderExecution(Context context, CabDetails cabDetails) {
        this.context = context;
        this.cabDetails = cabDetails;
    }

    public PoolRiderExecution setCabDetails(CabDetails cabDetails) {
        this.cabDetails = cabDetails;
        return this;
    }

    public PoolRiderExecution setListener(PoolInteractionListener listener) {
        this.listener = listener;
        return this;
    }

    public static PoolRiderExecution createInstance(Context context, CabDetails cabDetails) {
        return new PoolRiderExecution(context, cabDetails);
    }

    /**
     * Needs at least one rider, since the first rider is shown right away. Any slider already
     * added is removed first, so calling this again replaces it instead of stacking a second one.
     */
    public void makeSlider(CoordinatorLayout baseView) {
        rootView = baseView;
        removeSlider();
        sliderView = LayoutInflater.from(context).inflate(R.layout.layout_pool_slider, rootView, false);
        rootView.addView(sliderView);
        sliderViewPager = (ViewPager) sliderView.findViewById(R.id.sliderViewPager);
        actionButton = (Button) sliderView.findViewById(R.id.actionButton);
        cancelButton = (Button) sliderView.findViewById(R.id.cancelButton);
        tripEndButton = (Button) sliderView.findViewById(R.id.endTripButton);
        pickUpLocationTv = (TextView) sliderView.findViewById(R.id.pickUpLocationTv);
        destinationLocationTv = (TextView) sliderView.findViewById(R.id.destinationLocationTv);
        actionButton.setTypeface(AppConfig.openSansRegular);
        cancelButton.setTypeface(AppConfig.openSansRegular);
        tripEndButton.setTypeface(AppConfig.openSansRegular);
        pickUpLocationTv.setTypeface(AppConfig.openSansLight);
        destinationLocationTv.setTypeface(AppConfig.openSansLight);
        sliderPagerAdapter = new SliderPagerAdapter(context, cabDetails);
        sliderViewPager.setAdapter(sliderPagerAdapter);
        // Keeps every rider page alive off screen, so the page transformer and selection work on
        // all of them without pages being rebuilt.
        sliderViewPager.setOffscreenPageLimit(cabDetails.getRiderList().size());
        sliderViewPager.setClipToPadding(false);
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        float imgPx = 100 * Resources.getSystem().getDisplayMetrics().density;
        // Centers a 100dp-wide page. On a 1080px-wide screen with density 3, the page is 300px and
        // each side gets (1080 - 300) / 2 = 390px of padding.
        int sidePadding = Math.round((screenWidth - imgPx )/2);
        sliderViewPager.setPadding(sidePadding,0,sidePadding,0);

        sliderViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            public void transformPage(View page, float position) {

                // Pixel offset of the page from the visible start of the pager. Dividing it by the
                // rider count gives a value in [-1, 1] only for the page aligned with the current
                // scroll. For example, an offset of 300 with 3 riders gives 100, which lands in
                // the dimmed branch.
                final float normalizedposition = page.getLeft() - (sliderViewPager.getPaddingLeft() + sliderViewPager.getScrollX());
                float transformPos = normalizedposition / cabDetails.getRiderList().size();

                if(transformPos < -1) {
                    // This page is way off-screen to the left.
                    page.setAlpha(0.5f);
                    page.animate().
                            scaleXBy(1.3f).
                            scaleX(1.0f).
                            scaleYBy(1.3f).
                            scaleY(1.0f).
                            setDuration(200L);
                } else if (transformPos <= 1) {
                    // This page is near the center; enlarge it.
                    page.setAlpha(1f);

                    page.animate().
                            scaleXBy(1f).
                            scaleX(1.3f).
                            scaleYBy(1f).
                            scaleY(1.3f).
                            setDuration(200L);
                } else {
                    page.setAlpha(0.5f);

                    page.animate().
                            scaleXBy(1.3f).
                            scaleX(1.0f).
                            scaleYBy(1.3f).
                            scaleY(1.0f).
                            setDuration(200L);
                }
            }
        });

        sliderViewPager.addOnPageChangeListener(pageChangeListener);
        // Shows the first rider without waiting for a page change, because the pager does not
        // report its initial page.
        setUI(cabDetails.getRiderList().get(0));
        if (listener != null) {
            listener.onPoolSelectRider(0);
        }
        actionButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        tripEndButton.setOnClickListener(this);
    }

    /**
     * Works only after makeSlider has set rootView. sliderView keeps its reference afterwards, so
     * a second call just asks the layout to remove it again.
     */
    public void removeSlider() {
        if (sliderView != null)
            rootView.removeView(sliderView);
    }

    /**
     * Three states. A started trip shows only the end button. An arrived rider shows the action
     * button labelled for starting the ride. Anyone else shows it labelled for arrival. The cancel
     * button appears whenever the trip has not started.
     */
    public void setUI(RiderDetail riderDetail) {
        setLocations(riderDetail);
        if (riderDetail.isStarted()) {
            actionButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            tripEndButton.setVisibility(View.VISIBLE);
            setEndTripTitle(riderDetail);
        } else if (riderDetail.isArrived()) {
            actionButton.setText(context.getString(R.string.start_ride));
            tripEndButton.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setText(context.getString(R.string.arrived));
            tripEndButton.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }

    }

    private void setEndTripTitle(RiderDetail riderDetail) {
        // A value of -1 means no waypoint is pending, so the plain end-trip text is used.
        // Otherwise the 1-based waypoint number is appended, for example 2 when the first waypoint
        // is reached and the second is not.
        int destnPos = riderDetail.getDestinationPosition();
        if(destnPos == -1) {
            tripEndButton.setText(context.getString(R.string.end_trip));
        } else {
            tripEndButton.setText(context.getString(R.string.reached_destn)+destnPos);
        }
    }

    /**
     * 1. Click action button / cancel button / trip end button
     * 2. trigger listener with position of selected slider item
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The rider comes from the page currently shown, not from the last rider the listener
            // was told about.
            int position = sliderViewPager.getCurrentItem();
            RiderDetail riderDetail = cabDetails.getRiderList().get(position);
            if (v.getId() == R.id.actionButton) {
                // Reports the selection before the action, so the listener acts on this rider even
                // if it missed the page change.
                listener.onPoolSelectRider(position);
                // Which callback fires depends on the rider's arrived flag: arrival if not yet
                // arrived, start once arrived.
                if (riderDetail.isArrived()) {
                    listener.onPoolClickStart(position);
                } else {
                    listener.onPoolClickArrived(position);
                }
            } else if (v.getId() == R.id.cancelButton) {
                listener.onPoolClickCancel(position);
            } else if (v.getId() == R.id.endTripButton) {
                listener.onPoolClickEnd(position);
            }
        }
    }

    public void setData(List<RiderDetail> poolingRiderDetailsList) {
        this.poolingRiderDetailsList = poolingRiderDetailsList;
        // Needs the adapter created by makeSlider.
        sliderPagerAdapter.notifyDataSetChanged();
    }

    public void setLocations(RiderDetail riderDetail) {
        pickUpLocationTv.setText(riderDetail.getPickupPlace());
        destinationLocationTv.setText(riderDetail.getDestinationPlace());
    }

    public void removeRider(int position) {
        // The pickup marker is taken off the map before the rider leaves the list, because
        // afterwards nothing here still refers to it.
        cabDetails.getRiderList().get(position).removePickupMarker();
        // Removes straight from the shared list rather than through CabDetails.removeRider, so the
        // free seat count is left as it is.
        cabDetails.getRiderList().remove(position);
        sliderPagerAdapter.setCabDetails(cabDetails);
        sliderPagerAdapter.notifyDataSetChanged();
        int size = cabDetails.getRiderList().size();
        if (cabDetails.getRiderList().size() < 1) {
            removeSlider();
        } else {
            // Picks the rider to show next. For example, removing index 0 from three riders leaves
            // two and moves to index 1. Removing index 1 from three leaves two, and since 2 is not
            // below 2, it falls back to index 0.
            if (position == 0) {
                if (size >= 2) {
                    position = 1;
                }
            } else if (position + 1 < size) {
                position += 1;
            } else {
                // Example: with riders at 0 and 1, removing 1 leaves size 1 and gives position 0
                // here.
                position = position - 1;
            }
            sliderViewPager.setCurrentItem(position, true);
            // The page may not change (the rider left stays at 0), so the one shown is refreshed here.
            pageChangeListener.onPageSelected(sliderViewPager.getCurrentItem());
        }
    }

    public RiderDetail getSelectedRider() {
        // Relies on the pager index still being valid in the cab's list; an index past the end
        // makes the list lookup throw.
        int pos = sliderViewPager.getCurrentItem();
        return cabDetails.getRiderList().get(pos);
    }


}
