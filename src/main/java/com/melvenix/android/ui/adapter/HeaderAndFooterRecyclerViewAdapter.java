/*
 * Merges header views, an inner RecyclerView adapter and footer views into one run of positions.
 * With h headers and n inner items, rows 0 to h-1 are headers, h to h+n-1 are inner items shifted
 * by h, and the rest are footers. Each header gets its own view type counting up from
 * Integer.MIN_VALUE. Footers use Integer.MIN_VALUE/2 plus their index. Any other type is passed to
 * the inner adapter, whose own types must stay outside these ranges. setAdapter registers
 * dataObserver on the inner adapter so its changes reach the RecyclerView.
 */
package com.melvenix.android.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps an adapter and shows header views before and footer views after its items. Positions of
 * the inner adapter are shifted by the header count; its changes are passed on shifted alike.
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE;
    /**
     * Integer.MIN_VALUE/2 is -1073741824, which leaves about a billion header types below the
     * footer range.
     */
    private static final int TYPE_FOOTER_BASE = Integer.MIN_VALUE / 2;

    private RecyclerView.Adapter innerAdapter;
    private final List<View> headerViews = new ArrayList<>();
    /**
     * Each header keeps the type it got when added, so removing another header does not change it.
     * Types are never reused.
     */
    private final Map<View, Integer> headerViewTypes = new HashMap<>();
    private int nextHeaderViewType = TYPE_HEADER_BASE;
    private final List<View> footerViews = new ArrayList<>();

    /**
     * Forwards the inner adapter's change notices with positions shifted by the current header
     * count.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // A move is not forwarded as a move; it becomes a full refresh.
            notifyDataSetChanged();
        }
    };

    public HeaderAndFooterRecyclerViewAdapter() {
    }

    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        setAdapter(innerAdapter);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // The old adapter is unregistered first so its changes stop reaching this wrapper.
        if (innerAdapter != null) {
            innerAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        innerAdapter = adapter;
        if (innerAdapter != null) {
            innerAdapter.registerAdapterDataObserver(dataObserver);
        }
        notifyDataSetChanged();
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    public void addHeaderView(View header) {
        // Null and already-added headers are ignored, which keeps one type per header view.
        if (header == null || headerViews.contains(header)) {
            return;
        }
        headerViews.add(header);
        // Post-increment: the first header gets Integer.MIN_VALUE and the next gets
        // Integer.MIN_VALUE + 1.
        headerViewTypes.put(header, nextHeaderViewType++);
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        if (footer == null || footerViews.contains(footer)) {
            return;
        }
        footerViews.add(footer);
        notifyDataSetChanged();
    }

    public void removeHeaderView(View view) {
        headerViews.remove(view);
        headerViewTypes.remove(view);
        notifyDataSetChanged();
    }

    /**
     * A footer's type is its index, so removing one footer renumbers the footers after it.
     */
    public void removeFooterView(View view) {
        footerViews.remove(view);
        notifyDataSetChanged();
    }

    public View getHeaderView() {
        return headerViews.isEmpty() ? null : headerViews.get(0);
    }

    public View getFooterView() {
        return footerViews.isEmpty() ? null : footerViews.get(0);
    }

    public int getHeaderViewsCount() {
        return headerViews.size();
    }

    public int getFooterViewsCount() {
        return footerViews.size();
    }

    private int getInnerCount() {
        return innerAdapter == null ? 0 : innerAdapter.getItemCount();
    }

    public boolean isHeader(int position) {
        return position >= 0 && position < headerViews.size();
    }

    public boolean isFooter(int position) {
        // A row is a footer when it lies past the headers and inner items but still inside the
        // total count.
        return position >= headerViews.size() + getInnerCount() && position < getItemCount();
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + getInnerCount() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return headerViewTypes.get(headerViews.get(position));
        }
        if (isFooter(position)) {
            // With 2 headers and 5 inner items, position 8 is footer index 1, so its type is
            // TYPE_FOOTER_BASE + 1.
            return TYPE_FOOTER_BASE + position - headerViews.size() - getInnerCount();
        }
        return innerAdapter.getItemViewType(position - headerViews.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Headers are matched by their stored type. An inflated view is never created for them;
        // the added view itself is wrapped.
        for (View header : headerViews) {
            if (headerViewTypes.get(header) == viewType) {
                return new FixedViewHolder(header);
            }
        }
        // Maps a footer type back to its index in footerViews.
        if (viewType >= TYPE_FOOTER_BASE && viewType < TYPE_FOOTER_BASE + footerViews.size()) {
            return new FixedViewHolder(footerViews.get(viewType - TYPE_FOOTER_BASE));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Headers and footers are shown as they were added, so only inner rows are bound, at their
        // unshifted position.
        if (!isHeader(position) && !isFooter(position)) {
            innerAdapter.onBindViewHolder(holder, position - headerViews.size());
        }
    }

    /**
     * Wraps a header or footer view directly, without binding.
     */
    static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
            // A view that already sits in another parent is moved here.
            if (itemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) itemView.getParent()).removeView(itemView);
            }
        }
    }
}
