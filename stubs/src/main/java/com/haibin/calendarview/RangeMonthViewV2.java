package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for CalendarView (com.haibin:calendarview), which no registry serves: the month grid
 * of a range-selecting CalendarView, 7 days a row from Sunday, days of the neighbouring months
 * filling the first and last rows. A subclass draws each cell: the selection mark, the scheme
 * mark and the day's text, with the paints and sizes here. Tapping a day selects it through the
 * CalendarView; when the month view is scrollable, a horizontal swipe shows the next or previous
 * month.
 */
public abstract class RangeMonthViewV2 extends View {

    protected Paint mCurMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mOtherMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSchemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSchemeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSelectTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mCurDayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int mItemWidth;
    protected int mItemHeight;
    /** Text baseline below a cell's top. */
    protected int mTextBaseLine;

    private CalendarView delegate;
    private final List<Calendar> items = new ArrayList<>();
    private final int touchSlop;
    private float downX;
    private float downY;

    public RangeMonthViewV2(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Called before the cells are drawn, once the cell size is known. */
    protected void onPreviewHook() {
    }

    /**
     * Draws the selection of a selected day; isSelectedPre and isSelectedNext tell whether the
     * days before and after it are selected too, isRowStart and isRowEnd whether it is the
     * first or last cell of its row. Returns whether its scheme mark is drawn as well.
     */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
                                              boolean isSelectedPre, boolean isSelectedNext,
                                              boolean isRowStart, boolean isRowEnd);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    /** Whether the day lies within the CalendarView's range. */
    protected boolean isInRange(Calendar calendar) {
        return delegate != null && delegate.isInRange(calendar);
    }

    /** Whether the CalendarView's intercept listener blocks the day. */
    protected boolean onCalendarIntercept(Calendar calendar) {
        return delegate != null && delegate.isIntercepted(calendar);
    }

    void setup(CalendarView delegate, int year, int month) {
        this.delegate = delegate;
        mItemHeight = delegate.getItemHeight();
        mCurMonthTextPaint.setColor(delegate.currentMonthTextColor);
        mOtherMonthTextPaint.setColor(delegate.otherMonthTextColor);
        mSchemeTextPaint.setColor(delegate.schemeTextColor);
        mSelectTextPaint.setColor(delegate.selectedTextColor);
        mCurDayTextPaint.setColor(delegate.currentDayTextColor);
        mSchemePaint.setColor(delegate.schemeThemeColor);
        mSelectedPaint.setColor(delegate.selectedThemeColor);
        for (Paint paint : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mSchemeTextPaint,
                mSelectTextPaint, mCurDayTextPaint}) {
            paint.setTextSize(delegate.dayTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
        }
        items.clear();
        java.util.Calendar cursor = java.util.Calendar.getInstance();
        cursor.clear();
        cursor.set(year, month - 1, 1);
        cursor.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - cursor.get(java.util.Calendar.DAY_OF_WEEK));
        Calendar today = delegate.today();
        do {
            for (int i = 0; i < 7; i++) {
                Calendar day = new Calendar(cursor.get(java.util.Calendar.YEAR),
                        cursor.get(java.util.Calendar.MONTH) + 1, cursor.get(java.util.Calendar.DAY_OF_MONTH));
                day.setCurrentMonth(day.getMonth() == month);
                day.setCurrentDay(day.equals(today));
                items.add(day);
                cursor.add(java.util.Calendar.DAY_OF_MONTH, 1);
            }
        } while (cursor.get(java.util.Calendar.MONTH) == month - 1);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), items.size() / 7 * mItemHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (delegate == null || items.isEmpty()) {
            return;
        }
        mItemWidth = getWidth() / 7;
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = (int) (mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2f);
        onPreviewHook();
        for (int i = 0; i < items.size(); i++) {
            Calendar calendar = items.get(i);
            int x = i % 7 * mItemWidth;
            int y = i / 7 * mItemHeight;
            boolean isSelected = delegate.isSelected(calendar);
            boolean hasScheme = calendar.hasScheme();
            boolean drawScheme = true;
            if (isSelected) {
                boolean pre = i > 0 && delegate.isSelected(items.get(i - 1));
                boolean next = i < items.size() - 1 && delegate.isSelected(items.get(i + 1));
                drawScheme = onDrawSelected(canvas, calendar, x, y, hasScheme, pre, next, i % 7 == 0, i % 7 == 6);
            }
            if (hasScheme && drawScheme) {
                onDrawScheme(canvas, calendar, x, y, isSelected);
            }
            onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (delegate.isMonthViewScrollable() && Math.abs(dx) > 3 * touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    if (dx < 0) {
                        delegate.scrollToNext(true);
                    } else {
                        delegate.scrollToPre(true);
                    }
                } else if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop
                        && mItemWidth > 0 && mItemHeight > 0) {
                    int column = Math.min((int) (event.getX() / mItemWidth), 6);
                    int index = (int) (event.getY() / mItemHeight) * 7 + column;
                    if (index >= 0 && index < items.size()) {
                        delegate.onDayClick(items.get(index));
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
