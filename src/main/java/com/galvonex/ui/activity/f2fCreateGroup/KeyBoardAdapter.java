/*
 * Supplies the twelve keys of a 4x3 number pad and gives every key view one shared click listener.
 * A listener finds which key was pressed by reading the view's tag, which is the key string; the
 * key labelled delete has its text from a string resource and the "empty" key shows no text.
 */
package com.galvonex.ui.activity.f2fCreateGroup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jgxxjs.yzj.R;

/**
 * The number pad of the face-to-face group screen: keys 1-9, an empty key, 0 and delete. Each
 * key view carries its key ("1".."9", "0", "empty", "delete") as its tag.
 */
public class KeyBoardAdapter extends BaseAdapter {
    /**
     * Row-major order for a three-column grid: 1-9, then empty, 0 and delete on the last row.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "empty", "0", "delete"};
    private final Context context;
    private View.OnClickListener onKeyClickListener;

    public KeyBoardAdapter(Context context) {
        this.context = context;
    }

    public void setOnKeyClickListener(View.OnClickListener listener) {
        this.onKeyClickListener = listener;
        // Redraws the grid because getView sets the listener on each key view; keys drawn earlier
        // would keep the old listener without it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return KEYS.length;
    }

    @Override
    public String getItem(int position) {
        return KEYS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled views are reused, so the text, tag and listener below are set on every
            // bind, not only when a view is inflated.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_f2f_keyboard, parent, false);
        }
        TextView keyView = convertView.findViewById(R.id.tv_f2f_key);
        String key = KEYS[position];
        if ("delete".equals(key)) {
            keyView.setText(R.string.f2f_key_delete);
        } else {
            keyView.setText("empty".equals(key) ? "" : key);
        }
        // The blank "empty" key still gets this tag and the listener, so a tap on it reaches the
        // listener as "empty".
        convertView.setTag(key);
        convertView.setOnClickListener(onKeyClickListener);
        return convertView;
    }
}
