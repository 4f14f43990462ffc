/*
 * RecyclerView holder for one app row in the normal sort layout, caching its logo, name and detail
 * views, which it finds by id when the holder is created.
 */
package com.galvonex.appcenter.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.appcenter.AppCenterR;

public class AppCategoryNormalItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Views given to the constructor must come from this layout so the three lookups find their
     * ids.
     */
    public static final int layoutId = AppCenterR.LayoutRes.app_center_normal_sort_item;

    public ImageView logoView;
    public TextView nameView;
    public TextView detailView;

    public AppCategoryNormalItemViewHolder(View itemView) {
        super(itemView);
        logoView =  itemView.findViewById(AppCenterR.IdRes.iv_app_logo);
        nameView = itemView.findViewById(AppCenterR.IdRes.tv_app_name);
        detailView = itemView.findViewById(AppCenterR.IdRes.tv_detail);
    }
}
