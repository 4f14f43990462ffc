package com.melvenix.android.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;

/**
 * A video cell of the gallery grid: an image cell with the video's duration.
 */
public class VideoViewHolder extends ImageViewHolder {
    public TextView durationView;

    public VideoViewHolder(View itemView, int width) {
        super(itemView, width);
        durationView = itemView.findViewById(R.id.item_duration);
    }
}
