/*
 * Watches touches that start above a bottom band of scrollOffset pixels and reports vertical drags
 * to a TouchCallback. On a down event, onInterceptTouchEvent notifies drag start and keeps a copy
 * of the event. It takes over the gesture once a mostly vertical move passes the slop. From then
 * on, onTouchEvent replays the saved down event and forwards copies of every event.
 */
package com.galvonex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * workBench 中检测上下触控区域，之后委托给
 * {@link #setListener(TouchCallback)}
 */

public class WorkBenchTextContainerFrameLayout extends FrameLayout {
    private TouchCallback listener;
    private float downX = 0;
    private float downY = 0;
    /**
     * Read lazily on the first intercepted event, since 0 marks it as not yet loaded.
     */
    private float touchSlop = 0;
    private boolean dragging = false;
    private boolean tracking = false;

    /**
     * Copy of the down event. onTouchEvent hands it to the listener before the first non-down
     * event, then drops it.
     */
    private MotionEvent pendingEvent = null;

    /**
     * Height in pixels of the bottom band in which down events are not tracked; set through
     * setScrollY.
     */
    private int scrollOffset = 0;


    public WorkBenchTextContainerFrameLayout(@NonNull Context context) {
        super(context);
    }

    public WorkBenchTextContainerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkBenchTextContainerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchSlop == 0) {
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pendingEvent = null;
                tracking = false;
                // Example: with height 1000 and scrollOffset 200, any down below y 800 is
                // untracked and left to the children.
                if (getHeight() - scrollOffset < downY) {
                    return false;
                }
                tracking = true;
                //优先通知触控
                if (listener != null)
                    listener.onDragStart();
                dragging = false;
                pendingEvent = MotionEvent.obtain(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // The squared distance must exceed 2 * slop², a radius of about 1.41 slop. With
                // slop 8, the finger must move more than about 11.3 px.
                if (tracking && Math.pow(ev.getX() - downX, 2) + Math.pow(ev.getY() - downY, 2) > 2 * touchSlop * touchSlop) {
                    // dx holds the vertical distance and dy the horizontal one, and the move
                    // counts as a drag only when the vertical distance is larger. The value passed
                    // to onDragMove is the total upward movement since the down event, not a
                    // per-event delta.
                    float dx = Math.abs(ev.getY() - downY);
                    float dy = Math.abs(ev.getX() - downX);
                    if (dx > dy) {
                        if (listener != null)
                            listener.onDragMove(downY - ev.getY());
                        dragging = true;
                        break;
                    }
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onDragEnd is sent on every up or cancel, including gestures that were never
                // tracked.
                if (listener != null) {
                    listener.onDragEnd();
                }
                dragging = false;
                break;
        }
        // Returning true takes the rest of the gesture from the children, which receive a cancel,
        // and routes later events to onTouchEvent.
        if (dragging) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            if (pendingEvent != null) {
                if (event.getAction() != MotionEvent.ACTION_DOWN)
                    listener.onTouchEvent(pendingEvent);
                pendingEvent = null;
            }
            // Each event is copied with obtain before it is handed over, so the listener may keep
            // it beyond this call. Returning true keeps this view receiving the gesture.
            listener.onTouchEvent(MotionEvent.obtain(event));
        }
        return true;
    }

    public void setListener(TouchCallback listener) {
        this.listener = listener;
    }

    /**
     * Stores the band height instead of scrolling; the inherited scroll position is left
     * unchanged.
     */
    @Override
    public void setScrollY(int i) {
        this.scrollOffset = i;
    }

    public interface TouchCallback {
        void onDragStart();

        void onDragEnd();

        void onDragMove(float dy);

        void onTouchEvent(MotionEvent event);
    }

}
