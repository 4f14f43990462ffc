/*
 * Formats timestamps for file lists with labels relative to the device's current day, its
 * Monday-based week and its year, and parses server timestamps into epoch millis. All the
 * formatters are shared statics created by reload in the static initializer. reload rebuilds them
 * with the app language's locale, and updateTimeZone points each of them at the current default
 * time zone.
 */
package com.galvonex.chatfile.helper;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.language.LanguageSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Description :解析时间的类
 */
public class TimeFormatter {

    private static SimpleDateFormat shortDateFormat, fullDateFormat, weekdayFormat, timeFormat, timestampFormat;

    static {
        reload();
    }

    public static void updateTimeZone() {
        weekdayFormat.setTimeZone(TimeZone.getDefault());
        shortDateFormat.setTimeZone(TimeZone.getDefault());
        fullDateFormat.setTimeZone(TimeZone.getDefault());
        timeFormat.setTimeZone(TimeZone.getDefault());
        timestampFormat.setTimeZone(TimeZone.getDefault());
    }

    private static long getWeekStartMillis() {
        Calendar weekStartMillis = Calendar.getInstance();
        // (DAY_OF_WEEK + 5) % 7 is the number of days since Monday: Monday (2) gives 0, Wednesday
        // (4) gives 2, and Sunday (1) gives 6. The result is this week's Monday at midnight.
        weekStartMillis.add(Calendar.DATE, -((weekStartMillis.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        weekStartMillis.set(Calendar.HOUR_OF_DAY, 0);
        weekStartMillis.set(Calendar.MINUTE, 0);
        weekStartMillis.set(Calendar.SECOND, 0);
        weekStartMillis.set(Calendar.MILLISECOND, 0);
        return weekStartMillis.getTimeInMillis();
    }

    private static long getTodayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        // Only year, month and date are used, so the time is midnight today in the default zone.
        return new GregorianCalendar(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE))
                .getTimeInMillis();
    }

    private static long getYearStartMillis() {
        GregorianCalendar startMillis = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR),
                0, 1, 0, 0);
        return startMillis.getTimeInMillis();
    }

    public static String formatDate(long date) {
        // Checks run from narrowest to widest: today, then this week, then this year. Because the
        // week test comes first, a date from last December that falls in the current week shows as
        // a weekday rather than yyyy-MM-dd. Any date at or after the week start that is not today,
        // future dates included, is shown by weekday name.
        long todayStartMillis = getTodayStartMillis();
        long yearStartMillis = getYearStartMillis();
        long weekStartMillis = getWeekStartMillis();
        // 86400000L 为一天的毫秒数
        if (date >= todayStartMillis && date < todayStartMillis + 86400000L) {
            return ResourceUtils.getString2(R.string.core_foundation_today);
        } else if (date >= weekStartMillis) {
            return formatWithinWeek(date);
        } else if (date >= yearStartMillis) {
            return shortDateFormat.format(date);
        } else {
            return fullDateFormat.format(date);
        }
    }

    private static String formatWithinWeek(long date) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(date);
        // Calendar numbers the days from Sunday = 1 to Saturday = 7, and each number maps to its
        // localized weekday string.
        int day = now.get(Calendar.DAY_OF_WEEK);

        if (day == 1) {
            return ResourceUtils.getString2(R.string.checkin_remind_sunday);
        } else if (day == 7) {
            return ResourceUtils.getString2(R.string.checkin_remind_saturday);
        } else if (day == 6) {
            return ResourceUtils.getString2(R.string.checkin_remind_friday);
        } else if (day == 5) {
            return ResourceUtils.getString2(R.string.checkin_remind_thursday);
        } else if (day == 4) {
            return ResourceUtils.getString2(R.string.checkin_remind_wednesday);
        } else if (day == 3) {
            return ResourceUtils.getString2(R.string.checkin_remind_tuesday);
        } else if (day == 2) {
            return ResourceUtils.getString2(R.string.checkin_remind_monday);
        } else {
            return shortDateFormat.format(date);
        }
    }

    public static String formatTime(long date) {
        return timeFormat.format(date);
    }

    public static void reload() {
        shortDateFormat = new SimpleDateFormat("MM-dd", LanguageSettings.getLocale());
        fullDateFormat = new SimpleDateFormat("yyyy-MM-dd", LanguageSettings.getLocale());
        weekdayFormat = new SimpleDateFormat("EEEE", LanguageSettings.getLocale());
        timeFormat = new SimpleDateFormat("HH:mm", LanguageSettings.getLocale());
        timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", LanguageSettings.getLocale());
    }

    /**
     * 将时间字符串解析为毫秒数，失败时返回 "0"
     */
    public static String parseTimestamp(String server_updateTime) {
        try {
            // Parses with the yyyy-MM-dd HH:mm:ss.SSS pattern in the formatter's zone. A null,
            // malformed or otherwise unparsable input returns "0" instead of throwing.
            return String.valueOf(timestampFormat.parse(server_updateTime).getTime());
        } catch (Exception e) {
            return "0";
        }
    }
}
