/*
 * A ViewPager whose swiping can be turned off: while canSlide is false, both touch interception
 * and touch handling return false. The pager then neither takes gestures from its children nor
 * pages by drag, while setCurrentItem is left as is.
 */
package com.galvonex.appcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class AppOperatorViewPager  extends ViewPager {
    /**
     * Starts true, so the pager acts as a plain ViewPager until setCanSlide(false).
     */
    private boolean canSlide = true;

    public AppOperatorViewPager(Context context) {
        super(context);
    }

    public AppOperatorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        if (canSlide) {
            return super.onInterceptTouchEvent(arg0);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
        if (canSlide) {
            return super.onTouchEvent(arg0);
        } else {
            return false;
        }
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }
}
