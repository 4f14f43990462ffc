/*
 * Drives the landscape share-mode controls: a top bar (stop button, title, rotate icon) and a
 * right-hand column of speaker, camera, mike and apply buttons. initViews inflates both bars from
 * ViewStubs, binds throttled clicks to view-model actions and subscribes to meeting-panel values
 * that repaint the buttons. Two internal routines do the repainting: updateControlsVisibility
 * chooses which buttons show for the meeting type and role, and updateApplyIcon picks the apply
 * icon from the local device state. The mike observer also calls setMikeLoading, and
 * animateVisibility slides both bars in or out.
 */
package com.zennoria.meeting.call.ui.share.common;

import android.animation.Animator;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.galvonex.livedata.ThreadMutableLiveData;
import com.galvonex.utils.ViewClickBinder;
import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.call.ui.MeetingViewModel;
import com.zennoria.meeting.call.ui.main.MeetingStateHolder;
import com.zennoria.meeting.call.ui.widget.MeetingControlImageView;
import com.zennoria.meeting.call.ui.widget.RectProgressView;

// 横屏模式的控制
class LandscapeShareView extends ShareControlBase {

    private static final String TAG = "d";
    /**
     * Both bars exist only after initViews inflates their stubs, so every view field stays null
     * until then.
     */
    private RelativeLayout landTopLayout;
    private LinearLayout landRightLayout;
    private ImageView landTopPortraitView;
    private TextView stopView;
    private TextView titleView;
    private MeetingControlImageView speakerView;
    private MeetingControlImageView cameraView;
    private MeetingControlImageView mikeView;
    private MeetingControlImageView applyView;
    private ViewGroup mikeGroup;
    private ImageView mikeLoadingView;

    LandscapeShareView(MeetingViewModel viewModel, Fragment fragment, View rootView, VisibilityListener visibilityListener) {
        super(viewModel, fragment, rootView, visibilityListener);
    }

    /**
     * The listener is attached to the top bar's animation only, so its callbacks fire once per
     * transition, not once per bar.
     */
    @Override
    public void animateVisibility(boolean visible, Animator.AnimatorListener listener) {
        if (visible) {
            landTopLayout.animate().translationY(0).alpha(1).setListener(listener).start();
            landRightLayout.animate().translationX(0).alpha(1).start();
        } else {
            // Hiding moves the top bar up by its height minus padding, so a padding-high strip
            // stays on screen; e.g. height 120 and padding 10 give translationY -110. The right
            // bar is shifted right in the same way.
            landTopLayout.animate().translationY(-landTopLayout.getHeight() + padding).alpha(0).setListener(listener).start();
            landRightLayout.animate().translationX(landRightLayout.getWidth() - padding).alpha(0).start();
        }
    }

    @Override
    public void initViews() {
        // The stubs must be inflated before the lookups below, because the bar views only join the
        // hierarchy on inflation. An inflated ViewStub leaves the hierarchy, so initViews is meant
        // to run once.
        ViewStub topVS = findViewById(MeetingResources.IdRes.meeting_ly_share_container_vs_lt);
        topVS.inflate();
        ViewStub rightVS = findViewById(MeetingResources.IdRes.meeting_ly_share_container_vs_lr);
        rightVS.inflate();

        landTopLayout = findViewById(MeetingResources.IdRes.meeting_share_land_top);
        landRightLayout = findViewById(MeetingResources.IdRes.meeting_share_land_right);
        landTopPortraitView = findViewById(MeetingResources.IdRes.meeting_share_land_top_portrait);
        stopView = findViewById(MeetingResources.IdRes.meeting_share_land_top_stop);
        titleView = findViewById(MeetingResources.IdRes.meeting_share_land_top_title);
        // The stop label is chosen from whether MeetingStateHolder reports a screen share at init
        // time; it is not updated afterwards.
        stopView.setText(MeetingStateHolder.getInstance().hasScreenShare() ?
                MeetingResources.StringRes.meeting_share_stop_file
                : MeetingResources.StringRes.meeting_share_stop_screen);

        speakerView = findViewById(MeetingResources.IdRes.meeting_share_land_right_speaker);
        cameraView = findViewById(MeetingResources.IdRes.meeting_share_land_right_camera);
        mikeView = findViewById(MeetingResources.IdRes.meeting_share_land_right_mike);
        applyView = findViewById(MeetingResources.IdRes.meeting_share_land_right_apply);
        mikeGroup = findViewById(MeetingResources.IdRes.meeting_share_land_right_vg_mike);
        mikeLoadingView = findViewById(MeetingResources.IdRes.meeting_share_land_right_mike_loading);
        // The progress view is kept only as a local, captured by the mike-state and progress
        // observers below.
        RectProgressView rectProgressView = findViewById(MeetingResources.IdRes.meeting_share_land_right_rpv_mike);

        // The Boolean value is ignored; any change only triggers a full recompute of which buttons
        // are visible.
        viewModel.getMeetingPanel().getMuteState().observe(fragment, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                updateControlsVisibility();
            }
        });

        ViewClickBinder.bindThrottledClick(applyView.getClickView(), new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                viewModel.handleLinkClick();
            }
        });
        ViewClickBinder.bindThrottledClick(mikeView.getClickView(), new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                viewModel.toggleMike();
            }
        });

        // Only non-null values reach this callback, and again they just trigger the visibility
        // recompute.
        viewModel.getMeetingPanel().getKickedFlag().observeEntity(fragment, new ThreadMutableLiveData.EntityObserver<Boolean>() {
            @Override
            protected void onNonNullChanged(Boolean aBoolean) {
                updateControlsVisibility();
            }
        });

        // The integer is read as a mike state. 1 shows the "on" icon with the progress bar, 0
        // shows the "off" icon, and 4 is the in-between state with a transparent image and the
        // loading animation. Any other value keeps the current image and only stops loading.
        viewModel.getMeetingPanel().getLayoutMode().observe(fragment, new ThreadMutableLiveData.EntityObserver<Integer>() {
            @Override
            protected void onNonNullChanged(Integer mikeState) {
                // Press feedback is turned off while the state is 4, so the busy button does not
                // react visually to touches.
                mikeView.setPressAlpha(mikeState != 4);
                if (mikeState == 1) {
                    // 开麦
                    mikeView.setImageResource(MeetingResources.DrawableRes.meeting_horizontal_mike_on);
                    rectProgressView.setVisibility(View.VISIBLE);
                    setMikeLoading(false);
                } else {
                    // 隐藏进度
                    rectProgressView.hide();
                    if (mikeState == 0) {
                        // 闭麦
                        mikeView.setImageResource(MeetingResources.DrawableRes.meeting_horizontal_mike_off);
                        setMikeLoading(false);
                    } else if (mikeState == 4) {
                        // 开关麦中
                        mikeView.setImageResource(android.R.color.transparent);
                        setMikeLoading(true);
                    } else {
                        // 无需设置图片和动画
                        setMikeLoading(false);
                    }
                }
                // The apply icon is refreshed after every mike-state change, whatever the branch,
                // because it depends on the same device state.
                updateApplyIcon();
            }
        });

        ViewClickBinder.bindThrottledClick(cameraView.getClickView(), new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                viewModel.toggleCamera();
            }
        });

        // The Boolean is passed straight to the camera button's activated look.
        viewModel.getMeetingPanel().getMicrophoneEnabled().observe(fragment, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean cameraOpen) {
                cameraView.setFunctionActivated(cameraOpen);
            }
        });

        // The speaker click and its state observer are bound only outside live meetings; in a live
        // meeting updateControlsVisibility hides the speaker button anyway.
        if (!viewModel.getMeetingModel().isLiveMeeting()) {
            ViewClickBinder.bindThrottledClick(speakerView.getClickView(), new ViewClickBinder.ClickAction() {
                @Override
                public void onClick() {
                    viewModel.toggleSpeaker();
                }
            });
            viewModel.getMeetingPanel().getVideoCount().observe(fragment, new Observer<Integer>() {
                @Override
                public void onChanged(Integer speakerState) {
                    // 0 puts the speaker button in its disabled look, 1 shows it activated, and
                    // any other value shows it deactivated.
                    if (speakerState == 0) {
                        speakerView.setFunctionDisable();
                    } else {
                        speakerView.setFunctionActivated(speakerState == 1);
                    }
                }
            });
        }

        // Each value is sent to the progress bar with smoothing, so level changes animate instead
        // of jumping.
        viewModel.getMeetingPanel().getSpeakerCount().observe(fragment, new Observer<Integer>() {
            @Override
            public void onChanged(Integer progress) {
                rectProgressView.setProgressSmooth(progress, true);
            }
        });
    }

    /**
     * Sets the visibility of the four controls for the meeting type. Video shows everything but
     * apply. Audio hides the camera, and a non-host in host mode gets the apply button, active
     * only when not connected, with the mike group hidden in that case. In live meetings the
     * speaker is hidden; a host sees camera and mike, a connected guest sees everything with apply
     * inactive, and an unconnected guest sees only an active apply button. If no meeting-type
     * check matches, nothing is changed.
     */
    private void updateControlsVisibility() {
        if (viewModel.getMeetingModel().isVideoMeeting()) {
            speakerView.setVisibility(View.VISIBLE);
            cameraView.setVisibility(View.VISIBLE);
            mikeGroup.setVisibility(View.VISIBLE);
            applyView.setVisibility(View.GONE);
        } else if (viewModel.getMeetingModel().isAudioMeeting()) {
            speakerView.setVisibility(View.VISIBLE);
            cameraView.setVisibility(View.GONE);
            if (viewModel.getMeetingModel().isHostMode() && !viewModel.getMeetingModel().isHost()) {
                if (viewModel.getLocalDeviceHelper().isConnected()) {
                    mikeGroup.setVisibility(View.VISIBLE);
                    applyView.setVisibility(View.VISIBLE);
                    applyView.setFunctionActivated(false);
                } else {
                    mikeGroup.setVisibility(View.GONE);
                    applyView.setVisibility(View.VISIBLE);
                    applyView.setFunctionActivated(true);
                }
            } else {
                mikeGroup.setVisibility(View.VISIBLE);
                applyView.setVisibility(View.GONE);
            }
        } else if (viewModel.getMeetingModel().isLiveMeeting()) {
            speakerView.setVisibility(View.GONE);
            if (viewModel.getMeetingModel().isHost()) {
                cameraView.setVisibility(View.VISIBLE);
                mikeGroup.setVisibility(View.VISIBLE);
                applyView.setVisibility(View.GONE);
            } else if (viewModel.getLocalDeviceHelper().isConnected()) {
                cameraView.setVisibility(View.VISIBLE);
                mikeGroup.setVisibility(View.VISIBLE);
                applyView.setVisibility(View.VISIBLE);
                applyView.setFunctionActivated(false);
            } else {
                cameraView.setVisibility(View.GONE);
                mikeGroup.setVisibility(View.GONE);
                applyView.setVisibility(View.VISIBLE);
                applyView.setFunctionActivated(true);
            }
        }
    }

    @Override
    public View getStopView() {
        return stopView;
    }

    @Override
    public ImageView getIvRotate() {
        return landTopPortraitView;
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Connected users get the hand-off icon. Otherwise hasApplied chooses between the hand-on icon
     * (already applied) and the plain apply icon.
     */
    private void updateApplyIcon() {
        int res;
        if (viewModel.getLocalDeviceHelper().isConnected()) {
            res = MeetingResources.DrawableRes.meeting_horizontal_hand_off;
        } else {
            res = viewModel.getLocalDeviceHelper().hasApplied() ? MeetingResources.DrawableRes.meeting_horizontal_hand_on :
                    MeetingResources.DrawableRes.meeting_horizontal_apply;
        }
        applyView.setImageResource(res);
    }

    /**
     * The null check lets this be called before initViews has run. The drawable must be an
     * AnimationDrawable for the cast to succeed. Starting only when stopped and stopping only when
     * running makes repeated calls with the same flag harmless.
     */
    public void setMikeLoading(boolean isLoading) {
        if (mikeLoadingView != null) {
            AnimationDrawable anim = (AnimationDrawable) mikeLoadingView.getDrawable();
            if (isLoading) {
                if (anim != null && !anim.isRunning()) {
                    anim.start();
                }
                mikeLoadingView.setVisibility(View.VISIBLE);
            } else {
                if (anim != null && anim.isRunning()) {
                    anim.stop();
                }
                mikeLoadingView.setVisibility(View.GONE);
            }
        }
    }
}
