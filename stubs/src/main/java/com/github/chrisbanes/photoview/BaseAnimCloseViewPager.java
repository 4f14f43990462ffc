package com.github.chrisbanes.photoview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for the drag-to-close view pager beside PhotoView (com.github.chrisbanes.photoview),
 * which no registry serves: dragging the page in view down moves it (a subclass shrinks it too)
 * and fades the screen; let go beyond a quarter of the pager's height, the IAnimClose listener is
 * asked to close, else the page goes back. A page that can still scroll up keeps the drag.
 */
public class BaseAnimCloseViewPager extends ViewPager {

    public interface IAnimClose {
        /** 1 at rest, down to 0 as the page is dragged away. */
        void onAnimProgress(float progress);

        /** The page went back after a drag that did not close. */
        void onAnimFinished();

        /** Dragged far enough: close, leaving from this view. */
        void onBackClick(View view);
    }

    private final int touchSlop;
    private IAnimClose iAnimClose;
    private boolean enableGestureClose = true;
    private float downX;
    private float downY;
    private boolean dragging;

    public BaseAnimCloseViewPager(Context context) {
        this(context, null);
    }

    public BaseAnimCloseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setiAnimClose(IAnimClose iAnimClose) {
        this.iAnimClose = iAnimClose;
    }

    public void setEnableGestureClose(boolean enableGestureClose) {
        this.enableGestureClose = enableGestureClose;
    }

    /** The view that moves with the drag: the page in view. */
    protected View getCurrentShowView() {
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            if (page.getLeft() == getScrollX()) {
                return page;
            }
        }
        return null;
    }

    /** Places the dragged view for a drag of (dx, dy); progress is 1 at rest, 0 fully away. */
    protected void onDragMove(View view, float dx, float dy, float progress) {
        view.setTranslationX(dx);
        view.setTranslationY(dy);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                View view = getCurrentShowView();
                if (enableGestureClose && iAnimClose != null && ev.getPointerCount() == 1 && view != null
                        && dy > touchSlop && dy > 2 * Math.abs(ev.getX() - downX)
                        && !view.canScrollVertically(-1)) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        View view = getCurrentShowView();
        float dx = ev.getX() - downX;
        float dy = Math.max(0, ev.getY() - downY);
        float progress = Math.max(0f, 1f - dy / Math.max(getHeight(), 1));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (view != null) {
                    onDragMove(view, dx, dy, progress);
                }
                iAnimClose.onAnimProgress(progress);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (dy > getHeight() / 4f && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    iAnimClose.onBackClick(view);
                } else if (view != null) {
                    restore(view, dx, dy);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void restore(final View view, final float dx, final float dy) {
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            float progress = Math.max(0f, 1f - dy * fraction / Math.max(getHeight(), 1));
            onDragMove(view, dx * fraction, dy * fraction, progress);
            iAnimClose.onAnimProgress(progress);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                iAnimClose.onAnimProgress(1f);
                iAnimClose.onAnimFinished();
            }
        });
        animator.start();
    }
}
