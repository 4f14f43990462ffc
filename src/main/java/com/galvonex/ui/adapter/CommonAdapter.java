/*
 * Generic RecyclerView adapter in which each CommonItem carries its own view type and data.
 * getItemViewType reads the type from the item, ViewHolderFactory builds a matching holder, and
 * that holder binds the item's data itself. setData copies the given items into an internal list.
 */
package com.galvonex.ui.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.ui.adapter.viewholder.BaseCommonViewHolder;
import com.galvonex.ui.adapter.viewholder.ViewHolderFactory;
import com.galvonex.ui.adapter.wrapper.CommonItem;

import java.util.ArrayList;
import java.util.List;

public class CommonAdapter extends RecyclerView.Adapter {

    private List<CommonItem> items = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseCommonViewHolder createHolder(ViewGroup parent, int viewType) {
        // The parent is not passed on; the factory builds the holder from the view type alone.
        return ViewHolderFactory.create(viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseCommonViewHolder) holder, position);
    }

    public void bindHolder(BaseCommonViewHolder holder, int position) {
        CommonItem item = items.get(position);
        holder.bind(item.data, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindHolderWithPayloads((BaseCommonViewHolder) holder, position, payloads);
    }

    /**
     * The superclass version calls the two-argument onBindViewHolder, so payload updates fall back
     * to a full bind that ignores the payloads.
     */
    public void bindHolderWithPayloads(BaseCommonViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null argument empties the list. No notify is sent, so the caller must refresh the view.
     */
    public void setData(List<CommonItem> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The holder type comes from the item, so each viewType stored in a CommonItem must be one
        // that ViewHolderFactory can create.
        return items.get(position).viewType;
    }
}
