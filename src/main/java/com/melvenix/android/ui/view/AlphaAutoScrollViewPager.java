/*
 * Pages through a ViewPager's items on a timer and changes touch handling at the first and last
 * pages. Message 0 on an AutoScrollHandler is the timer tick: it runs prepareScroll, which calls
 * the callback and posts message 1, then requeues itself. Message 1 moves one page in the set
 * direction. The pager's scroller is replaced by reflection with a CustomDurationScroller, whose
 * duration factor is switched around each automatic step.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvonex.appcenter.view.CustomDurationScroller;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class AlphaAutoScrollViewPager extends ViewPager {
    /**
     * Static, so setting these on any instance changes every instance. cycle allows wrapping past
     * either end, and borderAnimation animates such jumps.
     */
    private static boolean cycle = true, borderAnimation = true;

    /**
     * Static too; 0 steps back one page, and any other value steps forward.
     */
    private static int direction = 1;

    private AutoScrollCallback callback;

    private Handler handler;

    /**
     * Milliseconds between ticks; the scroller duration is added to it.
     */
    private long interval = 1500;

    private boolean stopScrollWhenTouch = true; // 触碰时停止滚动

    private int slideBorderMode = 0; // 滚动到边界后的模式：0：不处理；1：跳到另一端；2：允许父容器拦截事件

    private double autoScrollDurationFactor = 1.0;
    private double swipeScrollDurationFactor = 1.0;

    private boolean scrolling = false; // 是否正在自动滚动
    private boolean pausedByTouch = false; // 是否因触碰而暂停了滚动
    /**
     * Latest touch X and the X at the last touch-down; only the border modes read them, and
     * comparing them tells which way the finger moved.
     */
    private float touchX = 0, downX = 0;

    private CustomDurationScroller scroller = null;

    public AlphaAutoScrollViewPager(Context context) {
        super(context);
        init();
    }

    public AlphaAutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Writes a CustomDurationScroller, built with ViewPager's own interpolator, into ViewPager's
     * private mScroller field. A reflection failure is only printed, which leaves scroller null.
     */
    private void initScroller() {
        try {
            @SuppressWarnings("rawtypes")
            Class vpclass = ViewPager.class;
            Field mScroller = vpclass.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Field sInterpolator = vpclass.getDeclaredField("sInterpolator");
            sInterpolator.setAccessible(true);
            scroller = new CustomDurationScroller(getContext(),
                    (Interpolator) sInterpolator.get(null));
            mScroller.set(this, scroller);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing the pending tick first keeps at most one tick queued, so repeated starts do not
     * stack ticks.
     */
    private void scheduleNext(long delayTimeInMills) {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delayTimeInMills);
    }

    private void init() {
        handler = new AutoScrollHandler(this);
        initScroller();
    }

    /**
     * Example first delay: interval 1500, duration 500, auto factor 2.0 and swipe factor 1.0 give
     * 1500 + 500 / 2.0 * 1.0 = 1750 ms. Later ticks add the plain duration instead.
     */
    public void startAutoScroll() {
        scrolling = true;
        long next = (long) (interval + scroller.getDuration() / autoScrollDurationFactor
                * swipeScrollDurationFactor);
        scheduleNext(next);
    }

    /**
     * Clears only the pending tick; a message 1 already queued still performs its step.
     */
    public void stopAutoScroll() {
        scrolling = false;
        handler.removeMessages(0);
    }

    /**
     * Needs a callback set before the first tick; message 1 then does the page step on a later
     * handler turn.
     */
    public void prepareScroll() {
        callback.onAutoScrollTick();
        handler.sendEmptyMessageDelayed(1, 0);
    }

    /**
     * Pauses on touch-down and resumes on touch-up, but only if this touch paused it. In border
     * modes 1 and 2, a gesture pushing outward from the first or last page calls the callback;
     * mode 2 then lets the parent intercept, and mode 1 jumps to the opposite end. Other gestures
     * and other modes keep the parent from intercepting.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        if (stopScrollWhenTouch) {
            if (action == MotionEvent.ACTION_DOWN && scrolling) {
                pausedByTouch = true;
                stopAutoScroll();
            }
            else if (ev.getAction() == MotionEvent.ACTION_UP && pausedByTouch) {
                pausedByTouch = false;
                startAutoScroll();
            }
        }
        if (slideBorderMode == 2 || slideBorderMode == 1) {
            touchX = ev.getX();
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downX = touchX;
            }
            int currentItem = getCurrentItem();
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            // False when on the first page without moving left, or on the last page without moving
            // right. A touch-down has not moved yet, so on either end page it also reaches the
            // border handling.
            if ((currentItem != 0 || downX > touchX)
                    && (currentItem != count - 1 || downX < touchX)) {
                getParent().requestDisallowInterceptTouchEvent(true);
                return super.dispatchTouchEvent(ev);
            }
            callback.onAutoScrollTick();
            if (slideBorderMode == 2) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            else {
                if (count > 1) {
                    // Mirrors the index: with 5 pages, 0 becomes 4 and 4 becomes 0.
                    setCurrentItem(count - currentItem - 1, borderAnimation);
                }
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return super.dispatchTouchEvent(ev);
        }
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 得到自动滚动的Direction
     */
    public int getDirection() {
        return (AlphaAutoScrollViewPager.direction == 0 ? 0 : 1);
    }

    public long getInterval() {
        return interval;
    }

    public int getSlideBorderMode() {
        return slideBorderMode;
    }

    public void setAutoScrollDurationFactor(double autoScrollDurationFactor) {
        this.autoScrollDurationFactor = autoScrollDurationFactor;
    }

    public void setBorderAnimation(boolean borderAnimation) {
        AlphaAutoScrollViewPager.borderAnimation = borderAnimation;
    }

    public void setCallback(AutoScrollCallback callback) {
        this.callback = callback;
    }

    public void setCycle(boolean cycle) {
        AlphaAutoScrollViewPager.cycle = cycle;
    }

    public void setDirection(int direction) {
        AlphaAutoScrollViewPager.direction = direction;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * 设置滑动Border的模式
     */
    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    public void setSwipeScrollDurationFactor(double swipeScrollDurationFactor) {
        this.swipeScrollDurationFactor = swipeScrollDurationFactor;
    }

    /**
     * The weak reference lets queued messages outlive a discarded pager without keeping it
     * reachable.
     */
    private static class AutoScrollHandler extends Handler {
        private final WeakReference<AlphaAutoScrollViewPager> pagerRef;

        public AutoScrollHandler(AlphaAutoScrollViewPager pager) {
            super();
            pagerRef = new WeakReference<AlphaAutoScrollViewPager>(pager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    AlphaAutoScrollViewPager pager = pagerRef.get();
                    if (pager != null) {
                        pager.prepareScroll();
                        long next = pager.interval + pager.scroller.getDuration();
                        pager.scheduleNext(next);
                    }
                    break;
                case 1:
                    AlphaAutoScrollViewPager pg = pagerRef.get();
                    PagerAdapter adapter = pg.getAdapter();
                    int index = pg.getCurrentItem();
                    if (adapter != null) {
                        int count = adapter.getCount();
                        // With zero or one page nothing moves, and the scroller factors are left
                        // unchanged.
                        if (count > 1) {
                            // The auto factor applies only to this programmatic scroll. The swipe
                            // factor is restored right after, so user drags use it.
                            pg.scroller.setDurationFactor(pg.autoScrollDurationFactor);
                            if (AlphaAutoScrollViewPager.direction == 0) {
                                --index;
                            }
                            else {
                                ++index;
                            }
                            // Example: with 3 pages, direction 1 and page 2 current, index becomes
                            // 3, which equals count, so with cycle on it wraps to page 0. With
                            // cycle off the pager stays put.
                            if (index < 0) {
                                if (AlphaAutoScrollViewPager.cycle) {
                                    pg.setCurrentItem(count - 1, AlphaAutoScrollViewPager.borderAnimation);
                                }
                            }
                            else if (index == count) {
                                if (AlphaAutoScrollViewPager.cycle) {
                                    pg.setCurrentItem(0, AlphaAutoScrollViewPager.borderAnimation);
                                }
                            }
                            else {
                                // Normal steps always animate; only the wrap jumps use
                                // borderAnimation.
                                pg.setCurrentItem(index, true);
                            }
                            pg.scroller.setDurationFactor(pg.swipeScrollDurationFactor);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Called on each tick before the page step, and on each outward border gesture.
     */
    public interface AutoScrollCallback {
        void onAutoScrollTick();
    }

}
