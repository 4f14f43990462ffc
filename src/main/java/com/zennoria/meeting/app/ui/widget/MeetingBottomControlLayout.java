/*
 * Bottom bar of the meeting screen. Construction inflates the layout and keeps the file and
 * attendee buttons. bindViewModel must then be called once with a lifecycle owner to wire
 * everything: speaker, camera and microphone go to MeetingControlHelper, the attendee button opens
 * the attendee dialog, and the file button starts file sharing. Three MeetingViewModel streams
 * drive the file button: its enabled look, a conversion popup anchored above it, and a circular
 * conversion progress. convertPopup holds the popup currently shown; setHidden stops new popups
 * from appearing, and detaching from the window dismisses the one shown.
 */
package com.zennoria.meeting.app.ui.widget;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.galvonex.common.ui.widget.CircleProgressView;
import com.galvonex.log.Logger;
import com.galvonex.utils.ViewClickBinder;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.helper.MeetingControlHelper;
import com.zennoria.meeting.app.ui.MeetingViewModel;
import com.zennoria.meeting.app.ui.member.MeetingAttendeeDialogFragment;
import com.zennoria.meeting.app.ui.share.file.FileConvertErrorPopup;
import com.zennoria.meeting.app.ui.share.file.FileConvertTipPopup;

/**
 * 底部控制区域
 */
public class MeetingBottomControlLayout extends FrameLayout {
    private static final String TAG = "MeetingBottomControlLayout";

    private PopupWindow convertPopup;
    private MeetingControlImageView fileControl;
    private MeetingControlImageView attendeeControl;
    /**
     * When true, a conversion status change only dismisses the current popup and shows no new one.
     */
    private boolean hidden = false;

    public MeetingBottomControlLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public MeetingBottomControlLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MeetingBottomControlLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MeetingBottomControlLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.meeting_ly_bottom_control, this);
        fileControl = findViewById(R.id.meeting_app_act_main_mcf_file);
        attendeeControl = findViewById(R.id.meeting_app_act_main_mcf_user);
        // The click listener makes the bar clickable, so taps on its blank area stop here instead
        // of reaching views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // hook 消费
            }
        });
    }

    /**
     * Each call adds new observers, so binding twice handles every update twice. The context must
     * be a FragmentActivity, since the click handlers cast it.
     */
    public void bindViewModel(final MeetingViewModel meetingViewModel, LifecycleOwner lifecycleOwner) {
        MeetingControlImageView speakerControl = findViewById(R.id.meeting_app_act_main_mcf_speaker);
        MeetingControlImageView cameraControl = findViewById(R.id.meeting_app_act_main_mcf_camera);
        MeetingControlImageView micControl = findViewById(R.id.meeting_app_act_main_mcf_mike);
        RectProgressView micProgress = findViewById(R.id.meeting_app_act_main_rpv_mike);
        View micRoot = findViewById(R.id.meeting_app_act_main_ly_mike);
        MeetingControlHelper.bind(meetingViewModel, lifecycleOwner, speakerControl, cameraControl, micControl, micProgress, micRoot);

        final CircleProgressView fileProgress = findViewById(R.id.meeting_app_act_main_file_cpv);

        // 参会人员列表
        ViewClickBinder.bindThrottledClick(attendeeControl, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                MeetingAttendeeDialogFragment fragment = MeetingAttendeeDialogFragment.newInstance();
                fragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(),
                        MeetingAttendeeDialogFragment.TAG);
            }
        });

        ViewClickBinder.bindThrottledClick(fileControl, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                meetingViewModel.getLinkHelper().startShareFile((Activity) getContext());
            }
        });


        meetingViewModel.getViewStates().getFileShareEnableLiveData().observe(lifecycleOwner, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enable) {
                // Enabled shows the on icon and disabled shows the disable icon. Clickability
                // follows, so a disabled button ignores taps.
                if (enable) {
                    fileControl.setFunctionActivated(true);
                } else {
                    fileControl.setFunctionDisable();
                }
                fileControl.setClickable(enable);
            }
        });

        // 文档转换状态
        meetingViewModel.getViewStates().getFileConvertLiveData().observe(lifecycleOwner, new Observer<Integer>() {
            @Override
            public void onChanged(Integer convertStatus) {
                Logger.d(TAG, "onChanged: getFileConvertLiveData " + convertStatus);
                // Any popup already showing is closed first, so at most one is on screen, even
                // when the status is neither 1 nor 2.
                if (convertPopup != null && convertPopup.isShowing()) {
                    convertPopup.dismiss();
                }
                if (hidden) {
                    return;
                }
                // Status 1 builds the tip popup and 2 the error popup; any other value returns
                // with no popup.
                if (convertStatus == 1) {
                    convertPopup = new FileConvertTipPopup(getContext(), meetingViewModel.getLinkHelper());
                } else if (convertStatus == 2) {
                    convertPopup = new FileConvertErrorPopup(getContext(), meetingViewModel.getLinkHelper());
                } else {
                    return;
                }
                // Centres the popup over the button and lifts it above the button by its own
                // height plus the meeting_dp_16 dimension. For a button at x=100, y=1800 that is
                // 60 wide, and a popup 200 by 120 with a 48px gap, it lands at x=100+30-100=30,
                // y=1800-120-48=1632.
                int[] location = new int[2];
                fileControl.getLocationOnScreen(location);
                convertPopup.showAtLocation(fileControl, Gravity.NO_GRAVITY,
                        location[0] + fileControl.getWidth() / 2 - convertPopup.getContentView().getMeasuredWidth() / 2,
                        location[1] - convertPopup.getContentView().getMeasuredHeight() - (int) getContext().getResources().getDimension(R.dimen.meeting_dp_16));
            }
        });

        meetingViewModel.getViewStates().getFileConvertingLiveData().observe(lifecycleOwner, new Observer<Integer>() {
            @Override
            public void onChanged(Integer progress) {
                Logger.d(TAG, "getFileConvertingLiveData onChanged: " + progress);
                // -1 hides the progress ring. Any other value shows the ring if needed and sets
                // its start arc to that value.
                if (progress == -1) {
                    fileProgress.setVisibility(GONE);
                } else {
                    if (fileProgress.getVisibility() != VISIBLE) {
                        fileProgress.setVisibility(VISIBLE);
                    }
                    fileProgress.setStartArc(progress);
                }
            }
        });
    }

    /**
     * This affects only later status changes; a popup already showing stays until the next change
     * or detachment.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closes the popup so its window does not stay up after the bar it points at leaves the
        // window.
        if (convertPopup != null && convertPopup.isShowing()) {
            convertPopup.dismiss();
        }
        super.onDetachedFromWindow();
    }
}
