/*
 * Base CoordinatorLayout behavior that accepts only vertical nested scrolls and, on each
 * pre-scroll, slides its child in or out through a shared controller. Subclasses must create the
 * controller before the first pre-scroll, because onNestedPreScroll uses it without a null check.
 * onScrollTarget lets a subclass do one-time setup at that point.
 */
package com.galvonex.search.ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * Shows or hides the child through a {@link ScrollVisibilityController} while nested content scrolls vertically.
 */
public abstract class ByeBurgerBehavior extends CoordinatorLayout.Behavior<View> {
    protected ScrollVisibilityController controller;
    protected final int mTouchSlop;
    /**
     * One-time flags that subclasses clear so the controller is created and configured only once,
     * on the first layout or scroll callback.
     */
    protected boolean needsTitleInit = true;
    protected boolean needsControllerInit = true;

    public ByeBurgerBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    protected abstract void onScrollTarget(View target);

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target,
                                  int dx, int dy, int[] consumed) {
        // Called before the state checks so a subclass can finish its one-time controller setup on
        // the first scroll.
        onScrollTarget(child);
        // Deltas of 2 px or less are ignored so small jitter does not toggle. For example, dy = -5
        // with state HIDDEN calls show(), and dy = 5 with state VISIBLE calls hide(). Repeated
        // deltas in the same direction do nothing because the state already matches.
        if (Math.abs(dy) > 2) {
            if (dy < 0) {
                if (controller.getState() == ScrollVisibilityController.HIDDEN) {
                    controller.show();
                }
            } else if (dy > 0 && controller.getState() == ScrollVisibilityController.VISIBLE) {
                controller.hide();
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        // Only scrolls with the vertical bit set are accepted, so horizontal-only nested scrolls
        // never reach onNestedPreScroll.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }
}
