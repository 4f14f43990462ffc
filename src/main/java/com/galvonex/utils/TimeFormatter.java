/*
 * Formats and parses dates for display using shared, statically held SimpleDateFormat and
 * PrettyDateFormat instances. reload builds all of them for the current locale and runs once from
 * the static initializer. refreshTimeZone later pushes the default time zone into each instance.
 * formatPrettyTime turns epoch milliseconds into a time, weekday, month-day or full date,
 * depending on how far the value lies before today. prettyFromDateString feeds it parsed
 * yyyy-MM-dd HH:mm:ss text, and the remaining helpers normalize timestamp strings and render
 * durations.
 */
package com.galvonex.utils;

import android.text.TextUtils;

import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.ui.utils.PrettyDateFormat;
import com.galvonex.common.res.AppResources;
import com.galvonex.language.LanguageSettings;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TimeFormatter {
    private static SimpleDateFormat monthDayFormat;
    private static SimpleDateFormat weekdayFormat;
    private static SimpleDateFormat dateFormat;
    private static SimpleDateFormat shortDateTimeFormat;
    private static SimpleDateFormat dateTimeSecondFormat;
    private static SimpleDateFormat hourMinuteFormat;
    private static SimpleDateFormat hourMinuteSecondFormat;
    private static SimpleDateFormat millisFormat;
    private static SimpleDateFormat dateTimeFormat;
    private static SimpleDateFormat localizedDateFormat;
    private static SimpleDateFormat dottedDateFormat;
    private static PrettyDateFormat prettyFormatCn;
    private static PrettyDateFormat prettyFormatIso;
    private static PrettyDateFormat prettyFormatShort;

    static {
        // Every formatter reads these fields without a null check, so they must be filled before
        // any method runs.
        reload();
    }

    public static String prettyFromDateString(String dateTime) {
        if (TextUtils.isEmpty(dateTime)) {
            return "";
        }
        try {
            // Any parse failure yields an empty string, the same result as empty input.
            return formatPrettyTime(dateTimeSecondFormat.parse(dateTime).getTime());
        } catch (Exception e) {
            return "";
        }
    }

    public static String normalizeTimestampString(String s) {
        if (StringUtils2.isEmpty(s)) {
            return "";
        }
        String normalized = s;
        // Text already in date-time form is returned unchanged; anything else is tried as epoch
        // milliseconds. In a UTC default zone, "0" becomes "1970-01-01 00:00:00.0", while
        // non-numeric text such as "abc" is returned as given.
        if (!isDateTimeString(s)) {
            try {
                long millis = Long.parseLong(s);
                normalized = new Timestamp(millis).toString();
            } catch (Exception ignored) {
            }
        }
        return normalized;
    }

    private static boolean isDateTimeString(String dateTime) {
        // The pattern needs a year from 1900 to 2099, a one- or two-digit month, day and hour, and
        // one to three trailing digits. It is compiled again on every call.
        Pattern dateTimePattern = Pattern.compile("((19|20)[0-9]{2})-(0?[1-9]|1[012])-(0?[1-9]|[12][0-9]|3[01]) ([01]?[0-9]|2[0-3]):[0-5][0-9]:[0-5][0-9].([0-9][0-9][0-9]|[0-9][0-9]|[0-9])");
        Matcher matcher = dateTimePattern.matcher(dateTime);
        return matcher.matches();
    }

    /**
     * Each format keeps the zone it was created with, so this must be called after the default
     * zone changes.
     */
    public static void refreshTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        hourMinuteFormat.setTimeZone(timeZone);
        hourMinuteSecondFormat.setTimeZone(timeZone);
        weekdayFormat.setTimeZone(timeZone);
        monthDayFormat.setTimeZone(timeZone);
        dateFormat.setTimeZone(timeZone);
        dottedDateFormat.setTimeZone(timeZone);
        shortDateTimeFormat.setTimeZone(timeZone);
        dateTimeFormat.setTimeZone(timeZone);
        dateTimeSecondFormat.setTimeZone(timeZone);
        localizedDateFormat.setTimeZone(timeZone);
        millisFormat.setTimeZone(timeZone);
        prettyFormatCn.setTimeZone(timeZone);
        prettyFormatIso.setTimeZone(timeZone);
        prettyFormatShort.setTimeZone(timeZone);
    }

    public static PrettyDateFormat getPrettyFormatCn() {
        return prettyFormatCn;
    }

    public static PrettyDateFormat getPrettyFormatIso() {
        return prettyFormatIso;
    }

    public static PrettyDateFormat getPrettyFormatShort() {
        return prettyFormatShort;
    }

    /**
     * Returns the same shared instance as getDateTimeSecondFormat, so a zone set on one applies to
     * both.
     */
    public static SimpleDateFormat getDefaultFormat() {
        return getDateTimeSecondFormat();
    }

    public static SimpleDateFormat getDateTimeSecondFormat() {
        return dateTimeSecondFormat;
    }

    public static SimpleDateFormat getLocalizedDateFormat() {
        return localizedDateFormat;
    }

    public static SimpleDateFormat getMillisFormat() {
        return millisFormat;
    }

    public static String formatMillis(long millis) {
        return millisFormat.format(millis);
    }

    public static String formatPrettyTime(long timestamp) {
        return formatRelativeDate(timestamp);
    }

    private static String formatRelativeDate(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        // Midnight of the current day in the default zone, built from the calendar's year, month
        // and day with the time fields at zero.
        long todayStart = startOfDay(calendar);
        long yearStart = startOfYear(calendar);
        long oneDayMillis = 86400000L;
        boolean isToday = timestamp >= todayStart && timestamp < todayStart + oneDayMillis;
        if (isToday) {
            return hourMinuteFormat.format(timestamp);
        }

        // After the today test, each branch checks only a lower bound, so their order decides the
        // result. For example, a value 30 hours before todayStart fails this 24-hour bound. It
        // then matches the weekday branch, which reaches back 144 hours.
        boolean isYesterday = timestamp >= todayStart - oneDayMillis;
        if (isYesterday) {
            return ResourceUtils.getString(AppResources.StringIds.core_foundation_yesterday);
        }

        boolean withinWeek = timestamp >= todayStart - oneDayMillis * 6;
        if (withinWeek) {
            return weekdayFormat.format(timestamp);
        }

        // A value older than that week but on or after January 1 of this year gets month-day;
        // anything earlier gets the full date.
        if (timestamp >= yearStart) {
            return monthDayFormat.format(timestamp);
        }
        return dateFormat.format(timestamp);
    }

    private static long startOfDay(Calendar calendar) {
        Calendar dayStart = new GregorianCalendar(
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return dayStart.getTimeInMillis();
    }

    private static long startOfYear(Calendar calendar) {
        Calendar yearStart = new GregorianCalendar(calendar.get(Calendar.YEAR), 0, 1, 0, 0);
        return yearStart.getTimeInMillis();
    }

    /**
     * Replaces every format with a new instance for LanguageSettings.getLocale(). References
     * obtained earlier from the getters keep pointing at the old instances.
     */
    public static void reload() {
        hourMinuteFormat = new SimpleDateFormat("HH:mm", LanguageSettings.getLocale());
        hourMinuteSecondFormat = new SimpleDateFormat("HH:mm:ss", LanguageSettings.getLocale());
        weekdayFormat = new SimpleDateFormat("EEEE", LanguageSettings.getLocale());
        monthDayFormat = new SimpleDateFormat("MM-dd", LanguageSettings.getLocale());
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", LanguageSettings.getLocale());
        dottedDateFormat = new SimpleDateFormat("yyyy.MM.dd", LanguageSettings.getLocale());
        shortDateTimeFormat = new SimpleDateFormat("yy-M-d H:mm", LanguageSettings.getLocale());
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", LanguageSettings.getLocale());
        dateTimeSecondFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageSettings.getLocale());
        // This pattern comes from a string resource rather than a literal, so it follows the app's
        // resources.
        localizedDateFormat = new SimpleDateFormat(
                ResourceUtils.getString(AppResources.StringIds.core_foundation_date_format_1), LanguageSettings.getLocale());
        millisFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", LanguageSettings.getLocale());
        prettyFormatCn = new PrettyDateFormat("# HH:mm", "yyyy年MM月dd日 HH:mm");
        prettyFormatIso = new PrettyDateFormat("# HH:mm", "yyyy-MM-dd HH:mm");
        prettyFormatShort = new PrettyDateFormat("# HH:mm", "MM-dd HH:mm");
    }

    /**
     * Zero or negative input gives 00:00. Under an hour only minutes and seconds appear, so 125
     * gives 02:05. For 3725, the 62 minutes become 1 hour and 2 minutes, with 3725 - 3600 - 120 =
     * 5 seconds left, giving 01:02:05.
     */
    public static String formatDuration(int secs) {
        if (secs <= 0) {
            return "00:00";
        }
        int minutes = secs / 60;
        if (minutes < 60) {
            return padTwoDigits(minutes) + ":" + padTwoDigits(secs % 60);
        }

        int hours = minutes / 60;

        // From 360000 seconds on, hours reaches 100, and the fixed maximum keeps the output to two
        // hour digits.
        if (hours > 99) {
            return "99:59:59";
        }

        minutes = minutes % 60;
        int seconds = secs - hours * 3600 - minutes * 60;

        return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
    }

    /**
     * Only 0 to 9 gain a leading zero. Negative values and values of 10 or more come back as plain
     * digits, so -3 gives "-3" and 123 gives "123".
     */
    public static String padTwoDigits(int value) {
        String text;
        if (value >= 0 && value < 10) {
            text = "0" + Integer.toString(value);
        } else {
            text = value + "";
        }
        return text;
    }
}
