/*
 * Shows plain keyword history rows in a RecyclerView. setHistory replaces the list, and
 * bindViewHolder writes each keyword into its row and also stores it as the row's tag. A click
 * hands the row view to the HistoryItemClickListener set through setListener, which can read the
 * keyword back from the tag.
 */
package com.galvonex.search.all.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.module.search.R;
import com.galvonex.search.entity.SearchHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter {
    public interface HistoryItemClickListener {
        void onItemClick(View view);
    }
    
    private List<SearchHistoryItem> historyList;
    private HistoryItemClickListener listener;
    
    public SearchHistoryAdapter() {
        historyList = new ArrayList<>();
    }
    
    public HistoryViewHolder createItemView(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater vi = LayoutInflater.from(viewGroup.getContext());
        View view = vi.inflate(R.layout.search_history_item,
                viewGroup, false);
        return new HistoryViewHolder(view);
    }
    
    public void bindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        final HistoryViewHolder historyHolder = holder;
        if (historyHolder == null) {
            return;
        }
        
        if (historyList.size() > 0 && historyList.size() > position) {
            // Concatenating with "" turns the keyword into a String, so a null keyword shows as
            // "null".
            historyHolder.keywordView.setText(historyList.get
                    (position).keyWord + "");
            // The tag carries the raw keyword for the click listener, since the listener receives
            // only the view.
            holder.itemView.setTag(historyList.get(position).keyWord);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(holder.itemView);
                    }
                }
            });
        }
    }

    public void setListener(HistoryItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the rows but does not notify the RecyclerView, so callers must refresh it
     * themselves; a null list throws.
     */
    public void setHistory(List<SearchHistoryItem> list) {
        historyList.clear();
        historyList.addAll(list);
    }

    @Override
    public int getItemCount() {
        return historyList == null ? 0 : historyList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates HistoryViewHolder instances.
        bindViewHolder((HistoryViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView keywordView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            keywordView = (TextView) itemView.findViewById(R.id.search_history_item_text);
        }
    }
}
