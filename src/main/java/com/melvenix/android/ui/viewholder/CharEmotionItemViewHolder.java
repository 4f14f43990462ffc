/*
 * Caches the single emotion image view of a grid cell at construction, so binding code can reach
 * it through getImageView without searching the layout again.
 */
package com.melvenix.android.ui.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;

public class CharEmotionItemViewHolder extends RecyclerView.ViewHolder {

    private ImageView image;

    public CharEmotionItemViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.iv_emotion);
    }

    public ImageView getImageView() {
        return image;
    }
}
