/*
 * A ScrollView that calls its listener once each time scrolling reaches the bottom. status records
 * whether the last scroll ended there, so further scrolls at the bottom stay quiet until the view
 * leaves it.
 */
package com.melvenix.android.ui.baseview.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    private boolean status;
    public ScrollBottomListener listener;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            boolean lowerScrolled = false;
            // Bottom test: for example height 800 plus scrollY 1200 meets a range of 2000.
            if (getHeight() + getScrollY() >= computeVerticalScrollRange()) {
                lowerScrolled = true;
                // 这里的两种状态,可以用来作为监听滚动到底部,或者是离开底部的判断了~
                if (!status) {
                    listener.onScrolledToBottom(this);
                }
            }
            // Not updated while no listener is set.
            status = lowerScrolled;
        }
    }

    public void setMyScrollListener(ScrollBottomListener listener) {
        this.listener = listener;
    }

    public interface ScrollBottomListener {
        void onScrolledToBottom(View v);
    }
}
