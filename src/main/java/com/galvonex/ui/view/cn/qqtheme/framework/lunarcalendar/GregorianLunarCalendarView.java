/*
 * Keeps a year, a month and a day NumberPicker in step for either calendar. init converts a
 * Gregorian date into the active calendar and sets the clamped year. It then fills the month wheel
 * for that year and the day wheel for that month, in that order because each step reads the wheel
 * before it. Changing the year or month wheel reruns the same fills and keeps the picked values
 * where they still exist. getCalendarData turns the wheels back into a Gregorian calendar, and
 * setGregorian uses it to carry the picked date across a mode switch.
 */
package com.galvonex.ui.view.cn.qqtheme.framework.lunarcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Year, month and day wheels that show a date either in the Gregorian or in the Chinese lunar
 * calendar; the picked date is always handed out as a Gregorian calendar.
 */
public class GregorianLunarCalendarView extends LinearLayout {
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private int minYear = 1901;
    private int maxYear = 2100;
    /**
     * Decides how the month wheel's value is read: as the month number 1 to 12 when true, and as
     * an index into lunarMonths when false.
     */
    private boolean gregorian = true;
    /** Lunar mode: the months of the shown year, 1-based, negative for the leap month. */
    private final List<Integer> lunarMonths = new ArrayList<>();

    public GregorianLunarCalendarView(Context context) {
        this(context, null);
    }

    public GregorianLunarCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        yearPicker = addPicker(context);
        monthPicker = addPicker(context);
        dayPicker = addPicker(context);
        NumberPicker.OnValueChangeListener refresh = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (picker == yearPicker) {
                    // Only a year change can add or remove a leap month, so only then are the
                    // months rebuilt. The current month is passed as a number, not an index, so
                    // fillMonths can find it again in the new list.
                    fillMonths(gregorian ? monthPicker.getValue() : lunarMonths.get(monthPicker.getValue()));
                }
                // The day count depends on both year and month. The day picker has no listener
                // because a day change affects nothing else.
                fillDays(dayPicker.getValue());
            }
        };
        yearPicker.setOnValueChangedListener(refresh);
        monthPicker.setOnValueChangedListener(refresh);
        init(Calendar.getInstance(), true);
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** Shows date (a Gregorian calendar) in the Gregorian or in the lunar calendar. */
    public void init(Calendar date, boolean isGregorian) {
        gregorian = isGregorian;
        int year;
        int month;
        int day;
        if (isGregorian) {
            year = date.get(Calendar.YEAR);
            month = date.get(Calendar.MONTH) + 1;
            day = date.get(Calendar.DAY_OF_MONTH);
        } else {
            ChineseCalendar lunar = new ChineseCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            year = lunar.getLunarYear();
            month = lunar.getLunarMonth();
            day = lunar.getLunarDay();
        }
        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(maxYear);
        // A year outside the range shows as its nearest limit: with the default range, 1890 shows
        // as 1901.
        yearPicker.setValue(Math.max(minYear, Math.min(maxYear, year)));
        fillMonths(month);
        fillDays(day);
    }

    /** Limits the years to yearRange {first, last}; date, when given, is shown. */
    public void initDateRange(Calendar date, int[] yearRange) {
        if (yearRange != null && yearRange.length >= 2) {
            minYear = yearRange[0];
            maxYear = yearRange[1];
        }
        // A null date keeps the currently picked date, and the current mode is kept either way.
        init(date != null ? date : getCalendarData().getCalendar(), gregorian);
    }

    /** Switches between the Gregorian and the lunar calendar, keeping the picked date. */
    public void setGregorian(boolean isGregorian) {
        if (isGregorian != gregorian) {
            // The picked date is read while gregorian still holds the old mode, before init
            // switches it. Read afterwards, the wheels would be interpreted in the wrong calendar.
            init(getCalendarData().getCalendar(), isGregorian);
        }
    }

    public boolean isGregorian() {
        return gregorian;
    }

    private void fillMonths(int month) {
        // The displayed names are cleared before the range changes, so the old names array never
        // has to fit the new range.
        monthPicker.setDisplayedValues(null);
        if (gregorian) {
            monthPicker.setMinValue(1);
            monthPicker.setMaxValue(12);
            // abs and max keep the value within 1 to 12 when a lunar month number comes in, so -4
            // becomes 4.
            monthPicker.setValue(Math.max(1, Math.abs(month)));
            return;
        }
        lunarMonths.clear();
        int year = yearPicker.getValue();
        for (int m = 1; m <= 12; m++) {
            lunarMonths.add(m);
            // ICU is asked for the leap version of month m, and the year has that leap month only
            // when the result still reads as leap month m. For 2020, which has a leap fourth
            // month, the list is 1, 2, 3, 4, -4, then 5 to 12: thirteen entries.
            android.icu.util.ChineseCalendar leap = ChineseCalendar.lunar(year, -m, 1);
            if (leap.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1
                    && leap.get(android.icu.util.ChineseCalendar.MONTH) == m - 1) {
                lunarMonths.add(-m);
            }
        }
        String[] names = new String[lunarMonths.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ChineseCalendar.getMonthName(lunarMonths.get(i));
        }
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(names.length - 1);
        monthPicker.setDisplayedValues(names);
        int index = lunarMonths.indexOf(month);
        // An exact match wins, then the plain month of the same number, then the first month. A
        // leap -4 carried into a year without it selects 4.
        monthPicker.setValue(index >= 0 ? index : Math.max(0, lunarMonths.indexOf(Math.abs(month))));
    }

    private void fillDays(int day) {
        int days;
        dayPicker.setDisplayedValues(null);
        if (gregorian) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
            // getActualMaximum gives the real month length, for example 29 for February 2024 and
            // 28 for February 2023.
            days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        } else {
            days = ChineseCalendar.lunar(yearPicker.getValue(), lunarMonths.get(monthPicker.getValue()), 1)
                    .getActualMaximum(android.icu.util.ChineseCalendar.DAY_OF_MONTH);
        }
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(days);
        if (!gregorian) {
            String[] names = new String[days];
            for (int i = 0; i < days; i++) {
                names[i] = ChineseCalendar.getDayName(i + 1);
            }
            dayPicker.setDisplayedValues(names);
        }
        // The old day is clamped to the new month, so day 31 moved into a 30-day month becomes 30.
        dayPicker.setValue(Math.max(1, Math.min(days, day)));
    }

    public CalendarData getCalendarData() {
        Calendar calendar;
        if (gregorian) {
            calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
        } else {
            // The lunar wheels go through ChineseCalendar, which holds the matching Gregorian
            // instant.
            calendar = new ChineseCalendar(true, yearPicker.getValue(), lunarMonths.get(monthPicker.getValue()), dayPicker.getValue());
        }
        return new CalendarData(calendar, gregorian);
    }

    /** The picked date as a Gregorian calendar, and whether it was picked in the Gregorian one. */
    public static class CalendarData {
        private final Calendar calendar;
        private final boolean gregorian;

        CalendarData(Calendar calendar, boolean gregorian) {
            this.calendar = calendar;
            this.gregorian = gregorian;
        }

        public Calendar getCalendar() {
            return calendar;
        }

        public boolean isGregorian() {
            return gregorian;
        }
    }
}
