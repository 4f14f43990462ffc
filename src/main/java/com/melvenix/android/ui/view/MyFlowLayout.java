/*
 * Lays out children one after another along a main axis, horizontal when orientation is 0 and
 * vertical otherwise, and starts a new line when the next child would pass the available length or
 * asks for a break. onMeasure does all the placement work: it measures each visible child, works
 * out its x and y, and stores them in the child's LayoutParams. onLayout only applies those stored
 * positions. Spacing comes from the child's params when set and from the layout's own attributes
 * otherwise. When debug drawing is on, arrows for the spacing and a red tick for forced breaks are
 * painted over each child.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.melvenix.client.R;

public class MyFlowLayout extends ViewGroup {

    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    private int orientation = 0;

    /**
     * The true here never takes effect, because every constructor calls readAttributes, which
     * defaults this field to false.
     */
    private boolean debugDrawEnabled = true;

    public MyFlowLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public MyFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public MyFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * A child value of -1 means unset. An explicit 0 still overrides the layout's spacing, so a
     * child with 0 sits flush even when the layout uses 10.
     */
    private int resolveVerticalSpacing(LayoutParams layoutParams) {
        return layoutParams.hasVerticalSpacing() ? layoutParams.verticalSpacing : verticalSpacing;
    }

    private int resolveHorizontalSpacing(LayoutParams layoutParams) {
        return layoutParams.hasHorizontalSpacing()
                ? layoutParams.horizontalSpacing
                : horizontalSpacing;
    }

    /**
     * Yellow arrows show a child's own spacing above 0. Green arrows show the layout-wide spacing
     * when the child's own value is not above 0. Each arrow starts at the child's right or bottom
     * edge, spans the spacing, and gets two 4-pixel head strokes.
     */
    private void drawDebugLines(Canvas canvas, View child) {
        if (!debugDrawEnabled) {
            return;
        }

        Paint yellowPaint = createDebugPaint(0xFFFFFF00);
        Paint greenPaint = createDebugPaint(0xFF00FF00);
        Paint redPaint = createDebugPaint(0xFFFF0000);
        LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
        if (layoutParams.horizontalSpacing > 0) {
            final float x = child.getRight();
            final float y = child.getTop() + child.getHeight() / 2.0f;
            canvas.drawLine(x, y, x + layoutParams.horizontalSpacing, y, yellowPaint);

            canvas.drawLine(x + layoutParams.horizontalSpacing - 4.0f, y - 4.0f,
                    x + layoutParams.horizontalSpacing, y,
                    yellowPaint);
            canvas.drawLine(x + layoutParams.horizontalSpacing - 4.0f, y + 4.0f,
                    x + layoutParams.horizontalSpacing, y,
                    yellowPaint);
        } else if (horizontalSpacing > 0) {
            final float x = child.getRight();
            final float y = child.getTop() + child.getHeight() / 2.0f;
            canvas.drawLine(x, y, x + horizontalSpacing, y, greenPaint);

            canvas.drawLine(x + horizontalSpacing - 4.0f, y - 4.0f, x + horizontalSpacing, y,
                    greenPaint);
            canvas.drawLine(x + horizontalSpacing - 4.0f, y + 4.0f, x + horizontalSpacing, y,
                    greenPaint);
        }

        if (layoutParams.verticalSpacing > 0) {
            final float x = child.getLeft() + child.getWidth() / 2.0f;
            final float y = child.getBottom();
            canvas.drawLine(x, y, x, y + layoutParams.verticalSpacing, yellowPaint);

            canvas.drawLine(x - 4.0f, y + layoutParams.verticalSpacing - 4.0f, x,
                    y + layoutParams.verticalSpacing,
                    yellowPaint);
            canvas.drawLine(x + 4.0f, y + layoutParams.verticalSpacing - 4.0f, x,
                    y + layoutParams.verticalSpacing,
                    yellowPaint);
        } else if (verticalSpacing > 0) {
            final float x = child.getLeft() + child.getWidth() / 2.0f;
            final float y = child.getBottom();
            canvas.drawLine(x, y, x, y + verticalSpacing, greenPaint);

            canvas.drawLine(x - 4.0f, y + verticalSpacing - 4.0f, x, y + verticalSpacing,
                    greenPaint);
            canvas.drawLine(x + 4.0f, y + verticalSpacing - 4.0f, x, y + verticalSpacing,
                    greenPaint);
        }

        // A 12-pixel red stroke across the child's leading edge marks a forced line break. It is
        // vertical at the left edge for horizontal flow and horizontal at the top edge otherwise.
        if (layoutParams.newLine) {
            final float x0;
            final float y0;
            final float x1;
            final float y1;
            if (orientation == 0) {
                x0 = x1 = child.getLeft();
                final float y = child.getTop() + child.getHeight() / 2.0f;
                y0 = y - 6.0f;
                y1 = y + 6.0f;
            } else {
                final float x = child.getLeft() + child.getWidth() / 2.0f;
                y0 = y1 = child.getTop();
                x0 = x - 6.0f;
                x1 = x + 6.0f;
            }
            canvas.drawLine(x0, y0, x1, y1, redPaint);
        }
    }

    /**
     * Values are read by fixed index into the FlowLayout styleable rather than through its
     * generated index constants, so each index depends on that styleable's attribute order. Absent
     * values default to 0, 0, 0 and false.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        try {
            horizontalSpacing = array.getDimensionPixelSize(1, 0);

            verticalSpacing = array.getDimensionPixelSize(5, 0);

            orientation = array.getInteger(4, 0);

            debugDrawEnabled = array.getBoolean(0, false);
        } finally {
            array.recycle();
        }
    }

    private Paint createDebugPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(2.0f);
        return paint;
    }

    /**
     * Debug lines are drawn after the child so they appear on top of it.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        drawDebugLines(canvas, child);
        return more;
    }

    /**
     * Returning false for other params makes ViewGroup convert them through
     * generateLayoutParams(ViewGroup.LayoutParams) when a child is added.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * Only width and height carry over; spacing stays unset and newLine stays false.
     */
    protected LayoutParams convertLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp);
    }

    protected LayoutParams createDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public LayoutParams createLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return convertLayoutParams(lp);
    }

    /**
     * Relies on onMeasure having stored positions. A GONE child is skipped there, so it keeps its
     * last stored position, or 0,0 if it was never measured.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            final LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            child.layout(layoutParams.x, layoutParams.y,
                    layoutParams.x + child.getMeasuredWidth(),
                    layoutParams.y + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int paddingHorizontal = getPaddingRight() + getPaddingLeft();
        final int paddingVertical = getPaddingTop() + getPaddingBottom();
        final int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingHorizontal;
        final int sizeHeight = MeasureSpec.getSize(heightMeasureSpec) - paddingVertical;
        final int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        final int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        final int sizeMain;
        final int modeMain;
        if (orientation == 0) {
            sizeMain = sizeWidth;
            modeMain = modeWidth;
        } else {
            sizeMain = sizeHeight;
            modeMain = modeHeight;
        }

        int offsetCross = 0;
        int sumMain = 0;
        int sumCross = 0;
        int maxMain = 0;
        // thickest child of the current line, with and without its cross spacing
        int maxCross = 0;
        int lineCross = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            // EXACTLY is lowered to AT_MOST so that a child can take less than the whole size and
            // several children fit on one line. The sizes already have padding removed.
            child.measure(MeasureSpec.makeMeasureSpec(sizeWidth,
                    modeWidth == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : modeWidth),
                    MeasureSpec.makeMeasureSpec(sizeHeight,
                            modeHeight == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : modeHeight));

            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            final int spacingX = resolveHorizontalSpacing(layoutParams);
            final int spacingY = resolveVerticalSpacing(layoutParams);
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            final int childMain;
            final int childCross;
            final int spacingMain;
            final int spacingCross;
            if (orientation == 0) {
                childMain = childWidth;
                childCross = childHeight;
                spacingMain = spacingX;
                spacingCross = spacingY;
            } else {
                childMain = childHeight;
                childCross = childWidth;
                spacingMain = spacingY;
                spacingCross = spacingX;
            }

            // end of this child on the line, without its trailing spacing
            int lineEnd = sumMain + childMain;
            sumMain = lineEnd + spacingMain;
            // The overflow test uses the child's end without its trailing spacing, and with an
            // UNSPECIFIED main size only newLine forces a break. Example: width 100, three 40-wide
            // children, spacing 10. The ends are 40 and 90, and the third would end at 140, so it
            // wraps and starts at 0 on the next line.
            if (layoutParams.newLine || (modeMain != MeasureSpec.UNSPECIFIED && lineEnd > sizeMain)) {
                offsetCross += maxCross;
                // The new line's cross size starts from this child alone, discarding the previous
                // line's maximum.
                maxCross = childCross + spacingCross;
                sumMain = childMain + spacingMain;
                lineEnd = childMain;
                lineCross = childCross;
            }

            maxCross = Math.max(maxCross, childCross + spacingCross);
            lineCross = Math.max(lineCross, childCross);

            final int x;
            final int y;
            // In vertical flow, lines become columns: x comes from the cross offset and y from the
            // position within the column.
            if (orientation != 0) {
                x = getPaddingLeft() + offsetCross;
                y = getPaddingTop() + lineEnd - childMain;
                layoutParams.setPosition(x, y);
            } else {
                // lineEnd minus the child's length is where the child begins. In the example
                // above, the three children get x of 0, 50 and 0, plus left padding.
                x = getPaddingLeft() + lineEnd - childWidth;
                y = getPaddingTop() + offsetCross;
                layoutParams.setPosition(x, y);
            }

            maxMain = Math.max(maxMain, lineEnd);
            // The last line is counted without its cross spacing: two lines of height 30 with
            // vertical spacing 8 give offsetCross 38 and a total of 68.
            sumCross = offsetCross + lineCross;
        }

        // With no visible children both sums stay 0, and only the padding is requested.
        int measureWidth;
        int measureHeight;
        if (orientation == 0) {
            measureWidth = maxMain + (getPaddingLeft() + getPaddingRight());
            measureHeight = sumCross + (getPaddingBottom() + getPaddingTop());
            // resolveSize lets an EXACTLY spec win and caps the content size under AT_MOST.
            measureWidth = resolveSize(measureWidth, widthMeasureSpec);
            measureHeight = resolveSize(measureHeight, heightMeasureSpec);
        } else {
            measureWidth = sumCross + (getPaddingLeft() + getPaddingRight());
            measureHeight = maxMain + (getPaddingBottom() + getPaddingTop());
            measureWidth = resolveSize(measureWidth, widthMeasureSpec);
            measureHeight = resolveSize(measureHeight, heightMeasureSpec);
        }

        setMeasuredDimension(measureWidth, measureHeight);
    }

    /**
     * Carries a child's spacing overrides and newLine flag from XML, plus the position that
     * onMeasure computes for it.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        private int x;
        private int y;
        private int horizontalSpacing;
        private int verticalSpacing;
        private boolean newLine;

        /**
         * -1 marks spacing as unset, so a real spacing of -1 pixels cannot be expressed.
         */
        private static int DEFAULT_SPACING = -1;

        {
            horizontalSpacing = DEFAULT_SPACING;
            verticalSpacing = DEFAULT_SPACING;
            newLine = false;
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            readAttributes(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        private void readAttributes(Context context, AttributeSet attrs) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);
            try {
                horizontalSpacing = array.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_flow_horizontalSpacing, DEFAULT_SPACING);

                verticalSpacing = array.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_flow_verticalSpacing, DEFAULT_SPACING);

                newLine = array.getBoolean(R.styleable.FlowLayout_LayoutParams_flow_newLine, false);
            } finally {
                array.recycle();
            }
        }

        public boolean hasHorizontalSpacing() {
            return horizontalSpacing != DEFAULT_SPACING;
        }

        public boolean hasVerticalSpacing() {
            return verticalSpacing != DEFAULT_SPACING;
        }

        /**
         * Written by onMeasure and read by onLayout, so it has no effect until the next layout
         * pass.
         */
        public void setPosition(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
