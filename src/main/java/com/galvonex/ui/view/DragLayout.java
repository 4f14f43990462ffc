/*
 * Hosts a layout whose third child rests below a top margin and whose child with id ll_1 can be
 * dragged downward with ViewDragHelper to close the hosting activity. A gesture may drag only when
 * the view passed to setVerticalScrollView cannot scroll further up and the touch falls outside
 * every view given to addTouchExcludeView. That check runs on ACTION_DOWN in both
 * onInterceptTouchEvent and onTouchEvent and holds for the rest of the gesture. On release,
 * DragCallback either asks the activity to dismiss or starts a settle animation back to topMargin,
 * which computeScroll drives frame by frame; onLayout reapplies the current drag offset so a
 * relayout keeps the dragged position.
 */
package com.galvonex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.jgxxjs.yzj.R;
import com.galvonex.ui.activity.BaseSlideUpDownActivity;

import java.util.ArrayList;
import java.util.List;

public class DragLayout extends ViewGroup {
    private final ViewDragHelper dragHelper;

    /**
     * Resting top of the third child in pixels (56dp by default), and the lowest top the dragged
     * view may reach, enforced by the clamp in DragCallback.
     */
    private int topMargin;
    /**
     * Distance in pixels that the dragged view sits below topMargin, updated on each position
     * change and compared against settleThreshold on release.
     */
    private int dragOffset;
    /**
     * Copy of dragOffset read by onLayout, so a layout pass during or after a drag places the
     * third child at the dragged position rather than back at topMargin.
     */
    private int layoutOffset;

    /**
     * Downward release speed in pixels per second (600dp/s) above which a release dismisses even
     * when the drag distance is short.
     */
    private int flingVelocityThreshold;
    private int settleThreshold;

    private View verticalScrollView;
    private View dragView;
    /**
     * Decided on ACTION_DOWN and reused for every later event of the same gesture.
     */
    private boolean dragEnabled;

    /**
     * Views in which a touch-down disables dragging for that gesture; hit-testing uses screen
     * coordinates, so these views may sit anywhere in the hierarchy.
     */
    private List<View> touchExcludeViews = new ArrayList<>();

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The helper is bound to this layout with the default touch-slop sensitivity of 1; its
        // callback decides which child may be captured and where it may move.
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());

        settleThreshold = dpToPx(context, 120);
        flingVelocityThreshold = dpToPx(context, 600);
        topMargin = dpToPx(context, 56);
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 56dp gives 154 + 0.5 = 154.5, which truncates
     * to 154.
     */
    private static int dpToPx(Context ctx, int dp) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Compares raw screen coordinates against the view's on-screen rectangle with inclusive edges,
     * so a touch exactly on the right or bottom edge still counts as inside.
     */
    private boolean isPointInView(View v, int x, int y) {
        int[] outLocation = new int[2];
        v.getLocationOnScreen(outLocation);
        int vX = outLocation[0];
        int vY = outLocation[1];
        int w = v.getWidth();
        int h = v.getHeight();
        return (x >= vX && x <= vX + w && y >= vY && y <= vY + h);
    }

    private boolean isEventInView(MotionEvent ev, View v) {
        if (v == null) return false;
        return isPointInView(v, (int) ev.getRawX(), (int) ev.getRawY());
    }

    public void addTouchExcludeView(View v) {
        touchExcludeViews.add(v);
    }

    /**
     * Called during each draw; while the settle started in onViewReleased is still running, it
     * posts another animation frame so the view keeps moving until it reaches topMargin.
     */
    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only this child can be captured by the drag helper, so it must exist in the inflated
        // layout before any touch arrives.
        dragView = findViewById(R.id.ll_1);
    }

    /**
     * Takes the gesture from children only when dragging is enabled and the helper detects a drag
     * past the touch slop; otherwise children such as the scroll view keep receiving events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            // setVerticalScrollView must be called before the first touch, because this line
            // dereferences the scroll view on every touch-down.
            boolean scrollViewAtTop = !verticalScrollView.canScrollVertically(-1);

            boolean pointInExclusiveView = false;
            for (View v : touchExcludeViews) {
                if (isEventInView(ev, v)) {
                    pointInExclusiveView = true;
                    break;
                }
            }

            dragEnabled = scrollViewAtTop && !pointInExclusiveView;
        }

        if (!dragEnabled) {
            return false;
        }

        // Up or cancel ends the gesture, so the helper's tracking is reset and the event is left
        // to the children.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragHelper.cancel();
            return false;
        }

        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    /**
     * Expects exactly three children in order: the first is given a 1 by 1 pixel box at the
     * origin, the second fills its measured size at the origin, and the third starts at topMargin
     * plus layoutOffset.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final View firstView = this.getChildAt(0);
        final View secondView = this.getChildAt(1);
        final View thirdView = this.getChildAt(2);

        firstView.layout(0, 0,
                1, 1);

        secondView.layout(0, 0,
                secondView.getMeasuredWidth(), secondView.getMeasuredHeight());

        thirdView.layout(0, topMargin + layoutOffset,
                thirdView.getMeasuredWidth(), topMargin + layoutOffset + thirdView.getMeasuredHeight());
    }

    /**
     * Measures only the second and third children; the layout always reports the full spec size as
     * its own size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final View secondView = this.getChildAt(1);
        final View thirdView = this.getChildAt(2);

        secondView.measure(widthMeasureSpec, heightMeasureSpec);

        // The third child gets the parent height minus topMargin under the parent's mode, e.g.
        // 2000 - 154 = 1846 pixels, so at rest it ends at the parent's bottom edge.
        int thirdHeightSize = MeasureSpec.getSize(heightMeasureSpec) - topMargin;
        int thirdHeightSpec = MeasureSpec.makeMeasureSpec(thirdHeightSize, MeasureSpec.getMode(heightMeasureSpec));
        thirdView.measure(widthMeasureSpec, thirdHeightSpec);

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Repeats the touch-down check because a touch-down that no child consumes reaches this method
     * without passing through onInterceptTouchEvent's check.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            boolean scrollViewAtTop = !verticalScrollView.canScrollVertically(-1);

            boolean pointInExclusiveView = false;
            for (View v : touchExcludeViews) {
                if (isEventInView(ev, v)) {
                    pointInExclusiveView = true;
                    break;
                }
            }

            dragEnabled = scrollViewAtTop && !pointInExclusiveView;
        }

        if (!dragEnabled) {
            return false;
        }

        dragHelper.processTouchEvent(ev);
        // Returning true keeps later events of the gesture coming here, so the helper sees the
        // whole drag.
        return true;
    }

    /**
     * Takes a pixel value; requesting layout moves the third child to the new resting top.
     */
    public void setTopMargin(int margin) {
        topMargin = margin;
        this.requestLayout();
        this.invalidate();
    }

    public void setVerticalScrollView(View verticalScrollView) {
        this.verticalScrollView = verticalScrollView;
    }

    /**
     * Links ViewDragHelper to this layout's fields: it limits capture to dragView, clamps movement
     * and reports position changes and the release back to the hosting activity.
     */
    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == dragView;
        }

        /**
         * Any positive value lets the helper treat vertical movement as a drag when deciding
         * whether to intercept; movement itself is bounded only by clampViewPositionVertical.
         */
        @Override
        public int getViewVerticalDragRange(View child) {
            return 1;
        }

        /**
         * The view can never move above topMargin, while downward movement has no limit.
         */
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return Math.max(topMargin, top);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // For example, a top of 300 with topMargin 154 gives dragOffset 146.
            dragOffset = top - topMargin;
            layoutOffset = dragOffset;

            // The view's context must be a BaseSlideUpDownActivity, otherwise this cast throws;
            // onCloseRequested runs on every position change, including the frames of the settle
            // animation back to the top.
            BaseSlideUpDownActivity activity = (BaseSlideUpDownActivity) changedView.getContext();
            activity.onCloseRequested();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // 拖动距离或下滑速度超过阈值时关闭页面，否则回弹到顶部
            if (dragOffset > settleThreshold || yvel > flingVelocityThreshold) {
                BaseSlideUpDownActivity activity = (BaseSlideUpDownActivity) releasedChild.getContext();
                activity.dismissWithAnimation();
            } else {
                // Keeps left at 0 to match onLayout; the settle animation advances only through
                // computeScroll, and invalidate triggers the first draw that calls it.
                dragHelper.settleCapturedViewAt(0, topMargin);
                invalidate();
            }
        }
    }
}
