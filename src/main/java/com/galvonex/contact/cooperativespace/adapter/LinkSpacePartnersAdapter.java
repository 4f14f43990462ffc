/*
 * Feeds a list widget with the partner companies of a linked space, drawing each row with the
 * platform's one-line list layout filled with the partner name. The adapter keeps the caller's
 * list reference instead of a copy, so rows show whatever that list holds at the next redraw.
 * getCount treats a null list as empty, but getItem, and through it getView, expects a list to be
 * present.
 */
package com.galvonex.contact.cooperativespace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvonex.contact.domain.PartnerInfo;

import java.util.List;

/**
 * The partner companies of a linked space, one name per row; the list is shared with the screen.
 */
public class LinkSpacePartnersAdapter extends BaseAdapter {
    private final Context context;
    private final List<PartnerInfo> partners;

    public LinkSpacePartnersAdapter(Context context, List<PartnerInfo> partners) {
        this.context = context;
        this.partners = partners;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the widget draws nothing instead of failing.
        return partners == null ? 0 : partners.size();
    }

    @Override
    public PartnerInfo getItem(int position) {
        return partners.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so it follows the slot and not the partner when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled one is offered; a recycled row is reused and
        // only its text is replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return convertView;
    }
}
