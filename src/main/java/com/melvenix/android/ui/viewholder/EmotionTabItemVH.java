/*
 * Shows one tab of the emotion panel's switch bar and highlights the tab whose position matches
 * the selected index.
 */
package com.melvenix.android.ui.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.emoticon.item.EmotionSet;
import com.melvenix.android.image.ImageLoaderUtils;

/**
 * 表情面板的切换栏按钮
 */
public class EmotionTabItemVH extends RecyclerView.ViewHolder {

    protected ImageView icon;

    public EmotionTabItemVH(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.iv_icon);
    }

    public void bind(EmotionSet data, int position, int mSelected) {
        // Types 0 and 1 use a drawable resource id; any other type loads its icon from an asset
        // path.
        if (data.getType() == 0 || data.getType() == 1) {
            icon.setImageResource(data.getIconResource());
        } else {
            ImageLoaderUtils.loadAssetImage(icon.getContext(), icon, data.getIconUrl());
        }
        // Color 0 is transparent and clears a highlight left on a recycled view. For example, with
        // mSelected 2, only position 2 gets the pressed color.
        icon.setBackgroundColor(position == mSelected ? icon.getResources().getColor(R.color.list_item_pressed) : 0);
    }
}
