/*
 * Shows the start-work check-in notification when an alarm broadcast arrives at a reminder time.
 * onReceive asks isRemindTime, which uses getRemindTimeText to format the clock for now and for
 * one minute either side, and passes each result to CheckinRemindUtils.isValidRemindTime. If that
 * check passes, it compares the current time with the one kept in RemindTimeCache, so at most one
 * notification is shown per minute.
 */
package com.galvonex.checkin.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.RemindTimeCache;
import com.melvenix.android.ui.notification.NotifyManager;
import com.galvonex.checkin.utils.CheckinRemindUtils;
import com.galvonex.checkin.homepage.DailyAttendHomePageActivity;
import com.galvonex.common.util.DateUtils;
import com.galvonex.log.Logger;
import com.galvonex.ui.activity.focuspush.FocusPushUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 签到考勤提醒广播接收器
 */
public class DAttendRemindReceiver extends BroadcastReceiver {

    /**
     * Uses id 16, the same id that showStartWorkNotification posts under.
     */
    public static void cancelStartWorkNotification() {
        NotifyManager.getInstance().cancel(16);
    }

    /**
     * 显示通知内容
     */
    public static void showStartWorkNotification(Context context) {
        // The intent targets DailyAttendHomePageActivity with a fixed action and sets the
        // "autosign" extra to true.
        Intent startIntent = new Intent();
        ComponentName cm = new ComponentName(MelvenixApplication.getContext(),
                DailyAttendHomePageActivity.class);
        startIntent.setComponent(cm);
        startIntent.setAction("com.melvenix.client.action.ACTION_START_CHECKIN_MAIN");
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startIntent.putExtra("autosign", true);
        NotifyManager.getInstance().show(context,
                16,
                R.drawable.notify_small_icon,
                R.drawable.notify_sign_large_icon,
                context.getString(R.string.mobileSign_startWork_hint),
                startIntent,
                Uri.parse("android.resource://" + context.getPackageName() + "/2131296262"));

    }


    /**
     * 判断时间是否在一分钟内
     */
    public boolean isSameMinute(long time1, long time2) {
        // Both tests are needed. The minute fields alone would match 09:00:10 and 10:00:10. The
        // 60-second gap alone would match 09:00:59 and 09:01:10, which fall in different minutes.
        Date date1 = new Date(time1);
        Date date2 = new Date(time2);
        return date1.getMinutes() == date2.getMinutes() && Math.abs(time1 - time2) < 60 * 1000;
    }

    /**
     * 是否为提醒时间
     */
    public boolean isRemindTime() {
        boolean ret;
        // Checking one minute either side of now lets a broadcast that arrives slightly early or
        // late still count.
        String timeStr = getRemindTimeText(0);

        String nextTimeStr = getRemindTimeText(1);

        String preTimeStr = getRemindTimeText(-1);

        ret = CheckinRemindUtils.isValidRemindTime(timeStr) || CheckinRemindUtils.isValidRemindTime(nextTimeStr) || CheckinRemindUtils.isValidRemindTime(preTimeStr);
        return ret;
    }

    public String getRemindTimeText(int offset) {
        // Calendar.add rolls over hours and days, so at 23:59 an offset of 1 gives 00:00, and at
        // 00:00 an offset of -1 gives 23:59.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, offset);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        Logger.d("DAttendAlarmManager", "收到提醒：" + DateUtils.formatTime(calendar.getTimeInMillis()));

        return FocusPushUtils.formatClock(hour, minute);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isRemindTime()) return;
        long lastRemindTime = RemindTimeCache.getLastRemindTime();
        long time = System.currentTimeMillis();
        // A stored value of 0 counts as no earlier reminder. The time is saved only after the
        // notification is shown, so a repeat broadcast in the same minute is dropped.
        if (lastRemindTime == 0 || !isSameMinute(time, lastRemindTime)) {
            showStartWorkNotification(context);
            RemindTimeCache.saveRemindTime(time);
        }
    }

}
