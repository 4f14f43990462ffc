/*
 * Hands a list of mixed-type items to MultiTypeAdapter and keeps its own reference to the same
 * list. All binding is done by the superclass.
 */
package com.galvonex.contact.adapters;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import yzj.multitype.MultiTypeAdapter;

public class OrganSearchAdapter extends MultiTypeAdapter {
    private List<Object> items;

    public OrganSearchAdapter(List<Object> items) {
        super(items);
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }
}
