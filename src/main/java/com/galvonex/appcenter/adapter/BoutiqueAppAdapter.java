/*
 * RecyclerView adapter that shows a list of AppEntity items, each in an AppCenterNormalViewHolder
 * inflated from its ITEM_LAYOUT. getItemCount and onBindViewHolder read the list given through
 * setData. Every bound row forwards its open, detail and share taps to the one
 * OnBoutiqueActionListener given through setListener.
 */
package com.galvonex.appcenter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.appcenter.adapter.viewholder.AppCenterNormalViewHolder;
import com.galvonex.room.appcenter.AppEntity;

import java.util.ArrayList;
import java.util.List;

public class BoutiqueAppAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * Starts empty, so getItemCount returns 0 until setData is called.
     */
    private List<AppEntity> data = new ArrayList<>();
    private OnBoutiqueActionListener listener;

    public BoutiqueAppAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setListener(OnBoutiqueActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever builds AppCenterNormalViewHolder, so this check passes for
        // every holder this adapter creates.
        if (holder instanceof AppCenterNormalViewHolder) {
            AppCenterNormalViewHolder viewHolder = (AppCenterNormalViewHolder) holder;
            AppEntity appEntity = data.get(position);
            // The last position gets no divider; with 4 items, only position 3 omits it.
            boolean showDivideLine = position != getItemCount() - 1;
            viewHolder.bindBoutiqueItem(activity, appEntity, position, true, showDivideLine, listener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(AppCenterNormalViewHolder.ITEM_LAYOUT, parent, false);
        return new AppCenterNormalViewHolder(convertView);
    }

    /**
     * Replaces the list reference without notifying the RecyclerView, so the caller must trigger a
     * refresh for the new rows to appear.
     */
    public void setData(List<AppEntity> data) {
        this.data = data;
    }

    public interface OnBoutiqueActionListener {
        void onOpen(int position, AppEntity appEntity);

        void onDetail(int position, AppEntity appEntity);

        void onShare(int position, AppEntity appEntity);
    }
}
