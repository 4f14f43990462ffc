/*
 * Looks up the views of a department row once, so the adapter can fill them without searching the
 * layout on each bind.
 */
package com.melvenix.android.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;

/**
 * Row of a department (department_select_item): check mark, name, member count, arrow, divider.
 */
public class DepartmentViewHolder extends RecyclerView.ViewHolder {
    public ImageView checkView;
    public TextView nameView;
    public TextView countView;
    public ImageView arrowView;
    public View dividerView;

    public DepartmentViewHolder(View itemView) {
        super(itemView);
        checkView = itemView.findViewById(R.id.common_member_item_iv_check);
        nameView = itemView.findViewById(R.id.common_member_item_tv_name);
        // The count view sits under a common_org id, while the other views share the
        // common_member_item ids that member rows also use.
        countView = itemView.findViewById(R.id.common_org_item_tv_count);
        arrowView = itemView.findViewById(R.id.common_member_item_iv_righticon);
        dividerView = itemView.findViewById(R.id.common_member_item_divider);
    }
}
