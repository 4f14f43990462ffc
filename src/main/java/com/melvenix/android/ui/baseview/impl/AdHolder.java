/*
 * Finds the ad banner's picture, close button and clickable item once per view; BaseViewHelper
 * keeps the holder in the view's tag so later binds skip these lookups.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.baseview.BaseViewHolder;

public class AdHolder extends BaseViewHolder {


    public ImageView adImage;
    public ImageView closeButton;
    public View adItem;

    public AdHolder(View view) {
        super(view);

        adImage = view.findViewById(R.id.common_ad_pic);
        closeButton = view.findViewById(R.id.common_ad_close);
        adItem = view.findViewById(R.id.common_ad_item);
    }
}
