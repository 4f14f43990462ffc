/*
 * Draws a row of page-indicator dots, one per page, and shows the dot at selectedPosition with the
 * pressed drawable and every other dot with the normal one. Neither setter refreshes the list, so
 * callers must call notifyDataSetChanged after changing the count or the selection.
 */
package com.melvenix.android.ui.view.emotion.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.viewholder.EmotionIndicatorViewHolder;

public class EmotionIndicatorAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Stays zero until setCount is called, so the row starts empty.
	 */
	private int mCount = 0;

	public void setCount(int count) {
		this.mCount = count;
	}

	private int selectedPosition = 0;

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getItemCount() {
		return mCount;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		EmotionIndicatorViewHolder hd = (EmotionIndicatorViewHolder) holder;
		// Only a dot whose position equals selectedPosition is highlighted; a selection beyond the
		// count highlights nothing.
		hd.getIndicator().setImageResource(
				position == selectedPosition ? R.drawable.message_btn_display_press
						: R.drawable.message_btn_display_normal);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View layout = View.inflate(parent.getContext(),
				R.layout.emotion_indicator_item_layout, null);
		return new EmotionIndicatorViewHolder(layout);
	}

}
