/*
 * Shows a dialog of NumberPicker wheels for a year and, by mode, a month plus a day or a week of
 * the year, and on confirm passes the choice to the listener whose type matches the mode. The
 * preset date lives in one Calendar plus a separate week number; show turns these into wheel
 * values clamped to each wheel's range. A shared change listener on the year and second wheels
 * resets the last wheel's maximum, so day and week counts follow the chosen year and month.
 * deliver picks the callback by mode and listener type and formats the numbers as strings.
 */
package com.galvonex.ui.view.cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Year-month-day, year-month or year-week wheels in a dialog; confirming hands the pick to the
 * listener of the mode as strings (months and days two digits).
 */
public class DatePicker {
    public static final int YEAR_MONTH_DAY = 0;
    public static final int YEAR_MONTH = 1;
    public static final int YEAR_WEEK = 3;

    /**
     * Marker type only; deliver casts the listener to the sub-interface that fits the mode.
     */
    public interface OnDatePickListener {
    }

    public interface OnYearMonthDayPickListener extends OnDatePickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnYearMonthPickListener extends OnDatePickListener {
        void onDatePicked(String year, String month);
    }

    /** dateTime is "year-week" (e.g. "2024-05"), weekString the week's first and last day. */
    public interface OnWeekPickListener extends OnDatePickListener {
        void onWeekPicked(String dateTime, String weekString, int weekIndex);
    }

    private final Activity activity;
    private final int mode;
    private int startYear = 1970;
    private int endYear = 2050;
    private final Calendar selected = Calendar.getInstance();
    /**
     * Starts as the current week of the year; setSelectedWeek overrides it.
     */
    private int selectedWeek = selected.get(Calendar.WEEK_OF_YEAR);
    private String title;
    /**
     * Any listener is accepted here; one whose type does not fit the mode is never called.
     */
    private OnDatePickListener listener;
    private DialogInterface.OnDismissListener dismissListener;
    private NumberPicker yearPicker;
    private NumberPicker secondPicker;
    private NumberPicker dayPicker;

    public DatePicker(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    /** month 1-12. */
    public void setSelectedItem(int year, int month) {
        // Calendar months count from 0, so month 3 is stored as 2; the day is set to 1.
        selected.set(year, month - 1, 1);
    }

    /** month 1-12. */
    public void setSelectedItem(int year, int month, int day) {
        selected.set(year, month - 1, day);
    }

    public void setSelectedWeek(int year, int weekOfYear) {
        // Only the year goes into the Calendar; the week is kept apart and used as the week
        // wheel's value.
        selected.set(Calendar.YEAR, year);
        selectedWeek = weekOfYear;
    }

    /** The wheels always show one item above and one below the selection. */
    public void setOffset(int offset) {
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        this.listener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        if (title != null) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(0, 24, 0, 24);
            root.addView(titleView);
        }
        LinearLayout wheels = new LinearLayout(activity);
        // The preset year is clamped into the range, so a preset past endYear opens on endYear and
        // one before startYear opens on startYear.
        yearPicker = wheel(wheels, startYear, endYear, Math.max(startYear, Math.min(endYear, selected.get(Calendar.YEAR))));
        if (mode == YEAR_WEEK) {
            // The week wheel runs from 1 to the number of weeks in the shown year; wheel clamps
            // the preset week into that range.
            secondPicker = wheel(wheels, 1, weeksOf(yearPicker.getValue()), selectedWeek);
        } else {
            secondPicker = wheel(wheels, 1, 12, selected.get(Calendar.MONTH) + 1);
            if (mode == YEAR_MONTH_DAY) {
                // The day wheel's maximum is the length of the preset month, e.g. 29 for February
                // in a leap year.
                dayPicker = wheel(wheels, 1, daysOf(yearPicker.getValue(), secondPicker.getValue()), selected.get(Calendar.DAY_OF_MONTH));
            }
        }
        NumberPicker.OnValueChangeListener relimit = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (mode == YEAR_WEEK) {
                    // Lowering a NumberPicker's maximum moves a larger current value down to it,
                    // so a picked day 31 becomes 30 when the month changes to one with 30 days.
                    secondPicker.setMaxValue(weeksOf(yearPicker.getValue()));
                } else if (dayPicker != null) {
                    dayPicker.setMaxValue(daysOf(yearPicker.getValue(), secondPicker.getValue()));
                }
            }
        };
        yearPicker.setOnValueChangedListener(relimit);
        secondPicker.setOnValueChangedListener(relimit);
        root.addView(wheels);
        TextView confirm = new TextView(activity);
        confirm.setText("确定");
        confirm.setGravity(Gravity.CENTER);
        confirm.setPadding(0, 24, 0, 24);
        root.addView(confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dialog is dismissed, so it is called before the
                // dismiss listener.
                deliver();
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(dismissListener);
        dialog.setContentView(root);
        dialog.show();
    }

    private void deliver() {
        String year = String.valueOf(yearPicker.getValue());
        String second = twoDigits(secondPicker.getValue());
        // Each branch needs both the mode and the listener type; on any mismatch, or with no
        // listener, nothing is called. In year-month and year-week modes the day branch cannot run
        // because no day wheel exists.
        if (mode == YEAR_WEEK && listener instanceof OnWeekPickListener) {
            Calendar first = Calendar.getInstance();
            // Clearing drops the time of day and leftover fields, so the week's first day comes
            // only from the year, the week and the locale's first weekday.
            first.clear();
            first.set(Calendar.YEAR, yearPicker.getValue());
            first.set(Calendar.WEEK_OF_YEAR, secondPicker.getValue());
            first.set(Calendar.DAY_OF_WEEK, first.getFirstDayOfWeek());
            Calendar last = (Calendar) first.clone();
            // The last day is six days after the first, so a week that crosses a month or year
            // boundary is still given whole.
            last.add(Calendar.DAY_OF_MONTH, 6);
            // Locale.US keeps the digits ASCII whatever the device language.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            ((OnWeekPickListener) listener).onWeekPicked(year + "-" + second,
                    format.format(first.getTime()) + "~" + format.format(last.getTime()), secondPicker.getValue());
        } else if (mode == YEAR_MONTH && listener instanceof OnYearMonthPickListener) {
            ((OnYearMonthPickListener) listener).onDatePicked(year, second);
        } else if (listener instanceof OnYearMonthDayPickListener && dayPicker != null) {
            ((OnYearMonthDayPickListener) listener).onDatePicked(year, second, twoDigits(dayPicker.getValue()));
        }
    }

    static String twoDigits(int value) {
        // Pads single digits, e.g. 7 becomes "07" while 12 stays "12".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    private NumberPicker wheel(LinearLayout parent, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(Math.max(min, Math.min(max, value)));
        parent.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    static int daysOf(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time so set fixes the first of the month; month is 1-12 and
        // shifted to Calendar's 0-based month.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // getActualMaximum gives the real length of that month, 28 to 31, leap years included.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static int weeksOf(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        // With only the year set, the calendar sits at the start of that year; the highest week
        // number, usually 52 or 53, depends on the default locale's week rules.
        return calendar.getActualMaximum(Calendar.WEEK_OF_YEAR);
    }
}
