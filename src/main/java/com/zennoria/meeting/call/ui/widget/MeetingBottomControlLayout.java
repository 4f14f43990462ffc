/*
 * Bottom control bar of the meeting screen. init inflates the bar and locates the more button.
 * bind must then be called once with the view model and fragment before any other method, because
 * updateMoreButton and updateModeView read the view model. bind hands camera, mike and speaker to
 * MeetingControlsBinder and wires the user and more buttons; in audio meetings it also hides the
 * camera and calls setupObservers, which inflates the mode strip and follows hand-raise,
 * layout-mode and invite live data. Later lock-flag changes refresh either the mode strip in audio
 * meetings or the more button otherwise.
 */
package com.zennoria.meeting.call.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.galvonex.livedata.ThreadMutableLiveData;
import com.galvonex.utils.ViewClickBinder;
import com.zennoria.meeting.call.R;
import com.zennoria.meeting.call.helper.CallHelper;
import com.zennoria.meeting.call.helper.MeetingControlsBinder;
import com.zennoria.meeting.call.ui.MeetingViewModel;
import com.zennoria.meeting.call.ui.attendee.NoLiveAttendeeActivity;
import com.zennoria.meeting.call.ui.file.ShareFileListActivity;
import com.zennoria.meeting.call.ui.main.audio.ModeDialogFragment;
import com.zennoria.meeting.call.ui.main.video.VideoMoreDialogFragment;

public class MeetingBottomControlLayout extends LinearLayout {

    private static final String TAG = MeetingBottomControlLayout.class.getSimpleName();

    private MeetingBottomFunctionView moreButton;
    private MeetingViewModel viewModel;
    /**
     * Chosen by updateMoreButton and read by the more-button click to pick between the more dialog
     * and the file list.
     */
    private boolean showMore;
    private ViewGroup guestModeContainer; //非主持人时的底部控制语布局
    private ViewGroup hostModeContainer;  //主持人时的底部控制语布局
    private TextView hostModeText;
    private TextView guestModeText;
    private TextView guestStatusText;

    public MeetingBottomControlLayout(Context context) {
        super(context);
        init(context);
    }

    public MeetingBottomControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MeetingBottomControlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Must run at most once per bar: inflating a ViewStub replaces it in the hierarchy, so a
     * second call would not find the stub again.
     */
    private void setupObservers(LifecycleOwner lifecycleOwner, MeetingBottomFunctionView user, MeetingBottomFunctionView mike) {
        findViewById(R.id.meeting_ly_bottom_space_camera).setVisibility(GONE);
        ViewStub viewStub = findViewById(R.id.meeting_ly_bottom_control_vs);
        viewStub.setLayoutResource(R.layout.meeting_vs_bottom_mode);
        viewStub.inflate();

        hostModeContainer = findViewById(R.id.meeting_ly_bottom_control_ly_mode_for_host);
        hostModeText = findViewById(R.id.meeting_ly_bottom_control_host_mode);
        guestModeContainer = findViewById(R.id.meeting_ly_bottom_control_ly_mode_for_guest);
        guestModeText = findViewById(R.id.meeting_ly_bottom_control_guest_mode);
        guestStatusText = findViewById(R.id.meeting_ly_bottom_control_guest_status);

        // The raised-hand value itself is unused; any non-null change just recomputes the mode
        // strip.
        viewModel.getMeetingPanel().getHandRaised().observeEntity(lifecycleOwner, new ThreadMutableLiveData.EntityObserver<Boolean>() {
            @Override
            protected void onNonNullChanged(Boolean value) {
                updateModeView();
            }
        });

        // The value also picks the mike label: 3 gives the cancel-apply text, 2 gives the apply
        // text, and any other value gives the plain mike text.
        viewModel.getMeetingPanel().getLayoutMode().observe(lifecycleOwner, new ThreadMutableLiveData.EntityObserver<Integer>() {
            @Override
            protected void onNonNullChanged(Integer applyStatus) {
                updateModeView();
                mike.setText(applyStatus == 3 ? R.string.meeting_audio_bottom_cancel_apply :
                        applyStatus == 2 ? R.string.meeting_audio_bottom_apply : R.string.meeting_function_mike);
            }
        });


        ViewClickBinder.bindThrottledClick(hostModeContainer, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                // Assumes the bar sits in a FragmentActivity, since the context is cast to one to
                // reach its fragment manager.
                ModeDialogFragment.newInstance().show(((FragmentActivity) getContext()).getSupportFragmentManager(),
                        ModeDialogFragment.TAG);
            }
        });

        ViewClickBinder.bindThrottledClick(guestStatusText, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                // The guest status text is visible only in the connecting state set by
                // updateModeView, so this click can only happen there.
                viewModel.handleLinkClick();
            }
        });

        //用户小圆点提示
        viewModel.getMeetingPanel().getInviteSent().observe(lifecycleOwner, new ThreadMutableLiveData.EntityObserver<Boolean>() {
            @Override
            protected void onNonNullChanged(Boolean value) {
                // INVISIBLE keeps the dot's space, so showing or hiding it does not shift the user
                // button.
                user.getPointView().setVisibility(value ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Relies on setupObservers having found the containers and texts, and only audio-meeting paths
     * call it. Hosts see the host strip, labelled host mode or auto mode. Guests see the guest
     * strip: in host mode with a connected local device it reads connecting and shows the
     * clickable status text, while in host mode without a connection, or in auto mode, the status
     * text is hidden.
     */
    private void updateModeView() {
        if (CallHelper.getInstance().isHost()) {
            hostModeContainer.setVisibility(View.VISIBLE);
            guestModeContainer.setVisibility(View.GONE);
            hostModeText.setText(viewModel.isHostMode() ? R.string.meeting_audio_host_mode : R.string.meeting_audio_auto_mode);
        } else {
            hostModeContainer.setVisibility(View.GONE);
            guestModeContainer.setVisibility(View.VISIBLE);
            if (viewModel.isHostMode()) {
                if (viewModel.getLocalDeviceHelper().isConnected()) {
                    guestModeText.setText(R.string.meeting_audio_connecting);
                    guestStatusText.setVisibility(VISIBLE);
                } else {
                    guestModeText.setText(R.string.meeting_audio_host_mode);
                    guestStatusText.setVisibility(View.GONE);
                }
            } else {
                guestModeText.setText(R.string.meeting_audio_auto_mode);
                guestStatusText.setVisibility(View.GONE);
            }
        }
    }

    private void init(Context context) {
        View.inflate(context, R.layout.meeting_ly_bottom_control, this);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM);
        // An empty click listener makes the bar clickable, so taps on its empty area are consumed
        // here instead of reaching views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        moreButton = findViewById(R.id.meeting_ly_bottom_mcf_file);
    }

    /**
     * Call once after inflation, because the audio-meeting branch runs setupObservers, which
     * cannot run twice.
     */
    public void bind(MeetingViewModel viewModel, Fragment lifecycleOwner) {
        this.viewModel = viewModel;

        MeetingBottomFunctionView camera = findViewById(R.id.meeting_ly_bottom_mcf_camera);
        MeetingBottomFunctionView mike = findViewById(R.id.meeting_ly_bottom_mcf_mike);
        MeetingBottomFunctionView speaker = findViewById(R.id.meeting_ly_bottom_mcf_speaker);

        RectProgressView progressView = mike.getRectProgressView();
        MeetingControlsBinder.bindControls(this.viewModel, lifecycleOwner,
                speaker,
                camera,
                mike,
                progressView, mike.getLyAction());

        MeetingBottomFunctionView user = findViewById(R.id.meeting_ly_bottom_mcf_user);
        // Audio-meeting status is read from CallHelper here, while the lock observer below checks
        // viewModel.isAudioMeeting(); updateModeView needs both to agree, because only this branch
        // sets up the mode views.
        if (CallHelper.getInstance().isAudioMeeting()) {
            findViewById(R.id.meeting_ly_bottom_space_camera).setVisibility(GONE);
            camera.setVisibility(GONE);
            setupObservers(lifecycleOwner, user, mike);
        }

        ViewClickBinder.bindThrottledClick(user, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                NoLiveAttendeeActivity.Companion.start((FragmentActivity) getContext());
            }
        });
        ViewClickBinder.bindThrottledClick(moreButton, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                // showMore reflects the last updateMoreButton call: for a host in a video call it
                // opens the more dialog on the fragment's manager, and otherwise it opens the
                // shared file list from the Activity context.
                if (showMore) {
                    VideoMoreDialogFragment.Companion.createInstance().show(lifecycleOwner.getFragmentManager(),
                            VideoMoreDialogFragment.Companion.getTag());
                } else {
                    ShareFileListActivity.Launcher.start((Activity) getContext());
                }
            }
        });

        // Sets the initial button state before the lock observer takes over later updates.
        updateMoreButton();
        this.viewModel.getMeetingPanel().getLockedFlag().observeRawValue(lifecycleOwner,
                new ThreadMutableLiveData.ValueObserver<Boolean>() {

                    @Override
                    public void onChanged(Boolean aBoolean) {
                        // The lock value itself is ignored; this branch only decides which part of
                        // the bar is recomputed.
                        if (MeetingBottomControlLayout.this.viewModel.isAudioMeeting()) {
                            updateModeView();
                        } else {
                            updateMoreButton();
                        }
                    }
                });
    }

    public void updateMoreButton() {
        // Both conditions are required: a host in an audio call, or a guest in a video call, gets
        // the file-share button instead of the more button.
        if (CallHelper.getInstance().isVideoCall() && viewModel.isHost()) {
            showMore = true;
            moreButton.setImageResource(R.drawable.more1_linear);
            moreButton.setText(R.string.meeting_function_more);
        } else {
            showMore = false;
            moreButton.setImageResource(R.drawable.fileshare_linear);
            moreButton.setText(R.string.meeting_function_file);
        }
    }
}
