/*
 * Builds a week bar that always starts on Sunday with fixed labels, unlike the library, where the
 * first day of the week is set by an attribute.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for CalendarView (com.haibin:calendarview), which no registry serves: a range-selecting
 * calendar. A week bar over one month grid, whose class the month_view attribute names (a
 * RangeMonthViewV2 with a Context constructor). Months are shown within the range given by
 * setRange; tapping a day starts a new selection, tapping a later (or the same) day ends it,
 * tapping an earlier one starts again. Days outside the range and days the intercept listener
 * blocks are not selected.
 */
public class CalendarView extends LinearLayout {

    /** Blocks days from being selected. */
    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarRangeSelectListener {
        void onCalendarSelectOutOfRange(Calendar calendar);

        /**
         * This stub never calls it and has no limits on how many days a selection may span,
         * whereas the library checks such limits and reports a breach here.
         */
        void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange);

        /** isEnd: the day ends the selection (else it starts one). */
        void onCalendarRangeSelect(Calendar calendar, boolean isEnd);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    final int selectedThemeColor;
    final int selectedTextColor;
    final int schemeThemeColor;
    final int schemeTextColor;
    final int currentDayTextColor;
    final int currentMonthTextColor;
    final int otherMonthTextColor;
    final float dayTextSize;
    private final int itemHeight;
    private final RangeMonthViewV2 monthView;
    private Calendar minRange = new Calendar(1971, 1, 1);
    private Calendar maxRange = new Calendar(2055, 12, 31);
    private Calendar selectStart;
    private Calendar selectEnd;
    private int shownYear;
    private int shownMonth;
    private boolean monthViewScrollable = true;
    private OnCalendarInterceptListener interceptListener;
    private OnCalendarRangeSelectListener rangeSelectListener;
    private OnMonthChangeListener monthChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);
        String monthViewClass = ta.getString(R.styleable.CalendarView_month_view);
        selectedThemeColor = ta.getColor(R.styleable.CalendarView_selected_theme_color, 0x503CBAFF);
        selectedTextColor = ta.getColor(R.styleable.CalendarView_selected_text_color, 0xFF111111);
        schemeThemeColor = ta.getColor(R.styleable.CalendarView_scheme_theme_color, 0xFFFF8800);
        schemeTextColor = ta.getColor(R.styleable.CalendarView_scheme_text_color, 0xFF111111);
        currentDayTextColor = ta.getColor(R.styleable.CalendarView_current_day_text_color, 0xFF3CBAFF);
        currentMonthTextColor = ta.getColor(R.styleable.CalendarView_current_month_text_color, 0xFF333333);
        otherMonthTextColor = ta.getColor(R.styleable.CalendarView_other_month_text_color, 0xFFBBBBBB);
        dayTextSize = ta.getDimension(R.styleable.CalendarView_day_text_size, 16 * context.getResources().getDisplayMetrics().scaledDensity);
        itemHeight = ta.getDimensionPixelSize(R.styleable.CalendarView_calendar_height, (int) (52 * density));
        ta.recycle();
        if (monthViewClass == null) {
            // When month_view is unset, the library falls back to its default month view, but this
            // stub throws.
            throw new IllegalArgumentException("CalendarView needs the month_view attribute");
        }
        try {
            monthView = (RangeMonthViewV2) Class.forName(monthViewClass).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("month_view " + monthViewClass, e);
        }
        LinearLayout weekBar = new LinearLayout(context);
        for (String name : new String[]{"日", "一", "二", "三", "四", "五", "六"}) {
            TextView label = new TextView(context);
            label.setText(name);
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.GRAY);
            weekBar.addView(label, new LayoutParams(0, (int) (36 * density), 1f));
        }
        addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Calendar today = today();
        showMonth(today.getYear(), today.getMonth());
    }

    Calendar today() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        return new Calendar(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
    }

    int getItemHeight() {
        return itemHeight;
    }

    public int getCurYear() {
        return today().getYear();
    }

    public int getCurMonth() {
        return today().getMonth();
    }

    public int getCurDay() {
        return today().getDay();
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        interceptListener = listener;
        monthView.invalidate();
    }

    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener listener) {
        rangeSelectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    /** Limits the months shown and the days selectable; shows the month of today within it. */
    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        minRange = new Calendar(minYear, minMonth, minDay);
        maxRange = new Calendar(maxYear, maxMonth, maxDay);
        Calendar shown = today();
        if (shown.compareTo(minRange) < 0) {
            shown = minRange;
        } else if (shown.compareTo(maxRange) > 0) {
            shown = maxRange;
        }
        showMonth(shown.getYear(), shown.getMonth());
    }

    public Calendar getMinRangeCalendar() {
        return minRange;
    }

    public Calendar getMaxRangeCalendar() {
        return maxRange;
    }

    /** Whether a swipe on the month grid shows another month. */
    public void setMonthViewScrollable(boolean scrollable) {
        monthViewScrollable = scrollable;
    }

    boolean isMonthViewScrollable() {
        return monthViewScrollable;
    }

    public void setSelectStartCalendar(int year, int month, int day) {
        Calendar start = new Calendar(year, month, day);
        if (isInRange(start) && !isIntercepted(start)) {
            selectStart = start;
            selectEnd = null;
            monthView.invalidate();
        }
    }

    /** The selected days in order, when a selection has both a start and an end; else empty. */
    public List<Calendar> getSelectCalendarRange() {
        List<Calendar> range = new ArrayList<>();
        if (selectStart == null || selectEnd == null) {
            return range;
        }
        java.util.Calendar cursor = java.util.Calendar.getInstance();
        cursor.setTimeInMillis(selectStart.getTimeInMillis());
        Calendar day = selectStart;
        while (day.compareTo(selectEnd) <= 0) {
            range.add(day);
            cursor.add(java.util.Calendar.DAY_OF_MONTH, 1);
            day = new Calendar(cursor.get(java.util.Calendar.YEAR), cursor.get(java.util.Calendar.MONTH) + 1,
                    cursor.get(java.util.Calendar.DAY_OF_MONTH));
        }
        return range;
    }

    /** The day a selection starts with, or null. */
    public Calendar getSelectedCalendar() {
        return selectStart;
    }

    /**
     * smoothScroll is ignored and the month is swapped at once, where the library pages to it
     * through a ViewPager.
     */
    public void scrollToPre(boolean smoothScroll) {
        int year = shownMonth == 1 ? shownYear - 1 : shownYear;
        int month = shownMonth == 1 ? 12 : shownMonth - 1;
        if (year * 100 + month >= minRange.getYear() * 100 + minRange.getMonth()) {
            showMonth(year, month);
        }
    }

    public void scrollToNext(boolean smoothScroll) {
        int year = shownMonth == 12 ? shownYear + 1 : shownYear;
        int month = shownMonth == 12 ? 1 : shownMonth + 1;
        if (year * 100 + month <= maxRange.getYear() * 100 + maxRange.getMonth()) {
            showMonth(year, month);
        }
    }

    private void showMonth(int year, int month) {
        shownYear = year;
        shownMonth = month;
        monthView.setup(this, year, month);
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
    }

    boolean isInRange(Calendar calendar) {
        return calendar.compareTo(minRange) >= 0 && calendar.compareTo(maxRange) <= 0;
    }

    boolean isIntercepted(Calendar calendar) {
        return interceptListener != null && interceptListener.onCalendarIntercept(calendar);
    }

    boolean isSelected(Calendar calendar) {
        if (selectStart == null) {
            return false;
        }
        if (selectEnd == null) {
            return calendar.equals(selectStart);
        }
        return calendar.compareTo(selectStart) >= 0 && calendar.compareTo(selectEnd) <= 0;
    }

    void onDayClick(Calendar calendar) {
        if (!isInRange(calendar)) {
            if (rangeSelectListener != null) {
                rangeSelectListener.onCalendarSelectOutOfRange(calendar);
            }
            return;
        }
        if (isIntercepted(calendar)) {
            interceptListener.onCalendarInterceptClick(calendar, true);
            return;
        }
        boolean isEnd = selectStart != null && selectEnd == null && calendar.compareTo(selectStart) >= 0;
        if (isEnd) {
            selectEnd = calendar;
        } else {
            selectStart = calendar;
            selectEnd = null;
        }
        monthView.invalidate();
        if (rangeSelectListener != null) {
            rangeSelectListener.onCalendarRangeSelect(calendar, isEnd);
        }
    }
}
