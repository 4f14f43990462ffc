/*
 * Caches the indicator image of one page-indicator cell, looked up once at construction, so an
 * adapter can restyle it per position.
 */
package com.melvenix.android.ui.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;

public class EmotionIndicatorViewHolder extends RecyclerView.ViewHolder {

    private ImageView indicator;

    public EmotionIndicatorViewHolder(View itemView) {
        super(itemView);
        indicator = itemView.findViewById(R.id.iv_indicator);
    }

    public ImageView getIndicator() {
        return indicator;
    }

}
