/*
 * Finds and keeps the emotion grid RecyclerView of a page layout so callers can fetch it through
 * getGridView.
 */
package com.melvenix.android.ui.viewholder;

import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.view.emotion.EmotionRecyclerView;

public class EmotionGridViewHolder {

    private EmotionRecyclerView gridView;

    public EmotionGridViewHolder(View itemView) {
        this.gridView = itemView.findViewById(R.id.rv_emotion_grid);
    }

    public EmotionRecyclerView getGridView() {
        return gridView;
    }

}
