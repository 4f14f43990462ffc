/*
 * Feeds a RecyclerView with sender filter options. Each row holds a normal and a selected layout,
 * and both show the option's name. Callers pass the options to setItems and a FileFilterListener
 * to setListener. RecyclerView then calls onCreateViewHolder and onBindViewHolder, which hand off
 * to createItemHolder and bindItem. bindItem chooses the visible layout from the option's selected
 * flag and reports taps on a row to the listener.
 */
package com.galvonex.search.ingroup.file;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.module.search.R;
import com.galvonex.search.file.filter.FileFilterListener;
import com.galvonex.search.file.filter.FileFilterOption;

import java.util.ArrayList;
import java.util.List;

public class FilterSenderAdapter extends RecyclerView.Adapter {

    /**
     * The adapter keeps its own list: setItems copies the caller's options into it, so later edits
     * to the caller's list do not reach the rows until setItems is called again.
     */
    private final List<FileFilterOption> items = new ArrayList<>();
    private FileFilterListener listener = null;

    public void setItems(List<FileFilterOption> options) {
        items.clear();
        items.addAll(options);
        // The whole list is refreshed because the new options may differ from the old ones at
        // every position.
        notifyDataSetChanged();
    }

    public void setListener(FileFilterListener listener) {
        this.listener = listener;
    }

    public void bindItem(ItemViewHolder holder, final int position) {
        if (holder == null) {
            return;
        }
        // Binds nothing for a position past the end of the list. For example, position 3 with two
        // items leaves the holder untouched.
        if (items.size() > 0 && items.size() > position) {
            final FileFilterOption option = items.get(position);
            holder.nameText.setText(option.name);
            holder.selectedNameText.setText(option.name);
            // Options whose sender is "other" get no background drawables, and their layout
            // visibility is not set here. Every other option shows exactly one of the two layouts,
            // chosen by its selected flag.
            if (option.sender.equals("other")) {
                holder.normalItem.setBackgroundDrawable(null);
                holder.selectedItem.setBackgroundDrawable(null);
            } else {
                holder.normalItem.setBackgroundResource(R.drawable.bg_search_file_autor_default);
                holder.selectedItem.setBackgroundResource(R.drawable.bg_search_file_autor_click);
                if (option.selected) {
                    holder.selectedItem.setVisibility(View.VISIBLE);
                    holder.normalItem.setVisibility(View.GONE);
                } else {
                    holder.normalItem.setVisibility(View.VISIBLE);
                    holder.selectedItem.setVisibility(View.GONE);
                }
            }

            // The listener field is read when the tap happens, not at bind time, so a listener set
            // after binding still gets the tap. The option passed is the one captured when this
            // row was bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFilterSelected(option);
                    }
                }
            });
        }
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_filter_sender, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only returns ItemViewHolder instances.
        bindItem((ItemViewHolder) holder, position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView selectedNameText;
        public RelativeLayout normalItem;
        public RelativeLayout selectedItem;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_filter_name_normal);
            selectedNameText = (TextView) itemView.findViewById(R.id.tv_filter_name_select);
            normalItem = (RelativeLayout) itemView.findViewById(R.id.tv_filter_item_normal);
            selectedItem = (RelativeLayout) itemView.findViewById(R.id.tv_filter_item_select);
        }
    }
}
