/*
 * Draws count grey dots in a row, centred horizontally near the bottom, then one selected dot on
 * top of them. The selected dot sits between two pages according to the fraction the pager
 * reports. setContentView wires a pager's scroll callback to onPageScrolled, which stores the page
 * and fraction and redraws. setScrollPosition and scrollToPosition do the same thing. The setters
 * only store a value and invalidate, so they can be called in any order.
 */
package com.galvonex.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a pager, one per page; the current page's dot has the selected colour and
 * slides along while the pager is dragged.
 */
public class NaviIndicatorView extends View {
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    /**
     * Radius and spacing start at 3dp and 8dp, converted with the screen density; the setters take
     * raw pixels.
     */
    private float radius;
    private float spacing;
    private int bottomMargin;
    /**
     * Current page index; offset is the 0..1 fraction toward the next page.
     */
    private int position;
    private float offset;

    public NaviIndicatorView(Context context) {
        this(context, null);
    }

    public NaviIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 8 * density;
        normalPaint.setColor(0xFFCCCCCC);
        selectedPaint.setColor(0xFF3CBAFF);
    }

    public void setCirclesCounts(int count) {
        this.count = count;
        invalidate();
    }

    /**
     * Pixels, replacing the density-scaled default.
     */
    public void setCircleRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    /**
     * Gap between two dots, in px.
     */
    public void setCircleStoken(int spacing) {
        this.spacing = spacing;
        invalidate();
    }

    public void setCircleNormalColor(int color) {
        normalPaint.setColor(color);
        invalidate();
    }

    public void setCircleSelectedColor(int color) {
        selectedPaint.setColor(color);
        invalidate();
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
        invalidate();
    }

    /**
     * Follows the pager's pages and drags.
     */
    public void setContentView(ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                NaviIndicatorView.this.onPageScrolled(position, positionOffset);
            }
        });
    }

    public void onPageScrolled(int position, float positionOffset) {
        this.position = position;
        this.offset = positionOffset;
        invalidate();
    }

    public void setScrollPosition(int position, float positionOffset) {
        onPageScrolled(position, positionOffset);
    }

    public void scrollToPosition(int position, float positionOffset) {
        onPageScrolled(position, positionOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        float step = radius * 2 + spacing;
        // Centre x of the first dot. Example: width 100, three dots, radius 3, spacing 8: the row
        // is 34 wide, so the first centre is at 36 and the step of 14 gives 36, 50 and 64.
        float start = (getWidth() - (count * radius * 2 + (count - 1) * spacing)) / 2 + radius;
        float cy = getHeight() - bottomMargin - radius;
        // If the bottom margin would push the dot above the top edge, the dots are centred
        // vertically instead.
        if (cy < radius) {
            cy = getHeight() / 2f;
        }
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + i * step, cy, radius, normalPaint);
        }
        // Example: position 1 with offset 0.5 draws the selected dot halfway between dots 1 and 2.
        canvas.drawCircle(start + (position + offset) * step, cy, radius, selectedPaint);
    }
}
