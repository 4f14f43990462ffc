package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for BadgeView (q.rorbin:badgeview), which no registry serves. bindTarget wraps the
 * target in a frame of the target's size and place and lays this view over it, so a badge moves
 * or grows no control; the badge (a number in a red circle or pill, or a dot) is drawn at the
 * gravity corner of the target. With a drag listener the badge can be dragged off (the view
 * then moves to the window's root, working in screen coordinates): let go
 * beyond mFinalDragDistance it bursts and hides, else it goes back. The protected fields are the
 * drawing state that subclasses draw with.
 */
public class QBadgeView extends View implements Badge {

    protected int mColorBackground = 0xFFE84E40;
    protected int mColorBackgroundBorder = Color.TRANSPARENT;
    protected int mColorBadgeText = Color.WHITE;
    /**
     * Never drawn in this stub, while the library can paint a given drawable as the badge
     * background in place of the coloured shape.
     */
    protected Drawable mDrawableBackground;
    protected Bitmap mBitmapClip;
    protected boolean mDrawableBackgroundClip;
    protected float mBackgroundBorderWidth;
    protected float mBadgePadding;
    protected String mBadgeText;
    protected boolean mDraggable;
    protected boolean mDragging;
    protected boolean mShowShadow = true;
    protected int mBadgeGravity = Gravity.END | Gravity.TOP;
    protected float mGravityOffsetX;
    protected float mGravityOffsetY;
    protected float mDefaultRadius;
    protected float mFinalDragDistance;
    protected int mDragQuadrant;
    protected boolean mDragOutOfRange;
    protected RectF mBadgeTextRect = new RectF();
    protected RectF mBadgeBackgroundRect = new RectF();
    protected Path mBackgroundPath = new Path();
    protected Paint.FontMetrics mBadgeTextFontMetrics;
    /** Badge centre in this view. */
    protected PointF mBadgeCenter = new PointF();
    /** Finger position while dragging, in screen coordinates. */
    protected PointF mDragCenter = new PointF();
    /** Badge centre in screen coordinates. */
    protected PointF mRowBadgeCenter = new PointF();
    protected PointF mControlPoint = new PointF();
    protected List<PointF> mInnertangentPoints = new ArrayList<>();
    protected View mTargetView;
    protected int mWidth;
    protected int mHeight;
    protected TextPaint mBadgeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mBadgeBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mBadgeBackgroundBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected BadgeAnimator mAnimator;
    protected OnDragStateChangedListener mDragStateChangedListener;
    private FrameLayout mContainer;

    public QBadgeView(Context context) {
        super(context);
        mBadgeTextPaint.setTextSize(DisplayUtil.dp2px(context, 11));
        mBadgeTextPaint.setTextAlign(Paint.Align.CENTER);
        mBadgeTextFontMetrics = mBadgeTextPaint.getFontMetrics();
        mBadgeBackgroundBorderPaint.setStyle(Paint.Style.STROKE);
        mBadgePadding = DisplayUtil.dp2px(context, 5);
        mGravityOffsetX = DisplayUtil.dp2px(context, 1);
        mGravityOffsetY = DisplayUtil.dp2px(context, 1);
        mDefaultRadius = DisplayUtil.dp2px(context, 7);
        mFinalDragDistance = DisplayUtil.dp2px(context, 90);
    }

    @Override
    public Badge bindTarget(View targetView) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        mTargetView = targetView;
        ViewParent parent = targetView.getParent();
        if (parent instanceof BadgeContainer) {
            mContainer = (BadgeContainer) parent;
            mContainer.addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (parent instanceof ViewGroup) {
            ViewGroup targetParent = (ViewGroup) parent;
            int index = targetParent.indexOfChild(targetView);
            ViewGroup.LayoutParams params = targetView.getLayoutParams();
            targetParent.removeView(targetView);
            mContainer = new BadgeContainer(getContext());
            if (targetParent instanceof RelativeLayout) {
                // the siblings placed by the target's id keep their place
                mContainer.setId(targetView.getId());
            }
            targetParent.addView(mContainer, index, params);
            mContainer.addView(targetView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mContainer.addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return this;
    }

    /** The frame a bound target is wrapped in; a target bound again keeps its frame. */
    private static class BadgeContainer extends FrameLayout {
        BadgeContainer(Context context) {
            super(context);
        }

        /** The target is measured as in the frame's place, the badges to its size. */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View target = getChildAt(0);
            target.measure(widthMeasureSpec, heightMeasureSpec);
            int width = MeasureSpec.makeMeasureSpec(target.getMeasuredWidth(), MeasureSpec.EXACTLY);
            int height = MeasureSpec.makeMeasureSpec(target.getMeasuredHeight(), MeasureSpec.EXACTLY);
            for (int i = 1; i < getChildCount(); i++) {
                getChildAt(i).measure(width, height);
            }
            setMeasuredDimension(target.getMeasuredWidth(), target.getMeasuredHeight());
        }
    }

    @Override
    public Badge setBadgeNumber(int badgeNum) {
        if (badgeNum < 0) {
            mBadgeText = "";
        } else if (badgeNum > 99) {
            mBadgeText = "99+";
        } else if (badgeNum > 0) {
            mBadgeText = String.valueOf(badgeNum);
        } else {
            mBadgeText = null;
        }
        if (mBadgeText == null || mBadgeText.isEmpty()) {
            mBadgeTextRect.set(0, 0, 0, 0);
        } else {
            mBadgeTextRect.set(0, 0, mBadgeTextPaint.measureText(mBadgeText),
                    mBadgeTextFontMetrics.descent - mBadgeTextFontMetrics.ascent);
        }
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        mColorBackground = color;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        mBadgePadding = isDpValue ? DisplayUtil.dp2px(getContext(), padding) : padding;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        mBadgeGravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        mGravityOffsetX = isDpValue ? DisplayUtil.dp2px(getContext(), offsetX) : offsetX;
        mGravityOffsetY = isDpValue ? DisplayUtil.dp2px(getContext(), offsetY) : offsetY;
        invalidate();
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        mShowShadow = showShadow;
        invalidate();
        return this;
    }

    @Override
    public Badge setOnDragStateChangedListener(OnDragStateChangedListener listener) {
        mDraggable = listener != null;
        mDragStateChangedListener = listener;
        return this;
    }

    @Override
    public void hide(boolean animate) {
        if (animate && mBadgeText != null && getParent() != null) {
            updateRowBadgeCenter();
            animateHide(mRowBadgeCenter);
        } else {
            setBadgeNumber(0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

    private void updateRowBadgeCenter() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        mRowBadgeCenter.set(mBadgeCenter.x + location[0], mBadgeCenter.y + location[1]);
    }

    /** The radius of a dot or one-letter badge, half the height of a longer one. */
    private float badgeRadius() {
        if (mBadgeText.isEmpty()) {
            return mBadgePadding;
        }
        float textSize = Math.max(mBadgeTextRect.width(), mBadgeTextRect.height());
        return mBadgeText.length() == 1 ? textSize / 2f + mBadgePadding * 0.5f
                : mBadgeTextRect.height() / 2f + mBadgePadding * 0.5f;
    }

    private void drawBadge(Canvas canvas, PointF center, float radius) {
        mBadgeBackgroundPaint.setColor(mColorBackground);
        mBadgeBackgroundPaint.setShadowLayer(mShowShadow ? DisplayUtil.dp2px(getContext(), 2) : 0,
                DisplayUtil.dp2px(getContext(), 1), DisplayUtil.dp2px(getContext(), 1.5f), 0x33000000);
        mBadgeBackgroundBorderPaint.setColor(mColorBackgroundBorder);
        mBadgeBackgroundBorderPaint.setStrokeWidth(mBackgroundBorderWidth);
        float halfWidth = mBadgeText.length() > 1 ? mBadgeTextRect.width() / 2f + mBadgePadding : radius;
        mBadgeBackgroundRect.set(center.x - halfWidth, center.y - radius, center.x + halfWidth, center.y + radius);
        canvas.drawRoundRect(mBadgeBackgroundRect, radius, radius, mBadgeBackgroundPaint);
        if (mColorBackgroundBorder != Color.TRANSPARENT && mBackgroundBorderWidth > 0) {
            canvas.drawRoundRect(mBadgeBackgroundRect, radius, radius, mBadgeBackgroundBorderPaint);
        }
        if (!mBadgeText.isEmpty()) {
            mBadgeTextPaint.setColor(mColorBadgeText);
            canvas.drawText(mBadgeText, center.x,
                    center.y - (mBadgeTextFontMetrics.ascent + mBadgeTextFontMetrics.descent) / 2f, mBadgeTextPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.draw(canvas);
            return;
        }
        if (mBadgeText == null) {
            return;
        }
        float radius = badgeRadius();
        if (mDragging) {
            // Only the badge is drawn at the finger here, while the library also draws a stretched
            // link from the badge's resting place to the finger; that link is what mControlPoint
            // and mInnertangentPoints serve there, and this stub never uses them.
            drawBadge(canvas, mDragCenter, radius);
            return;
        }
        float halfWidth = mBadgeText.length() > 1 ? mBadgeTextRect.width() / 2f + mBadgePadding : radius;
        int horizontal = Gravity.getAbsoluteGravity(mBadgeGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = mBadgeGravity & Gravity.VERTICAL_GRAVITY_MASK;
        mBadgeCenter.x = horizontal == Gravity.LEFT ? mGravityOffsetX + halfWidth
                : horizontal == Gravity.RIGHT ? mWidth - mGravityOffsetX - halfWidth : mWidth / 2f;
        mBadgeCenter.y = vertical == Gravity.TOP ? mGravityOffsetY + radius
                : vertical == Gravity.BOTTOM ? mHeight - mGravityOffsetY - radius : mHeight / 2f;
        drawBadge(canvas, mBadgeCenter, radius);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mDraggable && mBadgeText != null && mBadgeBackgroundRect.contains(event.getX(), event.getY())) {
                    updateRowBadgeCenter();
                    mDragging = true;
                    notifyDragState(1);
                    getParent().requestDisallowInterceptTouchEvent(true);
                    screenFromWindow(true);
                    mDragCenter.set(event.getRawX(), event.getRawY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    mDragCenter.set(event.getRawX(), event.getRawY());
                    mDragOutOfRange = MathUtil.getPointDistance(mDragCenter, mRowBadgeCenter) > mFinalDragDistance;
                    notifyDragState(mDragOutOfRange ? 3 : 2);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mDragOutOfRange) {
                        animateHide(mDragCenter);
                    } else {
                        reset();
                    }
                    notifyDragState(mDragOutOfRange ? 5 : 4);
                }
                break;
            default:
                break;
        }
        return mDragging || super.onTouchEvent(event);
    }

    private void notifyDragState(int state) {
        if (mDragStateChangedListener != null) {
            mDragStateChangedListener.onDragStateChanged(state, this, mTargetView);
        }
    }

    /** Bursts the badge at center (in this view while it is on the window's root), then hides it. */
    protected void animateHide(PointF center) {
        if (mBadgeText == null) {
            return;
        }
        if (mAnimator == null || !mAnimator.isRunning()) {
            screenFromWindow(true);
            mAnimator = new BadgeAnimator(this, center, badgeRadius(), mColorBackground);
            mAnimator.start();
        }
    }

    /** Ends a drag: the badge goes back over its target. */
    protected void reset() {
        mDragging = false;
        mDragOutOfRange = false;
        mDragCenter.set(-1000, -1000);
        screenFromWindow(false);
        invalidate();
    }

    /** true: moves this view to the window's root, so it can draw anywhere; false: back to the target. */
    protected void screenFromWindow(boolean screen) {
        View root = mTargetView != null ? mTargetView.getRootView() : null;
        ViewGroup destination = !screen ? mContainer : root instanceof ViewGroup ? (ViewGroup) root : null;
        if (destination == null || getParent() == destination) {
            return;
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destination.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
