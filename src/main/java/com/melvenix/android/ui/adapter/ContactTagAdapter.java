/*
 * Lists contact tag strings and marks at most one of them as selected, with the chosen icon and
 * colour fc5; other rows use fc1 and hide the icon. selectTag finds the first entry equal to the
 * given tag, stores its index and asks for a redraw. bindItemView then compares each row's
 * position with that index. A null list counts as empty in getCount and getItemAt.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.StringUtils2;

import java.util.List;

public class ContactTagAdapter extends BaseAdapter {

	private Activity activity;

	private List<String> items;

	/**
	 * -1 means nothing is selected, since no row position can equal it.
	 */
	private int selectedPosition = -1;

	public ContactTagAdapter(Activity activity, List<String> items) {
		super();
		this.activity = activity;
		this.items = items;
	}

	public String getItemAt(int position) {
		if (items != null) {
			return items.get(position);
		} else {
			return null;
		}
	}

	@Override
	public int getCount() {
		int len = 0;
		if (items != null) {
			len = items.size();
		}
		return len;
	}

	@Override
	public Object getItem(int arg0) {
		return getItemAt(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reads items without a null check; this is reached only when getCount is above zero,
		// which requires a non-null list.
		String item = items.get(position);

		TagHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.setting_contacttag_list_item, parent, false);
			holder = new TagHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (TagHolder) convertView.getTag();
		}

		bindItemView(holder, item, position);
		return convertView;

	}

	private class TagHolder {
		TextView tagText;
		ImageView chosenIcon;

		public TagHolder(View v) {
			tagText = (TextView) v.findViewById(R.id.tv_tag);
			chosenIcon = (ImageView) v.findViewById(R.id.iv_chosen);
		}
	}

	private void bindItemView(TagHolder holder, String item, int position) {
		String tagName = "";
		// Empty entries and the literal string "null" show as blank text. Other entries are
		// trimmed for display only, while selectTag compares the untrimmed values.
		if (StringUtils2.isNotEmpty(item) && !"null".equals(item)) {
			tagName = item.trim();
			holder.tagText.setText(tagName);
		} else {
			holder.tagText.setText("");
		}

		// Both branches set colour and icon visibility so a recycled row does not keep a previous
		// row's selection look.
		if (selectedPosition == position) {
			holder.tagText.setTextColor(activity.getResources().getColor(R.color.fc5));
			holder.chosenIcon.setVisibility(View.VISIBLE);
		} else {
			holder.chosenIcon.setVisibility(View.GONE);
			holder.tagText.setTextColor(activity.getResources().getColor(R.color.fc1));
		}
	}

	public void selectTag(String tag) {
		if (items == null) {
			return;
		}
		// The selection is reset before searching, so a tag that matches nothing clears it. With
		// items [a, b, a], selectTag("a") selects 0 because the loop stops at the first match. The
		// tag must be non-null because equals is called on it.
		selectedPosition = -1;
		for (int i = 0; i < getCount(); i++) {
			if (tag.equals(getItemAt(i))) {
				selectedPosition = i;
				break;
			}
		}
		notifyDataSetChanged();
	}

}
