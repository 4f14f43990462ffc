/*
 * Wraps an emotion page layout and keeps its paging view and the RecyclerView used as its page
 * indicator. Unlike the list holders, it does not extend RecyclerView.ViewHolder.
 */
package com.melvenix.android.ui.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.view.EmojiViewPager;

public class EmojiPageViewHolder {

    private EmojiViewPager viewPager;

    private RecyclerView indicatorList;

    public EmojiPageViewHolder(View itemView) {
        viewPager = itemView.findViewById(R.id.vp_emotion_page);
        indicatorList = itemView.findViewById(R.id.rv_emotion_page_indicator);
    }

    public EmojiViewPager getViewPager() {
        return viewPager;
    }

    public RecyclerView getIndicatorList() {
        return indicatorList;
    }
}
