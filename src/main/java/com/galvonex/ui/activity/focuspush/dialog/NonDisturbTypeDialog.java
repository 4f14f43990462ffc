/*
 * Shows a centred dialog with two mute modes, off-work and meeting, each with a detail line built
 * from locally stored settings, plus a settings row that hands control back to the caller.
 * initViews binds the rows and fills the details once, and refresh can rebuild them after stored
 * values change. Choosing a mode sends its name through FocusPushRepository.switchState. A
 * successful reply with a non-empty state closes the dialog, saves the state and time through
 * FocusPushUtils, and broadcasts whether that state is active.
 */
package com.galvonex.ui.activity.focuspush.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.common.util.DateUtils;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.ui.activity.focuspush.FocusPushRepository;
import com.galvonex.ui.activity.focuspush.FocusPushUtils;
import com.galvonex.ui.activity.focuspush.data.BaseFocusPushInfo;

/**
 * 免打扰类型选择对话框
 */

public class NonDisturbTypeDialog extends abstractFocusPushDialogBase implements View.OnClickListener {
    private TextView meetingDetailView;
    private TextView offWorkDetailView;
    private View disturbSettingView;
    private View meetingOptView;
    private View workingOptView;
    /**
     * May be null; onClick checks it before calling, so a null listener only disables the settings
     * row.
     */
    private OnDialogActionListener actionListener;

    public NonDisturbTypeDialog(Context context, OnDialogActionListener listener) {
        super(context, PopupType.center);
        this.actionListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_non_disturb_type;
    }

    @Override
    public void initViews() {
        disturbSettingView = findViewById(R.id.ll_disturb_setting);
        meetingDetailView = (TextView) findViewById(R.id.tv_meeting_detail);
        offWorkDetailView = (TextView) findViewById(R.id.tv_off_work_detail);
        meetingOptView = findViewById(R.id.ll_meeting_opt);
        workingOptView = findViewById(R.id.rl_working_opt);

        disturbSettingView.setOnClickListener(this);
        workingOptView.setOnClickListener(this);
        meetingOptView.setOnClickListener(this);

        refreshDetails();
    }

    public void refresh() {
        refreshDetails();
    }

    /**
     * Reads the stored meeting duration, time slot and timezone, turns them into display text, and
     * fills each string resource with String.format; the two TextViews must already be bound by
     * initViews.
     */
    private void refreshDetails() {
        String durationFormat = ResourceUtils.getString2(R.string.focus_push_meeting_duration);
        String workingFormat = ResourceUtils.getString2(R.string.focus_push_working_time);

        String meetingInfo = FocusPushUtils.formatTipLabel(FocusPushUtils.getStoredMeetingDuration());
        String offWorkInfo = DateUtils.convertTimeOfDay(FocusPushUtils.getStoredTimeSlot(),
                FocusPushUtils.getStoredTimezone());
        String meetingText = String.format(durationFormat, meetingInfo);
        String workingText = String.format(workingFormat, offWorkInfo);

        meetingDetailView.setText(meetingText);
        offWorkDetailView.setText(workingText);
    }

    @Override
    public void onClick(View view) {

        // Clicks are matched by view identity against the rows bound in initViews; the settings
        // row only notifies the listener and leaves the dialog open, while each mode row logs its
        // analytics event before submitting.
        if (view == disturbSettingView) {
            if (actionListener != null) actionListener.onSettingClick();
        } else if (view == workingOptView) {
            AnalyticsUtils.trackEvent("clickmore_mutenotification_takeoffwork");
            submitMuteType("offwork");
        } else if (view == meetingOptView) {
            AnalyticsUtils.trackEvent("clickmore_mutenotification_meeting");
            submitMuteType("meeting");
        }

    }

    /**
     * typeName goes to the repository unchanged; only "offwork" and "meeting" are sent from this
     * dialog.
     */
    private void submitMuteType(String typeName) {
        FocusPushRepository.getInstance().switchState(typeName, new FocusPushRepository.FocusPushCallback() {
            @Override
            public void onResult(boolean isSuccess, BaseFocusPushInfo result, NetworkException e) {
                // A successful reply with an empty state leaves the dialog open and stores
                // nothing, and a failure without an exception shows no toast.
                if (isSuccess && result != null) {
                    // 更新状态并关闭窗口
                    if (!TextUtils.isEmpty(result.getState())) {
                        dismiss();
                        FocusPushUtils.saveFocusState(result.getState());
                        FocusPushUtils.saveFocusTime(result.getTime());
                        // The state and time are saved before the broadcast, so anything reacting
                        // to it can already read the new values.
                        FocusPushUtils.broadcastFocusState(FocusPushUtils.isActiveState(result.getState()));
                    }
                } else {
                    if (e != null) {
                        ToastUtils2.show(mContext, e.getErrorMessage());
                    }
                }
            }
        });

    }

    public interface OnDialogActionListener {
        void onSettingClick();
    }

}
