/*
 * Plays the assistant's entry animation on the main thread: one animation runs on topAnimView and
 * another on statusLayout. When the top animation ends, the presenter is asked to show its top
 * animation and the prompt text appears after a delay. The mCancel flag and a main-looper Handler
 * let cancelAnimation drop the pending delayed steps and hide every view involved. Each delayed
 * runnable checks mCancel before touching a view. The listener is told when the entry starts and
 * when it finishes, and the finish call says whether a cancel happened.
 */
package com.galvonex.assistant.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.galvonex.assistant.AssistantConfig;

class GuideAnimator {
    /**
     * Holds the delayed visibility steps; cancelAnimation drops every task queued on this handler.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public interface GuideAnimatorListener {
        void onEnterStarted();
        void onEnterFinished(boolean cancel);
    }

    private AssistantPresenter controller;

    private GuideViewHolder viewHolder;

    private GuideAnimatorListener listener;

    GuideAnimator(AssistantPresenter controller, GuideViewHolder holder, GuideAnimatorListener listener) {
        this.controller = controller;
        viewHolder = holder;
        this.listener = listener;
    }

    void startEnterAnimation() {
        final Animation topShowAni = AnimationUtils.loadAnimation(MelvenixApplication.getContext(), R.anim.assistant_top_enter);

        final Animation topShowAni2 = AnimationUtils.loadAnimation(MelvenixApplication.getContext(), R.anim.assistant_hello_enter);

        topShowAni.setInterpolator(new AccelerateDecelerateInterpolator());
        topShowAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // ERP users skip both the delayed hiding of topAnimBg and the onEnterStarted
                // callback, but the end-of-animation steps still run for them.
                if (AssistantConfig.isErpUser()) {
                    return;
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mCancel) {
                            viewHolder.topAnimBg.setVisibility(View.GONE);
                        }
                    }
                }, 1500);
                if (listener != null) {
                    listener.onEnterStarted();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Even after a cancel, the end path still hides topAnimView and reports
                // onEnterFinished with true; only the presenter call and the delayed prompt are
                // suppressed.
                if (!mCancel) {
                    controller.showTopAnimation();
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mCancel) {
                            viewHolder.pleaseSayText.setVisibility(View.VISIBLE);
                        }
                    }
                }, 500);
                viewHolder.topAnimView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onEnterFinished(mCancel);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The view is made visible before the animation starts so that its first frame shows. Both
        // animations start in this one call, but only the top one has a listener.
        viewHolder.topAnimView.setVisibility(View.VISIBLE);
        viewHolder.topAnimView.startAnimation(topShowAni);

        viewHolder.statusLayout.startAnimation(topShowAni2);
    }

    /**
     * Set by cancelAnimation, and read by onAnimationEnd and by both delayed runnables.
     */
    private boolean mCancel;

    void cancelAnimation() {
        // Once cancelled, later calls return here, so the teardown runs at most once.
        if (mCancel) {
            return;
        }
        mCancel = true;
        // Passing null removes every pending runnable on this handler: both the 1500 ms step and
        // the 500 ms step.
        mHandler.removeCallbacksAndMessages(null);

        viewHolder.topAnimView.cancelAnimation();
        viewHolder.topAnimView.clearAnimation();
        viewHolder.topAnimView.setVisibility(View.GONE);

        viewHolder.statusLayout.clearAnimation();
        viewHolder.statusLayout.setVisibility(View.GONE);

        viewHolder.topAnimBg.setVisibility(View.GONE);
        viewHolder.pleaseSayText.setVisibility(View.GONE);
    }
}
