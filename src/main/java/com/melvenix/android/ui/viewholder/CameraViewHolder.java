/*
 * Holds the camera cell of the gallery grid, sizing it to a square of the given width and hiding
 * its check layout.
 */
package com.melvenix.android.ui.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;

/**
 * The camera cell at the start of the gallery grid: a square of the given width.
 */
public class CameraViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;

    public CameraViewHolder(View itemView, int width) {
        super(itemView);
        imageView = itemView.findViewById(R.id.item_image);
        setSquare(itemView, width);
        itemView.findViewById(R.id.item_check_layout).setVisibility(View.GONE);
    }

    /**
     * Reuses existing layout params so that their concrete type is kept, and creates plain ones
     * only when the view has none. ImageViewHolder sizes its cells through this method too.
     */
    static void setSquare(View itemView, int width) {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, width);
        } else {
            params.width = width;
            params.height = width;
        }
        itemView.setLayoutParams(params);
    }
}
