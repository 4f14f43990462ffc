/*
 * Holds the image and text views of one emotion grid cell. Both are looked up once in the
 * constructor, so an adapter can reach them through the getters without repeated findViewById
 * calls.
 */
package com.melvenix.android.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;

public class AssetsEmotionItemViewHolder extends RecyclerView.ViewHolder {

    private ImageView image;
    private TextView mTextView;

    public AssetsEmotionItemViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.status_gif_expression_gridview_imageview);
        mTextView = itemView.findViewById(R.id.status_gif_expression_gridview_textview);
    }

    public TextView getTextView() {
        return mTextView;
    }

    public ImageView getImageView() {
        return image;
    }
}
