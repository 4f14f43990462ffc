/*
 * Gives a ListView a pull-down header. While the finger drags the content down past its top,
 * overScrollBy grows the header's parent by half of each drag step and moves the header down with
 * it. On finger up or cancel, onTouchEvent calls hideHeader, which collapses the parent at once
 * and animates the header back up. The header must be supplied through setYZJRelativeLayout; until
 * then the header steps are skipped and only ListView behavior applies.
 */
package com.galvonex.im.group.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvenix.android.util.ImageCaptureUtil;

public class YZJListView extends ListView {

    private Context mContext;
    private YZJRelativeLayout topLayout;
    float downX = 0;
    float upX = 0;
    float downY = 0;
    float upY = 0;
    /**
     * Pixel height past which the header's parent stops growing. It is computed once from 170 with
     * dip2px, the same offset that YZJRelativeLayout.setTopMargin subtracts.
     */
    private int overscrollLimit;


    public YZJListView(Context context) {
        this(context, null);
    }

    public YZJListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YZJListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        overscrollLimit = ImageCaptureUtil.dip2px(mContext, 170);
    }

    /**
     * 以动画将顶部布局的topMargin收回到-170dp
     */
    private void animateLayoutBack() {
        if (topLayout == null) {
            return;
        }
        final ViewGroup parentView = (ViewGroup) topLayout.getParent();
        if (parentView == null) {
            return;
        }
        // Starts from the margin setTopMargin would give for the parent's last laid-out height and
        // ends at minus the 170dp offset. For example, with an offset of 510 px and a parent at
        // 300 px, the header slides from -210 to -510 over 300 ms.
        ValueAnimator animator = ValueAnimator.ofInt(parentView.getHeight() - ImageCaptureUtil.dip2px(mContext, 170), -ImageCaptureUtil.dip2px(mContext, 170));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int height = (int) animator.getAnimatedValue();
                // Each frame changes only topMargin on the existing params and sets them back, so
                // that each frame triggers a new layout.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                lp.topMargin = height;
                topLayout.setLayoutParams(lp);
            }
        });
        animator.setDuration(300);
        animator.setTarget(topLayout);
        animator.start();

    }


    /**
     * 将顶部布局的父布局高度置0并收起顶部布局
     */
    public void hideHeader() {
        if (topLayout == null) {
            return;
        }
        ViewGroup parentView = (ViewGroup) topLayout.getParent();
        if (parentView != null && parentView.getLayoutParams() != null) {
            // The parent drops to zero height immediately, while the header's own margin is eased
            // back by animateLayoutBack.
            parentView.getLayoutParams().height = 0;
            parentView.requestLayout();
            animateLayoutBack();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();

                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                upX = event.getX();
                upY = event.getY();
                // Every lift or cancel collapses the header, whether or not it was pulled open.
                hideHeader();


                break;
            }

        }

        // The ListView's own handling still runs, so scrolling and item clicks work alongside the
        // header steps.
        return super.onTouchEvent(event);
    }


    /**
     * 手指下拉越界时，按一半的滑动距离拉高顶部布局
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

        if (topLayout == null) return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

        ViewGroup parentView = (ViewGroup) topLayout.getParent();
        // Growth is checked only against the limit before each step, so one large step can push
        // the parent past overscrollLimit. After that, further pulls are ignored until the header
        // is hidden.
        if (parentView != null && parentView.getHeight() < overscrollLimit) {
            if (isTouchEvent) {
                // A negative deltaY means the content is being pulled down past its top. Non-touch
                // overscroll and upward overscroll leave the header alone.
                if (deltaY < 0) {
                    if (parentView.getLayoutParams() != null) {
                        // Half of each step is applied; for example, a deltaY of -40 adds 20 px.
                        // The header's margin then follows as the new height minus 170dp, so it
                        // moves down by the same 20 px.
                        parentView.getLayoutParams().height += Math.abs(deltaY) / 2;
                        parentView.requestLayout();
                        topLayout.setTopMargin(parentView.getLayoutParams().height);
                    }

                }
            }
        }

        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }


    /**
     * The parent of this layout is the view whose height is resized during a pull.
     */
    public void setYZJRelativeLayout(YZJRelativeLayout relativeLayout) {
        topLayout = relativeLayout;
    }
}
