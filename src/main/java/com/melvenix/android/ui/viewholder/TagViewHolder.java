/*
 * Holds the single text view of a section label row, looked up once when the holder is made.
 */
package com.melvenix.android.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;

/**
 * Section label row (app_permission_tag).
 */
public class TagViewHolder extends RecyclerView.ViewHolder {
    public TextView labelView;

    public TagViewHolder(View itemView) {
        super(itemView);
        labelView = itemView.findViewById(R.id.tv_tag_label);
    }
}
