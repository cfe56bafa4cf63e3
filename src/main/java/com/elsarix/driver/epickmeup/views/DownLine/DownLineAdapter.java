/*
 * Renders one level of the tree as a horizontal strip mixing three kinds of items: users, a
 * trailing add slot and width-only spacers, with the view type picked by each item's class. Users
 * and add slots draw connector segments: the left and right halves of a sibling bar based on their
 * index in the strip, a line up when the strip has a parent id, and for users a line down when the
 * next row belongs to them. RootAdapter gives each strip the shared row list and its own index
 * through setRootList, and wraps its click listeners so taps reach the activity.
 */
package com.elsarix.driver.epickmeup.views.DownLine;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elsarix.driver.epickmeup.R;
import com.elsarix.driver.epickmeup.other.CircleTransform;
import com.elsarix.driver.epickmeup.other.Utility;
import com.elsarix.driver.epickmeup.utilities.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DownLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static int VIEW_TYPE_USER = 1;
    private final static int VIEW_TYPE_EMPTY = 2;
    private final static int VIEW_TYPE_NULL = 3;
    OnChildClickListener listener;
    OnAddChildListener addChildListener;
    private String parentId;
    /**
     * Set by setRootList to this strip's index in the shared, live row list; setRootList must run
     * before any user is bound, since list starts null and is read then.
     */
    private int rootPosition = 0;
    private List<RootModel> list;
    /**
     * Items in display order; any object that is neither UserItem nor EmptyItem is treated as a
     * NullItem spacer.
     */
    private List<Object> downLineList = new ArrayList<>();

    /**
     * Does not notify; the activity fills each strip before it is shown and then refreshes the
     * whole RootAdapter.
     */
    public void addData(Object downlineItem) {
        downLineList.add(downlineItem);
    }

    public void setListener(OnChildClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        if (viewType == VIEW_TYPE_USER) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_downline_item, viewGroup, false);
            viewHolder = new DownLineViewHolder(view);
        } else if (viewType == VIEW_TYPE_EMPTY) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_downline_empty_item, viewGroup, false);
            viewHolder = new EmptyViewHolder(view);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_downline_null, viewGroup, false);
            viewHolder = new NullViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The casts rely on getItemViewType testing the same classes in the same order, so each
        // item gets the holder built for its type.
        if (downLineList.get(i) instanceof UserItem) {
            ((DownLineViewHolder) viewHolder).setDownLineData(i);
        } else if (downLineList.get(i) instanceof EmptyItem) {
            ((EmptyViewHolder) viewHolder).setDownLineData(i);
        } else {
            ((NullViewHolder) viewHolder).setDownLineData(i);
        }
    }


    /**
     * Only the top row, built with no parent id, hides the upward line and arrow.
     */
    private boolean hasParent() {
        return parentId != null;
    }

    @Override
    public int getItemCount() {
        return downLineList.size();
    }

    public String getParentId() {
        return parentId;
    }

    public DownLineAdapter setParentId(String parentId) {
        this.parentId = parentId;
        return this;
    }

    public DownLineAdapter setRootList(List<RootModel> list, int rootPosition) {
        this.list = list;
        this.rootPosition = rootPosition;
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        return downLineList.get(position) instanceof UserItem ? VIEW_TYPE_USER : downLineList.get(position) instanceof EmptyItem ? VIEW_TYPE_EMPTY : VIEW_TYPE_NULL;
    }

    public void setAddChildListener(OnAddChildListener addChildListener) {
        this.addChildListener = addChildListener;
    }

    class NullViewHolder extends RecyclerView.ViewHolder {
        View view;

        public NullViewHolder(View view) {
            super(view);
            this.view = view;
        }

        /**
         * Sets the spacer's width in pixels to the item's offset, pushing the rest of the strip to
         * the right; an offset of 0 gives a zero-width spacer.
         */
        private void setDownLineData(int position) {
            int offset = ((NullItem) downLineList.get(position)).getOffset();
            Constants.makeLog("offset: " + offset);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = offset;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * The add slot; only its image is clickable, and a click sends the referral code of the user
     * the strip lists children for.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View lineParent, lineParentRight, lineParentLeft, lineChild;
        ImageView arrowDownIv, userIV;
        String referralId;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            lineParent = itemView.findViewById(R.id.lineParent);
            lineParentRight = itemView.findViewById(R.id.lineParentRight);
            lineParentLeft = itemView.findViewById(R.id.lineParentLeft);
            lineChild = itemView.findViewById(R.id.lineChild);
            arrowDownIv = (ImageView) itemView.findViewById(R.id.arrowDownIv);
            userIV = (ImageView) itemView.findViewById(R.id.userIV);
            userIV.setOnClickListener(this);
        }

        private void setDownLineData(int position) {
            EmptyItem emptyItem = (EmptyItem) downLineList.get(position);
            referralId = emptyItem.getReferralCode();
            int itemCount = getItemCount();
            // Sibling bar: index 0 of several shows only the right half, the last index only the
            // left half, any index between both, and a lone item neither. With three items that
            // gives right, both, left.
            if (position > 0 && position < itemCount) {
                if (position == (itemCount - 1)) {
                    lineParentRight.setVisibility(View.INVISIBLE);
                    lineParentLeft.setVisibility(View.VISIBLE);
                } else {
                    lineParentRight.setVisibility(View.VISIBLE);
                    lineParentLeft.setVisibility(View.VISIBLE);
                }
            } else if (itemCount == 1) {
                lineParentRight.setVisibility(View.INVISIBLE);
                lineParentLeft.setVisibility(View.INVISIBLE);
            } else if (position == 0) {
                lineParentRight.setVisibility(View.VISIBLE);
                lineParentLeft.setVisibility(View.INVISIBLE);
            }
            if (hasParent()) {
                lineParent.setVisibility(View.VISIBLE);
                arrowDownIv.setVisibility(View.VISIBLE);
            } else {
                lineParent.setVisibility(View.INVISIBLE);
                arrowDownIv.setVisibility(View.INVISIBLE);
            }

            // A strip of spacer plus add slot has no sibling on the left, so the left half the
            // last-index rule turned on is hidden again.
            if (downLineList.size() == 2 && downLineList.get(0) instanceof NullItem) {
                lineParentLeft.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            if (addChildListener != null) {
                addChildListener.onClickAddChild(referralId);
            }
        }
    }

    class DownLineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View lineParent, lineParentRight, lineParentLeft, lineChild;
        ImageView arrowDownIv, userIV;

        DownLineViewHolder(View itemView) {
            super(itemView);
            lineParent = itemView.findViewById(R.id.lineParent);
            lineParentRight = itemView.findViewById(R.id.lineParentRight);
            lineParentLeft = itemView.findViewById(R.id.lineParentLeft);
            lineChild = itemView.findViewById(R.id.lineChild);
            arrowDownIv = (ImageView) itemView.findViewById(R.id.arrowDownIv);
            userIV = (ImageView) itemView.findViewById(R.id.userIV);
            // The whole item is clickable here, unlike the add slot where only the image is.
            itemView.setOnClickListener(this);
        }

        private void setDownLineData(int position) {
            UserItem downLine = (UserItem) downLineList.get(position);
            // Picasso loads the picture by name through the helper URL, cropped to a circle, with
            // the default avatar while loading and on error.
            Picasso.with(userIV.getContext())
                    .load(Utility.getProfilePicUrlByName(downLine.getProfileImage())).placeholder(R.drawable.ic_avatar_rounded)
                    .transform(new CircleTransform())
                    .error(R.drawable.ic_avatar_rounded).into(userIV);
            // The downward line shows only when the row right below this strip was built for this
            // user, compared by id ignoring case; after a tap on user A the next row's parent id
            // is A, so only A's item draws it.
            lineChild.setVisibility(View.INVISIBLE);
            if (list.size() > rootPosition + 1) {
                String childParentID = list.get(rootPosition + 1).getParentId();
                if (downLine.getUserId().equalsIgnoreCase(childParentID)) {
                    lineChild.setVisibility(View.VISIBLE);
                }
            }
            // Same sibling-bar rule as the add slot.
            int itemCount = getItemCount();
            if (position > 0 && position < itemCount) {
                if (position == (itemCount - 1)) {
                    lineParentRight.setVisibility(View.INVISIBLE);
                    lineParentLeft.setVisibility(View.VISIBLE);
                } else {
                    lineParentRight.setVisibility(View.VISIBLE);
                    lineParentLeft.setVisibility(View.VISIBLE);
                }
            } else if (itemCount == 1) {
                lineParentRight.setVisibility(View.INVISIBLE);
                lineParentLeft.setVisibility(View.INVISIBLE);
            } else if (position == 0) {
                lineParentRight.setVisibility(View.VISIBLE);
                lineParentLeft.setVisibility(View.INVISIBLE);
            }
            if (hasParent()) {
                lineParent.setVisibility(View.VISIBLE);
                arrowDownIv.setVisibility(View.VISIBLE);
            } else {
                lineParent.setVisibility(View.INVISIBLE);
                arrowDownIv.setVisibility(View.INVISIBLE);
            }
        }


        @Override
        public void onClick(View v) {
            final UserItem downLine = (UserItem) downLineList.get(getAdapterPosition());
            if (listener != null) {
                // The row index is sent as 0; RootAdapter's wrapper replaces it with the real row
                // index before the activity sees it.
                listener.onClickChild(0, getAdapterPosition(), downLine, userIV);
            }
        }
    }
}
