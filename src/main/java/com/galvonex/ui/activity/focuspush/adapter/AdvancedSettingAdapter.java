/*
 * Shows a list of BaseConfigInfo options in a RecyclerView, inflating one item_advanced_setting
 * row per entry. Each holder gets its item, the click listener and the whole list, and every
 * holder it creates also gets the page type given at construction. getSelectedIndexes turns the
 * current selection flags back into one string that callers store or send.
 */
package com.galvonex.ui.activity.focuspush.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.galvonex.ui.activity.focuspush.data.BaseConfigInfo;
import com.galvonex.ui.activity.focuspush.holder.AdvanceSettingHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdvancedSettingAdapter extends RecyclerView.Adapter<AdvanceSettingHolder> {
    /**
     * The caller's list is kept as is, not copied, so changes to its elements show up in
     * getSelectedIndexes.
     */
    public List<BaseConfigInfo> items;
    public OnSettingClickListener listener;
    public int mType;

    public AdvancedSettingAdapter(List<BaseConfigInfo> defaultConfigInfo, OnSettingClickListener listener, int type) {
        items = defaultConfigInfo;
        mType = type;
        this.listener = listener;
    }

    @NonNull
    @Override
    public AdvanceSettingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advanced_setting, parent, false);
        return new AdvanceSettingHolder(view, mType);
    }

    @Override
    public void onBindViewHolder(@NonNull AdvanceSettingHolder holder, int position) {
        holder.bind(getItem(position), listener, items);
    }

    /**
     * Collects the index of every selected item, sorts them as strings and joins them with no
     * separator; e.g. selected indexes 5, 1 and 3 give "135". Returns an empty string when nothing
     * is selected or items is null or empty.
     */
    public String getSelectedIndexes() {
        List<String> list = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        if (items != null && items.size() > 0) {
            for (BaseConfigInfo configInfo : items) {
                if (configInfo.isSelected()) {
                    list.add(String.valueOf(configInfo.getIndex()));
                }
            }
        }
        if (list.size() > 0) {
            Collections.sort(list);
            for (String str : list) {
                builder.append(str);
            }
        }
        return builder.toString();
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (items != null && items.size() > 0) {
            return items.size();
        }
        return 0;
    }

    /**
     * Returns null only when items is null or empty; any other out-of-range pos still throws from
     * List.get.
     */
    public BaseConfigInfo getItem(int pos) {
        if (items != null && items.size() > 0) {
            return items.get(pos);
        }
        return null;
    }

    /**
     * Called with the tapped item; the detail activity implements it.
     */
    public interface OnSettingClickListener {
        void onSettingClick(BaseConfigInfo configInfo);
    }

}
