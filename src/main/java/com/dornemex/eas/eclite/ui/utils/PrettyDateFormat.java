package com.dornemex.eas.eclite.ui.utils;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a date that falls today, yesterday or the day before with the short pattern, where '#'
 * stands for "今天", "昨天" or "前天"; any other date with the full pattern.
 */
public class PrettyDateFormat extends SimpleDateFormat {

    private static final String[] DAY_NAMES = {"今天", "昨天", "前天"};

    private final String prettyPattern;
    private final String fullPattern;

    public PrettyDateFormat(String prettyPattern, String fullPattern) {
        super(fullPattern, Locale.getDefault());
        this.prettyPattern = prettyPattern;
        this.fullPattern = fullPattern;
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
        int daysAgo = daysBefore(date);
        if (daysAgo >= 0 && daysAgo < DAY_NAMES.length) {
            applyPattern(prettyPattern.replace("#", "'" + DAY_NAMES[daysAgo] + "'"));
        } else {
            applyPattern(fullPattern);
        }
        StringBuffer result = super.format(date, toAppendTo, pos);
        applyPattern(fullPattern);
        return result;
    }

    /**
     * Whole calendar days from the date to today in this format's time zone; negative for a day
     * still to come.
     */
    private int daysBefore(Date date) {
        Calendar day = Calendar.getInstance(getTimeZone());
        day.setTime(date);
        Calendar today = Calendar.getInstance(getTimeZone());
        int days = 0;
        while (today.get(Calendar.YEAR) > day.get(Calendar.YEAR)
                || (today.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) > day.get(Calendar.DAY_OF_YEAR))) {
            day.add(Calendar.DAY_OF_YEAR, 1);
            if (++days > DAY_NAMES.length) {
                return days;
            }
        }
        if (today.get(Calendar.YEAR) != day.get(Calendar.YEAR)
                || today.get(Calendar.DAY_OF_YEAR) != day.get(Calendar.DAY_OF_YEAR)) {
            return -1;
        }
        return days;
    }
}
