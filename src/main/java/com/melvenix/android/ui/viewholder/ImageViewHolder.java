package com.melvenix.android.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;

/**
 * An image cell of the gallery grid: the picture, and its check mark with the choice's number.
 */
public class ImageViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public ImageView checkView;
    public TextView indexView;
    public View checkLayout;

    public ImageViewHolder(View itemView, int width) {
        super(itemView);
        imageView = itemView.findViewById(R.id.item_image);
        checkView = itemView.findViewById(R.id.item_check);
        indexView = itemView.findViewById(R.id.item_index);
        checkLayout = itemView.findViewById(R.id.item_check_layout);
        CameraViewHolder.setSquare(itemView, width);
    }
}
