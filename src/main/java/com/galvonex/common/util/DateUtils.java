package com.galvonex.common.util;

import android.text.TextUtils;

import org.threeten.bp.temporal.ChronoUnit;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time helpers for the server's time strings. Message and file times travel as
 * "yyyy-MM-dd HH:mm:ss" in Beijing time (GMT+8); the UI shows them in the device's zone.
 */
public final class DateUtils {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final TimeZone SERVER_ZONE = TimeZone.getTimeZone("GMT+08:00");

    private DateUtils() {
    }

    private static SimpleDateFormat serverFormat() {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
        format.setTimeZone(SERVER_ZONE);
        return format;
    }

    private static SimpleDateFormat localFormat() {
        return new SimpleDateFormat(PATTERN, Locale.US);
    }

    private static Date parseServer(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        try {
            return serverFormat().parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Millis as a server time string, e.g. 0 gives "1970-01-01 08:00:00".
     */
    public static String formatTime(long millis) {
        return serverFormat().format(new Date(millis));
    }

    /**
     * A server time string shown in the device's zone; see {@link #normalizeToGmt8(String)}.
     */
    public static String formatTime(String serverTime) {
        return normalizeToGmt8(serverTime);
    }

    public static String formatShanghaiMillis(long millis) {
        return formatTime(millis);
    }

    public static String formatDate(long millis) {
        return formatTime(millis);
    }

    public static String formatMillis(long millis) {
        return formatTime(millis);
    }

    public static String nowString() {
        return formatTime(nowMillis());
    }

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Rewrites a GMT+8 server time string in the device's zone (same pattern). Text that is not a
     * server time string comes back unchanged.
     */
    public static String normalizeToGmt8(String serverTime) {
        Date date = parseServer(serverTime);
        return date == null ? serverTime : localFormat().format(date);
    }

    public static boolean isValidDateTime(String serverTime) {
        return parseServer(serverTime) != null;
    }

    public static boolean isValidTime(String serverTime) {
        return isValidDateTime(serverTime);
    }

    /**
     * The server time string moved by amount units, e.g. (t, 10, MINUTES). Null if t is not a time.
     */
    public static String offsetTime(String serverTime, long amount, ChronoUnit unit) {
        Date date = parseServer(serverTime);
        if (date == null) {
            return null;
        }
        return formatTime(date.getTime() + amount * unit.getDuration().toMillis());
    }

    /**
     * Seconds from the first server time to the second; 0 if either is not a time.
     */
    public static long secondsBetween(String from, String to) {
        Date a = parseServer(from);
        Date b = parseServer(to);
        return a == null || b == null ? 0 : (b.getTime() - a.getTime()) / 1000;
    }

    /**
     * Millis of the server time plus count steps of stepMillis, e.g. (now, -7, one day) for a week
     * ago; now if the time does not parse.
     */
    public static long parseTimeWithOffset(String serverTime, int count, long stepMillis) {
        Date date = parseServer(serverTime);
        long base = date == null ? nowMillis() : date.getTime();
        return base + count * stepMillis;
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss" time in the device's zone, or null.
     */
    public static Date parseDefault(String time) {
        try {
            return TextUtils.isEmpty(time) ? null : localFormat().parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    public static synchronized Date parseDate(String text, DateFormat format) {
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static synchronized String formatDate(Date date, DateFormat format) {
        return format.format(date);
    }

    public static synchronized String formatDate(long millis, DateFormat format) {
        return format.format(new Date(millis));
    }

    public static String formatMillis(long millis, DateFormat format) {
        return formatDate(millis, format);
    }

    public static String formatNow(DateFormat format) {
        return formatDate(nowMillis(), format);
    }

    /**
     * Millis as "yyyy-MM-dd HH:mm:ss" in the device's zone.
     */
    public static String formatDateTime(long millis) {
        return localFormat().format(new Date(millis));
    }

    public static boolean isTodayDate(Date date) {
        if (date == null) {
            return false;
        }
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The device's zone id, e.g. "Asia/Shanghai".
     */
    public static String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * The device's offset from UTC, e.g. "GMT+08:00".
     */
    public static String getSystemZoneOffset() {
        int minutes = TimeZone.getDefault().getOffset(nowMillis()) / 60000;
        return String.format(Locale.US, "GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    /**
     * A time of day "HH:mm" set in timezone, given as the same moment of today in the device's
     * zone. Returned unchanged when it does not parse or no zone is given.
     */
    public static String convertTimeOfDay(String hourMinute, String timezone) {
        if (TextUtils.isEmpty(hourMinute) || TextUtils.isEmpty(timezone)) {
            return hourMinute;
        }
        SimpleDateFormat source = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        source.setTimeZone(TimeZone.getTimeZone(timezone));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        try {
            Date moment = source.parse(today + " " + hourMinute);
            return new SimpleDateFormat("HH:mm", Locale.US).format(moment);
        } catch (ParseException e) {
            return hourMinute;
        }
    }
}
