package com.lcodecore.tkrefreshlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for TwinklingRefreshLayout (com.lcodecorex:tkrefreshlayout), which no registry serves.
 * Wraps one content view. Pulled down at the content's top, a header (IHeaderView) opens above
 * it; released past the header's height, the refresh starts (onRefresh) and the header stays open
 * until finishRefreshing. Pulled up at the content's bottom, a footer (IBottomView) opens below it
 * and loads more the same way (onLoadMore, finishLoadmore); with auto load-more, reaching the
 * bottom starts it at once. With refresh or load-more off, over-scroll still lets the content be
 * pulled and spring back, showing header or footer only when over-scroll show is on.
 */
public class TwinklingRefreshLayout extends FrameLayout {

    private enum State { IDLE, PULL_DOWN, PULL_UP, REFRESHING, LOADING }

    private final int touchSlop;
    private final float headHeight;
    private final float maxHeadHeight;
    private final float bottomHeight;
    private final float maxBottomHeight;
    private final FrameLayout headContainer;
    private final FrameLayout bottomContainer;
    private View content;
    private IHeaderView headerView;
    private IBottomView bottomView;
    private RefreshListenerAdapter listener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean enableOverScroll = true;
    private boolean overScrollTopShow = true;
    private boolean overScrollBottomShow = true;
    private boolean autoLoadMore;
    private boolean keepIView = true;
    private State state = State.IDLE;
    private float downY;
    private int offset;
    private ValueAnimator animator;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes go only to FrameLayout. The heights are fixed at 60dp open and 120dp at most,
     * and the switches keep their field defaults, unlike the library, which reads its own tr_
     * layout attributes for these settings.
     */
    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        headHeight = 60 * density;
        maxHeadHeight = 120 * density;
        bottomHeight = 60 * density;
        maxBottomHeight = 120 * density;
        headContainer = new FrameLayout(context);
        bottomContainer = new FrameLayout(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        addView(headContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
        addView(bottomContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
    }

    public void setHeaderView(IHeaderView headerView) {
        this.headerView = headerView;
        headContainer.removeAllViews();
        headContainer.addView(headerView.getView(),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setBottomView(IBottomView bottomView) {
        this.bottomView = bottomView;
        bottomContainer.removeAllViews();
        bottomContainer.addView(bottomView.getView(),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableRefresh(boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    public void setEnableOverScroll(boolean enableOverScroll) {
        this.enableOverScroll = enableOverScroll;
    }

    public void setOverScrollTopShow(boolean show) {
        overScrollTopShow = show;
    }

    public void setOverScrollBottomShow(boolean show) {
        overScrollBottomShow = show;
    }

    /** Starts loading more as soon as the content is scrolled to its bottom. */
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /** Whether header and footer stay open while refreshing and loading. */
    public void setEnableKeepIView(boolean keepIView) {
        this.keepIView = keepIView;
    }

    private boolean canPullDown() {
        return state == State.IDLE && (enableRefresh || enableOverScroll)
                && content != null && !content.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return state == State.IDLE && (enableLoadmore || enableOverScroll)
                && content != null && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && canPullDown()) {
                    state = State.PULL_DOWN;
                    return true;
                }
                if (dy < -touchSlop && canPullUp()) {
                    if (autoLoadMore && enableLoadmore) {
                        startLoadMore();
                        return false;
                    }
                    state = State.PULL_UP;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state != State.PULL_DOWN && state != State.PULL_UP) {
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN && (canPullDown() || canPullUp());
        }
        boolean down = state == State.PULL_DOWN;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                int moved = (int) Math.min(Math.max(down ? dy : -dy, 0) * 0.5f, down ? maxHeadHeight : maxBottomHeight);
                setOffset(down ? moved : -moved);
                if (down && enableRefresh && headerView != null) {
                    headerView.onPullingDown(moved / headHeight, maxHeadHeight, headHeight);
                } else if (!down && enableLoadmore && bottomView != null) {
                    bottomView.onPullingUp(moved / bottomHeight, maxBottomHeight, bottomHeight);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (down && enableRefresh && offset >= headHeight) {
                    startRefresh();
                } else if (!down && enableLoadmore && -offset >= bottomHeight) {
                    startLoadMore();
                } else {
                    state = State.IDLE;
                    animateOffset(0, this::resetViews);
                }
                return true;
            default:
                return true;
        }
    }

    /** Positive: the header is open by that many px; negative: the footer. */
    private void setOffset(int offset) {
        this.offset = offset;
        if (content != null) {
            content.setTranslationY(offset);
        }
        headContainer.setVisibility(enableRefresh || overScrollTopShow ? VISIBLE : INVISIBLE);
        bottomContainer.setVisibility(enableLoadmore || overScrollBottomShow ? VISIBLE : INVISIBLE);
        headContainer.getLayoutParams().height = Math.max(offset, 0);
        bottomContainer.getLayoutParams().height = Math.max(-offset, 0);
        headContainer.requestLayout();
        bottomContainer.requestLayout();
    }

    private void animateOffset(int target, Runnable onEnd) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(animation -> {
            setOffset((int) animation.getAnimatedValue());
            if (offset > 0 && headerView != null) {
                headerView.onPullReleasing(offset / headHeight, maxHeadHeight, headHeight);
            } else if (offset < 0 && bottomView != null) {
                bottomView.onPullReleasing(-offset / bottomHeight, maxBottomHeight, bottomHeight);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        animator.start();
    }

    private void resetViews() {
        if (headerView != null) {
            headerView.reset();
        }
        if (bottomView != null) {
            bottomView.reset();
        }
    }

    private void startRefresh() {
        state = State.REFRESHING;
        animateOffset(keepIView ? (int) headHeight : 0, null);
        if (headerView != null) {
            headerView.startAnim(maxHeadHeight, headHeight);
        }
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        state = State.LOADING;
        animateOffset(keepIView ? -(int) bottomHeight : 0, null);
        if (bottomView != null) {
            bottomView.startAnim(maxBottomHeight, bottomHeight);
        }
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    /** Ends the refresh: the header finishes, then closes. */
    public void finishRefreshing() {
        if (state != State.REFRESHING) {
            return;
        }
        OnAnimEndListener close = () -> {
            state = State.IDLE;
            animateOffset(0, this::resetViews);
        };
        if (headerView != null) {
            headerView.onFinish(close);
        } else {
            close.onAnimEnd();
        }
    }

    /** Ends the load-more: the footer finishes and closes. */
    public void finishLoadmore() {
        if (state != State.LOADING) {
            return;
        }
        if (bottomView != null) {
            bottomView.onFinish();
        }
        state = State.IDLE;
        animateOffset(0, this::resetViews);
    }
}
