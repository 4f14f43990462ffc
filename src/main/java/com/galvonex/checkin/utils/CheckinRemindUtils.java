package com.galvonex.checkin.utils;

import com.galvonex.checkin.data.database.DASignRemindHelper;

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
}
