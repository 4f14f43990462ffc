/*
 * A BaseEndlessAdapter that keeps its items in a list. updateData with requestId 0 replaces the
 * contents, any other id appends a page, and reset empties the list.
 */
package com.galvonex.ui.view;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleEndlessAdapter<T> extends BaseEndlessAdapter {

    public List<T> data;

    @Override
    public int getDataCount() {
        return data == null ? 0 : data.size();
    }

    public void updateData(int requestId, List<T> data) {
        // A null page counts as empty, so onDataLoaded still receives a size of 0.
        if (data == null) {
            data = new ArrayList<>();
        }
        onDataLoaded(requestId, data.size());
        if (requestId == 0) {
            if (this.data == null) {
                this.data = new ArrayList<>();
            }
            this.data.clear();
            this.data.addAll(data);
            notifyDataSetChanged();
        } else {
            this.data.addAll(data);
            notifyItemRangeInserted(getItemCount() - 1 - data.size(), data.size());
        }
    }

    public void reset() {
        if (data != null) {
            data.clear();
        }
        resetFooter(false);
        notifyDataSetChanged();
    }
}
