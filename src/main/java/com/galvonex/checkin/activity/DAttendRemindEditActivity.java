/*
 * Screen for adding or editing a daily check-in reminder. It reads an optional reminder and an
 * edit flag from the launching intent, then lets the user choose smart workdays or a custom
 * weekday mask, and pick a 24-hour time. The choices live in isSmartWorkDay, remindWeekDate and
 * remindTime; clicks and adapter callbacks change these fields and redraw the views through
 * setSmartWorkDayMode and updateCustomDayVisibility. Saving goes through
 * SignRemindUtils.submitRemindOp. Only on success is the reminder written to the local database
 * and returned to the caller with RESULT_OK; a failure shows a toast and keeps the page open.
 */
package com.galvonex.checkin.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.checkin.adapter.RemindCustomDaySetAdapter;
import com.galvonex.checkin.data.database.DASignRemindHelper;
import com.galvonex.checkin.domain.SignRemindNewInfo;
import com.galvonex.checkin.utils.SignRemindUtils;
import com.galvonex.ui.activity.focuspush.FocusPushUtils;

import java.util.Calendar;
import java.util.List;

/**
 * 日常签到 提醒编辑 界面 新增 和 编辑 相同界面
 */
public class DAttendRemindEditActivity extends SwipeBackActivity implements View.OnClickListener, RemindCustomDaySetAdapter.DaySetChangeListener {

    private ImageView smartSelectIcon;
    private ImageView customSelectIcon;
    private View divider;
    private TextView smartTextView;
    private TextView customTextView;
    private View timeLayout;

    private TextView tvReminderTime;
    /**
     * Reminder time in the hour:minute text form that showTimePicker parses, such as 06:30; filled
     * by initDataFromIntent and replaced whenever the time picker is confirmed.
     */
    private String remindTime;

    //自定义选择日期
    private RemindCustomDaySetAdapter customDaySetAdapter;
    private RecyclerView customDaySetRecycler;

    //是否为智能工作日，
    private boolean isSmartWorkDay = true;// true,智能，false，自定义
    //自定义时的工作日选择
    private int remindWeekDate = 62;


    //自定义时未选择任何日期的提示
    private View noCustomDayView;

    private View smartWorkdayLayout;

    private boolean isEditMode;

    /**
     * Reminder passed in by the caller; in edit mode submitReminder changes and submits this same
     * object, in add mode it is replaced by a new one.
     */
    private SignRemindNewInfo remindInfo;

    /**
     * 处理intent 数据
     */
    private void initDataFromIntent() {
        Intent intent = getIntent();
        // Without an intent the fields keep their defaults and remindTime stays null, which
        // showTimePicker treats as the current time.
        if (intent == null) return;
        isEditMode = intent.getBooleanExtra("reminder_op_page_edit", false);
        remindInfo = intent.getParcelableExtra("reminder_op_info");
        // Only a passed reminder overrides the default smart mode and week mask; a missing extra
        // keeps them.
        if (remindInfo != null) {
            isSmartWorkDay = remindInfo.isSmartWorkDay();
            remindWeekDate = remindInfo.getRemindWeekDate();
        }

        String timeStr = remindInfo != null ? remindInfo.getRemindTime() : null;
        // A reminder without a time, or no reminder at all, falls back to the current clock time
        // formatted by FocusPushUtils.
        if (TextUtils.isEmpty(timeStr)) {
            timeStr = FocusPushUtils.formatTime(System.currentTimeMillis());
        }
        remindTime = timeStr;
    }

    /**
     * 每日签到设置，启动页面
     */
    public static void start(Activity activity, SignRemindNewInfo remind, boolean isEdit) {
        Intent intent = new Intent(activity, DAttendRemindEditActivity.class);
        intent.putExtra("reminder_op_info", remind);
        intent.putExtra("reminder_op_page_edit", isEdit);
        // The caller gets the outcome in onActivityResult under request code 4097, with the info
        // and op type extras set in saveAndFinish.
        activity.startActivityForResult(intent, 4097);
    }

    private void saveAndFinish(SignRemindNewInfo signRemind, int opType) {
        // Only add (0) and edit (1) are written to the local database; any other op type is just
        // passed back. This runs only after submitRemindOp reported success.
        if (opType == 0 || opType == 1) {
            //先保存再返回
            DASignRemindHelper.getInstance().bulkInsert(signRemind);
        }
        Intent intent = new Intent();
        intent.putExtra("reminder_op_info", signRemind);
        //1更新，0新增
        intent.putExtra("reminder_op_type", opType);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void updateViews() {

        // setSmartWorkDayMode takes true to show the custom day grid, so the smart flag is negated
        // here; it needs the views bound by initView first.
        setSmartWorkDayMode(!isSmartWorkDay);
        tvReminderTime.setText(remindTime);
    }

    /**
     * 提交日常签到设置
     */
    private void submitReminder() {
        //0新增，1编辑
        int opType = 0;
        // In edit mode remindInfo must have come from the intent, because it is changed in place
        // rather than created.
        if (!isEditMode) {
            remindInfo = new SignRemindNewInfo();
        } else {
            opType = 1;
        }
        remindInfo.setSmartWorkDay(isSmartWorkDay);
        remindInfo.setRemindTime(remindTime);
        // Saving always switches the reminder on, whatever its earlier state.
        remindInfo.setRemind(true);
        // The saved mask is read from remindWeekDate, which onDaySetChanged keeps in step with the adapter.
        remindInfo.setRemindWeekDate(remindWeekDate);
        SignRemindUtils.submitRemindOp(remindInfo, opType, submitRemindOpCallback);
    }

    private SignRemindUtils.SignRemindCallback submitRemindOpCallback = new SignRemindUtils.SignRemindCallback() {
        @Override
        public void onRemindSuccess(int opType, SignRemindNewInfo newRemindInfo, List<SignRemindNewInfo> reminderListNew) {
            saveAndFinish(newRemindInfo, opType);
        }

        @Override
        public void onRemindFailure(int opType, SignRemindNewInfo newRemindInfo, String errorMsg) {
            // On failure nothing is stored and the page stays open, so the user can change the
            // settings and save again.
            ToastUtils2.show(MelvenixApplication.getContext(), errorMsg);
        }
    };

    private void updateCustomDayVisibility() {
        // A mask of 0 means no weekday is ticked; the hint shows and Save stays disabled until a
        // day is picked.
        boolean noDaySelected = remindWeekDate == 0;
        noCustomDayView.setVisibility(noDaySelected ? View.VISIBLE : View.GONE);
        setSaveDisabled(noDaySelected);
    }

    private void showTimePicker() {
        // The current hour and minute are used only when remindTime is empty.
        int reminderHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int reminderMinute = Calendar.getInstance().get(Calendar.MINUTE);
        //初始化小时、分钟
        if (!TextUtils.isEmpty(remindTime)) {
            //格式为 06:30
            int indexOfM = remindTime.indexOf(":");
            String hourStr = remindTime.substring(0, indexOfM);
            if (hourStr.startsWith("0")) {
                hourStr = hourStr.substring(1);
            }
            String minuteStr = remindTime.substring(indexOfM + 1);
            if (minuteStr.startsWith("0")) {
                minuteStr = minuteStr.substring(1);
            }

            reminderHour = Integer.parseInt(hourStr);
            reminderMinute = Integer.parseInt(minuteStr);
        }
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                remindTime = FocusPushUtils.formatClock(hourOfDay, minute);
                tvReminderTime.setText(remindTime);
            }
        }, reminderHour, reminderMinute, true);
        dialog.show();
    }

    /***
     * 保存按钮是否置灰不可用
     */
    private void setSaveDisabled(boolean disabled) {
        // The button is disabled and greyed with the fc1_30 colour in one place, so its state and
        // look change together.
        titleBar.getTopRightBtn().setEnabled(!disabled);
        titleBar.setRightBtnTextColor(disabled ? R.color.fc1_30 : R.color.fc1);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_daily_attend_reminder_edit);
        initTitleBar(this);
        // The intent data is read before updateViews draws it. initView must bind the views first,
        // since updateViews and setSmartWorkDayMode use them.
        initDataFromIntent();
        initView();
        updateViews();
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.checkin_sign_reminder_title);
        titleBar.setTopTextColor(R.color.fc1);
        titleBar.setRightBtnText(getString(R.string.btn_save));
        titleBar.setRightBtnTextColor(R.color.fc1);
        // The page closes only from the success callback of submitRemindOp, not from this click.
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReminder();
            }
        });
    }

    private void initView() {

        smartSelectIcon = findViewById(R.id.iv_select_first);
        customSelectIcon = findViewById(R.id.iv_select_second);

        noCustomDayView = findViewById(R.id.ll_no_custom_day);

        customDaySetRecycler = findViewById(R.id.customDaySetRV);

        smartWorkdayLayout = findViewById(R.id.rl_smart_workday);
        divider = findViewById(R.id.remind_divider);

        smartTextView = findViewById(R.id.tv_smart);
        customTextView = findViewById(R.id.tv_custom);

        timeLayout = findViewById(R.id.ll_time);

        tvReminderTime = findViewById(R.id.tv_reminder_time);

        // The adapter receives this activity and reports tick changes back through
        // onDaySetChanged.
        customDaySetAdapter = new RemindCustomDaySetAdapter(this);
        // Weekday items are laid out four per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        customDaySetRecycler.setLayoutManager(layoutManager);
        customDaySetRecycler.setAdapter(customDaySetAdapter);

        smartSelectIcon.setOnClickListener(this);
        customSelectIcon.setOnClickListener(this);

        timeLayout.setOnClickListener(this);

        customTextView.setOnClickListener(this);
        smartTextView.setOnClickListener(this);
    }

    private void refreshCustomDays(int selectedMask) {
        customDaySetAdapter.applyMask(selectedMask);
    }

    @Override
    public void onDaySetChanged() {
        // Reads the mask back from the adapter so that remindWeekDate, which submitReminder saves,
        // matches what is ticked.
        remindWeekDate = customDaySetAdapter.getSelectedMask();
        updateCustomDayVisibility();
    }

    /**
     * True shows custom mode: the custom icon is checked, the grid is shown and filled from
     * remindWeekDate, and an empty mask may disable Save. False shows smart mode: the grid and
     * hint are hidden, and Save is re-enabled because no weekday choice is needed.
     */
    public void setSmartWorkDayMode(boolean isSmartWorkDay) {
        customSelectIcon.setImageResource(isSmartWorkDay ? R.drawable.common_oval_check : R.drawable.common_oval_uncheck);
        smartSelectIcon.setImageResource(isSmartWorkDay ? R.drawable.common_oval_uncheck : R.drawable.common_oval_check);
        if (isSmartWorkDay) {
            customDaySetRecycler.setVisibility(View.VISIBLE);
            refreshCustomDays(remindWeekDate);
            updateCustomDayVisibility();
        } else {
            customDaySetRecycler.setVisibility(View.GONE);
            noCustomDayView.setVisibility(View.GONE);
            setSaveDisabled(false);
        }
    }

    @Override
    public void onClick(View v) {

        // The stored flag and the display argument are opposite: choosing smart sets
        // isSmartWorkDay true and calls setSmartWorkDayMode(false).
        if (v == smartSelectIcon || v == smartTextView) {
            isSmartWorkDay = true;
            setSmartWorkDayMode(false);
        } else if (v == customSelectIcon || v == customTextView) {
            isSmartWorkDay = false;
            setSmartWorkDayMode(true);
        } else if (v == timeLayout) {
            //time
            showTimePicker();
        }
    }
}
