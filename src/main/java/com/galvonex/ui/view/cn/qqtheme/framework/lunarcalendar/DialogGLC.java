/*
 * Builds a dialog in code that holds a Gregorian/lunar radio pair above a
 * GregorianLunarCalendarView, with a confirm text below it. The radio buttons switch the view's
 * mode. Each show method hands a date and a mode to the view through show, which also checks the
 * matching button. On confirm, each listener that is set gets the mode and the view to read the
 * picked date from, and the dialog closes only if every set listener agreed.
 */
package com.galvonex.ui.view.cn.qqtheme.framework.lunarcalendar;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;

/**
 * A dialog around GregorianLunarCalendarView: a Gregorian/lunar switch, the wheels and a confirm
 * button. The listener decides on confirm whether the dialog closes.
 */
public class DialogGLC {
    private final Dialog dialog;
    private final GregorianLunarCalendarView calendarView;
    private final RadioButton gregorianButton;
    private final RadioButton lunarButton;
    private OnDateSelectedListener onDateSelectedListener;
    private OnConfirmListener onConfirmListener;

    public interface OnDateSelectedListener {
        /** Returns true to close the dialog. */
        boolean onDateSelected(boolean isGregorian, GregorianLunarCalendarView calendarView);
    }

    public interface OnConfirmListener {
        /** Returns true to close the dialog. */
        boolean onConfirm(boolean isGregorian, GregorianLunarCalendarView calendarView);
    }

    public DialogGLC(Context context) {
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // These padding values are raw pixels, not dp.
        root.setPadding(24, 24, 24, 24);

        RadioGroup modes = new RadioGroup(context);
        modes.setOrientation(RadioGroup.HORIZONTAL);
        modes.setGravity(Gravity.CENTER);
        gregorianButton = new RadioButton(context);
        gregorianButton.setText("公历");
        lunarButton = new RadioButton(context);
        lunarButton.setText("农历");
        modes.addView(gregorianButton);
        modes.addView(lunarButton);
        root.addView(modes);

        calendarView = new GregorianLunarCalendarView(context);
        root.addView(calendarView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView confirm = new TextView(context);
        confirm.setText("确定");
        confirm.setGravity(Gravity.CENTER);
        confirm.setPadding(0, 24, 0, 24);
        root.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        gregorianButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view converts the picked date itself, so switching keeps the same day.
                calendarView.setGregorian(true);
            }
        });
        lunarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.setGregorian(false);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, close stays true and confirm simply closes the dialog.
                boolean close = true;
                boolean isGregorian = calendarView.isGregorian();
                if (onDateSelectedListener != null) {
                    close = onDateSelectedListener.onDateSelected(isGregorian, calendarView);
                }
                if (onConfirmListener != null) {
                    // The compound &= still calls onConfirm when onDateSelected returned false, so
                    // both listeners run on every confirm. Example: true then false keeps the
                    // dialog open.
                    close &= onConfirmListener.onConfirm(isGregorian, calendarView);
                }
                if (close) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(root);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.onDateSelectedListener = listener;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.onConfirmListener = listener;
    }

    public GregorianLunarCalendarView getCalendarView() {
        return calendarView;
    }

    /** Opens on today, in the lunar calendar when isLunar. */
    public void showPicker(boolean isLunar) {
        // show takes a Gregorian flag, so isLunar is negated: showPicker(true) opens on today in
        // lunar mode.
        show(Calendar.getInstance(), !isLunar);
    }

    public void showDialog(boolean isLunar) {
        showPicker(isLunar);
    }

    /** Opens on the Gregorian date year-month-day (month 1-based). */
    public void showPickerWithDate(int year, int month, int day, boolean isLunar) {
        show(gregorian(year, month, day), !isLunar);
    }

    /** Opens on the Gregorian date year-month-day (month 1-based), years limited to yearRange. */
    public void showWithDate(int year, int month, int day, int[] yearRange) {
        // The year range must be set before show runs init again, because init clamps the year
        // into it. A yearRange with fewer than two values keeps the current range.
        calendarView.initDateRange(gregorian(year, month, day), yearRange);
        show(gregorian(year, month, day), true);
    }

    private static Calendar gregorian(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar months are 0-based, so 2020, 2, 29 sets February 29, 2020. clear() first zeroes
        // the time fields, so no time of day carries over from getInstance.
        calendar.set(year, month - 1, day);
        return calendar;
    }

    private void show(Calendar date, boolean isGregorian) {
        calendarView.init(date, isGregorian);
        // setChecked does not fire the buttons' click listeners, so checking them here does not
        // switch the view a second time.
        gregorianButton.setChecked(isGregorian);
        lunarButton.setChecked(!isGregorian);
        dialog.show();
    }
}
