/*
 * A plain holder exposing an icon and a name view as public fields, both found in the given item
 * view.
 */
package com.melvenix.android.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;

public class IconTextViewHolder {
    public ImageView icon;
    public TextView name;

    public IconTextViewHolder(View itemView) {
        icon = itemView.findViewById(R.id.iv_img);
        name = itemView.findViewById(R.id.tv_mid_1st_name);
    }
}
