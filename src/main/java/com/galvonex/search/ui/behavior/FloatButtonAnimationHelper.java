package com.galvonex.search.ui.behavior;

import android.view.View;

/**
 * Shows and hides a floating button by scaling it in and out (300 ms), in place; the offset and
 * mode of the sliding helpers do not apply to it.
 */
public class FloatButtonAnimationHelper implements ScrollVisibilityController {

    private final View mTarget;
    private int mCurrentState = VISIBLE;

    private FloatButtonAnimationHelper(View target) {
        mTarget = target;
    }

    public static FloatButtonAnimationHelper attach(View target) {
        return new FloatButtonAnimationHelper(target);
    }

    @Override
    public void show() {
        mTarget.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
        mCurrentState = VISIBLE;
    }

    @Override
    public void hide() {
        mTarget.animate().scaleX(0f).scaleY(0f).setDuration(300).start();
        mCurrentState = HIDDEN;
    }

    @Override
    public int getState() {
        return mCurrentState;
    }

    @Override
    public void setOffset(float y) {
    }

    @Override
    public void setMode(int mode) {
    }
}
