/*
 * Schedules an exact wake-up alarm for 22:00 in the GMT+8 zone. When the alarm fires, onReceive
 * starts an upload of everything through the shared RescueAlarmHolder. scheduleRescue works out
 * the trigger time and clears any earlier alarm with cancelRescueAlarm. It then has
 * scheduleExactAlarm register the alarm and store its PendingIntent in the holder. onReceive
 * clears that stored intent once the alarm has fired.
 */
package com.galvonex.checkin.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.galvonex.checkin.homepage.RescueAlarmHolder;
import com.galvonex.log.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DAttendRescueReceiver extends BroadcastReceiver {

    /**
     * isTmr pushes the alarm to the next day even when today's 22:00 is still ahead.
     */
    public static void scheduleRescue(Context context, boolean isTmr) {
        //安排下一个10点广播
        Calendar cal = Calendar.getInstance();
        long now = System.currentTimeMillis();
        cal.setTimeInMillis(now);
        // Changing the zone keeps the same instant but recomputes the fields in GMT+8, so the hour
        // set below means 22:00 GMT+8 whatever the device zone is.
        cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        cal.set(Calendar.HOUR_OF_DAY, 22);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long triggerAtTime = cal.getTimeInMillis();
        // Example: at 23:30 GMT+8, today's 22:00 has passed, so the alarm moves to 22:00 the next
        // day. At 09:00 with isTmr false, it stays at today's 22:00.
        if (now > triggerAtTime || isTmr) {
            cal.setTimeInMillis(triggerAtTime + 24 * 60 * 60 * 1000);
            cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            cal.set(Calendar.HOUR_OF_DAY, 22);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            triggerAtTime = cal.getTimeInMillis();
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Cancelling first stops repeated calls from leaving duplicate alarms.
            cancelRescueAlarm(context,alarmManager);

            Intent intent = new Intent(context, DAttendRescueReceiver.class);
            intent.setAction("com.galvonex.attend.rescue");
            // Request code 0, this class and the same action build an Intent that matches the one
            // in cancelRescueAlarm, which is how the cancel finds this alarm.
            PendingIntent alarmSender = PendingIntent.getBroadcast(context,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (alarmSender != null)
                scheduleExactAlarm(alarmManager, triggerAtTime, alarmSender);
        }
    }

    public static void cancelRescueAlarm(Context context,AlarmManager alarmManager){
        if (alarmManager != null) {
            try {
                Intent intent = new Intent(context, DAttendRescueReceiver.class);
                intent.setAction("com.galvonex.attend.rescue");
                PendingIntent alarmSender = PendingIntent.getBroadcast(context,
                        0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (alarmSender != null){
                    alarmManager.cancel(alarmSender);
                    alarmSender.cancel();
                }
                // Also cancels the intent stored in the holder.
                PendingIntent rescuePendingIntent = RescueAlarmHolder.getInstance().getPendingIntent();
                if(rescuePendingIntent != null){
                    alarmManager.cancel(rescuePendingIntent);
                    rescuePendingIntent.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
            Logger.d("DAttendRescueReceiver", "received push at:" + DateUtil.formatDateTimeSeconds(new Date(System.currentTimeMillis())));
            RescueAlarmHolder rsHolder = RescueAlarmHolder.getInstance();
            // The alarm has fired, so the stored intent no longer stands for a pending alarm.
            rsHolder.setPendingIntent(null);
            rsHolder.startUploadAll(null);
    }

    private static void scheduleExactAlarm(AlarmManager alma, long triggerAtTime, PendingIntent intent) {
        try {
            // From API level M on, setExactAndAllowWhileIdle fires even in Doze; older levels use
            // setExact or plain set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alma.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,triggerAtTime,intent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alma.setExact(AlarmManager.RTC_WAKEUP,triggerAtTime,intent);
            } else {
                alma.set(AlarmManager.RTC_WAKEUP,triggerAtTime,intent);
            }
            Logger.d("DAttendRescueReceiver", "设置下一次每晚10点定时任务时间为:" + DateUtil.formatDateTimeSeconds(new Date(triggerAtTime)));
            RescueAlarmHolder holder = RescueAlarmHolder.getInstance();
            // Stored only after the alarm call returns without throwing.
            holder.setPendingIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
