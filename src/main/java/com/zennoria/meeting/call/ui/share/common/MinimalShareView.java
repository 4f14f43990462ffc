/*
 * Implements the share control with no views of its own: showing or hiding is reduced to setting
 * the view model's control-show flag. The constructor seeds the base visibility flag from that
 * same view-model value. initViews routes each non-null mute-state value to the base class's
 * animateVisible. The stop view and rotate icon are null here, and setTitle does nothing.
 */
package com.zennoria.meeting.call.ui.share.common;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.galvonex.livedata.ThreadMutableLiveData;
import com.galvonex.log.Logger;
import com.zennoria.meeting.call.ui.MeetingViewModel;

class MinimalShareView extends ShareControlBase {

    private static final String TAG = "f";

    MinimalShareView(MeetingViewModel viewModel, Fragment fragment, View rootView, VisibilityListener visibilityListener) {
        super(viewModel, fragment, rootView, visibilityListener);
        setVisibleFlag(viewModel.isControlShow());
    }

    /**
     * No animation runs. The listener only gets onAnimationStart, with a null Animator, and never
     * onAnimationEnd, so it must be non-null and must not rely on the Animator argument.
     */
    @Override
    public void animateVisibility(boolean visible, Animator.AnimatorListener listener) {
        Logger.d(TAG, "updateControlVisible: " + visible);
        viewModel.setControlShow(visible);
        listener.onAnimationStart(null);
    }

    @Override
    public void initViews() {
        // The non-null Boolean is taken as the desired visibility and passed to the base class.
        viewModel.getMeetingPanel().getMuteState().observeEntity(fragment, new ThreadMutableLiveData.EntityObserver<Boolean>() {
            @Override
            protected void onNonNullChanged(Boolean visible) {
                animateVisible(visible);
            }
        });
    }

    /**
     * Returns null, so callers must handle a missing stop view in this mode.
     */
    @Override
    public View getStopView() {
        return null;
    }

    @Override
    public ImageView getIvRotate() {
        return null;
    }

    @Override
    public void setTitle(String s) {
        // Nothing
    }
}
