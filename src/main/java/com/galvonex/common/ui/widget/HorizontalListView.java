/*
 * Shows every adapter item as a child view, side by side, and moves the whole row sideways by one
 * pixel offset that drags and callers change. Any adapter change runs rebuild, which throws away
 * all children and makes one fresh view per adapter position. Layout runs two passes over the
 * children. The first adds up the measured widths and dividers into contentWidth and, if a
 * selection is waiting, shifts scrollOffset so that item shows. The second places the children
 * from the left padding minus the offset. scrollTo and setSelection only store a value and request
 * layout; clamping happens there.
 */
package com.galvonex.common.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A one-row list: the adapter's views side by side, scrolled sideways by dragging or flinging.
 * Meant for short lists such as the selected people or a department path; every item view is
 * kept. Taps reach the OnItemClickListener as in a ListView.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private int dividerWidth;
    /**
     * Pixels of content hidden left of the padding. clamp keeps it between 0 and contentWidth
     * minus the view width.
     */
    private int scrollOffset;
    /**
     * Width of all items, dividers and horizontal padding, set on each layout. It is 0 before the
     * first layout, so clamp gives 0 and drags do nothing until then.
     */
    private int contentWidth;
    /**
     * Position to bring into view at the next layout. onLayout uses it and resets it, so
     * getSelectedView returns null after that layout.
     */
    private int selection = INVALID_POSITION;
    private final GestureDetector gestures;

    /**
     * Both callbacks rebuild every child, so any adapter notification re-creates all item views.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector go on to report scrolls and taps for
                // the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so the offset grows and the
                // items follow the finger.
                scrollBy((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Children are added in adapter order, so the index of the child under the tap is
                // also its adapter position and id.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        // The old adapter is unregistered first so its later changes no longer rebuild this view.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Runs for a null adapter too, which leaves the row empty.
        rebuild();
    }

    public void setDividerWidth(int width) {
        dividerWidth = width;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return selection >= 0 && selection < getChildCount() ? getChildAt(selection) : null;
    }

    /**
     * Scrolls so that the item at position is in view.
     */
    @Override
    public void setSelection(int position) {
        selection = position;
        requestLayout();
    }

    /**
     * Scrolls so that x pixels of the items lie left of the view, kept within the ends at layout.
     */
    public void scrollTo(int x) {
        scrollOffset = x;
        requestLayout();
    }

    private void rebuild() {
        // No convert view is passed, so nothing is recycled. A view without layout params gets
        // wrap-content width and match-parent height. addViewInLayout skips a relayout per child;
        // the single requestLayout comes after the loop.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is measured with an unspecified width, so it takes its natural width. Its
        // height is capped at the space left inside the vertical padding, unless the parent sets
        // no limit.
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.AT_MOST);
        int tallest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            tallest = Math.max(tallest, child.getMeasuredHeight());
        }
        // Without an exact height the row is as tall as its tallest child plus padding; the width
        // stays as super measured it.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), tallest + getPaddingTop() + getPaddingBottom());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Example: no padding, view width 300, item spanning 400 to 500, offset 0. Then 500
            // minus 0 is more than 300, so the offset becomes 200 and the item's right edge meets
            // the view's right edge. An item cut off on the left is lined up with the left padding
            // instead.
            if (i == selection) {
                int visible = getWidth() - getPaddingRight();
                int end = x + child.getMeasuredWidth();
                if (end - scrollOffset > visible) {
                    scrollOffset = end - visible;
                } else if (x - scrollOffset < getPaddingLeft()) {
                    scrollOffset = x - getPaddingLeft();
                }
            }
            x += child.getMeasuredWidth() + dividerWidth;
        }
        // The last item has no divider after it, so one is taken back. Example: three items 100
        // wide, divider 10, no padding: x ends at 330 and contentWidth is 320.
        contentWidth = x - dividerWidth + getPaddingRight();
        // Clamping comes after the selection step, so bringing an item into view never scrolls
        // past either end.
        scrollOffset = clamp(scrollOffset);
        selection = INVALID_POSITION;
        x = getPaddingLeft() - scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + dividerWidth;
        }
    }

    private int clamp(int offset) {
        // When the content is narrower than the view, the upper bound is negative and max brings
        // it to 0.
        return Math.max(0, Math.min(offset, contentWidth - getWidth()));
    }

    private void scrollBy(int dx) {
        int next = clamp(scrollOffset + dx);
        // Relayout happens only when the offset really changes, so dragging against an end
        // requests nothing.
        if (next != scrollOffset) {
            scrollOffset = next;
            requestLayout();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first through super, then the detector. The result is always
        // true, so this view keeps getting every event of each gesture.
        super.dispatchTouchEvent(ev);
        return gestures.onTouchEvent(ev) || true;
    }
}
