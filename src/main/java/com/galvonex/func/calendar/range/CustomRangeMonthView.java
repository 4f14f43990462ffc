/*
 * Draws each day cell of a range-selection month view: selected days get a filled circle and
 * connecting bands, days with a scheme get a ring, and every day gets a centred label.
 * onPreviewHook computes the shared radius and makes every text paint non-bold and centre-aligned.
 * onDrawText depends on that alignment because it draws at the horizontal centre of the cell. Each
 * draw hook takes x, y as the cell's top-left corner and derives the centre from mItemWidth and
 * mItemHeight.
 */
package com.galvonex.func.calendar.range;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.RangeMonthViewV2;

/**
 * 限定范围日历月视图
 */
public class CustomRangeMonthView extends RangeMonthViewV2 {
	/**
	 * Radius shared by the selection circle, the band height and the scheme ring; set in
	 * onPreviewHook.
	 */
	private int radius;

	public CustomRangeMonthView(Context context) {
		super(context);
	}

	@Override
	protected void onPreviewHook() {
		// The integer division runs before the multiply. For cells 100 wide and 90 high, 90 / 5 =
		// 18, times 2 gives 36, a little under half the shorter side.
		radius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
		//改变mSchemePaint
		mSchemePaint.setStyle(Paint.Style.STROKE);
		//更改字体
		mSelectTextPaint.setFakeBoldText(false);
		mCurDayTextPaint.setFakeBoldText(false);
		mCurMonthTextPaint.setFakeBoldText(false);
		mSchemeTextPaint.setFakeBoldText(false);
		mOtherMonthTextPaint.setFakeBoldText(false);
		mSelectTextPaint.setTextAlign(Paint.Align.CENTER);
		mCurDayTextPaint.setTextAlign(Paint.Align.CENTER);
		mCurMonthTextPaint.setTextAlign(Paint.Align.CENTER);
		mSchemeTextPaint.setTextAlign(Paint.Align.CENTER);
		mOtherMonthTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean isInRange, boolean isSelected) {
		// The text baseline is at y + mTextBaseLine, not at the cell centre.
		int cy = y + mTextBaseLine;
		int cx = x + mItemWidth / 2;
		boolean isInRange1 = isInRange(calendar);
		boolean isParent = onCalendarIntercept(calendar);
		// This flag holds the inverted result of onCalendarIntercept(calendar).
		isParent = !isParent;
		boolean isCurrDay = calendar.isCurrentDay();
		String textDay;
		// Today is labelled 今 instead of its day number.
		if (isCurrDay) {
			textDay = "今";
		} else {
			textDay = String.valueOf(calendar.getDay());
		}

		if (isSelected){
			// Selected days always use mSelectTextPaint, whether or not they are today or in range.
			canvas.drawText(textDay, cx, cy, mSelectTextPaint);
		} else {
			// mOtherMonthTextPaint is the default. Other paints apply only to today, or to current-month days where
			// isInRange() is true and onCalendarIntercept() is false.
			Paint paint = mOtherMonthTextPaint;
			// The isInRange argument chooses between scheme paint and current-month paint for the
			// same qualifying days; today uses mCurDayTextPaint in both branches.
			if (isInRange) {
				if (isCurrDay) {
					paint = mCurDayTextPaint;
				} else {
					if (calendar.isCurrentMonth() && isInRange1 && isParent) {
						paint = mSchemeTextPaint;
					}
				}
			} else {
				if (isCurrDay) {
					paint = mCurDayTextPaint;
				} else {
					if (calendar.isCurrentMonth() && isInRange1 && isParent) {
						paint = mCurMonthTextPaint;
					}
				}
			}
			canvas.drawText(textDay, cx, cy, paint);
		}
	}

	@Override
	protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean isCurrentMonth, boolean isInRange, boolean isSelected, boolean isRangeStart, boolean isRangeEnd) {
		int cx = x + mItemWidth / 2;
		int cy = y + mItemHeight / 2;
		// Bands are mSelectedPaint rectangles 2 * radius high, centred on the cell, that join
		// neighbouring circles. Their horizontal span depends on whether the cell starts, ends or
		// sits inside the range.
		if (isInRange) {
			// Selected cells in range return here without a circle. A start band runs from the
			// circle's left edge to the cell's right edge, an end band from the cell's left edge
			// to the circle's right edge, and a middle band spans the whole cell.
			if (isSelected){
				if (isRangeStart) {
					canvas.drawRect(cx - radius, cy - radius, x + mItemWidth, cy + radius, mSelectedPaint);
				} else if (isRangeEnd) {
					canvas.drawRect(x, cy - radius, cx + radius, cy + radius, mSelectedPaint);
				} else {
					canvas.drawRect(x, cy - radius, x + mItemWidth, cy + radius, mSelectedPaint);
				}
				return false;
			} else {
				// Unselected cells in range get a band over the left half only, beginning at the
				// circle's left edge for a range start; the circle below is still drawn.
				if (isRangeStart){
					canvas.drawRect(cx - radius, cy - radius, cx, cy + radius, mSelectedPaint);
				} else {
					canvas.drawRect(x, cy - radius, cx, cy + radius, mSelectedPaint);
				}
			}
		} else {
			if (isSelected){
				// Selected cells out of range get a band over the right half, which stops at the
				// circle's right edge when the cell ends the range.
				if (isRangeEnd) {
					canvas.drawRect(cx, cy - radius, cx + radius, cy + radius, mSelectedPaint);
				} else {
					canvas.drawRect(cx, cy - radius, x + mItemWidth, cy + radius, mSelectedPaint);
				}
			}
		}

		// Reached in every case except a selected cell in range.
		canvas.drawCircle(cx, cy, radius, mSelectedPaint);
		return false;
	}

	@Override
	protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
		int cx = x + mItemWidth / 2;
		int cy = y + mItemHeight / 2;
		// The scheme mark is a ring because onPreviewHook() sets mSchemePaint to STROKE.
		canvas.drawCircle(cx, cy, radius, mSchemePaint);
	}
}
