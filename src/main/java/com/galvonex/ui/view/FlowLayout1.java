/*
 * Arranges visible children in rows, starting a new row whenever the next child would overflow the
 * available width, with optional right-to-left order, gravity and a row limit. onMeasure does all
 * the row-breaking: it rebuilds four parallel per-row lists (spacing, occupied width, height,
 * child count) and sets computedRowSpacing and contentHeight. onLayout then only replays those
 * results, so it relies on the measure pass that precedes it. Horizontal and vertical spacing can
 * each be a fixed pixel value or AUTO, which spreads leftover space evenly between children or
 * rows. Rows beyond maxRows are neither counted in the height nor positioned, and their children
 * are laid out with zero size.
 */
package com.galvonex.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式布局：子View按行排列，超出可用宽度时换行
 */
public class FlowLayout1 extends ViewGroup {
    private static final String LOG_TAG = "FlowLayout1";

    // 间距自动计算，使子View占满整行
    private static final int AUTO = -65536;
    // 最后一行沿用上一行的子View间距
    private static final int SAME_AS_PREVIOUS_ROW = -65537;
    // 未设置，最后一行按childSpacing计算
    private static final int NOT_SET = -65538;

    /**
     * When false, or when the width spec is UNSPECIFIED, every visible child goes into a single
     * row.
     */
    private boolean flowEnabled;
    /**
     * Limits how many rows add to the measured height and are positioned; getRowsCount can still
     * report more rows.
     */
    private int maxRows;

    /**
     * Pixel gap between children, or AUTO to distribute the row's leftover width across its gaps.
     */
    private int childSpacing;
    private int minChildSpacing;
    /**
     * NOT_SET, SAME_AS_PREVIOUS_ROW, AUTO or a pixel gap; applies only to the final row's entry in
     * horizontalSpacings.
     */
    private int childSpacingForLastRow;
    /**
     * Vertical gap in pixels, or AUTO to spread rows over the full height; the value actually used
     * is stored in computedRowSpacing.
     */
    private float rowSpacing;

    private boolean mRtl;

    /**
     * The default -1 masks to values that match neither case in onLayout, so content stays at the
     * top-left padding edge (top-right in RTL).
     */
    private int mGravity;
    /**
     * The default AUTO masks to 0 under the vertical gravity mask, so children align to the top of
     * their row.
     */
    private int rowVerticalGravity;

    /**
     * Each of these four lists holds one entry per row, in row order; they are cleared and
     * refilled on every measure pass and read by onLayout and getRowStartOffset.
     */
    private List<Float> horizontalSpacings;
    private List<Integer> rowFreeSpaces;
    private List<Integer> rowHeights;
    private List<Integer> rowChildCounts;

    /**
     * Vertical gap that onLayout adds between rows, either rowSpacing or the AUTO value worked out
     * in onMeasure.
     */
    private float computedRowSpacing;
    /**
     * Measured content height including vertical padding; onLayout uses it to center or
     * bottom-align the whole block.
     */
    private int contentHeight;

    /**
     * Caps the width used for row-breaking and for the children's width spec; the setter does not
     * request a new layout, so a change takes effect on the next measure.
     */
    private int limitMeasureMaxWidth;

    public FlowLayout1(Context context) {
        this(context, null);
    }

    public FlowLayout1(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Defaults are set first so that any field the attribute block fails to read still has a
        // defined value.
        flowEnabled = true;
        childSpacing = 0;
        minChildSpacing = 0;
        childSpacingForLastRow = NOT_SET;
        rowSpacing = 0;
        computedRowSpacing = 0;
        maxRows = Integer.MAX_VALUE;

        mRtl = false;

        mGravity = -1;
        rowVerticalGravity = AUTO;

        horizontalSpacings = new ArrayList<>();
        rowHeights = new ArrayList<>();
        rowFreeSpaces = new ArrayList<>();
        rowChildCounts = new ArrayList<>();

        limitMeasureMaxWidth = Integer.MAX_VALUE;

        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.FlowLayout1, 0, 0);
        try {
            flowEnabled = a.getBoolean(R.styleable.FlowLayout1_flFlow, true);

            // Each spacing attribute is read first as an integer; if that read throws
            // NumberFormatException it is read again as a dimension in pixels with a default of 0.
            try {
                childSpacing = a.getInt(R.styleable.FlowLayout1_flChildSpacing, 0);
            } catch (NumberFormatException e) {
                childSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout1_flChildSpacing,
                        (int) dpToPx(0));
            }

            try {
                minChildSpacing = a.getInt(R.styleable.FlowLayout1_flMinChildSpacing, 0);
            } catch (NumberFormatException e) {
                minChildSpacing = a.getDimensionPixelSize(
                        R.styleable.FlowLayout1_flMinChildSpacing, (int) dpToPx(0));
            }
            try {
                childSpacingForLastRow = a.getInt(R.styleable.FlowLayout1_flChildSpacingForLastRow, NOT_SET);
            } catch (NumberFormatException e) {
                childSpacingForLastRow = a.getDimensionPixelSize(R.styleable.FlowLayout1_flChildSpacingForLastRow,
                        (int) dpToPx(0));
            }
            try {
                rowSpacing = a.getInt(R.styleable.FlowLayout1_flRowSpacing, 0);
            } catch (NumberFormatException e) {
                rowSpacing = a.getDimension(R.styleable.FlowLayout1_flRowSpacing, dpToPx(0));
            }
            maxRows = a.getInt(R.styleable.FlowLayout1_flMaxRows, Integer.MAX_VALUE);

            mRtl = a.getBoolean(R.styleable.FlowLayout1_flRtl, false);

            // Reads android:gravity; -1 is kept when the attribute is absent.
            mGravity = a.getInt(R.styleable.FlowLayout1_android_gravity, -1);
            rowVerticalGravity = a.getInt(R.styleable.FlowLayout1_flRowVerticalGravity, AUTO);
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            a.recycle();
        }
    }

    /**
     * Children inflated from XML get MarginLayoutParams, so their layout margins are included by
     * the instanceof checks in onMeasure and onLayout.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    public int getChildSpacing() {
        return childSpacing;
    }

    public int getChildSpacingForLastRow() {
        return childSpacingForLastRow;
    }

    public int getMaxRows() {
        return maxRows;
    }

    public int getMinChildSpacing() {
        return minChildSpacing;
    }

    public float getRowSpacing() {
        return rowSpacing;
    }

    /**
     * Counts every row found by the last measure, including rows past maxRows that are not shown.
     */
    public int getRowsCount() {
        return rowChildCounts.size();
    }

    /**
     * Places children row by row from the lists built in onMeasure, starting at the padding edge
     * plus any gravity offset and advancing by each child's width, margins and the row's spacing.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        // In RTL mode each row starts at the inner right edge and offsetX moves leftward.
        int startPadding = mRtl ? getWidth() - paddingRight : paddingLeft;

        // This local shadows the field and holds only the vertical part of the gravity.
        int mGravity = this.mGravity & Gravity.VERTICAL_GRAVITY_MASK;
        int horizontalAlign = this.mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;

        switch (mGravity) {
            case Gravity.CENTER_VERTICAL:
                // For example, a height of 500 with padding 10 and 10 and contentHeight 200 moves
                // the top to 10 + (480 - 200) / 2 = 150.
                paddingTop += (b - t - paddingTop - paddingBottom - contentHeight) / 2;
                break;

            case Gravity.BOTTOM:
                paddingTop += (b - t - paddingTop - paddingBottom - contentHeight);
                break;
        }

        int paddingHorizontal = paddingLeft + paddingRight;
        int parentWidth = r - l;
        int startPaddingPlusOffset = startPadding
                + getRowStartOffset(horizontalAlign, parentWidth, paddingHorizontal, 0);

        int usedHeight = paddingTop;

        int numChildren = getChildCount();
        int childIndex = 0;

        int rowVerticalAlign = this.rowVerticalGravity & Gravity.VERTICAL_GRAVITY_MASK;

        int numRows = rowChildCounts.size();
        // Stops after maxRows rows; the loop after this one handles children that are left over.
        for (int row = 0; row < Math.min(numRows, maxRows); row++) {
            int childrenInRowCount = rowChildCounts.get(row);
            int rowHeight = rowHeights.get(row);
            float horizontalSpacing = horizontalSpacings.get(row);
            int offsetX = startPaddingPlusOffset;

            // childInRow counts only visible children, matching onMeasure, which skipped GONE
            // children when it counted the row, so each row takes the same children it was
            // measured with.
            for (int childInRow = 0; childInRow < childrenInRowCount && childIndex < numChildren; ) {
                View childView = getChildAt(childIndex++);
                if (childView.getVisibility() == View.GONE) {
                    continue;
                }

                childInRow++;

                LayoutParams lp = childView.getLayoutParams();
                int marginLeft = 0;
                int marginRight = 0;
                int marginTop = 0;
                int marginBottom = 0;
                if (lp instanceof MarginLayoutParams) {
                    MarginLayoutParams mlp = (MarginLayoutParams) lp;
                    marginLeft = mlp.leftMargin;
                    marginRight = mlp.rightMargin;
                    marginTop = mlp.topMargin;
                    marginBottom = mlp.bottomMargin;
                }

                int childMeasuredWidth = childView.getMeasuredWidth();
                int childMeasuredHeight = childView.getMeasuredHeight();

                int offsetY = usedHeight + marginTop;
                if (rowVerticalAlign == Gravity.BOTTOM) {
                    // For example, with rowHeight 60, a 40-pixel child and no bottom margin, the
                    // child's top sits 20 pixels below the row top.
                    offsetY = usedHeight + rowHeight - marginBottom - childMeasuredHeight;
                } else if (rowVerticalAlign == Gravity.CENTER_VERTICAL) {
                    offsetY += (rowHeight - marginTop - marginBottom - childMeasuredHeight) / 2;
                }

                if (mRtl) {
                    // In RTL the child's width and right margin are subtracted before placing it,
                    // so its right edge lands on the current offset.
                    offsetX -= childMeasuredWidth + marginRight;
                    childView.layout(offsetX, offsetY, offsetX + childMeasuredWidth, offsetY + childMeasuredHeight);
                    offsetX -= horizontalSpacing + marginLeft;
                } else {
                    offsetX += marginLeft;
                    childView.layout(offsetX, offsetY, offsetX + childMeasuredWidth, offsetY + childMeasuredHeight);
                    // Adding a float spacing to an int with a compound assignment truncates the
                    // sum to an int at each step, so fractional AUTO gaps are dropped per child.
                    offsetX += childMeasuredWidth + horizontalSpacing + marginRight;
                }
            }

            // Prepares the next row's start offset; getRowStartOffset returns 0 once row + 1 is
            // past the stored rows.
            startPaddingPlusOffset = startPadding
                    + getRowStartOffset(horizontalAlign, parentWidth, paddingHorizontal, row + 1);
            usedHeight += rowHeight + computedRowSpacing;
        }

        View v;
        // Children past the rows that were shown get a zero-size box at the origin, so they are
        // not visible.
        for (; childIndex < numChildren; childIndex++) {
            v = getChildAt(childIndex);
            if (v.getVisibility() != GONE) {
                v.layout(0, 0, 0, 0);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call only supplies provisional dimensions; setMeasuredDimension at the end
        // replaces them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // The lists are appended to during this pass, so they are emptied first to avoid carrying
        // rows over from an earlier measure.
        horizontalSpacings.clear();

        rowHeights.clear();

        rowFreeSpaces.clear();

        rowChildCounts.clear();

        final int size = getChildCount();

        int currentRowWidth = 0;
        // 当前行子View宽度之和（不含间距）
        int currentRowChildrenWidth = 0;
        int currentRowHeight = 0;
        int currentRowChildCount = 0;
        int maxWidth = 0;
        int maxHeight = 0;

        // Width available for children in a row; for example, a 1080-pixel spec with padding 20
        // and 20 gives 1040.
        int finalWidth = Math.min(measuredWidth, limitMeasureMaxWidth) - getPaddingLeft() - getPaddingRight();

        // Children are measured against the capped width under the parent's own width mode.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.min(measuredWidth, limitMeasureMaxWidth), widthMode);

        int finalHorizontalSpacing = childSpacing;
        float finalMinHorizontalSpacing = minChildSpacing;

        boolean inflowMode = widthMode != MeasureSpec.UNSPECIFIED && flowEnabled;

        // AUTO needs a known width to divide, so it falls back to 0 when the width is UNSPECIFIED.
        if (finalHorizontalSpacing == AUTO && widthMode == MeasureSpec.UNSPECIFIED) {
            finalHorizontalSpacing = 0;
        }

        // Spacing counted while adding up row widths; under AUTO, minChildSpacing is the smallest
        // gap that still fits a child on the row.
        float finalHorizontalSpacing1 = finalHorizontalSpacing == AUTO
                ? finalMinHorizontalSpacing : finalHorizontalSpacing;

        for (int i = 0; i < size; i++) {
            final View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            int childMeasuredWidth;
            int childMeasuredHeight;

            LayoutParams lp = child.getLayoutParams();

            if (lp instanceof MarginLayoutParams) {
                final MarginLayoutParams mlp = (MarginLayoutParams) lp;

                // The heights of rows already finished are passed as used height, so children in
                // later rows get correspondingly less height under a bounded height spec.
                measureChildWithMargins(child, childWidthSpec, 0, heightMeasureSpec, maxHeight);

                childMeasuredWidth = child.getMeasuredWidth() + mlp.leftMargin + mlp.rightMargin;
                childMeasuredHeight = child.getMeasuredHeight() + mlp.topMargin + mlp.bottomMargin;
            } else {
                measureChild(child, childWidthSpec, heightMeasureSpec);

                childMeasuredWidth = child.getMeasuredWidth();
                childMeasuredHeight = child.getMeasuredHeight();
            }

            // currentRowWidth includes one spacing after each child; with finalWidth 300,
            // 100-pixel children and a 10-pixel gap, the third child tests 220 + 100 = 320 > 300
            // and starts a new row. If the first visible child alone is wider than finalWidth, a
            // row with zero children is recorded before it.
            if (inflowMode && currentRowWidth + childMeasuredWidth > finalWidth) {
                horizontalSpacings.add(computeRowSpacing(finalHorizontalSpacing, finalWidth,
                        currentRowChildrenWidth, currentRowChildCount));
                rowChildCounts.add(currentRowChildCount);
                rowHeights.add(currentRowHeight);
                // Stores the row's occupied width without its trailing gap, e.g. 220 - 10 = 210,
                // which getRowStartOffset uses for centering or right alignment.
                rowFreeSpaces.add((int) (currentRowWidth - finalHorizontalSpacing1));
                // At this point horizontalSpacings.size() equals the number of finished rows, so
                // only the first maxRows rows add to the height.
                if (horizontalSpacings.size() <= maxRows) {
                    maxHeight += currentRowHeight;
                }

                currentRowChildCount = 1;
                maxWidth = Math.max(maxWidth, currentRowWidth);
                // The wrapping child opens the new row, together with its trailing gap.
                currentRowWidth = (int) (childMeasuredWidth + finalHorizontalSpacing1);
                currentRowChildrenWidth = childMeasuredWidth;
                currentRowHeight = childMeasuredHeight;
            } else {
                currentRowChildCount++;
                currentRowWidth += childMeasuredWidth + finalHorizontalSpacing1;
                currentRowChildrenWidth += childMeasuredWidth;
                currentRowHeight = Math.max(currentRowHeight, childMeasuredHeight);
            }
        }

        // 最后一行的子View间距
        if(childSpacingForLastRow == SAME_AS_PREVIOUS_ROW){
            if(horizontalSpacings.size()>=1){
                horizontalSpacings.add(horizontalSpacings.get(horizontalSpacings.size()-1));
            }else{
                horizontalSpacings.add(computeRowSpacing(finalHorizontalSpacing,finalWidth,currentRowChildrenWidth,currentRowChildCount));
            }
        }else if(childSpacingForLastRow != NOT_SET) {
            horizontalSpacings.add(
                    computeRowSpacing(childSpacingForLastRow, finalWidth, currentRowChildrenWidth, currentRowChildCount));
        }else{
            horizontalSpacings
                    .add(computeRowSpacing(finalHorizontalSpacing, finalWidth, currentRowChildrenWidth, currentRowChildCount));
        }
        // The final row is always recorded, with a count of 0 when there are no visible children.
        rowChildCounts.add(currentRowChildCount);
        rowHeights.add(currentRowHeight);
        rowFreeSpaces.add((int) (currentRowWidth - finalHorizontalSpacing1));
        if (horizontalSpacings.size() <= maxRows) {
            maxHeight += currentRowHeight;
        }
        maxWidth = Math.max(maxWidth, currentRowWidth);

        // With AUTO spacing, rows are spread across the full width, so the measured width is the
        // whole spec width.
        if (finalHorizontalSpacing == AUTO) {
            maxWidth = measuredWidth;
        } else {
            maxWidth += getPaddingLeft() + getPaddingRight();
            // When the width is bounded, padded content is capped at the spec width; under
            // UNSPECIFIED it may grow.
            if (widthMode != MeasureSpec.UNSPECIFIED) {
                maxWidth = Math.min(maxWidth, measuredWidth);
            }
        }

        maxHeight += getPaddingTop() + getPaddingBottom();
        final int finalRows = Math.min(horizontalSpacings.size(), maxRows);
        float finalVerticalSpacing = rowSpacing;

        // AUTO row spacing needs a known height, so it falls back to 0 when the height is
        // UNSPECIFIED.
        if (finalVerticalSpacing == AUTO && heightMode == MeasureSpec.UNSPECIFIED) {
            finalVerticalSpacing = 0;
        }

        if (finalVerticalSpacing == AUTO) {
            if (finalRows > 1) {
                // Leftover height is split between the gaps using integer division, e.g. (500 -
                // 320) / (3 - 1) = 90.
                computedRowSpacing = (measuredHeight - maxHeight) / (finalRows - 1);
            } else {
                computedRowSpacing = 0;
            }

            // AUTO rows fill the full spec height, so that becomes the measured height.
            maxHeight = measuredHeight;
        } else {
            computedRowSpacing = finalVerticalSpacing;

            if (finalRows > 1) {
                // Adds one gap between each pair of shown rows, capped at the spec height unless
                // the height is UNSPECIFIED.
                maxHeight += finalVerticalSpacing * (finalRows - 1);
                if (heightMode != MeasureSpec.UNSPECIFIED) {
                    maxHeight = Math.min(maxHeight, measuredHeight);
                }
            }
        }

        contentHeight = maxHeight;

        // An EXACTLY spec always wins; otherwise the computed content size is reported.
        setMeasuredDimension((widthMode == MeasureSpec.EXACTLY) ? measuredWidth : maxWidth,
                (heightMode == MeasureSpec.EXACTLY) ? measuredHeight : maxHeight);
    }

    public void setChildSpacing(int childSpacing) {
        this.childSpacing = childSpacing;
        requestLayout();
    }

    public void setChildSpacingForLastRow(int childSpacingForLastRow){
        this.childSpacingForLastRow = childSpacingForLastRow;
        requestLayout();
    }

    public void setFlow(boolean flowEnabled) {
        this.flowEnabled = flowEnabled;
        requestLayout();
    }

    /**
     * Layout is requested only when the value actually changes; setRowVerticalGravity works the
     * same way.
     */
    public void setGravity(int gravity) {
        if (mGravity != gravity) {
            mGravity = gravity;
            requestLayout();
        }
    }

    public void setLimitMeasureMaxWidth(int width) {
        limitMeasureMaxWidth = width;
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
        requestLayout();
    }

    public void setMinChildSpacing(int minChildSpacing) {
        this.minChildSpacing = minChildSpacing;
        requestLayout();
    }

    public void setRowSpacing(float rowSpacing) {
        this.rowSpacing = rowSpacing;
        requestLayout();
    }

    public void setRowVerticalGravity(int gravity) {
        if (rowVerticalGravity != gravity) {
            rowVerticalGravity = gravity;
            requestLayout();
        }
    }

    public void setRtl(boolean rtl) {
        mRtl = rtl;
        requestLayout();
    }

    /**
     * Under AUTO, the leftover width (finalWidth minus the children's total width without gaps) is
     * divided evenly between the gaps with integer division: 300 - 240 across 3 children gives 30.
     * A lone child gets 0. Any other setting is returned as a pixel gap.
     */
    private float computeRowSpacing(int setting, int finalWidth, int rowWidth, int rowChildrenCount) {
        if (setting == AUTO) {
            if (rowChildrenCount > 1) {
                return ((finalWidth - rowWidth) / (rowChildrenCount - 1));
            } else {
                return 0;
            }
        } else {
            return setting;
        }
    }

    /**
     * Returns the horizontal shift for a row's first child: half of the free width for center
     * gravity, all of it for right gravity, otherwise 0. For example, parent 1080, padding 40 and
     * occupied 600 give 220 or 440. It also returns 0 under AUTO spacing, for rows past the stored
     * lists and for rows with no children.
     */
    private int getRowStartOffset(int horizontalAlign, int parentWidth, int padding, int row) {
        int offset = 0;

        if (this.childSpacing != AUTO && row < rowFreeSpaces.size() && row < rowChildCounts.size()
                && rowChildCounts.get(row) > 0) {
            switch (horizontalAlign) {
                case Gravity.CENTER_HORIZONTAL:
                    offset = (parentWidth - padding - rowFreeSpaces.get(row)) / 2;
                    break;

                case Gravity.RIGHT:
                    offset = parentWidth - padding - rowFreeSpaces.get(row);
                    break;
            }
        }

        return offset;
    }

    /**
     * Converts using the device's display metrics; every call in this class passes 0, so each of
     * those defaults is 0 pixels.
     */
    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
