/*
 * Lets the user turn WiFi auto sign-in on or off and edit four sign-in window times, all stored in
 * UserPrefs. onCreate loads the saved times and the switch state, which also sets the isOpen flag
 * that gates time editing. Tapping a time row opens a 24-hour picker seeded from the row's text.
 * The chosen time is formatted, shown, and saved under the preference that belongs to that row. On
 * finish the current on/off preference is returned to the caller as a result extra.
 */
package com.galvonex.checkin.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.SwipeBackActivity;

public class WifiAutoSignSettingActivity extends SwipeBackActivity implements View.OnClickListener {
    //界面显示
    private TextView tvStartFrom, tvStartTo, tvEndFrom, tvEndTo;
    private LinearLayout wifiWhatLayout;//什么是WiFi场景
    private RelativeLayout statusLayout;
    private SwitchCompat autoSignSwitch;

    //以下是逻辑控制数据
    private int hour = 0, minute = 0;
    /**
     * Mirrors UserPrefs.isWifiSignOpen and is updated by refreshSwitchState; time rows ignore taps
     * while it is false.
     */
    private boolean isOpen;//WiFi自动签是否开启

    private void initView() {
        tvStartFrom = (TextView) findViewById(R.id.tv_wifisign_startfrom);
        tvStartTo = (TextView) findViewById(R.id.tv_wifisign_startto);
        tvEndFrom = (TextView) findViewById(R.id.tv_wifisign_endfrom);
        tvEndTo = (TextView) findViewById(R.id.tv_wifisign_endto);

        wifiWhatLayout = (LinearLayout) findViewById(R.id.tv_wifisign_what);
        statusLayout = findViewById(R.id.status_layout);
        autoSignSwitch = (SwitchCompat) findViewById(R.id.mobile_im_check);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        mTitleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
        mTitleBar.setSystemStatusBg(this);
        mTitleBar.setTopTitle(R.string.ext_168);
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiAutoSignSettingActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Runs whenever the screen is finished, including through the title-bar back button. The
     * caller then receives RESULT_OK with the stored on/off value under wifisignenablekey.
     */
    @Override
    public void finish() {
        //关闭此界面时，把WiFi自动签是否开启携带到上个界面
        Intent intent = new Intent();
        intent.putExtra("wifisignenablekey", UserPrefs.isWifiSignOpen());
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wifisign_startfrom:
            case R.id.tv_wifisign_startto:
            case R.id.tv_wifisign_endfrom:
            case R.id.tv_wifisign_endto:
                // While auto sign is off, the time rows stay read-only.
                if (!isOpen) {
                    break;
                }
                // The row id is passed twice: once to find the text to edit, and once as the value
                // saveTime uses to pick the preference.
                showTimePicker(v.getId(), v.getId());
                break;

            case R.id.tv_wifisign_what:
                break;

            case R.id.status_layout:
            case R.id.mobile_im_check:
                // Both the row and the switch flip the stored preference, then refreshSwitchState
                // redraws the switch from it. A tap on the switch has already toggled it, so both
                // end up matching UserPrefs.
                UserPrefs.setWifiSignOpen(!UserPrefs.isWifiSignOpen());
                refreshSwitchState();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wifisign_setting);
        initActionBar(this);
        initView();
        // loadTimes must follow initView because it writes into the views. It also sets isOpen
        // before any click listener is attached.
        loadTimes();
        bindClickListeners();
    }

    private void bindClickListeners() {
        tvStartFrom.setOnClickListener(this);
        tvStartTo.setOnClickListener(this);
        tvEndFrom.setOnClickListener(this);
        tvEndTo.setOnClickListener(this);
        wifiWhatLayout.setOnClickListener(this);
        statusLayout.setOnClickListener(this);
        autoSignSwitch.setOnClickListener(this);
    }

    /**
     * Pads single-digit parts with a zero: hour 9 and minute 5 give "09:05", and hour 14 with
     * minute 30 gives "14:30".
     */
    private String formatTime() {
        StringBuilder sb = new StringBuilder();
        sb.append(hour < 10 ? "0" + hour : hour).append(":");
        sb.append(minute < 10 ? "0" + minute : minute);
        return sb.toString();
    }

    private void refreshSwitchState() {
        if (UserPrefs.isWifiSignOpen()) {
            autoSignSwitch.setChecked(true);
            isOpen = true;
        } else {
            autoSignSwitch.setChecked(false);
            isOpen = false;
        }
    }

    /**
     * Ids other than the four time rows are ignored.
     */
    private void saveTime(String time, int viewId) {
        switch (viewId) {
            case R.id.tv_wifisign_startfrom:
                UserPrefs.saveWifiAutoSignStartFromTime(time);
                break;
            case R.id.tv_wifisign_startto:
                UserPrefs.saveWifiAutoSignStartToTime(time);
                break;
            case R.id.tv_wifisign_endfrom:
                UserPrefs.saveWifiAutoSignEndFromTime(time);
                break;
            case R.id.tv_wifisign_endto:
                UserPrefs.saveWifiAutoSignEndToTime(time);
                break;

        }
    }

    private void loadTimes() {
        String startFrom = UserPrefs.getWifiAutoSignStartFromTime();
        String startTo = UserPrefs.getWifiAutoSignStartToTime();
        String endFrom = UserPrefs.getWifiAutoSignEndFromTime();
        String endTo = UserPrefs.getWifiAutoSignEndToTime();

        tvStartFrom.setText(startFrom);
        tvStartTo.setText(startTo);
        tvEndFrom.setText(endFrom);
        tvEndTo.setText(endTo);

        refreshSwitchState();
    }

    /**
     * Expects the row text to contain a colon; without one, indexOf returns -1 and substring
     * throws. One leading zero is stripped from each part before parsing. For example, "07:05"
     * gives hour 7 and minute 5, and "00:00" gives 0 and 0.
     */
    private void showTimePicker(int viewId, final int time) {
        final TextView timeView = findViewById(viewId);
        String timeText = timeView.getText().toString();
        int semicolonIndex = timeText.indexOf(":");
        String hourTemp = timeText.substring(0, semicolonIndex);
        String minuteTemp = timeText.substring(semicolonIndex + 1);

        if (hourTemp.startsWith("0")) {
            hourTemp = hourTemp.substring(1);
        }
        if (minuteTemp.startsWith("0")) {
            minuteTemp = minuteTemp.substring(1);
        }

        hour = Integer.parseInt(hourTemp);
        minute = Integer.parseInt(minuteTemp);
        // The dialog opens on the parsed time in 24-hour mode. Confirming stores the pick in hour
        // and minute, so formatTime formats the new values before they are shown and saved.
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay,
                                  int minuteOfHour) {
                hour = hourOfDay;
                minute = minuteOfHour;
                String timeTemp = formatTime();
                timeView.setText(timeTemp);
                saveTime(timeTemp, time);
            }
        }, hour, minute, true).show();
    }

}
