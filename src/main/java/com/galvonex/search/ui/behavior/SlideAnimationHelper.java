/*
 * Slides a view vertically with 300 ms ValueAnimators to show or hide it, choosing the direction
 * by mode. Title mode moves the view above the top edge or back to Y 0. Bottom mode moves it below
 * its starting position or back to that position. The starting Y and the sum of the vertical
 * margins are captured once, when attach creates the helper, so they reflect the view's layout at
 * that moment.
 */
package com.galvonex.search.ui.behavior;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class SlideAnimationHelper implements ScrollVisibilityController {
    /**
     * Mode values are compared in show and hide. Any other mode makes both calls do nothing.
     */
    public static int MODE_TITLE = 233;
    public static int MODE_BOTTOM = 2333;

    /**
     * Starts VISIBLE and is flipped as soon as an animation starts, not when it ends, so getState
     * reports the target state during the slide.
     */
    public int mCurrentState = VISIBLE;
    public int mMode = MODE_TITLE;
    public float offset;
    public View mTarget;
    private float verticalMargins;
    private float initialY = 0;

    private SlideAnimationHelper(View target) {
        mTarget = target;
        initialY = mTarget.getY();
        // The cast requires the view to be a direct child of a CoordinatorLayout; otherwise it
        // throws ClassCastException.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mTarget.getLayoutParams();
        verticalMargins = layoutParams.topMargin + layoutParams.bottomMargin;
    }

    public static SlideAnimationHelper attach(View target) {
        return new SlideAnimationHelper(target);
    }

    private void hideAboveTop() {
        // Ends at minus the view's height, so the bottom edge lands at Y 0. For example, a 56 px
        // bar at Y 0 animates to -56.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(mTarget.getY(), -mTarget.getHeight());
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTarget.setY((float) animation.getAnimatedValue());
            }
        });
        valueAnimator.start();
        mCurrentState = HIDDEN;
    }

    private void showAtTop() {
        // Title mode always returns to Y 0, whatever initialY was.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(mTarget.getY(), 0);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTarget.setY((float) animation.getAnimatedValue());
            }
        });
        valueAnimator.start();
        mCurrentState = VISIBLE;
    }


    private void restoreInitialY() {
        // Bottom mode returns to the Y captured at attach time rather than to 0.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(mTarget.getY(), initialY);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTarget.setY((float) animation.getAnimatedValue());
            }
        });
        valueAnimator.start();
        mCurrentState = VISIBLE;
    }

    private void hideBelowBottom() {
        // The target lies past the start by the height plus the margins. For example, initialY
        // 1000, height 56 and margins of 8 and 8 give 1072, which pushes the bar fully below its
        // slot.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(mTarget.getY(),
                initialY + mTarget.getHeight() + verticalMargins);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTarget.setY((float) animation.getAnimatedValue());
            }
        });
        valueAnimator.start();
        mCurrentState = HIDDEN;
    }

    @Override
    public void setOffset(float y) {
        offset = y;
    }

    @Override
    public int getState() {
        return mCurrentState;
    }

    @Override
    public void hide() {
        if (mMode == MODE_TITLE) {
            hideAboveTop();
        } else if (mMode == MODE_BOTTOM) {
            hideBelowBottom();
        }
    }

    @Override
    public void setMode(int mode) {
        this.mMode = mode;
    }


    @Override
    public void show() {
        if (mMode == MODE_TITLE) {
            showAtTop();
        } else if (mMode == MODE_BOTTOM) {
            restoreInitialY();
        }
    }
}
