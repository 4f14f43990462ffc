/*
 * Looks up the views of a colleague row once, including the letter title block above it, so the
 * adapter can bind them directly.
 */
package com.melvenix.android.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;

/**
 * Row of a colleague (colleague_list_item_new): letter title, avatar, name, job title, work
 * status, divider.
 */
public class MemberViewHolder extends RecyclerView.ViewHolder {
    public View mTitleLayout;
    public ImageView avatarView;
    public TextView nameView;
    public TextView jobTitleView;
    public TextView statusView;
    public View dividerView;

    public MemberViewHolder(View itemView) {
        super(itemView);
        // The title layout is found by a generic id rather than a common_member_item one;
        // findViewById leaves a field null when the inflated layout lacks that id.
        mTitleLayout = itemView.findViewById(R.id.titleLayout);
        avatarView = itemView.findViewById(R.id.common_member_item_iv_avatar);
        nameView = itemView.findViewById(R.id.common_member_item_tv_name);
        jobTitleView = itemView.findViewById(R.id.common_member_item_tv_jobtitle);
        statusView = itemView.findViewById(R.id.common_member_item_tv_status);
        dividerView = itemView.findViewById(R.id.common_member_item_divider);
    }
}
