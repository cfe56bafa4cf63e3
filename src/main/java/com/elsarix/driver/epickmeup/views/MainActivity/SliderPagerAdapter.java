/*
 * Pager adapter that shows one page per rider of the current CabDetails, each page showing the
 * rider's profile picture cut to a circle. The page count and each page's content are read from
 * the rider list at the moment the pager asks, so setCabDetails swaps the data behind every later
 * call. Because getItemPosition answers POSITION_NONE, the pager drops and rebuilds all pages once
 * it is told the data changed, so a replaced rider list never leaves old pictures showing.
 */
package com.elsarix.driver.epickmeup.views.MainActivity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SliderPagerAdapter extends PagerAdapter {
    private Context context;

    private LayoutInflater layoutInflater;
    private CabDetails cabDetails;
    private List<RiderDetail> poolingRiderDetailsList;

    public SliderPagerAdapter(Context context, CabDetails cabDetails) {
        this.context = context;
        this.cabDetails = cabDetails;

        // The inflater is looked up once here and reused for every page.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The size is read live rather than cached, so after setCabDetails the count follows the new
     * rider list.
     */
    public int getCount() {
        return cabDetails.getRiderList().size();
    }

    public void setCabDetails(CabDetails cabDetails) {
        this.cabDetails = cabDetails;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        RiderDetail riderDetail = (RiderDetail) cabDetails.getRiderList().get(position);
        // Not attached to the container here, because it is added by hand below; passing true
        // would return the container instead of the page view.
        View view = layoutInflater.inflate(R.layout.pool_rider_slider_item, container, false);
        ImageView imageView = view.findViewById(R.id.poolSliderIv);

        // The rounded avatar shows while the picture loads and stays if loading fails.
        Picasso.with(context).load(riderDetail.getProfilePic())
                .error(R.drawable.ic_avatar_rounded)
                .transform(new CircleTransform())
                .placeholder(R.drawable.ic_avatar_rounded)
                .into(imageView);

        // PagerAdapter leaves adding the page to the adapter, and the returned view is the key
        // object the pager hands back later.
        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key object is the page view itself, so identity comparison is enough.
        return view == ((ConstraintLayout) object);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((ConstraintLayout) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
