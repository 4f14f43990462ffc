/*
 * Lets the user add a MarkInfo to the device calendar in one of four ways: a preset later today at
 * the next half-hour slot, tomorrow morning, next Monday morning, or a custom time in the system
 * calendar editor. The MarkInfo comes from the launching intent in onCreate, and the screen closes
 * if it is absent. On each resume the screen checks for a calendar account and shows either the
 * options, with their click listeners, or a permission prompt. For the custom choice, a
 * ContentObserver on calendar events is registered before the editor opens with request code 10.
 * It is unregistered when that result comes back and again in onDestroy, and while registered it
 * lets findLatestEventId run for the mark.
 */
package com.melvenix.android.ui.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.MarkInfo;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.SettingItemView;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.CalendarHelper;
import com.melvenix.android.util.DateUtil;
import com.galvonex.imsdk.push.ImLogger;

import java.util.Calendar;

/**
 * @description 设置日历事件时间的页面
 */
public class SetCalendarActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Shown by onResume when there is no calendar account, in place of the option rows.
     */
    private View permissionView;
    private SettingItemView afterItem, tomorrowItem, nextWeekItem, userDefinedItem;
    private TextView openPermissionView;

    /**
     * Set by the preset clicks, and the end is always one hour after the start through
     * plusOneHour.
     */
    private long startTime, endTime;
    private ContentResolver contentResolver;

    private MarkInfo markInfo = null;    //日程数据结构
    /**
     * Refreshed on each resume and used both for the late-night check and for the after-time shown
     * in the row.
     */
    private Calendar calendar = null;

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.title_set_calendar);
    }

    private void readMarkInfo(Intent intent) {
        // A missing intent or MarkInfo extra closes the screen. finish() does not end onCreate,
        // though, so the views below are still set up.
        if (intent == null) {
            SetCalendarActivity.this.finish();
            return;
        }
        markInfo = (MarkInfo) intent.getSerializableExtra(MarkInfo.BUNDLE_KEY_MARKINFO);
        if (markInfo == null) {
            SetCalendarActivity.this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code 10 matches the one passed to openCalendarEditor, so the observer is
        // dropped once the editor returns. Any exception from unregistering is ignored.
        if (requestCode == 10) {
            try {
                contentResolver.unregisterContentObserver(calendarObserver);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every click, including the permission link, does nothing when the device has no calendar
        // support.
        if (!CalendarHelper.isCalendarSupported(this))
            return;
        switch (v.getId()) {
            case R.id.set_calendar_tomorrow: //明天
                AnalyticsUtils.traceEvent("mark_set_alarm", "tomorrow");
                startTime = CalendarHelper.tomorrowMorning(Calendar.getInstance());
                endTime = CalendarHelper.plusOneHour(startTime);
                CalendarHelper.addMarkToCalendar(this, startTime, endTime, markInfo);
                break;
            case R.id.set_calendar_nextweek: //下周一
                AnalyticsUtils.traceEvent("mark_set_alarm", "next_monday");
                startTime = CalendarHelper.nextMondayMorning(Calendar.getInstance());
                endTime = CalendarHelper.plusOneHour(startTime);
                CalendarHelper.addMarkToCalendar(this, startTime, endTime, markInfo);
                break;
            case R.id.set_calendar_userdefined: //自定义
                AnalyticsUtils.traceEvent("mark_set_alarm", "choose");
                // The custom path needs markInfo to build the calendar model, so without it the
                // method returns before registering the observer.
                if (markInfo == null) {
                    return;
                }

                try {
                    // Registering before the editor opens lets the observer see events the editor
                    // inserts, and passing true also reports changes under sub-paths of events.
                    contentResolver.registerContentObserver(Uri.parse("content://com.android.calendar/events"), true, calendarObserver);
                } catch (Exception e) {
                }

                CalendarHelper.openCalendarEditor(this, markInfo.changeToCalendarModel(), 10);
                break;
            case R.id.set_calendar_after:
                AnalyticsUtils.traceEvent("mark_set_alarm", "today");
                // Computed from a fresh Calendar at click time, so it can differ from the slot
                // shown in onResume if the clock has since passed a half-hour boundary.
                startTime = CalendarHelper.nextHalfHourSlot(Calendar.getInstance());
                endTime = CalendarHelper.plusOneHour(startTime);
                CalendarHelper.addMarkToCalendar(this, startTime, endTime, markInfo);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set_calendar);
        initActionBar(this);
        readMarkInfo(getIntent());
        // Kept for the observer registration in onClick and the unregistering in onActivityResult
        // and onDestroy.
        contentResolver = getContentResolver();
        afterItem = (SettingItemView) findViewById(R.id.set_calendar_after);
        tomorrowItem = (SettingItemView) findViewById(R.id.set_calendar_tomorrow);
        nextWeekItem = (SettingItemView) findViewById(R.id.set_calendar_nextweek);
        userDefinedItem = (SettingItemView) findViewById(R.id.set_calendar_userdefined);
        permissionView = findViewById(R.id.set_calendar_permission);
        openPermissionView = (TextView) findViewById(R.id.open_calendar_permission);
        // Only the permission link gets a listener here. The option rows get theirs in onResume,
        // and only when an account exists.
        openPermissionView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregisters in case the editor never returned a result, and an observer that was
            // never registered just leads to an ignored exception.
            contentResolver.unregisterContentObserver(calendarObserver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, the screen switches between the option list and the
        // permission prompt as the account state changes.
        if (CalendarHelper.hasCalendarAccount(this)) {
            permissionView.setVisibility(View.GONE);
            openPermissionView.setVisibility(View.GONE);
            afterItem.setVisibility(View.VISIBLE);
            userDefinedItem.setVisibility(View.VISIBLE);
            afterItem.setOnClickListener(this);
            tomorrowItem.setOnClickListener(this);
            nextWeekItem.setOnClickListener(this);
            userDefinedItem.setOnClickListener(this);
            calendar = Calendar.getInstance();
            afterItem.setIcon(R.drawable.mark_tip_today);
            afterItem.setArrowStatus(View.GONE);
            afterItem.setDownLineStatus(View.VISIBLE);
            // Late at night the key and value drop the "today" wrapper, so the row shows only the
            // bare after-time label and time.
            boolean isLateNight = CalendarHelper.isLateNight(calendar);
            String afterKey = isLateNight ? getString(R.string.calendar_after)
                    : getString(R.string.calendar_today, getString(R.string.calendar_after));
            afterItem.setKey(afterKey);
            String afterTime = DateUtil.formatTime(DateUtil.formatTimestamp(CalendarHelper.nextHalfHourSlot(calendar)));
            String afterValue = isLateNight ? afterTime : getString(R.string.calendar_today, " " + afterTime);
            afterItem.setValue(afterValue);
            afterItem.setDownLineStatus(View.VISIBLE);
            userDefinedItem.setIcon(R.drawable.mark_tip_select);
            userDefinedItem.setArrowStatus(View.VISIBLE);
            userDefinedItem.setDownLineStatus(View.GONE);
            userDefinedItem.setKey(getString(R.string.calendar_userdefined));
            userDefinedItem.setValueStatus(View.GONE);
        } else {
            permissionView.setVisibility(View.VISIBLE);
            afterItem.setVisibility(View.GONE);
            userDefinedItem.setVisibility(View.GONE);
        }
    }

    /**
     * Created with a null Handler, so onChange is not posted to the main thread.
     */
    ContentObserver calendarObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            ImLogger.log("onChange: " + selfChange + ", " + uri.toString());
            // Acts only on API 14 or later, and only when the whole change URI string matches
            // CalendarContract.CONTENT_URI used as a regular expression.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && uri.toString().matches(CalendarContract.CONTENT_URI.toString())) {
                CalendarHelper.findLatestEventId(SetCalendarActivity.this, markInfo);
            }
            super.onChange(selfChange, uri);
        }
    };
}
