package com.melvenix.android.ui.adapter;

import android.app.Activity;
import androidx.core.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat panel's built-in items: the key is the item's string id, the value its icon and label.
 * As in SessionFuncAdapter, the row's tag is a child view (the icon) whose tag is the id, which
 * FunctionPanel.onClick and the chat's item listener read.
 */
public class FunctionItemAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<Map.Entry<Integer, Pair<Integer, String>>> items;
    private final OnClickListener listener;

    public FunctionItemAdapter(Activity activity, LinkedHashMap<Integer, Pair<Integer, String>> map,
                               OnClickListener listener) {
        this.inflater = LayoutInflater.from(activity);
        this.items = new ArrayList<>(map.entrySet());
        this.listener = listener;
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.session_func_item, null);
        }
        Map.Entry<Integer, Pair<Integer, String>> item = items.get(position);
        ImageView icon = convertView.findViewById(R.id.session_func_item_icon);
        icon.setImageResource(item.getValue().first);
        icon.setTag(item.getKey());
        ((TextView) convertView.findViewById(R.id.session_func_item_text)).setText(item.getValue().second);
        View container = convertView.findViewById(R.id.ll_btn_item);
        container.setTag(icon);
        container.setOnClickListener(listener);
        return convertView;
    }
}
