/*
 * Holds the indicator image found in item_assistant_indicator for IndicatorAdapter to colour.
 */
package com.galvonex.assistant.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;

public class IndicatorViewHolder extends RecyclerView.ViewHolder {

    ImageView indicatorView;

    IndicatorViewHolder(View view) {
        super(view);
        indicatorView = (ImageView) view.findViewById(R.id.iv_indicator);
    }

}
