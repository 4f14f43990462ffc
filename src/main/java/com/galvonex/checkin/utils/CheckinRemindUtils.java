package com.galvonex.checkin.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galvonex.checkin.data.database.DASignRemindHelper;
import com.galvonex.checkin.receiver.DAttendRemindReceiver;

import java.util.Calendar;

/**
 * Reminder checks of the alarm receiver.
 */
public class CheckinRemindUtils {

    /**
     * True when a switched-on reminder is set for this time ("HH:mm") on today's weekday.
     */
    public static boolean isValidRemindTime(String time) {
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return DASignRemindHelper.getInstance().query(true, dayOfWeek, time);
    }

    /**
     * Wakes DAttendRemindReceiver at the start of every minute; it posts the reminder when a
     * reminder is set for that minute.
     */
    public static void scheduleRemindCheck(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent intent = new Intent(context, DAttendRemindReceiver.class);
        intent.setAction("com.galvonex.attend.remind");
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, flags);
        Calendar next = Calendar.getInstance();
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        next.add(Calendar.MINUTE, 1);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), 60 * 1000L, operation);
    }
}
