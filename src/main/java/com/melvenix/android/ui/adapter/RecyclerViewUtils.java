package com.melvenix.android.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Header and footer views of a RecyclerView whose adapter is a HeaderAndFooterRecyclerViewAdapter.
 * The set* methods keep one header or footer (the views before are removed); the add* ones add.
 */
public class RecyclerViewUtils {

    /**
     * Wraps the list's adapter in a HeaderAndFooterRecyclerViewAdapter unless it is one already.
     */
    public static HeaderAndFooterRecyclerViewAdapter prepareForFooter(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            return (HeaderAndFooterRecyclerViewAdapter) adapter;
        }
        HeaderAndFooterRecyclerViewAdapter wrapper = new HeaderAndFooterRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(wrapper);
        return wrapper;
    }

    public static void setHeaderView(RecyclerView recyclerView, View view) {
        HeaderAndFooterRecyclerViewAdapter adapter = prepareForFooter(recyclerView);
        while (adapter.getHeaderViewsCount() > 0) {
            adapter.removeHeaderView(adapter.getHeaderView());
        }
        adapter.addHeaderView(view);
    }

    public static void setFooterView(RecyclerView recyclerView, View view) {
        HeaderAndFooterRecyclerViewAdapter adapter = prepareForFooter(recyclerView);
        while (adapter.getFooterViewsCount() > 0) {
            adapter.removeFooterView(adapter.getFooterView());
        }
        adapter.addFooterView(view);
    }

    public static void addHeaderView(RecyclerView recyclerView, View view) {
        prepareForFooter(recyclerView).addHeaderView(view);
    }

    public static void addFooterView(RecyclerView recyclerView, View view) {
        prepareForFooter(recyclerView).addFooterView(view);
    }

    public static void addFooter(RecyclerView recyclerView, View view) {
        addFooterView(recyclerView, view);
    }
}
