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
     * Enters RefreshReleased, runs the animator from mn(0), and switches to Refreshing when it
     * ends. Whenever djk is non-null it must be a PullToShowMsgClassHeader, or the casts throw.
     */
    @Override
    protected void auq() {
        AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Set to the current time just before Refreshing is entered.
                djt = System.currentTimeMillis();
                a(RefreshState.Refreshing);
                if (diT != null) {
                    diT.a(CustomSmartRefreshLayout.this);
                }
                if (djk != null) {
                    ((PullToShowMsgClassHeader) djk).b(
                            CustomSmartRefreshLayout.this, diY, dje);
                }
                if (diV != null) {
                    diV.a(CustomSmartRefreshLayout.this);
                    diV.b(djk, diY, dje);
                }
            }
        };

        a(RefreshState.RefreshReleased);
        ValueAnimator animator = mn(0);
        if (animator != null) {
            // Attached before the callbacks below run, so the end step follows them.
            animator.addListener(animatorListener);
        }
        if (djk != null) {
            ((PullToShowMsgClassHeader) djk).a(this, diY, dje);
        }
        if (diV != null) {
            diV.a(djk, diY, dje);
        }
        if (animator == null) {
            // Without an animator, the end step runs at once with a null argument, so
            // onAnimationEnd must not use its parameter.
            animatorListener.onAnimationEnd(null);
        }
    }
}
