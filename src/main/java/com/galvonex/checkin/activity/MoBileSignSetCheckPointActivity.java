/*
 * Edits one check-in point: its location, remark name, radius in meters, four clock times and
 * clock-in count. start passes the point as an intent extra and the other sign points through the
 * ObjectHolder2 singleton, and readIntentData takes that list and clears the holder. Pressing done
 * copies the views back into checkPointInfo and hands it to CheckPointModel.savePoint, which
 * answers through onSaveResult. How the result reaches the caller depends on fromWhere: "fromEdit"
 * returns the result code itself, while "fromAdd" returns 40 and puts the real code under
 * closeKeyExtra. The times are kept as zero-padded "HH:mm" text and checked against their
 * neighbours by string comparison.
 */
package com.galvonex.checkin.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.ui.utils.ToastUtils;
import com.galvonex.checkin.domain.CheckPointInfo;
import com.galvonex.checkin.domain.SignPointInfo;
import com.galvonex.checkin.homepage.model.CheckPointModel;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MoBileSignSetCheckPointActivity extends SwipeBackActivity implements View.OnClickListener, CheckPointModel.CheckPointListener {
    /**
     * Stays null when the holder gave no list or an empty one; it is passed unchanged to
     * savePoint.
     */
    private List<SignPointInfo> signPointList;

    /**
     * The list goes through ObjectHolder2 rather than the intent, and the new screen reads it and
     * clears the holder in readIntentData. The caller receives the outcome in onActivityResult
     * under requestCode.
     */
    public static void start(Activity activity, String fromWhere, CheckPointInfo checkPointInfo, List<SignPointInfo> list, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, MoBileSignSetCheckPointActivity.class);
        intent.putExtra("fromWhere", fromWhere);
        intent.putExtra("setcheckpointinfokey", checkPointInfo);
        ObjectHolder2.getInstance().setObject(list);
        activity.startActivityForResult(intent, requestCode);
        AnalyticsUtils.trackEvent("signin_add_checkpoint");
    }

    private String fromWhere;

    private TextView locationView;          // 考勤点名称
    private EditText remarkEdit;            // 备注
    private TextView startFromTimeView;     // 上班考勤开始时间
    private TextView startToTimeView;       // 上班考勤结束时间
    private TextView endFromTimeView;       // 下班考勤开始时间
    private TextView endToTimeView;         // 下班考勤结束时间
    private TextView boundTextView;         // 生效范围
    private TextView workTimeView;          // 工作时长
    private TextView breakTimeView;         // 休息时长
    private LinearLayout deleteLayout;      // 删除
    private RelativeLayout locationLayout;  // 地图获取考勤点界面
    private RelativeLayout boundLayout;     // 范围调整界面
    private RelativeLayout remarkLayout;    // 备注名称界面

    private RadioGroup rg_checkin_count_times;

    /**
     * In add mode, the real outcome code (37 saved, 36 deleted) is stored under this key, while
     * the activity result itself is 40.
     */
    public static String closeKeyExtra = "v6_closekey";//添加时回传结果码的键

    private CheckPointInfo checkPointInfo;
    /**
     * Shared by showTimePicker, its OnTimeSetListener and formatCurrentTime; holds the time last
     * parsed from a view or last picked.
     */
    private int hour = 0;
    private int minute = 0;
    private CheckPointModel checkPointPresenter;

    public MoBileSignSetCheckPointActivity() {
        // Created in the constructor with this activity as the listener, so savePoint results come
        // back to onSaveResult.
        checkPointPresenter = new CheckPointModel(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mobile_setcheckpoint);

        // Must come before initViews: initViews reads fromWhere, and the fillViews call at its end
        // reads checkPointInfo.
        readIntentData();
        initTitleBar(this);
        initViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        locationLayout.setOnClickListener(this);
        startFromTimeView.setOnClickListener(this);
        startToTimeView.setOnClickListener(this);
        endFromTimeView.setOnClickListener(this);
        endToTimeView.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        boundLayout.setOnClickListener(this);
        remarkLayout.setOnClickListener(this);

        // When the user clears the text, the hint becomes the generic prompt instead of
        // positionName. After that, saveCheckPoint's hint fallback no longer matches, and an empty
        // remark is rejected.
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 当用户清空备注名称时显示输入提示
                if (TextUtils.isEmpty(s.toString())) {
                    remarkEdit.setHint(R.string.checkin_set_point_input_point_short);
                }
            }
        });
    }

    private void fillViews() {
        // The address is preferred for display; positionName is the fallback when the address is
        // empty.
        if (!StringUtils2.isEmpty(checkPointInfo.address)) {
            locationView.setText(checkPointInfo.address);
        } else {
            locationView.setText(checkPointInfo.positionName);
        }

        // With no remark, positionName is shown only as a hint, not as text; saveCheckPoint copies
        // that hint into the remark if the field is still empty.
        if (!StringUtils2.isEmpty(checkPointInfo.positionNameRemark)) {
            remarkEdit.setText(checkPointInfo.positionNameRemark);
        } else {
            remarkEdit.setHint(checkPointInfo.positionName);
        }

        // The radius is shown as the number followed by the meter unit, e.g. 200 plus the unit.
        // saveCheckPoint and openLocationPicker strip the unit and parse the rest, so this text
        // must keep that form.
        boundTextView.setText(checkPointInfo.offset + ResourceUtils.getString2(R.string.meter));

        startFromTimeView.setText(checkPointInfo.startWorkBegin);
        startToTimeView.setText(checkPointInfo.startWorkEnd);
        endFromTimeView.setText(checkPointInfo.endWorkBegin);
        endToTimeView.setText(checkPointInfo.endWorkEnd);

        // 判断考勤次数
        rg_checkin_count_times.getCheckedRadioButtonId();
        // A count of 2 checks the first radio button, and any other value checks the second, so
        // one button is always checked before saving reads it.
        if (checkPointInfo.clockInSectionTimes == 2) {
            RadioButton rb = (RadioButton) rg_checkin_count_times.getChildAt(0);
            rb.setChecked(true);
        } else {
            RadioButton rb = (RadioButton) rg_checkin_count_times.getChildAt(1);
            rb.setChecked(true);
        }

        // Recomputes the work and break durations from the four times just filled in.
        updateWorkTimeText();
    }

    private void openBoundSetting() {
        Bundle bundle = new Bundle();
        bundle.putString("preboundsvalue", boundTextView.getText().toString());

        // Request code 52 is handled in onActivityResult, which writes the returned radius text
        // straight into boundTextView.
        ActivityIntentTools.openActivityWithBundleForResult(this, MobileSignPointBoundActivity.class, bundle, 52);
    }

    private void showDeleteDialog() {
        DialogUtils.createNormalDialog(this,
                ResourceUtils.getString2(R.string.checkin_set_point_dialog_msg_delete),
                ResourceUtils.getString2(R.string.mobilesign_setcheckpoint_delete),
                ResourceUtils.getString2(R.string.btn_dialog_cancel),
                null,
                ResourceUtils.getString2(R.string.account_confirm),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View btn) {
                        deleteCheckPoint();
                    }
                },
                true,
                true);
    }

    private void deleteCheckPoint() {
        // Reports success straight to onDeleteResult, which returns result 36 to the caller; with
        // no point loaded nothing happens.
        if (checkPointInfo != null) {
            onDeleteResult(true);
        }
    }

    private void saveCheckPoint() {
        checkPointInfo.positionNameRemark = remarkEdit.getText().toString();
        // 备注为空且提示为考勤点名称时，使用提示作为备注
        if (StringUtils2.isEmpty(checkPointInfo.positionNameRemark) && remarkEdit.getHint() != null && StringUtils.equals(checkPointInfo.positionName, remarkEdit.getHint())) {
            checkPointInfo.positionNameRemark = remarkEdit.getHint().toString();
        }
        // Strips the unit and parses the number, e.g. 300 plus the unit becomes 300. Any other
        // text throws NumberFormatException. This runs before the checks below, so offset and
        // remark are written into checkPointInfo even when the save stops early.
        checkPointInfo.offset = Integer.valueOf(boundTextView.getText().toString().replace(ResourceUtils.getString2(R.string.meter), ""));

        // Checks positionName first and then the remark; a failure shows a toast and returns
        // before the loading dialog appears.
        if (StringUtils2.isEmpty(checkPointInfo.positionName)) {
            ToastUtils.showLongToastText(this, getString(R.string.checkin_toast_1));
            return;
        }
        if (StringUtils2.isEmpty(checkPointInfo.positionNameRemark)) {
            ToastUtils.showLongToastText(this, getString(R.string.checkin_toast_2));
            return;
        }

        // Times are stored exactly as shown, as "HH:mm" strings.
        checkPointInfo.startWorkBegin = startFromTimeView.getText().toString();
        checkPointInfo.startWorkEnd = startToTimeView.getText().toString();
        checkPointInfo.endWorkBegin = endFromTimeView.getText().toString();
        checkPointInfo.endWorkEnd = endToTimeView.getText().toString();
        // Dismissed in onSaveResult, once the presenter reports back.
        LoadingDialogHelper.getInstance().showLoadingMessage(this, getString(R.string.checkin_loading_1));

        // The clock-in count comes from the checked button's tag, a numeric string parsed to int.
        // fillViews always checks one of the buttons, so a checked button is present.
        int radioButtonId = rg_checkin_count_times.getCheckedRadioButtonId();
        RadioButton clickButton = (RadioButton) rg_checkin_count_times.findViewById(radioButtonId);
        String countTime = (String) clickButton.getTag();
        checkPointInfo.clockInSectionTimes = Integer.parseInt(countTime);
        // Nothing else happens here; success or failure arrives through onSaveResult.
        checkPointPresenter.savePoint(checkPointInfo, signPointList);
    }

    private void onCheckPointAdded() {
        ToastUtils.showLongToast(this, R.string.toast_89);
        // 37 marks a saved point; onDeleteResult uses 36 for a deleted one.
        finishWithResult(37);
    }

    private String formatCurrentTime() {
        // Zero-pads both parts: hour 9, minute 5 gives "09:05", and 14:30 gives "14:30".
        // Fixed-width text is what makes the string comparisons in showTimePicker follow time
        // order.
        return (hour >= 10 ? hour : "0" + hour) + ":" + (minute >= 10 ? minute : "0" + minute);
    }

    private void updateWorkTimeText() {
        try {
            // Turns "HH:mm" into minutes since midnight by dropping the colon: "08:30" becomes
            // 830, then 8*60 + 30 = 510.
            int startFromTime = Integer.valueOf(startFromTimeView.getText().toString().replace(":", ""));
            startFromTime = (startFromTime / 100) * 60 + startFromTime % 100;


            int startToTime = Integer.valueOf(startToTimeView.getText().toString().replace(":", ""));
            startToTime = (startToTime / 100) * 60 + startToTime % 100;

            int endFromTime = Integer.valueOf(endFromTimeView.getText().toString().replace(":", ""));
            endFromTime = (endFromTime / 100) * 60 + endFromTime % 100;

            int endToTime = Integer.valueOf(endToTimeView.getText().toString().replace(":", ""));
            endToTime = (endToTime / 100) * 60 + endToTime % 100;

            //工作时长
            int workTime = (startToTime - startFromTime) + (endToTime - endFromTime);
            // Work time is the morning span plus the afternoon span. For 08:30–12:00 (510..720)
            // and 13:30–18:00 (810..1080), that is 210 + 270 = 480 minutes, which shows as 8
            // hours.
            int hours = workTime / 60;
            int minutes = workTime % 60;
            // The minutes part is shown only when it is positive, so whole hours appear without "0
            // minutes".
            if (minutes <= 0) {
                workTimeView.setText(hours + ResourceUtils.getString2(R.string.hour));
            } else {
                workTimeView.setText(hours + ResourceUtils.getString2(R.string.hour) + minutes + ResourceUtils.getString2(R.string.contact_minutes));
            }
            //休息时长
            int restTime = (endFromTime - startToTime);
            hours = restTime / 60;
            minutes = restTime % 60;
            if (minutes <= 0) {
                breakTimeView.setText(hours + ResourceUtils.getString2(R.string.hour));
            } else {
                breakTimeView.setText(hours + ResourceUtils.getString2(R.string.hour) + minutes + ResourceUtils.getString2(R.string.contact_minutes));
            }
        } catch (Exception e) {
            // Empty or malformed time text lands here and leaves both duration labels as they
            // were.
            e.printStackTrace();
        }

    }

    private void openLocationPicker() {
        int offsets = Integer.valueOf(boundTextView.getText().toString().replace(ResourceUtils.getString2(R.string.meter), ""));

        // Edit mode opens the map picker with request code 83, whose reply onActivityResult
        // handles. Add mode instead returns RESULT_OK with the point, its id cleared, and closes.
        if ("fromEdit".equals(fromWhere)) {//从修改考勤点进入
            MobileSetCheckPointMapActivity.startForEdit(this, "fromEdit", offsets, checkPointInfo, 83);
        } else if ("fromAdd".equals(fromWhere)) {//从添加考勤点来
            Intent intent = new Intent();
            intent.putExtra("setcheckpointinfokey", setCheckPointId(null));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void readIntentData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            fromWhere = intent.getExtras().getString("fromWhere");
            checkPointInfo = (CheckPointInfo) intent.getExtras().getSerializable("setcheckpointinfokey");
            List list = (List) ObjectHolder2.getInstance().getObject();
            // The held list is copied into a new ArrayList, and the holder is cleared whether or
            // not a list was found, so it is not left behind for later screens.
            if (list != null && !list.isEmpty()) {
                signPointList = new ArrayList<>();
                signPointList.addAll(list);
            }
            ObjectHolder2.getInstance().clear();
        }
    }

    private void showTimePicker(final TextView timeView) {
        if (timeView == null) {
            return;
        }
        // Expects "HH:mm" text; the parts before and after the colon seed the picker, with one
        // leading zero removed, e.g. "08:05" gives 8 and 5.
        int i = timeView.getText().toString().indexOf(":");

        String currentHour = timeView.getText().toString().substring(0, i);
        String currentMin = timeView.getText().toString().substring(i + 1);

        if (currentHour.startsWith("0")) {
            currentHour = currentHour.substring(1);
        }
        if (currentMin.startsWith("0")) {
            currentMin = currentMin.substring(1);
        }

        hour = Integer.parseInt(currentHour);
        minute = Integer.parseInt(currentMin);

        // The last argument opens the picker in 24-hour mode, starting from the parsed hour and
        // minute.
        TimePickerDialog timePickerDialog = new TimePickerDialog(MoBileSignSetCheckPointActivity.this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                hour = hourOfDay;
                MoBileSignSetCheckPointActivity.this.minute = minute;

                // Keeps startFrom <= startTo <= endFrom <= endTo by comparing each new value with
                // its neighbours as zero-padded strings. A rejected value shows a toast and leaves
                // the view unchanged, though hour and minute already hold the picked time.
                String nowtime = formatCurrentTime();//当前所设置的时间
                if (timeView == startFromTimeView) {
                    if (nowtime.compareTo(startToTimeView.getText().toString()) > 0) {
                        ToastUtils2.showToast(MoBileSignSetCheckPointActivity.this,
                                getString(R.string.chekcin_toast_6), Toast.LENGTH_LONG);
                        return;
                    }
                } else if (timeView == startToTimeView) {
                    if (startFromTimeView.getText().toString().compareTo(nowtime) > 0 ||
                            nowtime.compareTo(endFromTimeView.getText().toString()) > 0) {
                        ToastUtils2.showToast(MoBileSignSetCheckPointActivity.this,
                                getString(R.string.chekcin_toast_6), Toast.LENGTH_LONG);
                        return;
                    }
                } else if (timeView == endFromTimeView) {
                    if (startToTimeView.getText().toString().compareTo(nowtime) > 0 || nowtime.compareTo(endToTimeView.getText().toString()) > 0) {
                        ToastUtils2.showToast(MoBileSignSetCheckPointActivity.this,
                                getString(R.string.chekcin_toast_6), Toast.LENGTH_LONG);
                        return;
                    }
                } else if (timeView == endToTimeView) {
                    if (endFromTimeView.getText().toString().compareTo(nowtime) > 0)//思路就是，后面的时间一定大于前面的时间
                    {
                        ToastUtils2.showToast(MoBileSignSetCheckPointActivity.this,
                                getString(R.string.chekcin_toast_6), Toast.LENGTH_LONG);
                        return;
                    }
                }

                // Only accepted values reach this point; the durations are then recomputed from
                // the new time.
                timeView.setText(nowtime);
                updateWorkTimeText();
            }
        }, hour, minute, true);
        timePickerDialog.show();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        locationLayout = (RelativeLayout) findViewById(R.id.layout_getlocation);
        locationView = ((TextView) findViewById(R.id.tv_setcheckpoint));
        startFromTimeView = ((TextView) findViewById(R.id.tv_setcheckpoint_startfrom));
        startToTimeView = ((TextView) findViewById(R.id.tv_setcheckpoint_startto));
        endFromTimeView = ((TextView) findViewById(R.id.tv_setcheckpoint_endfrom));
        endToTimeView = ((TextView) findViewById(R.id.tv_setcheckpoint_endto));
        deleteLayout = (LinearLayout) findViewById(R.id.layout_setcheckpoint_delete);
        boundTextView = (TextView) findViewById(R.id.tv_sign_bound);
        workTimeView = (TextView) findViewById(R.id.tv_setcheckpoint_worktime);
        breakTimeView = (TextView) findViewById(R.id.tv_setcheckpoint_breaktime);
        boundLayout = (RelativeLayout) findViewById(R.id.layout_signbound);
        remarkLayout = (RelativeLayout) findViewById(R.id.layout_remark);
        remarkEdit = (EditText) findViewById(R.id.et_sign_remark);
        rg_checkin_count_times = (RadioGroup) findViewById(R.id.rg_checkin_times);

        // 编辑考勤点时显示删除 添加时不显示

        if ("fromEdit".equals(fromWhere) || "fromAdd".equals(fromWhere)) {
            // The delete row is made visible only when editing an existing point.
            if ("fromEdit".equals(fromWhere)) {

                deleteLayout.setVisibility(View.VISIBLE);
            }
        }


        findViewById(R.id.iv_checkin_times_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] position = new int[2];
                v.getLocationOnScreen(position);
                // dimen (12dp) is the popup's left offset on screen, passed to showAtLocation
                // below. The arrow's margin is therefore the icon centre minus that offset minus
                // 10px. For example, an icon at x=900, 60px wide, at dimen 36 gives 900 + 30 - 10
                // - 36 = 884.
                int dimen = ImageCaptureUtil.dip2px(getApplicationContext(), 12.0F);
                // 箭头和PopupWindow 的左边界的X轴距离
                int arrowOfPopupWindow = position[0] + v.getWidth() / 2 - 10 - dimen;
                View inflate = LayoutInflater.from(MoBileSignSetCheckPointActivity.this).inflate(R.layout.checkin_times_popup, null);
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) ((ImageView) inflate.findViewById(R.id.arrow)).getLayoutParams();
                layoutParams1.leftMargin = arrowOfPopupWindow;//设置左边距
                int width = getResources().getDisplayMetrics().widthPixels;
                // The popup is two thirds of the screen width and as tall as its content, and it
                // is placed directly below the icon. Its transparent background together with
                // outside-touchable and focusable lets a tap outside close it.
                PopupWindow popupWindow = new PopupWindow(inflate, (int) (width * 0.667), ViewGroup.LayoutParams.WRAP_CONTENT);
                ColorDrawable dw = new ColorDrawable(0x00000000);
                popupWindow.setBackgroundDrawable(dw);
                popupWindow.setAnimationStyle(R.style.adminlocation_popupwindow_anim);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, dimen, position[1] + v.getHeight());

            }
        });
        // Runs last, after every view has been looked up, because it writes into all of them.
        fillViews();
    }

    /**
     * Edit mode returns resultCode directly. Add mode returns 40 and keeps resultCode under
     * closeKeyExtra. Any other fromWhere sets no result before finishing.
     */
    private void finishWithResult(int resultCode) {
        Intent intent = new Intent();
        intent.putExtra("setcheckpointinfokey", checkPointInfo);
        if ("fromEdit".equals(fromWhere)) {
            setResult(resultCode, intent);
        } else if ("fromAdd".equals(fromWhere)) {
            intent.putExtra(closeKeyExtra, resultCode);
            setResult(40, intent);
        }
        finish();
    }

    private CheckPointInfo setCheckPointId(String id) {
        // Changes the shared checkPointInfo in place and returns that same object.
        checkPointInfo.id = id;
        return checkPointInfo;
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        // The title depends on the mode; any other fromWhere keeps the default title.
        if ("fromEdit".equals(fromWhere)) {
            this.titleBar.setTopTitle(R.string.checkin_set_point_title_1);
        } else if ("fromAdd".equals(fromWhere)) {
            this.titleBar.setTopTitle(R.string.checkin_set_point_title_2);
        }
        this.titleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
        this.titleBar.setSystemStatusBg(this);
        this.titleBar.setRightBtnText(R.string.done);
        this.titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEvent("signin_save_checkpoint");
                saveCheckPoint();
            }
        });
        // In add mode the back button returns RESULT_OK with the point, its id cleared; in edit
        // mode it closes without setting a result.
        this.titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if ("fromAdd".equals(fromWhere)) {//从添加考勤点来的
                    setResult(RESULT_OK, intent);
                    intent.putExtra("setcheckpointinfokey", setCheckPointId(null));
                }
                finish();
            }
        });
    }

    @Override
    public void onSaveResult(boolean succ, String id, String message) {
        // Closes the loading dialog opened in saveCheckPoint.
        LoadingDialogHelper.getInstance().dismissLoading();
        if (succ) {
            // Stores the id the save returned, then closes with result 37.
            checkPointInfo.id = id;
            onCheckPointAdded();
        } else {
            // On failure the screen stays open, and the message is shown in a dialog that neither
            // an outside tap nor the back key closes.
            DialogUtils.showSimpleDialog(this,
                    message,
                    ResourceUtils.getString2(R.string.checkin_dialog_btn_i_know),
                    null,
                    false,//不要点外层取消 false
                    false//不要返回键关闭 false
            );
        }
    }

    @Override
    public void onFindResult(boolean succ, List<CheckPointInfo> result) {
        // Takes the first match only and refills every view from it.
        if (succ && result != null && !result.isEmpty()) {
            checkPointInfo = result.get(0);
            fillViews();
        }
    }

    public void onDeleteResult(boolean succ) {
        LoadingDialogHelper.getInstance().dismissLoading();
        // Success closes with result 36; failure shows a toast and keeps the screen open.
        if (succ) {
            ToastUtils.showLongToastText(this, getString(R.string.checkin_toast_4));
            finishWithResult(36);
        } else {
            ToastUtils.showLongToastText(this, getString(R.string.checkin_toast_5));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replies without data, such as a cancelled child screen, are ignored for every request
        // code.
        if (data == null) {
            return;
        }

        // 来自生效范围
        if (requestCode == 52) {
            // Written verbatim; it must keep the number-plus-unit form that saveCheckPoint and
            // openLocationPicker parse.
            String value = data.getStringExtra("forresultpreboundsvalue");
            boundTextView.setText(value);
        } else if (requestCode == 53) {// 来自考勤点命名
            String remark = data.getStringExtra("signremarkkey");
            remarkEdit.setText(remark);
        }// 来自获取位置信息界面
        else if (requestCode == 83) {
            // A returned point replaces the current one entirely, and the views are refilled from
            // it.
            CheckPointInfo checkPointInfo = (CheckPointInfo) data.getSerializableExtra("setcheckpointinfokey");
            if (checkPointInfo != null) {
                this.checkPointInfo = checkPointInfo;
                fillViews();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The four time views only set timeView here, and the picker opens after the switch; the
        // other cases act directly.
        TextView timeView = null;
        switch (v.getId()) {
            case R.id.layout_getlocation:
                openLocationPicker();
                break;
            case R.id.tv_setcheckpoint_startfrom:
                timeView = startFromTimeView;
                break;
            case R.id.tv_setcheckpoint_startto:
                timeView = startToTimeView;
                break;
            case R.id.tv_setcheckpoint_endfrom:
                timeView = endFromTimeView;
                break;
            case R.id.tv_setcheckpoint_endto:
                timeView = endToTimeView;
                break;
            case R.id.layout_setcheckpoint_delete:
                showDeleteDialog();
                break;
            case R.id.layout_signbound:
                openBoundSetting();
                break;
            case R.id.et_sign_remark:
                remarkEdit.setText("");
                break;
            default:
                break;
        }

        if (timeView != null) {
            showTimePicker(timeView);
        }
    }
}
