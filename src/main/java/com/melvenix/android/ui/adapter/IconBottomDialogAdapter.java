/*
 * Lists the bottom dialog's rows as a text resource with an optional icon on the left. Rows are
 * inflated once and reused. Each bind sets the text and the left compound drawable from the pair
 * at that position.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jgxxjs.yzj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the bottom dialog with icons: each item is (text string id, icon drawable id), an icon
 * of 0 shows none.
 */
public class IconBottomDialogAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty so getCount works before setData. A null list passed to setData also counts as
     * zero rows.
     */
    private List<Pair<Integer, Integer>> items = new ArrayList<>();

    public IconBottomDialogAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Pair<Integer, Integer>> items) {
        // Does not notify, so the caller must refresh the view after changing the data.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_list_item, parent, false);
        }
        TextView textView = convertView.findViewById(R.id.dialog_bottom_list_item_tv);
        Pair<Integer, Integer> item = items.get(position);
        textView.setText(item.first);
        // A null icon id is treated as 0, which tells TextView to draw no left drawable.
        textView.setCompoundDrawablesWithIntrinsicBounds(item.second == null ? 0 : item.second, 0, 0, 0);
        return convertView;
    }
}
