/*
 * Only pulling down to refresh is handled. The content follows the finger at half the finger's
 * travel, in a straight line, and stops at twice the header's height, whereas the library adds
 * growing resistance to the drag. The library also supports pulling up to load more through a
 * footer, which this stub lacks. When no child is a RefreshHeader, no default header is made, as
 * the library would do.
 */
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves. Holds
 * a header (the child that is a RefreshHeader) above its content (the first other child). Pulling
 * the content down from its top brings the header down; released past the header's height, the
 * layout refreshes: the header stays in view and the OnRefreshListener is called until
 * finishRefresh hides it again. With refresh off, the content can still be pulled and springs
 * back while over-scroll drag is on. No load-more footer.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    protected RefreshState mState = RefreshState.None;
    protected RefreshHeader mRefreshHeader;
    protected View mRefreshContent;
    protected OnRefreshListener mRefreshListener;
    protected OnMultiPurposeListener mOnMultiPurposeListener;
    protected int mHeaderHeight;
    /** How far beyond the header's height it may be pulled. */
    protected int mHeaderExtendHeight;
    protected int mSpinner;
    protected long mLastOpenTime;
    protected float mDragRate = 0.5f;
    protected int mReboundDuration = 300;
    protected boolean mEnableRefresh = true;
    protected boolean mEnableLoadMore;
    protected boolean mEnableOverScrollDrag = true;
    protected float mFooterHeight;

    private final int touchSlop;
    private final Paint headerBackgroundPaint = new Paint();
    private float downX;
    private float downY;
    private boolean dragging;
    private boolean headerInitialized;
    private ValueAnimator reboundAnimator;

    /**
     * The kernel given to the header here only colours the area the pull uncovers. The library's
     * kernel also lets the header move the spinner and change the refresh state.
     */
    private final RefreshKernel kernel = new RefreshKernel() {
        @Override
        public RefreshKernel requestDrawBackgroundForHeader(int backgroundColor) {
            headerBackgroundPaint.setColor(backgroundColor);
            invalidate();
            return this;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mRefreshHeader == null && child instanceof RefreshHeader) {
                mRefreshHeader = (RefreshHeader) child;
            } else if (mRefreshContent == null) {
                mRefreshContent = child;
            }
        }
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    /** Kept for callers; this layout has no load-more footer. */
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    /** Kept for callers; this layout has no load-more footer. */
    public SmartRefreshLayout setFooterHeight(float heightDp) {
        mFooterHeight = heightDp;
        return this;
    }

    /** Whether the content may be pulled (and spring back) while refresh is off. */
    public SmartRefreshLayout setEnableOverScrollDrag(boolean enabled) {
        mEnableOverScrollDrag = enabled;
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == getHeaderView()) {
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                contentHeight = Math.max(contentHeight, child.getMeasuredHeight());
            }
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View header = getHeaderView();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == header) {
                child.layout(0, -child.getMeasuredHeight(), child.getMeasuredWidth(), 0);
            } else {
                child.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + child.getMeasuredWidth(),
                        getPaddingTop() + child.getMeasuredHeight());
            }
        }
        if (header != null && (!headerInitialized || header.getMeasuredHeight() != mHeaderHeight)) {
            headerInitialized = true;
            mHeaderHeight = header.getMeasuredHeight();
            mHeaderExtendHeight = mHeaderHeight;
            mRefreshHeader.onInitialized(kernel, mHeaderHeight, mHeaderExtendHeight);
        }
    }

    private View getHeaderView() {
        return mRefreshHeader != null ? mRefreshHeader.getView() : null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mSpinner > 0 && headerBackgroundPaint.getColor() != 0) {
            canvas.drawRect(0, 0, getWidth(), mSpinner, headerBackgroundPaint);
        }
        super.dispatchDraw(canvas);
    }

    private boolean canStartPull() {
        return (mEnableRefresh || mEnableOverScrollDrag) && mState == RefreshState.None
                && (mRefreshContent == null || !mRefreshContent.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && dy > touchSlop && dy > Math.abs(ev.getX() - downX) && canStartPull()) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return canStartPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop && canStartPull()) {
                    dragging = true;
                }
                if (dragging) {
                    int max = mHeaderHeight + mHeaderExtendHeight;
                    int spinner = (int) Math.max(0, (ev.getY() - downY) * mDragRate);
                    moveSpinner(max > 0 ? Math.min(spinner, max) : spinner, true);
                    if (mRefreshHeader != null && mRefreshHeader.isSupportHorizontalDrag() && getWidth() > 0) {
                        int offsetX = (int) (ev.getX() - downX);
                        mRefreshHeader.onHorizontalDrag(offsetX / (float) getWidth(), offsetX, getWidth());
                    }
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (mState == RefreshState.ReleaseToRefresh) {
                    setStateRefreshing();
                } else {
                    notifyStateChanged(RefreshState.None);
                    animSpinner(0);
                }
                return true;
            default:
                return dragging;
        }
    }

    /** Moves header and content down by spinner px and tells the header. */
    protected void moveSpinner(int spinner, boolean pulling) {
        mSpinner = spinner;
        if (mRefreshContent != null) {
            mRefreshContent.setTranslationY(spinner);
        }
        View header = getHeaderView();
        if (header != null) {
            header.setTranslationY(spinner);
        }
        invalidate();
        if (pulling && mEnableRefresh && mHeaderHeight > 0) {
            notifyStateChanged(spinner >= mHeaderHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        }
        if (mRefreshHeader != null && mHeaderHeight > 0) {
            float percent = spinner / (float) mHeaderHeight;
            if (pulling) {
                mRefreshHeader.onPulling(percent, spinner, mHeaderHeight, mHeaderExtendHeight);
            } else {
                mRefreshHeader.onReleasing(percent, spinner, mHeaderHeight, mHeaderExtendHeight);
            }
        }
    }

    /** Animates the spinner to endSpinner; null when it is there already. */
    protected ValueAnimator animSpinner(int endSpinner) {
        if (reboundAnimator != null) {
            reboundAnimator.cancel();
            reboundAnimator = null;
        }
        if (mSpinner == endSpinner) {
            return null;
        }
        reboundAnimator = ValueAnimator.ofInt(mSpinner, endSpinner);
        reboundAnimator.setDuration(mReboundDuration);
        reboundAnimator.addUpdateListener(animation -> moveSpinner((int) animation.getAnimatedValue(), false));
        reboundAnimator.start();
        return reboundAnimator;
    }

    protected void notifyStateChanged(RefreshState state) {
        RefreshState oldState = mState;
        if (oldState != state) {
            mState = state;
            if (mRefreshHeader != null) {
                mRefreshHeader.onStateChanged(this, oldState, state);
            }
        }
    }

    /** Moves the header to its full height, then starts the refresh. */
    protected void setStateRefreshing() {
        AnimatorListenerAdapter startRefresh = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLastOpenTime = System.currentTimeMillis();
                notifyStateChanged(RefreshState.Refreshing);
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh(SmartRefreshLayout.this);
                }
                if (mRefreshHeader != null) {
                    mRefreshHeader.onStartAnimator(SmartRefreshLayout.this, mHeaderHeight, mHeaderExtendHeight);
                }
                if (mOnMultiPurposeListener != null) {
                    mOnMultiPurposeListener.onRefresh(SmartRefreshLayout.this);
                    mOnMultiPurposeListener.onHeaderStartAnimator(mRefreshHeader, mHeaderHeight, mHeaderExtendHeight);
                }
            }
        };
        notifyStateChanged(RefreshState.RefreshReleased);
        ValueAnimator animator = animSpinner(mHeaderHeight);
        if (animator != null) {
            animator.addListener(startRefresh);
        }
        if (mRefreshHeader != null) {
            mRefreshHeader.onReleased(this, mHeaderHeight, mHeaderExtendHeight);
        }
        if (mOnMultiPurposeListener != null) {
            mOnMultiPurposeListener.onHeaderReleased(mRefreshHeader, mHeaderHeight, mHeaderExtendHeight);
        }
        if (animator == null) {
            startRefresh.onAnimationEnd(null);
        }
    }

    @Override
    public SmartRefreshLayout finishRefresh(int delayed, boolean success) {
        postDelayed(() -> {
            if (mState != RefreshState.Refreshing) {
                return;
            }
            int duration = mRefreshHeader != null ? mRefreshHeader.onFinish(this, success) : 0;
            notifyStateChanged(RefreshState.RefreshFinish);
            postDelayed(() -> {
                notifyStateChanged(RefreshState.None);
                animSpinner(0);
            }, Math.max(duration, 0));
        }, Math.max(delayed, 0));
        return this;
    }
}
