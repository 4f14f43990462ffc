/*
 * Shows a list of strings as text rows in a list view. Each recycled row keeps its text view in
 * its tag, so the lookup is done only once per row.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvonex.dialog.res.R;

import java.util.List;

public class BottomListAdapter extends BaseAdapter {

	/**
	 * Stored by reference. Changes the caller makes to this list appear the next time the list
	 * view asks for rows.
	 */
	private List<String> items;
	private Context mContext;

	public BottomListAdapter(Context context, List<String> items) {
		this.mContext = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BottomListViewHolder holder;
		// A null convertView means there is no row to reuse, so a row is inflated and its holder
		// is stored in the tag; otherwise the tag already holds the holder.
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottom_list_item,
					null);
			holder = new BottomListViewHolder();
			holder.itemText = (TextView) convertView
					.findViewById(R.id.dialog_bottom_list_item_tv);
			convertView.setTag(holder);
		} else {
			holder = (BottomListViewHolder) convertView.getTag();
		}
		holder.itemText.setText(items.get(position));

		return convertView;
	}

	private class BottomListViewHolder {
		TextView itemText;
	}
}
