/*
 * The base for a screen-share panel, which chooses and drives a control bar and tracks whether
 * that bar is shown. The constructor picks the control from two flags: for meeting shares, live
 * meetings use MinimalShareView and other meetings use PortraitShareView, while other shares use
 * LandscapeShareView. It calls initViews before reading the control's views. The panel is the
 * control's VisibilityListener, so controlVisible follows each visibility animation. Subclasses
 * supply createShareData, which a throttled click on the rotate view posts to the dialog-type
 * data, and may override onControlClick to handle taps on the stop view.
 */
package com.zennoria.meeting.call.ui.share.common;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.galvonex.log.Logger;
import com.galvonex.utils.ViewClickBinder;
import com.zennoria.meeting.call.ui.MeetingViewModel;
import com.zennoria.meeting.call.ui.camerastatus.SharePreviewItem;

public abstract class SharePanel implements ShareControlBase.VisibilityListener {
    private static final String TAG = "b";

    protected MeetingViewModel viewModel;
    protected LifecycleOwner lifecycleOwner;
    private View rootView;
    private ShareControlBase shareControl;
    protected boolean meetingShare;
    /**
     * Starts false and changes only when a control animation starts, so it can differ from the
     * control's own flag, which starts true.
     */
    private boolean controlVisible;

    public SharePanel(MeetingViewModel viewModel, Fragment fragment, View rootView, boolean meetingShare) {
        this.viewModel = viewModel;
        this.lifecycleOwner = fragment;
        this.rootView = rootView;
        this.meetingShare = meetingShare;
        if (meetingShare) {
            if (viewModel.getMeetingModel().isLiveMeeting()){
                shareControl = new MinimalShareView(this.viewModel, fragment, rootView, this);
            }else {
                shareControl = new PortraitShareView(this.viewModel, fragment, rootView, this);
            }
        } else {
            shareControl = new LandscapeShareView(this.viewModel, fragment, rootView, this);
        }
        // The rotate view is read only after initViews, and it gets a click binding only when the
        // control provides one.
        shareControl.initViews();

        if (shareControl.getIvRotate() != null) {
            ViewClickBinder.bindThrottledClick(shareControl.getIvRotate(), new ViewClickBinder.ClickAction() {
                @Override
                public void onClick() {
                    SharePanel.this.viewModel.getMeetingPanel().getDialogType().setValue(createShareData());
                }
            });
        }

    }

    public final void toggle() {
        shareControl.toggle();
    }

    /**
     * Empty by default; it runs on a throttled tap of the stop view once setControlVisible(true)
     * has bound that view.
     */
    public void onControlClick() {

    }

    public boolean isControlVisible() {
        return controlVisible;
    }

    public abstract SharePreviewItem createShareData();

    public final <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    public Context getContext() {
        return rootView.getContext();
    }


    @Override
    public void onVisibilityChanged(boolean visible) {
        this.controlVisible = visible;
        Logger.d(TAG, "onControlVisible: " + visible);
    }

    protected final void setControlVisible(boolean visible) {
        // Does nothing when the control has no stop view.
        if (shareControl.getStopView() == null)
            return;
        if (visible) {
            shareControl.getStopView().setVisibility(View.VISIBLE);
            ViewClickBinder.bindThrottledClick(shareControl.getStopView(), new ViewClickBinder.ClickAction() {
                @Override
                public void onClick() {
                    onControlClick();
                }
            });
        } else {
            shareControl.getStopView().setVisibility(View.GONE);
        }
    }

    public void release() {
        // Delegates to the control, whose base release is empty.
        shareControl.release();
    }

    protected final void setTitle(String title) {
        shareControl.setTitle(title);
    }
}
