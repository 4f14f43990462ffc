/*
 * Feeds a list widget with linked spaces, drawing each row with the platform's one-line list
 * layout filled with the space name. The adapter keeps the caller's list reference instead of a
 * copy, so rows show whatever that list holds at the next redraw. getCount treats a null list as
 * empty, but getItem, and through it getView, expects a list to be present.
 */
package com.galvonex.contact.cooperativespace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvonex.contact.domain.SpaceInfo;

import java.util.List;

/**
 * The linked spaces of the company, one space name per row; the list is shared with the screen.
 */
public class LinkSpaceAdapter extends BaseAdapter {
    private final Context context;
    private final List<SpaceInfo> spaces;

    public LinkSpaceAdapter(Context context, List<SpaceInfo> spaces) {
        this.context = context;
        this.spaces = spaces;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the widget draws nothing instead of failing.
        return spaces == null ? 0 : spaces.size();
    }

    @Override
    public SpaceInfo getItem(int position) {
        return spaces.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an id follows the slot and not the space when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled one is offered; a recycled row keeps its
        // views and only gets new text.
        if (convertView == null) {
            // Passing the parent with attach set to false takes the layout params from the parent
            // without adding the row to it twice.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getSpaceName());
        return convertView;
    }
}
