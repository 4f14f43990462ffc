/*
 * Replaces SmartRefreshLayout's refreshing transition so that the header receives its release and
 * start-animator calls through PullToShowMsgClassHeader. The multipurpose listener receives
 * matching calls at each step, and the refresh listener is called once Refreshing begins.
 */
package com.galvonex.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public class CustomSmartRefreshLayout extends SmartRefreshLayout {

    public CustomSmartRefreshLayout(Context context) {
        super(context);
    }

    public CustomSmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Enters RefreshReleased, runs the animator from animSpinner(0), and switches to Refreshing when it
     * ends. Whenever mRefreshHeader is non-null it must be a PullToShowMsgClassHeader, or the casts throw.
     */
    @Override
    protected void setStateRefreshing() {
        AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The open time is recorded as Refreshing begins, before any listener runs.
                mLastOpenTime = System.currentTimeMillis();
                notifyStateChanged(RefreshState.Refreshing);
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh(CustomSmartRefreshLayout.this);
                }
                // The header's start animator runs after the refresh listener has been told.
                if (mRefreshHeader != null) {
                    ((PullToShowMsgClassHeader) mRefreshHeader).onStartAnimator(
                            CustomSmartRefreshLayout.this, mHeaderHeight, mHeaderExtendHeight);
                }
                if (mOnMultiPurposeListener != null) {
                    mOnMultiPurposeListener.onRefresh(CustomSmartRefreshLayout.this);
                    mOnMultiPurposeListener.onHeaderStartAnimator(mRefreshHeader, mHeaderHeight, mHeaderExtendHeight);
                }
            }
        };

        // Released is announced first; the end block runs after the animation finishes, so the
        // release calls below always come before Refreshing.
        notifyStateChanged(RefreshState.RefreshReleased);
        ValueAnimator animator = animSpinner(0);
        if (animator != null) {
            animator.addListener(animatorListener);
        }
        if (mRefreshHeader != null) {
            ((PullToShowMsgClassHeader) mRefreshHeader).onReleased(this, mHeaderHeight, mHeaderExtendHeight);
        }
        if (mOnMultiPurposeListener != null) {
            mOnMultiPurposeListener.onHeaderReleased(mRefreshHeader, mHeaderHeight, mHeaderExtendHeight);
        }
        // When animSpinner returns no animator, the end block runs at once, still after the
        // release calls, so the order Released then Refreshing holds either way. The null argument
        // is harmless because the listener never reads it.
        if (animator == null) {
            animatorListener.onAnimationEnd(null);
        }
    }
}
