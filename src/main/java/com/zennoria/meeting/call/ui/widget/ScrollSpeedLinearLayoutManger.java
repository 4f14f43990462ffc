/*
 * A LinearLayoutManager whose smoothScrollToPosition uses a LinearSmoothScroller at a custom
 * speed. Programmatic smooth scrolls run at the rate set by MILLISECONDS_PER_INCH, while touch
 * scrolling is not affected.
 */
package com.zennoria.meeting.call.ui.widget;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context);
    }

    /**
     * This is divided by the screen density to give milliseconds per pixel. For example, at
     * density 3 the result is 1/3, about 0.33 ms per pixel.
     */
    private float MILLISECONDS_PER_INCH = 1f;


    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {


            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return MILLISECONDS_PER_INCH / displayMetrics.density;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

}
