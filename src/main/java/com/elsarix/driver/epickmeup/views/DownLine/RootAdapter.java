/*
 * Shows the tree's levels as a vertical list whose items are themselves RecyclerViews, each with a
 * non-scrolling horizontal layout bound to that row's DownLineAdapter. On each bind the row's
 * listeners are replaced with wrappers that stamp the row index onto user taps and pass add-slot
 * taps through. The row list is shared by reference with every row adapter, so rows added or
 * removed here are visible to them.
 */
package com.elsarix.driver.epickmeup.views.DownLine;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elsarix.driver.epickmeup.R;

import java.util.ArrayList;
import java.util.List;

public class RootAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    OnChildClickListener listener;
    OnAddChildListener addChildListener;
    private List<RootModel> dataList = new ArrayList<>();

    public RootAdapter(Context context) {
        this.context = context;
    }

    public void setDataList(List<RootModel> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * addItem and removeAfter change the list without notifying; the caller refreshes once after a
     * batch.
     */
    public void addItem(RootModel item) {
        this.dataList.add(item);
    }

    /**
     * Removes every row at index position or beyond by deleting that index until the size is no
     * longer above position; with five rows, removeAfter(2) leaves rows 0 and 1. Recursion depth
     * equals the number of rows removed.
     */
    public void removeAfter(int position) {
        if (dataList.size() > position) {
            dataList.remove(position);
            removeAfter(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new RootHolder(LayoutInflater.from(context).inflate(R.layout.root_holder_view, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RootHolder) holder).setData(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setListener(OnChildClickListener listener) {
        this.listener = listener;
    }

    public void setAddChildListener(OnAddChildListener addChildListener) {
        this.addChildListener = addChildListener;
    }

    private class RootHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;

        public RootHolder(View itemView) {
            super(itemView);
            // The inflated row layout must itself be a RecyclerView, since it is cast directly.
            recyclerView = (RecyclerView) itemView;
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }
            };
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
        }

        public void setData(final int rootPosition) {
            RootModel rootModel = dataList.get(rootPosition);
            rootModel.getAdapter().setListener(new OnChildClickListener() {
                @Override
                public void onClickChild(int parentPosition, int position, UserItem downLine, ImageView userImage) {
                    // Read at tap time rather than captured at bind, so the index matches the
                    // row's current place in the list.
                    int adapterPosition = getAdapterPosition();
                    if (listener != null) {
                        listener.onClickChild(adapterPosition, position, downLine, userImage);
                    }
                }
            });
            rootModel.getAdapter().setAddChildListener(new OnAddChildListener() {
                @Override
                public void onClickAddChild(String referralCode) {
                    if (addChildListener != null) {
                        addChildListener.onClickAddChild(referralCode);
                    }
                }
            });
            recyclerView.setAdapter(rootModel.getAdapter().setRootList(dataList, rootPosition));
        }
    }
}
