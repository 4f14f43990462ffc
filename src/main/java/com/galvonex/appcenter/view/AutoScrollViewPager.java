/*
 * A ViewPager that advances pages on a timer. init swaps the pager's internal scroller for a
 * CustomDurationScroller through reflection and creates a handler that holds only a weak reference
 * to the pager. Each handled message moves one page with the auto-scroll duration factor, restores
 * the swipe factor and reschedules itself. startAutoScroll and stopAutoScroll manage the one
 * pending message. dispatchTouchEvent pauses scrolling during a touch and, by slideBorderMode,
 * decides whether the parent may intercept drags at the first and last page.
 */
package com.galvonex.appcenter.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {

    /**
     * Delay in milliseconds from the end of one automatic scroll to the next.
     */
    private long interval = 1500;

    /**
     * 0 moves backwards; any other value moves forwards.
     */
    private int direction = 1;
    private boolean cycle = true;
    private boolean stopOnTouch = true;
    /**
     * 0 always asks the parent not to intercept. At an edge, 1 jumps to the mirrored page and 2
     * lets the parent intercept.
     */
    private int slideBorderMode = 0;
    private boolean borderAnimation = true;
    private double autoScrollDurationFactor = 1;
    private double swipeScrollDurationFactor = 1;
    private Handler handler;
    private boolean autoScrolling = false;
    private boolean pausedByTouch = false;

    private float currentTouchX = 0;
    private float downTouchX = 0;

    /**
     * Set once by initScroller; the handler and startAutoScroll read its duration.
     */
    private CustomDurationScroller scroller = null;

    public AutoScrollViewPager(Context context) {
        super(context);
        init();
    }

    public AutoScrollViewPager(Context context,
                               AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // Replaces ViewPager's private scroller so the scroll duration can be scaled.
    private void initScroller() {
        try {
            // Depends on ViewPager's private fields mScroller and sInterpolator. Reusing the
            // static interpolator keeps the standard easing, and any exception is only logged.
            Field f = ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);
            Field interpolatorField = ViewPager.class
                    .getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            scroller = new CustomDurationScroller(getContext(),
                    (Interpolator) interpolatorField.get(null));
            f.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class AutoScrollHandler extends Handler {
        private final WeakReference<AutoScrollViewPager> pagerRef;

        public AutoScrollHandler(AutoScrollViewPager pager) {
            this.pagerRef = new WeakReference(pager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 0 drives scrolling, so other codes are ignored.
            if (msg.what != 0)
                return;
            AutoScrollViewPager pager = pagerRef.get();
            // The weak reference lets a discarded pager be collected while a message is still
            // queued; that message is then dropped.
            if (pager == null)
                return;
            // The auto factor applies only to this timed move, and the swipe factor is restored
            // right after so user drags keep their own speed.
            pager.scroller.setDurationFactor(pager.autoScrollDurationFactor);
            pager.scrollToNextItem();
            pager.scroller.setDurationFactor(pager.swipeScrollDurationFactor);
            // The delay adds the scroll duration so the interval counts from the end of the
            // animation; for example, interval 3000 and a 600 ms scroll give 3600 ms.
            pager.scheduleNextScroll(pager.interval
                    + pager.scroller.getDuration());
        }
    }

    private void scheduleNextScroll(long delayMillis) {
        // Removing first keeps at most one scroll message pending.
        this.handler.removeMessages(0);
        this.handler.sendEmptyMessageDelayed(0, delayMillis);
    }

    private void init() {
        this.handler = new AutoScrollHandler(this);
        this.initScroller();
    }

    public void startAutoScroll() {
        this.autoScrolling = true;
        // Converts the last scroll's duration by dividing by the auto factor and multiplying by
        // the swipe factor. For example, 1800 ms with factors 3 and 1 gives 600, so with interval
        // 3000 the first move comes after 3600 ms.
        scheduleNextScroll((long) (this.interval + this.scroller.getDuration()
                / this.autoScrollDurationFactor * this.swipeScrollDurationFactor));
    }

    public void stopAutoScroll() {
        this.autoScrolling = false;
        // Clearing pausedByTouch means a later finger-up does not restart a stop requested from
        // code.
        this.pausedByTouch = false;
        this.handler.removeMessages(0);
    }

    public void scrollToNextItem() {
        PagerAdapter adapter = this.getAdapter();
        int count = 0;
        int nextIndex = this.getCurrentItem();
        if (adapter != null) {
            count = adapter.getCount();
            // Nothing to scroll without an adapter or with one page or fewer.
            if (count <= 1)
                return;
        } else {
            return;
        }

        if (direction == 0) {
            nextIndex--;
        } else {
            nextIndex++;
        }

        // Past either edge the pager wraps only when cycle is on, using borderAnimation for the
        // jump; otherwise it stays put.
        if (nextIndex < 0) {
            if (cycle)
                this.setCurrentItem(count - 1, this.borderAnimation);
        } else if (nextIndex == count) {
            if (cycle)
                this.setCurrentItem(0, this.borderAnimation);
        } else {
            this.setCurrentItem(nextIndex, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        // Down pauses only a running scroll; up resumes only a scroll that touch paused.
        if (this.stopOnTouch)
            if ((action == MotionEvent.ACTION_DOWN) && (autoScrolling)) {
                stopAutoScroll();
                this.pausedByTouch = true;
            } else if ((ev.getAction() == MotionEvent.ACTION_UP) && (this.pausedByTouch)) {
                startAutoScroll();
            }
        if ((this.slideBorderMode == 2) || (this.slideBorderMode == 1)) {
            this.currentTouchX = ev.getX();
            if (ev.getAction() == MotionEvent.ACTION_DOWN)
                this.downTouchX = this.currentTouchX;
            int i = this.getCurrentItem();
            PagerAdapter adapter = this.getAdapter();
            int j = 0;
            if (adapter != null)
                j = adapter.getCount();
            // The inner pager keeps the gesture unless it sits on the first page and the finger
            // has not moved left of its down point, or on the last page and the finger has not
            // moved right of it.
            if (((i != 0) || (this.downTouchX > this.currentTouchX))
                    && ((i != j - 1) || (this.downTouchX < this.currentTouchX))) {
                getParent().requestDisallowInterceptTouchEvent(true);
                return super.dispatchTouchEvent(ev);
            }
            if (this.slideBorderMode == 2)
                this.getParent().requestDisallowInterceptTouchEvent(false);
            else {
                // Mode 1 jumps to the mirrored page, for example from page 0 of 5 to page 4, and
                // still keeps the gesture.
                if (j > 1)
                    this.setCurrentItem(j - i - 1, this.borderAnimation);
                this.getParent().requestDisallowInterceptTouchEvent(true);
            }
            return super.dispatchTouchEvent(ev);

        } else {
            // With any other border mode, including 0, the parent is always asked not to
            // intercept.
            getParent().requestDisallowInterceptTouchEvent(true);
            return super.dispatchTouchEvent(ev);

        }

    }

    public int getDirection() {
        // Normalises any non-zero direction to 1.
        return (this.direction != 0) ? 1 : 0;
    }

    public long getInterval() {
        return this.interval;
    }

    public int getSlideBorderMode() {
        return slideBorderMode;
    }

    public void setAutoScrollDurationFactor(double autoScrollDurationFactor) {
        this.autoScrollDurationFactor = autoScrollDurationFactor;
    }

    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    public void setStopScrollWhenTouch(boolean stopOnTouch) {
        this.stopOnTouch = stopOnTouch;
    }

    public void setSwipeScrollDurationFactor(double swipeScrollDurationFactor) {
        this.swipeScrollDurationFactor = swipeScrollDurationFactor;
    }

}
