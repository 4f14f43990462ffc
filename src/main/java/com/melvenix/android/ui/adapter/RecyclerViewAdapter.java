/*
 * Generic RecyclerView adapter whose row kinds come from each ListItem's getItemType. Creation is
 * delegated to ItemHolderFactory with the activity and a shared ItemListener, and binding to the
 * holder's bindData. A null list reads as empty, so count is 0 and no rows are bound.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvenix.android.ui.filelist.ListItem;
import com.melvenix.android.ui.itemView.BaseRecyclerItemHolder;
import com.melvenix.android.ui.itemView.ItemHolderFactory;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter {

    private List<ListItem> items;

    private Activity mActivity;

    private BaseRecyclerItemHolder.ItemListener holderListener;

    public RecyclerViewAdapter(Activity activity, BaseRecyclerItemHolder.ItemListener listener) {
        this.mActivity = activity;
        this.holderListener = listener;
    }

    /**
     * Hands the holder the whole list plus the position rather than a single item; nothing is
     * bound while the list is null.
     */
    public void bindHolder(BaseRecyclerItemHolder holder, int position) {
        if (items != null) {
            holder.bindData(items, position);
        }
    }

    public void setItems(List<ListItem> items){
        this.items = items;
    }

    public BaseRecyclerItemHolder createHolder(ViewGroup parent, int viewType) {
        // Every holder is built by the factory from the view type, so this adapter keeps no layout
        // knowledge of its own.
        return ItemHolderFactory.create(mActivity, parent, viewType, holderListener);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 when there is no list, though with a count of 0 RecyclerView does not ask for
        // any position.
        return items != null ? items.get(position).getItemType() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast requires every holder to come from createHolder, which returns
        // BaseRecyclerItemHolder instances.
        bindHolder((BaseRecyclerItemHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
