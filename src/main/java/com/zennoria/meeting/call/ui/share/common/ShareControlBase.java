/*
 * Holds the shared state of share control bars: the view model, fragment and root view, the
 * animation padding dimension, and a visible flag. toggle and animateVisible store the new flag
 * before the subclass's animateVisibility runs with animationListener. That listener's start
 * callback reports the flag to the VisibilityListener.
 */
package com.zennoria.meeting.call.ui.share.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.call.ui.MeetingViewModel;

abstract class ShareControlBase implements ShareControl {
    MeetingViewModel viewModel;
    Fragment fragment;
    private VisibilityListener visibilityListener;
    /**
     * Starts true, so the first toggle animates the bar to hidden.
     */
    private boolean visible = true;

    View rootView;

    float padding;

    /**
     * The listener reads the field when the animation starts, so the listener learns the target
     * state before the animation ends.
     */
    protected Animator.AnimatorListener animationListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animator) {
            super.onAnimationStart(animator);
            visibilityListener.onVisibilityChanged(visible);
        }
    };

    ShareControlBase(MeetingViewModel viewModel, Fragment fragment, View rootView, VisibilityListener listener) {
        this.viewModel = viewModel;
        this.fragment = fragment;
        this.rootView = rootView;
        this.visibilityListener = listener;
        padding = rootView.getResources().getDimension(MeetingResources.dimen.meeting_share_anim_padding);
    }

    public final void toggle() {
        this.animateVisible(!visible);
    }

    public final <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    protected Context getContext() {
        return rootView.getContext();
    }

    /**
     * Changes the flag without animating and without notifying the listener.
     */
    protected void setVisibleFlag(boolean visibility) {
        this.visible = visibility;
    }

    protected final void animateVisible(boolean visible) {
        this.visible = visible;
        animateVisibility(visible, animationListener);
    }

    /**
     * Empty by default; subclasses can override it to free resources.
     */
    public void release() {

    }


    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }
}
