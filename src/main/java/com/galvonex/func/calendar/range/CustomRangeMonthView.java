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
	private int radius;

	public CustomRangeMonthView(Context context) {
		super(context);
	}

	@Override
	protected void Ja() {
		// Integer division runs before the multiply. A size of 100 gives 40, and 12 gives 2 * 2 =
		// 4.
		radius = Math.min(bln, mItemHeight) / 5 * 2;
		//改变mSchemePaint
		blg.setStyle(Paint.Style.STROKE);
		//更改字体
		blj.setFakeBoldText(false);
		blk.setFakeBoldText(false);
		bla.setFakeBoldText(false);
		bli.setFakeBoldText(false);
		blb.setFakeBoldText(false);
		blj.setTextAlign(Paint.Align.CENTER);
		blk.setTextAlign(Paint.Align.CENTER);
		bla.setTextAlign(Paint.Align.CENTER);
		bli.setTextAlign(Paint.Align.CENTER);
		blb.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void a(Canvas canvas, Calendar calendar, int x, int y, boolean isInRange, boolean isSelected) {
		// The text baseline is at y + blo, not at the cell centre.
		int cy = y + blo;
		int cx = x + bln / 2;
		boolean isInRange1 = c(calendar);
		boolean isParent = b(calendar);
		// This flag holds the inverted result of b(calendar).
		isParent = !isParent;
		boolean isCurrDay = calendar.isCurrentDay();
		String textDay;
		if (isCurrDay) {
			// Today shows "今" instead of its day number.
			textDay = "今";
		} else {
			textDay = String.valueOf(calendar.getDay());
		}

		if (isSelected){
			// Selected days always use blj, whether or not they are today or in range.
			canvas.drawText(textDay, cx, cy, blj);
		} else {
			// blb is the default. Other paints apply only to today, or to current-month days where
			// c() is true and b() is false.
			Paint paint = blb;
			if (isInRange) {
				if (isCurrDay) {
					paint = blk;
				} else {
					if (calendar.isCurrentMonth() && isInRange1 && isParent) {
						paint = bli;
					}
				}
			} else {
				if (isCurrDay) {
					paint = blk;
				} else {
					if (calendar.isCurrentMonth() && isInRange1 && isParent) {
						paint = bla;
					}
				}
			}
			canvas.drawText(textDay, cx, cy, paint);
		}
	}

	@Override
	protected boolean a(Canvas canvas, Calendar calendar, int x, int y, boolean isCurrentMonth, boolean isInRange, boolean isSelected, boolean isRangeStart, boolean isRangeEnd) {
		int cx = x + bln / 2;
		int cy = y + mItemHeight / 2;
		if (isInRange) {
			if (isSelected){
				if (isRangeStart) {
					// The range start fills from the left edge of the circle to the right edge of
					// the cell, joining it to the next day.
					canvas.drawRect(cx - radius, cy - radius, x + bln, cy + radius, blh);
				} else if (isRangeEnd) {
					canvas.drawRect(x, cy - radius, cx + radius, cy + radius, blh);
				} else {
					canvas.drawRect(x, cy - radius, x + bln, cy + radius, blh);
				}
				// Selected in-range days skip the circle and show only the strip.
				return false;
			} else {
				if (isRangeStart){
					// This branch draws only the left half of the strip and then falls through to
					// drawCircle.
					canvas.drawRect(cx - radius, cy - radius, cx, cy + radius, blh);
				} else {
					canvas.drawRect(x, cy - radius, cx, cy + radius, blh);
				}
			}
		} else {
			if (isSelected){
				if (isRangeEnd) {
					canvas.drawRect(cx, cy - radius, cx + radius, cy + radius, blh);
				} else {
					canvas.drawRect(cx, cy - radius, x + bln, cy + radius, blh);
				}
			}
		}

		// Every path except selected in-range days reaches this circle.
		canvas.drawCircle(cx, cy, radius, blh);
		return false;
	}

	@Override
	protected void b(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
		int cx = x + bln / 2;
		int cy = y + mItemHeight / 2;
		// The scheme mark is a ring because Ja() sets blg to STROKE.
		canvas.drawCircle(cx, cy, radius, blg);
	}
}
