/*
 * RecyclerView holder for one app tile in the boutique layout. It looks up the logo, name, add
 * button and content container once from the inflated view, so binding code can set them directly.
 */
package com.galvonex.appcenter.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.appcenter.AppCenterR;

public class AppBoutiqueAppItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Views passed to the constructor should be inflated from this layout, since every lookup
     * expects its ids.
     */
    public static final int layoutId = AppCenterR.LayoutRes.app_center_boutique_app_item;

    public ImageView logoView;
    public TextView nameView;
    public TextView addButton;
    public LinearLayout mContent;

    public AppBoutiqueAppItemViewHolder(View itemView) {
        super(itemView);
        logoView = itemView.findViewById(AppCenterR.IdRes.iv_app_logo);
        nameView = itemView.findViewById(AppCenterR.IdRes.tv_app_name);
        addButton= itemView.findViewById(AppCenterR.IdRes.tv_add_btn);
        mContent = itemView.findViewById(AppCenterR.IdRes.rl_content);
    }
}
