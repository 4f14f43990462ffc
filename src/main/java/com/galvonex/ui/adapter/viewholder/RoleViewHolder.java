package com.galvonex.ui.adapter.viewholder;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;

/**
 * A role row (layout role_select_item): tick, name, a second line (member count or description)
 * and an arrow.
 */
public class RoleViewHolder extends RecyclerView.ViewHolder {
    public CompoundButton checkView;
    public TextView nameView;
    public TextView descView;
    public ImageView arrowView;

    public RoleViewHolder(View itemView) {
        super(itemView);
        checkView = itemView.findViewById(R.id.common_role_item_iv_check);
        nameView = itemView.findViewById(R.id.common_role_item_tv_name);
        descView = itemView.findViewById(R.id.common_role_item_tv_count);
        arrowView = itemView.findViewById(R.id.common_role_item_iv_righticon);
    }
}
