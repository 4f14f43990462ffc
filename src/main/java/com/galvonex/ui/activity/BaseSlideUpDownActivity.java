/*
 * Base for full-screen panels that slide up from the bottom over a fading backdrop and slide back
 * down when closed. onCreate makes the window and status bar transparent, inflates the subclass
 * layout into the content container, tells the drag layout which view scrolls and starts the 300
 * ms enter animation. Closing, whether from the back key or dismissWithAnimation, first calls
 * onPrepareExit. It then runs the reverse animation and finishes when that animation ends.
 * Subclasses supply the layout, the scroll view id and the two animation hooks.
 */
package com.galvonex.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jgxxjs.yzj.R;
import com.melvenix.android.base.BaseFragmentActivity;
import com.galvonex.ui.view.DragLayout;
import com.galvonex.utils.StatusBarHelper;

public abstract class BaseSlideUpDownActivity extends BaseFragmentActivity {

    DragLayout dragLayout;
    ViewGroup contentContainer;
    /**
     * Backdrop whose alpha is animated from 0 to 1 on enter and back to 0 on exit.
     */
    View backgroundView;

    protected abstract int getContentLayoutId();

    protected abstract int getScrollViewId();

    protected abstract void onPrepareExit();

    protected abstract void onEnterAnimationEnd();

    /**
     * Called by the drag layout on every move of the content while it is dragged down (and while
     * it settles back), before any decision to close; subclasses hide keyboards and panels here.
     */
    public void onCloseRequested() {
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the system transition, because the panel runs its own slide and fade.
        overridePendingTransition(0, 0);
    }

    public void dismissWithAnimation() {
        animateOutAndFinish();
    }


    @Override
    public void onBackPressed() {
        // The back key closes the panel with the slide-down rather than finishing at once.
        dismissWithAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window lets whatever is behind show through while the backdrop fades.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent); // 透明窗口背景
        setContentView(R.layout.activity_base_slide_up_down);
        //状态栏
        StatusBarHelper statusBarHelper = new StatusBarHelper();
        statusBarHelper.setStatusBarMode(1);
        statusBarHelper.setStatusBarColor(android.R.color.transparent);
        statusBarHelper.setTranslucent(true);
        statusBarHelper.setFitsSystemWindows(false);
        statusBarHelper.apply(this);

        dragLayout = findViewById(R.id.fl_root);
        contentContainer = findViewById(R.id.ll_1);
        backgroundView = findViewById(R.id.v_bg_color);
        // 设置布局
        LayoutInflater.from(this)
                .inflate(getContentLayoutId(), contentContainer);
        // 寻找滑动view
        dragLayout.setVerticalScrollView(findViewById(getScrollViewId()));

        // 动画
        startAnimator();
    }

    /**
     * A no-op listener, so the anonymous subclasses below override only the callback they need.
     */
    static class SimpleAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Rounds to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5, which
     * truncates to 28 px.
     */
    static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    void animateOutAndFinish() {
        // Called before the animation starts, so the subclass can tidy up while the panel is still
        // visible.
        onPrepareExit();
        ObjectAnimator bgColorAnimator = ObjectAnimator.ofFloat(backgroundView, "alpha", 1f, 0f).setDuration(300);
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(contentContainer, "translationY",
                0, getResources().getDisplayMetrics().heightPixels).setDuration(300);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }
        });
        animatorSet.playTogether(bgColorAnimator, translateAnimator);
        animatorSet.start();
    }

    /**
     * 动画，从底部弹出
     */
    private void startAnimator() {
        ObjectAnimator bgColorAnimator = ObjectAnimator.ofFloat(backgroundView, "alpha", 0f, 1f).setDuration(300);
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(contentContainer, "translationY",
                getResources().getDisplayMetrics().heightPixels, 0).setDuration(300);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The subclass hook fires only once both animations in the set have finished.
                onEnterAnimationEnd();
            }
        });
        animatorSet.playTogether(bgColorAnimator, translateAnimator);
        animatorSet.start();

    }
}
