/*
 * Shows filter options in a RecyclerView, with each row drawing either its normal or its selected
 * layout according to option.selected. A tap forwards that row's option to the FileFilterListener,
 * which is looked up at tap time. The adapter never changes the selection itself, so a new state
 * appears only after the rows are rebound with updated options.
 */
package com.galvonex.search.file.filter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.search.res.R;

import java.util.ArrayList;
import java.util.List;

public class FileFilterAutorAdapter extends RecyclerView.Adapter {

    /**
     * The adapter's own list: setFilterItems copies into it, so later edits to the caller's list
     * do not reach the adapter.
     */
    private final List<FileFilterOption> filterItems = new ArrayList<>();
    private FileFilterListener itemClickListener = null;

    /**
     * options must be non-null; the whole list is replaced and every row is rebound.
     */
    public void setFilterItems(List<FileFilterOption> options) {
        filterItems.clear();
        filterItems.addAll(options);
        notifyDataSetChanged();
    }

    public void setItemClickListener(FileFilterListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return filterItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createItemViewHolder is the only factory and it ignores viewType.
        bindItemViewHolder((ItemViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout filterItemRoot;
        public TextView normalNameText;
        public TextView selectNameText;
        public RelativeLayout normalItemLayout;
        public RelativeLayout selectItemLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);

            filterItemRoot = itemView.findViewById(R.id.rl_search_file_filter_item);
            normalNameText = itemView.findViewById(R.id.tv_filter_name_normal);
            selectNameText = itemView.findViewById(R.id.tv_filter_name_select);
            normalItemLayout = itemView.findViewById(R.id.tv_filter_item_normal);
            selectItemLayout = itemView.findViewById(R.id.tv_filter_item_select);
        }
    }

    public ItemViewHolder createItemViewHolder(ViewGroup view, int itemType) {

        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row gets layout params from it.
        View contentView = LayoutInflater.from(view.getContext()).inflate(
                R.layout.m_search_file_filter_autor_item, view, false);
        ItemViewHolder itemHolder = new ItemViewHolder(contentView);
        return itemHolder;
    }

    public void bindItemViewHolder(ItemViewHolder viewHolder, int position) {
        if (viewHolder == null)
            return;
        // Out-of-range positions leave the row untouched rather than throwing.
        if (filterItems.size() > 0) {
            if (filterItems.size() <= position)
                return;

            FileFilterOption option = filterItems.get(position);
            viewHolder.normalNameText.setText(option.name);
            // Both labels get the name, so switching layouts needs no text change.
            viewHolder.selectNameText.setText(option.name);
            if (option.selected) {
                viewHolder.selectItemLayout.setVisibility(View.VISIBLE);
                viewHolder.normalItemLayout.setVisibility(View.GONE);
            } else {
                viewHolder.normalItemLayout.setVisibility(View.VISIBLE);
                viewHolder.selectItemLayout.setVisibility(View.GONE);
            }

            // A new listener is set on every bind, so a recycled row reports the option now at its
            // position.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onFilterSelected(option);
                    }
                }
            });
        }
    }

}
