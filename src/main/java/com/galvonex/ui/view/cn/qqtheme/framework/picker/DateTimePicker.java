/*
 * Shows a dialog with a title bar holding the confirm text, then five NumberPicker wheels for
 * year, month, day, hour and minute, and passes the choice to the listener on confirm. The preset
 * moment lives in one Calendar and becomes clamped wheel values when show runs. The minute wheel
 * holds step indexes rather than minutes: its labels are set separately, and the index is
 * multiplied back by the step on confirm. Day counts and padding come from DatePicker's helpers,
 * and a shared change listener on year and month keeps the day wheel's maximum in line with the
 * month's length.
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

import java.util.Calendar;

/**
 * Year, month, day, hour and minute wheels (minutes in steps) in a dialog; confirming hands the
 * pick to the listener as strings (all but the year two digits).
 */
public class DateTimePicker {
    public static final int HOUR_24 = 1;

    public interface OnDateTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }

    private final Activity activity;
    private final int startYear;
    private final int endYear;
    private final Calendar selected = Calendar.getInstance();
    private int stepMinute = 1;
    /**
     * Colors are ARGB ints: by default dark gray text, light gray lines and a white title bar.
     */
    private int textColor = 0xFF333333;
    private int lineColor = 0xFFE0E0E0;
    private int topLineColor = 0xFFE0E0E0;
    private int topBackgroundColor = 0xFFFFFFFF;
    private String title;
    private OnDateTimePickListener listener;
    private DialogInterface.OnDismissListener dismissListener;

    /** mode HOUR_24: hours 0-23. */
    public DateTimePicker(Activity activity, int mode, int startYear, int endYear) {
        this.activity = activity;
        this.startYear = startYear;
        this.endYear = endYear;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setTopLineColor(int color) {
        topLineColor = color;
    }

    public void setTopBackgroundColor(int color) {
        topBackgroundColor = color;
    }

    /** month 1-12. */
    public void setSelectedItem(int year, int month, int day, int hour, int minute) {
        // Calendar months count from 0, so month 3 is stored as 2.
        selected.set(year, month - 1, day, hour, minute);
    }

    public void setStepMinute(int step) {
        // Values below 1 become 1, so the later division by the step never divides by zero.
        stepMinute = Math.max(1, step);
    }

    /** The wheels always show one item above and one below the selection. */
    public void setOffset(int offset) {
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setOnDateTimePickListener(OnDateTimePickListener listener) {
        this.listener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout top = new LinearLayout(activity);
        top.setBackgroundColor(topBackgroundColor);
        top.setGravity(Gravity.CENTER_VERTICAL);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(textColor);
        // The title takes all the width left over through weight 1, which pushes the confirm text
        // to the right end of the bar.
        top.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView confirm = new TextView(activity);
        confirm.setText("确定");
        confirm.setTextColor(textColor);
        confirm.setPadding(24, 24, 24, 24);
        top.addView(confirm);
        root.addView(top);
        View topLine = new View(activity);
        topLine.setBackgroundColor(topLineColor);
        // A divider one pixel high under the title bar.
        root.addView(topLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        LinearLayout wheels = new LinearLayout(activity);
        // The wheel helper clamps the preset year into startYear to endYear.
        final NumberPicker year = wheel(wheels, startYear, endYear, selected.get(Calendar.YEAR));
        final NumberPicker month = wheel(wheels, 1, 12, selected.get(Calendar.MONTH) + 1);
        final NumberPicker day = wheel(wheels, 1, DatePicker.daysOf(year.getValue(), month.getValue()), selected.get(Calendar.DAY_OF_MONTH));
        final NumberPicker hour = wheel(wheels, 0, 23, selected.get(Calendar.HOUR_OF_DAY));
        // Example: a step of 15 gives 4 entries "00", "15", "30", "45"; a step that does not
        // divide 60, such as 7, gives 8 entries ending at "49".
        int steps = 60 / stepMinute;
        String[] minutes = new String[steps];
        for (int i = 0; i < steps; i++) {
            minutes[i] = DatePicker.twoDigits(i * stepMinute);
        }
        // The preset minute becomes a step index rounded down, e.g. minute 40 with step 15 gives
        // index 2, shown as "30".
        final NumberPicker minute = wheel(wheels, 0, steps - 1, selected.get(Calendar.MINUTE) / stepMinute);
        minute.setDisplayedValues(minutes);
        NumberPicker.OnValueChangeListener relimit = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Lowering the maximum moves a larger current day down to it, e.g. day 31 becomes
                // 30 in a 30-day month; the hour and minute wheels need no such link.
                day.setMaxValue(DatePicker.daysOf(year.getValue(), month.getValue()));
            }
        };
        year.setOnValueChangedListener(relimit);
        month.setOnValueChangedListener(relimit);
        root.addView(wheels);
        View bottomLine = new View(activity);
        bottomLine.setBackgroundColor(lineColor);
        root.addView(bottomLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The minute index is multiplied back by the step, so index 2 with step 15
                    // delivers "30"; every field except the year is padded to two digits.
                    listener.onDateTimePicked(String.valueOf(year.getValue()), DatePicker.twoDigits(month.getValue()),
                            DatePicker.twoDigits(day.getValue()), DatePicker.twoDigits(hour.getValue()),
                            DatePicker.twoDigits(minute.getValue() * stepMinute));
                }
                // The dialog is dismissed after the listener runs, so the dismiss listener is
                // called second.
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(dismissListener);
        dialog.setContentView(root);
        dialog.show();
    }

    private NumberPicker wheel(LinearLayout parent, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(activity);
        // Blocking descendant focus keeps each wheel's inner text field from taking focus and
        // raising the keyboard.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // A preset outside the range is clamped to the nearest end rather than passed to setValue
        // out of range.
        picker.setValue(Math.max(min, Math.min(max, value)));
        parent.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }
}
