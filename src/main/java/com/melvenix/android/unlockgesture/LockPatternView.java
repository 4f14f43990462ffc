/*
 * A custom view that lays out nine circles in a 3x3 grid over the padded area. It turns touch
 * events into an ordered list of shared Cell objects and reports the start, resets, each added
 * cell and the finished pattern to one listener. The pattern list and the drawn matrix are kept in
 * step, and onDraw paints the circles, a path through the chosen cells and, during a drag, a line
 * to the finger. After the finger lifts, the pattern stays on screen until the next touch or
 * clearPattern, so the host can switch the display mode.
 */
package com.melvenix.android.unlockgesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 3x3 九宫格手势图案输入：手指划过的点依次连成图案，抬手时交给 {@link OnPatternListener#onPatternDetected}。
 * 显示模式 Correct（蓝）/ Wrong（红）决定已连点和连线的颜色；disableInput 后不再接收触摸。
 */
public class LockPatternView extends View {

    /** One cell of the 3x3 grid; cells are shared instances, so a pattern compares by identity. */
    public static final class Cell {
        /**
         * All nine cells are built once when the class loads; of hands out these instances and
         * never creates new ones.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        /** The cell at row and column, each 0 to 2. */
        public static Cell of(int row, int column) {
            // Out-of-range values throw instead of returning null, so callers must pass indices
            // they have already checked, as stringToPattern does.
            if (row < 0 || row > 2 || column < 0 || column > 2) {
                throw new IllegalArgumentException("row and column must be in range 0-2");
            }
            return CELLS[row][column];
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    public enum DisplayMode {
        /**
         * Only Wrong changes the drawing: Correct and Animate are both painted in the correct
         * color.
         */
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternReset();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * The outline color of untouched circles, and the colors used for touched circles and the path
     * in the correct and wrong modes.
     */
    private static final int COLOR_NORMAL = Color.parseColor("#FFC8CDD5");
    private static final int COLOR_CORRECT = Color.parseColor("#FF3CBAFF");
    private static final int COLOR_WRONG = Color.parseColor("#FFFF5A5A");

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<Cell> pattern = new ArrayList<>(9);
    /**
     * drawn[row][column] is true exactly when that cell is in pattern; every add and every reset
     * updates both together.
     */
    private final boolean[][] drawn = new boolean[3][3];
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean inProgress;
    private boolean tactileFeedbackEnabled = true;
    /**
     * -1 means there is no active finger position, and onDraw extends the path to the finger only
     * while this is not negative.
     */
    private float touchX = -1;
    private float touchY = -1;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        float density = getResources().getDisplayMetrics().density;
        circlePaint.setStrokeWidth(2 * density);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedbackEnabled = enabled;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public void disableInput() {
        inputEnabled = false;
    }

    public boolean isInputEnabled() {
        return inputEnabled;
    }

    /** Shows the given pattern in the given mode, as if it had been drawn. */
    public void setPattern(DisplayMode mode, List<Cell> cells) {
        // Resetting also puts the mode back to Correct, which the final setDisplayMode then
        // replaces.
        resetPattern();
        // Cells are appended as given: unlike touch input, this adds no skipped-over middle cells
        // and does no duplicate check.
        for (Cell cell : cells) {
            pattern.add(cell);
            drawn[cell.getRow()][cell.getColumn()] = true;
        }
        setDisplayMode(mode);
    }

    public List<Cell> getPattern() {
        return Collections.unmodifiableList(new ArrayList<>(pattern));
    }

    public void clearPattern() {
        resetPattern();
        invalidate();
    }

    /**
     * Does not invalidate by itself; clearPattern, setPattern through setDisplayMode, and the
     * touch handler each request the redraw.
     */
    private void resetPattern() {
        pattern.clear();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                drawn[row][column] = false;
            }
        }
        displayMode = DisplayMode.Correct;
        inProgress = false;
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    /**
     * For example, a width of 330 with 15 padding on each side gives cells of 100, and column 1 is
     * centered at 15 + 100 + 50 = 165.
     */
    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    /**
     * The circle radius is 30 percent of the smaller cell side, so 100 by 100 cells give a radius
     * of 30.
     */
    private float radius() {
        return Math.min(cellWidth(), cellHeight()) * 0.3f;
    }

    /** The cell whose circle contains the point, or null. */
    Cell cellAt(float x, float y) {
        // A hit counts within 1.2 times the circle radius, which is 36 for a radius of 30. The hit
        // zones of neighbouring cells stay apart, so at most one cell can match.
        float hit = radius() * 1.2f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= hit * hit) {
                    return Cell.of(row, column);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        // A cell already in the pattern is ignored, so passing back over it adds nothing.
        if (drawn[cell.getRow()][cell.getColumn()]) {
            return;
        }
        // A cell jumped over in a straight line (e.g. 0 to 2 across 1) joins the pattern first.
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.getRow() - last.getRow();
            int dColumn = cell.getColumn() - last.getColumn();
            // The middle cell is taken only when both differences are 0 or 2 in size. So (0,0) to
            // (2,2) adds (1,1), but a step such as (0,0) to (1,2) adds nothing.
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                Cell middle = Cell.of(last.getRow() + dRow / 2, last.getColumn() + dColumn / 2);
                if (!drawn[middle.getRow()][middle.getColumn()]) {
                    drawn[middle.getRow()][middle.getColumn()] = true;
                    pattern.add(middle);
                }
            }
        }
        drawn[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        // FLAG_IGNORE_GLOBAL_SETTING makes the vibration happen even when system haptic feedback
        // is off; only this view's own flag turns it off.
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (listener != null) {
            // Listeners receive a copy, so keeping or changing it does not affect the view's list.
            listener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to other views while input is off or the view is
        // disabled.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch always wipes the previous pattern and its display mode, even when it
                // lands between circles.
                resetPattern();
                if (listener != null) {
                    listener.onPatternReset();
                }
                Cell first = cellAt(x, y);
                if (first != null) {
                    // inProgress is set only once a cell is hit, so a drag that starts between
                    // circles begins its pattern in the MOVE branch.
                    inProgress = true;
                    if (listener != null) {
                        listener.onPatternStart();
                    }
                    addCell(first);
                }
                touchX = x;
                touchY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                Cell hit = cellAt(x, y);
                if (hit != null) {
                    if (!inProgress) {
                        inProgress = true;
                        if (listener != null) {
                            listener.onPatternStart();
                        }
                    }
                    addCell(hit);
                }
                touchX = x;
                touchY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                inProgress = false;
                touchX = -1;
                touchY = -1;
                invalidate();
                // The pattern is left in place on lift. An empty one, from a touch that hit no
                // circle, reports nothing.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                return true;
            // A cancelled gesture drops the pattern entirely and reports a reset instead of a
            // detected pattern.
            case MotionEvent.ACTION_CANCEL:
                resetPattern();
                touchX = -1;
                touchY = -1;
                invalidate();
                if (listener != null) {
                    listener.onPatternReset();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One color serves both the touched circles and the path: the wrong color in Wrong mode
        // and the correct color otherwise.
        int activeColor = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        float radius = radius();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean on = drawn[row][column];
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setColor(on ? activeColor : COLOR_NORMAL);
                canvas.drawCircle(centerX(column), centerY(row), radius, circlePaint);
                if (on) {
                    circlePaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(centerX(column), centerY(row), radius / 3f, circlePaint);
                }
            }
        }
        if (pattern.isEmpty()) {
            return;
        }
        linePaint.setColor(activeColor);
        Path path = new Path();
        for (int i = 0; i < pattern.size(); i++) {
            Cell cell = pattern.get(i);
            if (i == 0) {
                path.moveTo(centerX(cell.getColumn()), centerY(cell.getRow()));
            } else {
                path.lineTo(centerX(cell.getColumn()), centerY(cell.getRow()));
            }
        }
        // The trailing line to the finger appears only during a drag; after a lift, touchX is -1
        // and the path ends at the last cell.
        if (inProgress && touchX >= 0) {
            path.lineTo(touchX, touchY);
        }
        canvas.drawPath(path, linePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Square: the smaller of the two sides.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // A side that measures to zero falls back to the larger side, so 1080 by 0 becomes 1080 by
        // 1080.
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }
}
