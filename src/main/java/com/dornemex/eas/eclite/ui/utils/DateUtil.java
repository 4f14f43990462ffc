/*
 * Formats and parses dates through SimpleDateFormat. It uses either one of six shared pattern
 * instances or a new instance built from a pattern string on each call. SimpleDateFormat is not
 * thread-safe, so formatDateWith, parseDateWith, currentDate and currentDateTime are static
 * synchronized and take the class lock; every format or parse through a shared instance goes
 * through one of them. Methods that check for null return null for a null date or string, and text
 * that cannot be parsed becomes an IllegalArgumentException.
 */
package com.dornemex.eas.eclite.ui.utils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
    public static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final DateFormat DATE_TIME_MILLIS_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    public static final DateFormat COMPACT_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
    public static final DateFormat MINUTE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Gives five of the shared formats the current default time zone; MINUTE_FORMAT keeps the zone
     * it was built with. Run this after the default changes, since each instance otherwise keeps
     * its zone from construction.
     */
    public static void initTimeZone() {
        DATE_FORMAT.setTimeZone(TimeZone.getDefault());
        DATE_TIME_FORMAT.setTimeZone(TimeZone.getDefault());
        DATE_TIME_MILLIS_FORMAT.setTimeZone(TimeZone.getDefault());
        TIME_FORMAT.setTimeZone(TimeZone.getDefault());
        COMPACT_DATE_FORMAT.setTimeZone(TimeZone.getDefault());
    }

    public static String formatDate(Date date, String format) {
        if (date == null) {
            return null;
        }
        // Built on each call from the pattern; an invalid pattern throws IllegalArgumentException
        // from the SimpleDateFormat constructor.
        DateFormat dateFormat = new SimpleDateFormat(format);
        return formatDateWith(date, dateFormat);
    }

    /**
     * Synchronized on the class, so a shared DateFormat such as DATE_TIME_FORMAT is never used by
     * two threads at once through this method.
     */
    public static synchronized String formatDateWith(Date date, DateFormat dateFormat) {
        if (date == null) {
            return null;
        }
        return dateFormat.format(date);
    }

    /**
     * Same class lock as formatDateWith. Null input gives null, and text the format cannot parse
     * becomes an unchecked IllegalArgumentException that wraps the ParseException.
     */
    public static synchronized Date parseDateWith(String dateStr, DateFormat dateFormat) {
        if (dateStr == null) {
            return null;
        }
        try {
            return dateFormat.parse(dateStr);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Date parseDate(String dateStr, String format) {
        // There is no null check here; parseDateWith returns null for a null dateStr.
        final DateFormat dateFormat = new SimpleDateFormat(format);
        return parseDateWith(dateStr, dateFormat);
    }

    public static Timestamp parseTimestamp(String dateStr, String format) {
        if (dateStr == null) {
            return null;
        }
        // dateStr is non-null here, so parseDate either returns a Date or throws, and the
        // Timestamp keeps the same millisecond value.
        return new Timestamp(parseDate(dateStr, format).getTime());
    }

    public synchronized static String currentDate() {
        return DATE_FORMAT.format(Calendar.getInstance().getTime());
    }

    /**
     * Current date and time down to milliseconds, as yyyy-MM-dd HH:mm:ss.SSS.
     */
    public synchronized static String currentDateTime() {
        return DATE_TIME_MILLIS_FORMAT.format(Calendar.getInstance().getTime());
    }

    public static String formatMillis(long millis, String pattern) {
        // Uses the default locale and the default zone of a new instance; millis counts from the
        // epoch.
        SimpleDateFormat formater = new SimpleDateFormat(pattern, Locale.getDefault());
        return formater.format(new Date(millis));
    }

    public static String formatDatePattern(Date date, String datePattern) {
        // Not synchronized, because the formatter belongs to this call alone.
        SimpleDateFormat format = new SimpleDateFormat(datePattern);
        return format.format(date);
    }

    /**
     * Uses the shared DATE_TIME_FORMAT under the class lock, whereas formatDateTimeSeconds builds
     * a new formatter with the same pattern.
     */
    public static String formatDateTime(Date dateTime) {
        if (dateTime == null) {
            return null;
        }
        return formatDateWith(dateTime, DATE_TIME_FORMAT);
    }

    public static String formatDateTimeSeconds(Date date) {
        return formatDatePattern(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * The Long is unboxed and read as epoch milliseconds, then formatted as yyyy/MM/dd.
     */
    public static String formatDateSlash(Long date) {
        return formatDatePattern(new Date(date), "yyyy/MM/dd");
    }
    /**
     * Hours and minutes on a 24-hour clock, from epoch milliseconds.
     */
    public static String formatTimeShort(Long time) {
        return formatDatePattern(new Date(time), "HH:mm");
    }

}
