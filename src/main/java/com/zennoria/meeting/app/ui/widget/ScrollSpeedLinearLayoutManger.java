/*
 * Makes a RecyclerView's smooth scroll run at a speed fixed per inch of screen rather than the
 * default. smoothScrollToPosition builds a LinearSmoothScroller whose per-pixel time comes from
 * MILLISECONDS_PER_INCH and the display density, then starts it toward the given position.
 */
package com.zennoria.meeting.app.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * 智能滚动速度的LinearLayoutManager
 */

public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {
    /**
     * Milliseconds needed to scroll one inch; a smaller value gives a faster scroll.
     */
    private float MILLISECONDS_PER_INCH = 1;

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Divides by density to turn the per-inch time into a per-pixel time; at
                        // density 3 each pixel takes 1/3 ms, so 900 px take about 300 ms.
                        return MILLISECONDS_PER_INCH / displayMetrics.density;
                        //返回滑动一个pixel需要多少毫秒
                    }

                };
        // The target position must be set before startSmoothScroll hands the scroller to the
        // layout manager.
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
