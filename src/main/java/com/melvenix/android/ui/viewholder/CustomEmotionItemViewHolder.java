/*
 * Looks up an image, a text view and a container layout for a custom emotion cell when
 * constructed; only the image is exposed, through getImageView.
 */
package com.melvenix.android.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;

public class CustomEmotionItemViewHolder extends RecyclerView.ViewHolder {

    private ImageView image;
    private TextView mTextView;
    private RelativeLayout container;

    public CustomEmotionItemViewHolder(View itemView) {
        super(itemView);
        // These are the same two view ids the assets holder uses, so each item layout must define
        // them or findViewById returns null.
        image = itemView.findViewById(R.id.status_gif_expression_gridview_imageview);
        mTextView = itemView.findViewById(R.id.status_gif_expression_gridview_textview);
        container = itemView.findViewById(R.id.rl_container);
    }


    public ImageView getImageView() {
        return image;
    }
}
