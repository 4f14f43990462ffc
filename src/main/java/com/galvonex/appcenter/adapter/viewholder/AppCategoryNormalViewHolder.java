/*
 * RecyclerView holder for a section in the normal sort layout, caching a tag title, a "more" view
 * and a nested app RecyclerView. It looks up the same three ids as AppBoutiqueViewHolder but
 * expects its own layout.
 */
package com.galvonex.appcenter.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.appcenter.AppCenterR;

public class AppCategoryNormalViewHolder extends RecyclerView.ViewHolder {

    public static final int layoutId = AppCenterR.LayoutRes.app_center_normal_sort;

    public TextView tagNameView;
    public TextView moreView;
    public RecyclerView appListView;

    public AppCategoryNormalViewHolder(View itemView) {
        super(itemView);
        tagNameView = itemView.findViewById(AppCenterR.IdRes.tv_tag_name);
        moreView = itemView.findViewById(AppCenterR.IdRes.tv_more);
        appListView = itemView.findViewById(AppCenterR.IdRes.rv_app_list);
    }
}
