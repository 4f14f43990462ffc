/*
 * Draws a row of page indicators, one per position. setSize sets the count and setSelectedIndex
 * sets the highlighted position. Neither setter notifies the adapter, so the caller has to refresh
 * it before changes appear.
 */
package com.galvonex.assistant.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;

public class IndicatorAdapter extends RecyclerView.Adapter<IndicatorViewHolder> {

    private int size = 0;

    private int selectedIndex = 0;

    @Override
    public void onBindViewHolder(@NonNull IndicatorViewHolder holder, int position) {
        this.bindItem(holder, position);
    }

    public void bindItem(@NonNull IndicatorViewHolder holder, int position) {
        // The selected position gets colour fc5 and every other one gets fc2, so exactly one dot
        // stands out when selectedIndex is in range and none otherwise.
        if (position == selectedIndex) {
            holder.indicatorView.setBackgroundColor(holder.indicatorView.getResources().getColor(R.color.fc5));
        } else {
            holder.indicatorView.setBackgroundColor(holder.indicatorView.getResources().getColor(R.color.fc2));
        }
    }

    @Override
    public int getItemCount() {
        return size;
    }

    @NonNull
    @Override
    public IndicatorViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return this.inflateViewHolder(viewGroup, i);
    }

    public IndicatorViewHolder inflateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new IndicatorViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_assistant_indicator, viewGroup, false));
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
