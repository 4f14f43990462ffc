/*
 * Shows EmotionEditListItem entries as square cells, each a quarter of the screen wide. Every
 * position reports view type 1, so each holder is an EmotionEditItemViewHolder inflated from
 * emotion_edit_list_item_layout. Each holder receives the listener current when it is created.
 * Binding sizes the cell and hands the item and position to the holder's bind.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.entity.EmotionEditListItem;
import com.melvenix.android.ui.viewholder.EmotionEditItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class EmotionEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ItemClickListener listener;

    public static abstract class ItemClickListener<T> {
        public abstract void onItemClick(T item);
    }

    private List<EmotionEditListItem> data = new ArrayList<>();

    private Context mContext;

    private int width;

    public EmotionEditAdapter(Context ctx) {
        mContext = ctx;
        // Cell side in pixels. A 1080-pixel-wide screen gives 270 by 270 cells.
        width = mContext.getResources().getDisplayMetrics().widthPixels/4;
    }


    /**
     * Holders get the listener when they are created, so a holder built before this call keeps the
     * old one.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<EmotionEditListItem> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        EmotionEditListItem item = data.get(position);
        if (holder.getItemViewType() == 1) {
            EmotionEditItemViewHolder itemHolder = (EmotionEditItemViewHolder) holder;
            // Replaces the inflated layout params with a fixed width by width square on each bind.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
            holder.itemView.setLayoutParams(layoutParams);
            itemHolder.bind(item, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View emotionView;
        RecyclerView.ViewHolder holder = null;
        // Only type 1 is handled, which is the only type getItemViewType returns.
        switch (viewType) {

            case 1:
                emotionView = LayoutInflater.from(mContext).inflate(R.layout.emotion_edit_list_item_layout, parent, false);
                holder = new EmotionEditItemViewHolder(emotionView, listener);
                break;
        }
        return holder;
    }

    /**
     * Swaps the reference without any change notification.
     */
    public void setData(List<EmotionEditListItem> data) {
        this.data = data;
    }

}
