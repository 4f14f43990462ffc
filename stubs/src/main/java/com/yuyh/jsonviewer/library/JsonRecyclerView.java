package com.yuyh.jsonviewer.library;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for JsonViewer (com.yuyh.json:jsonviewer), which no registry serves: a list showing a
 * JSON object indented, one line a row, in a monospaced font.
 */
public class JsonRecyclerView extends RecyclerView {

    private final List<String> lines = new ArrayList<>();

    public JsonRecyclerView(Context context) {
        this(context, null);
    }

    public JsonRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView line = new TextView(parent.getContext());
                line.setTypeface(Typeface.MONOSPACE);
                line.setTextIsSelectable(true);
                return new ViewHolder(line) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(lines.get(position));
            }

            @Override
            public int getItemCount() {
                return lines.size();
            }
        });
    }

    /**
     * Shows toString(2) lines without colours or folding, and takes only a JSONObject. The library
     * colours keys and values, folds nested parts on click and can also bind a String.
     */
    public void bindJson(JSONObject json) {
        lines.clear();
        try {
            lines.addAll(Arrays.asList(json.toString(2).split("\n")));
        } catch (JSONException e) {
            lines.add(json.toString());
        }
        getAdapter().notifyDataSetChanged();
    }
}
