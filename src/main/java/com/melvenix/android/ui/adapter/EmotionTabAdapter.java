/*
 * Tab strip for emotion sets. When hasHeader is set, position 0 is a recent-emotion tab built from
 * an empty RecentEmotionSet, and the tabs list shifts down by one. Each cell is bound with
 * selectedIndex so the holder can mark the chosen tab. A tap reports the adapter position to
 * OnTabClickListener.
 */
package com.melvenix.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.emoticon.item.EmotionSet;
import com.melvenix.android.data.emoticon.item.RecentEmotionSet;
import com.melvenix.android.ui.viewholder.EmotionTabItemVH;

import java.util.ArrayList;
import java.util.List;

public class EmotionTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    private OnTabClickListener listener;
    private List<EmotionSet> tabs;
    private boolean hasHeader;
    private int selectedIndex = 0;

    public void setListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    @Override
    public int getItemCount() {
        // setData must be called first. Example: 3 tabs with a header gives 4 items.
        return tabs.size() + (hasHeader ? 1 : 0);
    }

    /**
     * No change notification is sent here, so the caller must refresh for the highlight to move.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof EmotionTabItemVH) {
            EmotionTabItemVH itemVH = (EmotionTabItemVH) holder;
            EmotionSet item;
            if (hasHeader) {
                if (position == 0) {
                    // A new empty RecentEmotionSet is built on every bind of the header cell.
                    item = new RecentEmotionSet(new ArrayList<>());
                    itemVH.bind(item, 0, selectedIndex);
                } else {
                    // Example: with a header, position 2 shows tabs.get(1).
                    item = tabs.get(position - 1);
                    itemVH.bind(item, position, selectedIndex);
                }
            } else {
                item = tabs.get(position);
                itemVH.bind(item, position, selectedIndex);
            }
            itemVH.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the adapter position, which counts the header when there is one,
                        // not the index into tabs.
                        listener.onTabClick(position);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.emotion_tab_item, parent, false);
        return new EmotionTabItemVH(view);
    }

    public void setData(List<EmotionSet> data) {
        this.tabs = data;
    }


}
