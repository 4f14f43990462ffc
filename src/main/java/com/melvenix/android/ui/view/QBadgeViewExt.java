/*
 * Draws a badge as a circle, pill or drawable, and lets the first finger drag it away with a
 * stretched bridge back to its rest position. onTouchEvent starts a drag when pointer 0 lands
 * inside mBadgeBackgroundRect, stores raw screen coordinates in mDragCenter and invalidates on
 * each move. onDraw either places the badge by gravity or, while dragging, shrinks the anchored
 * circle with distance and draws the bridge until a threshold is passed. On release onDragFinished
 * hides or resets the badge, and each drag step reports an integer state to the optional listener.
 * mBadgeBackgroundRect, rewritten by each drawBadgeAt, is shared by drawing, hit-testing and
 * radius sizing.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;

import q.rorbin.badgeview.QBadgeView;
import q.rorbin.badgeview.DisplayUtil;
import q.rorbin.badgeview.MathUtil;

/**
 * 扩展的QBadgeView
 */
public class QBadgeViewExt extends QBadgeView {



    /**
     * Only this Context constructor exists, so the view can be created in code but not inflated
     * from an XML layout, which needs a constructor taking an AttributeSet.
     */
    public QBadgeViewExt(Context context) {
        super(context);
    }

    /**
     * 绘制拖拽时的连接曲线
     */
    private void drawDragCurve(Canvas canvas, float fixedRadius, float dragRadius) {
        // mDragCenter holds raw screen touch coordinates and mRowBadgeCenter is kept in screen coordinates by
        // updateScreenPosition, so this offset compares like with like.
        float xLength = mDragCenter.x - mRowBadgeCenter.x;
        float yLength = mDragCenter.y - mRowBadgeCenter.y;
        // Cleared first so the list holds only what the two calls below add, in call order; the
        // reads at indexes 0 to 3 rely on nothing older remaining.
        mInnertangentPoints.clear();
        // 连线的垂线斜率
        double slope;
        if (xLength != 0) {
            // The perpendicular slope is -xLength / yLength; for example xLength 30 and yLength 40
            // give -0.75. A purely horizontal drag makes yLength / xLength zero, so the double
            // division yields an infinite slope.
            slope = -1.0 / (yLength / xLength);
        } else {
            // A purely vertical drag has xLength 0 and a horizontal perpendicular, so slope 0 is
            // used instead of dividing by zero.
            slope = 0.0;
        }
        MathUtil.getInnertangentPoints(mDragCenter, dragRadius, slope, mInnertangentPoints);
        MathUtil.getInnertangentPoints(mRowBadgeCenter, fixedRadius, slope, mInnertangentPoints);

        // The two calls above must leave at least four points in mInnertangentPoints, since entries 0 to 3 are
        // read below.
        mBackgroundPath.reset();
        // Circle and bridge share one Path, so the circle's winding (counter-clockwise for
        // quadrants 1 and 2, clockwise otherwise) affects how their overlap fills under Path's
        // default non-zero rule.
        mBackgroundPath.addCircle(mRowBadgeCenter.x, mRowBadgeCenter.y, fixedRadius, (mDragQuadrant == 1 || mDragQuadrant == 2) ? Path.Direction.CCW : Path.Direction.CW);
        // Both bridge sides curve through the midpoint of the two centres; centres (0, 0) and
        // (100, 40) give the control point (50, 20).
        mControlPoint.x = (mRowBadgeCenter.x + mDragCenter.x) / 2;
        mControlPoint.y = (mRowBadgeCenter.y + mDragCenter.y) / 2;

        // Outline order: point 2, curve to 0, straight to 1, curve to 3, straight back to 2,
        // giving two curved sides and two straight ends.
        mBackgroundPath.moveTo(mInnertangentPoints.get(2).x, mInnertangentPoints.get(2).y);
        mBackgroundPath.quadTo(mControlPoint.x, mControlPoint.y, mInnertangentPoints.get(0).x, mInnertangentPoints.get(0).y);
        mBackgroundPath.lineTo(mInnertangentPoints.get(1).x, mInnertangentPoints.get(1).y);
        mBackgroundPath.quadTo(mControlPoint.x, mControlPoint.y, mInnertangentPoints.get(3).x, mInnertangentPoints.get(3).y);
        mBackgroundPath.lineTo(mInnertangentPoints.get(2).x, mInnertangentPoints.get(2).y);
        mBackgroundPath.close();
        canvas.drawPath(mBackgroundPath, mBadgeBackgroundPaint);

        if (mColorBackgroundBorder != Color.TRANSPARENT && mBackgroundBorderWidth > 0) {
            // The border path holds only the two curved sides, each started by its own moveTo, so
            // no stroke runs along the straight ends; a half arc of the anchored circle is added
            // below instead.
            mBackgroundPath.reset();
            mBackgroundPath.moveTo(mInnertangentPoints.get(2).x, mInnertangentPoints.get(2).y);
            mBackgroundPath.quadTo(mControlPoint.x, mControlPoint.y, mInnertangentPoints.get(0).x, mInnertangentPoints.get(0).y);
            mBackgroundPath.moveTo(mInnertangentPoints.get(1).x, mInnertangentPoints.get(1).y);
            mBackgroundPath.quadTo(mControlPoint.x, mControlPoint.y, mInnertangentPoints.get(3).x, mInnertangentPoints.get(3).y);
            //keep arc path clockwise or counter-clockwise
            float startAngle;
            // The quadrant passed is mDragQuadrant - 1, with 0 mapped to 4. For example, mDragQuadrant 1 passes 4 and
            // mDragQuadrant 3 passes 2.
            if (mDragQuadrant == 1 || mDragQuadrant == 2) {
                // The y difference is centre minus point, flipping screen y to grow upward before
                // atan; subtracting the converted angle from 360 turns it back into Canvas's
                // clockwise degrees. Quadrants 1 and 2 measure from point 2, the others from point
                // 3.
                startAngle = 360f - (float) MathUtil.radianToAngle(MathUtil.getTanRadian(Math.atan((mRowBadgeCenter.y - mInnertangentPoints.get(2).y) / (mInnertangentPoints.get(2).x - mRowBadgeCenter.x)), mDragQuadrant - 1 == 0 ? 4 : mDragQuadrant - 1));
            } else {
                startAngle = 360f - (float) MathUtil.radianToAngle(MathUtil.getTanRadian(Math.atan((mRowBadgeCenter.y - mInnertangentPoints.get(3).y) / (mInnertangentPoints.get(3).x - mRowBadgeCenter.x)), mDragQuadrant - 1 == 0 ? 4 : mDragQuadrant - 1));
            }
            // The addArc overload taking four floats exists only from API 21; older releases need
            // the RectF form. Both sweep 180 degrees, half the anchored rim.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBackgroundPath.addArc(mRowBadgeCenter.x - fixedRadius, mRowBadgeCenter.y - fixedRadius, mRowBadgeCenter.x + fixedRadius, mRowBadgeCenter.y + fixedRadius, startAngle, 180);
            } else {
                mBackgroundPath.addArc(new RectF(mRowBadgeCenter.x - fixedRadius, mRowBadgeCenter.y - fixedRadius, mRowBadgeCenter.x + fixedRadius,
                        mRowBadgeCenter.y + fixedRadius), startAngle, 180);
            }
            canvas.drawPath(mBackgroundPath, mBadgeBackgroundBorderPaint);
        }

    }

    /**
     * 绘制gone,text,数字,图标提示
     */
    private void drawBadgeAt(Canvas canvas, PointF pd, float bm) {
        //所有gone状态
        if (pd.x == -1000 && pd.y == -1000) {
            return;
        }
        //绘制圆或扩展圆
        if (mBadgeText.isEmpty() || mBadgeText.length() == 1) {
            // The (int) cast truncates only the box, not the drawn circle: bm 7.8 gives a box 14
            // wide and a circle 15.6 wide. This box is what onTouchEvent hit-tests and
            // drawDrawableBadge sizes from.
            mBadgeBackgroundRect.left = pd.x - (int) bm;
            mBadgeBackgroundRect.top = pd.y - (int) bm;
            mBadgeBackgroundRect.right = pd.x + (int) bm;
            mBadgeBackgroundRect.bottom = pd.y + (int) bm;

            // drawDrawableBadge reads mBadgeBackgroundRect, which is why the box is filled before
            // either branch runs.
            if (mDrawableBackground == null) {
                canvas.drawCircle(pd.x, pd.y, bm, mBadgeBackgroundPaint);
                if (mColorBackgroundBorder != Color.TRANSPARENT && mBackgroundBorderWidth > 0) {
                    canvas.drawCircle(pd.x, pd.y, bm, mBadgeBackgroundBorderPaint);
                }
            } else {
                drawDrawableBadge(canvas);
            }
        } else {
            // Example: text bounds 20 x 10 with mBadgePadding 6 give a 32 x 26 pill with corner radius 13.
            mBadgeBackgroundRect.left = pd.x - (mBadgeTextRect.width() / 2f + mBadgePadding);
            // Vertical padding is half the horizontal: mBadgePadding * 0.5 above and below, versus
            // the full mBadgePadding on each side.
            mBadgeBackgroundRect.top = pd.y - (mBadgeTextRect.height() / 2f + mBadgePadding * 0.5f);
            mBadgeBackgroundRect.right = pd.x + (mBadgeTextRect.width() / 2f + mBadgePadding);
            mBadgeBackgroundRect.bottom = pd.y + (mBadgeTextRect.height() / 2f + mBadgePadding * 0.5f);
            float radius = mBadgeBackgroundRect.height() / 2f;
            if (mDrawableBackground == null) {
                canvas.drawRoundRect(mBadgeBackgroundRect, radius, radius, mBadgeBackgroundPaint);
                if (mColorBackgroundBorder != Color.TRANSPARENT && mBackgroundBorderWidth > 0) {
                    canvas.drawRoundRect(mBadgeBackgroundRect, radius, radius, mBadgeBackgroundBorderPaint);
                }
            } else {
                drawDrawableBadge(canvas);
            }
        }

        //绘制文字内容
        if (!mBadgeText.isEmpty()) {
            // This baseline centres the text vertically in mBadgeBackgroundRect, using mBadgeTextFontMetrics's top and bottom.
            canvas.drawText(mBadgeText, pd.x,
                    (mBadgeBackgroundRect.bottom + mBadgeBackgroundRect.top - mBadgeTextFontMetrics.bottom - mBadgeTextFontMetrics.top) / 2f, mBadgeTextPaint);
        }
    }

    /**
     * 更新屏幕中实际位置
     */
    private void updateScreenPosition() {
        // getLocationOnScreen fills index 0 with the view's left edge and index 1 with its top
        // edge, both in screen pixels.
        int[] locations = new int[2];
        getLocationOnScreen(locations);
        // Screen position is mBadgeCenter plus the view's on-screen origin. It must be refreshed whenever
        // mBadgeCenter or the view moves.
        mRowBadgeCenter.x = mBadgeCenter.x + locations[0];
        mRowBadgeCenter.y = mBadgeCenter.y + locations[1];
    }

    /**
     * 拖拽结束动画
     */
    private void onDragFinished() {
        // mDragOutOfRange holds what the last dragging onDraw decided, so release follows the
        // state the last frame showed.
        if (mDragOutOfRange) {
            animateHide(mDragCenter);
        } else {
            reset();
        }
        // 5 follows the mDragOutOfRange branch and 4 follows reset().
        int state = mDragOutOfRange ? 5 : 4;
        notifyDragState(state);
    }

    /**
     * Runs at the start of each onDraw that draws the badge, so colour, border, shadow and text
     * settings changed between frames apply on the next one; CENTER alignment lets drawText treat
     * pd.x as the text's middle.
     */
    private void applyPaints() {
        setShadow(mShowShadow);
        mBadgeBackgroundPaint.setColor(mColorBackground);
        mBadgeBackgroundBorderPaint.setColor(mColorBackgroundBorder);
        mBadgeBackgroundBorderPaint.setStrokeWidth(mBackgroundBorderWidth);
        mBadgeTextPaint.setColor(mColorBadgeText);
        mBadgeTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 计算bage位置
     */
    private void calcBadgePosition() {
        // lm is the larger text dimension; horizontal offsets use it while vertical offsets use
        // only the text height, and getBadgeCircleRadius sizes one-character badges from lm too.
        float lm;
        if (mBadgeTextRect.height() > mBadgeTextRect.width()) {
            lm = mBadgeTextRect.height();
        } else {
            lm = mBadgeTextRect.width();
        }
        // Each case matches one exact combined value: Gravity.LEFT | Gravity.TOP, for example,
        // differs from START | TOP and matches no case.
        switch (mBadgeGravity) {
            case Gravity.START | Gravity.CENTER_VERTICAL:
                mBadgeCenter.x = mGravityOffsetX + mBadgePadding + lm / 2f;
                mBadgeCenter.y = mHeight / 2f;
                break;
            case Gravity.END | Gravity.CENTER_VERTICAL:
                mBadgeCenter.x = mWidth - (mGravityOffsetX + mBadgePadding + lm / 2f);
                mBadgeCenter.y = mHeight / 2f;
                break;
            case Gravity.CENTER_HORIZONTAL | Gravity.TOP:
                mBadgeCenter.x = mWidth / 2f;
                mBadgeCenter.y = mGravityOffsetY + mBadgePadding + mBadgeTextRect.height() / 2f;
                break;
            case Gravity.END | Gravity.TOP:
                // Example: mWidth 100, mGravityOffsetX 5, mBadgePadding 6 and text 12 x 10 give x
                // = 100 - (5 + 6 + 6) = 83, and with mGravityOffsetY 5, y = 5 + 3 + 5 = 13.
                mBadgeCenter.x = mWidth - (mGravityOffsetX + mBadgePadding + lm / 2f);
                // This gravity adds only half of mBadgePadding. When the text height is 0, the other half is
                // added back.
                mBadgeCenter.y = mGravityOffsetY + mBadgePadding / 2f + mBadgeTextRect.height() / 2f;
                if (mBadgeTextRect.height() == 0) {
                    mBadgeCenter.y += mBadgePadding / 2f;
                }
                break;
            case Gravity.START | Gravity.TOP:
                mBadgeCenter.x = mGravityOffsetX + mBadgePadding + lm / 2f;
                mBadgeCenter.y = mGravityOffsetY + mBadgePadding + mBadgeTextRect.height() / 2f;
                break;
            case Gravity.START | Gravity.BOTTOM:
                mBadgeCenter.x = mGravityOffsetX + mBadgePadding + lm / 2f;
                mBadgeCenter.y = mHeight - (mGravityOffsetY + mBadgePadding + mBadgeTextRect.height() / 2f);
                break;
            case Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM:
                mBadgeCenter.x = mWidth / 2f;
                mBadgeCenter.y = mHeight - (mGravityOffsetY + mBadgePadding + mBadgeTextRect.height() / 2f);
                break;
            case Gravity.END | Gravity.BOTTOM:
                mBadgeCenter.x = mWidth - (mGravityOffsetX + mBadgePadding + lm / 2f);
                mBadgeCenter.y = mHeight - (mGravityOffsetY + mBadgePadding + mBadgeTextRect.height() / 2f);
                break;
            case Gravity.CENTER:
                mBadgeCenter.x = mWidth / 2f;
                mBadgeCenter.y = mHeight / 2f;
                break;
        }
        // Any gravity not listed leaves mBadgeCenter unchanged. mRowBadgeCenter is still resynced.
        updateScreenPosition();
    }

    private void setShadow(boolean isShadow) {
        // The defaults equal the quadrant-4 offsets, so a quadrant outside 1 to 4 gets them as
        // well.
        int x = DisplayUtil.dp2px(getContext(), 1);
        int y = DisplayUtil.dp2px(getContext(), 1.5f);
        // 按拖拽象限调整阴影偏移
        switch (mDragQuadrant) {
            case 4:
                x = DisplayUtil.dp2px(getContext(), 1);
                y = DisplayUtil.dp2px(getContext(), 1.5f);
                break;
            case 1:
                x = DisplayUtil.dp2px(getContext(), 1);
                y = DisplayUtil.dp2px(getContext(), -1.5f);
                break;
            case 3:
                x = DisplayUtil.dp2px(getContext(), -1);
                y = DisplayUtil.dp2px(getContext(), 1.5f);
                break;
            case 2:
                x = DisplayUtil.dp2px(getContext(), -1);
                y = DisplayUtil.dp2px(getContext(), -1.5f);
                break;
        }
        // With shadow on the blur radius is 2dp, and 0 removes the layer; the colour is black at
        // alpha 0x33. Per quadrant the offsets flip sign, x by 1dp and y by 1.5dp.
        mBadgeBackgroundPaint.setShadowLayer(isShadow ? DisplayUtil.dp2px(getContext(), 2) : 0, x, y, 0x33000000);
    }

    private float getBadgeCircleRadius() {
        float radius;
        // Empty text uses mBadgePadding, and one character uses half the larger dimension plus half of mBadgePadding.
        // Longer text reads mBadgeBackgroundRect, which still holds the box from the previous drawBadgeAt, because
        // this runs before it.
        if (mBadgeText.isEmpty()) {
            radius = mBadgePadding;
        } else if (mBadgeText.length() == 1) {
            float lm;
            if (mBadgeTextRect.height() > mBadgeTextRect.width()) {
                lm = mBadgeTextRect.height();
            } else {
                lm = mBadgeTextRect.width();
            }
            // Example: a 10 x 12 text box with mBadgePadding 6 gives lm 12 and radius 6 + 3 = 9.
            radius = lm / 2f + mBadgePadding * 0.5f;
        } else {
            radius = mBadgeBackgroundRect.height() / 2f;
        }

        return radius;
    }

    private void notifyDragState(int dragState) {
        // States sent: 1 on drag start, 2 or 3 on every dragging frame for in range or out of
        // range, 4 after reset and 5 after animateHide. With no listener the call does nothing.
        if (mDragStateChangedListener != null) {
            mDragStateChangedListener.onDragStateChanged(dragState, this, mTargetView);
        }
    }

    /**
     * Draw drawable badge in drawable mode.
     */
    private void drawDrawableBadge(Canvas canvas) {
        // The shadow is cleared because this paint also draws the clip bitmap below; the next
        // applyPaints restores it through setShadow.
        mBadgeBackgroundPaint.setShadowLayer(0, 0, 0, 0);

        int l = (int) mBadgeBackgroundRect.left;
        int t = (int) mBadgeBackgroundRect.top;
        int r = (int) mBadgeBackgroundRect.right;
        int b = (int) mBadgeBackgroundRect.bottom;
        // With mDrawableBackgroundClip set, the bounds shrink or grow to the mBitmapClip bitmap size. In the layer, DST_IN
        // keeps the drawable only where mBitmapClip is opaque.
        if (mDrawableBackgroundClip) {
            //use a layer so the drawable can be clipped by the clip bitmap
            r = l + mBitmapClip.getWidth();
            b = t + mBitmapClip.getHeight();
            // saveLayer gives an offscreen buffer so DST_IN trims only the drawable, leaving what
            // is already on the canvas untouched; restore then composites the result back.
            canvas.saveLayer(l, t, r, b, null, Canvas.ALL_SAVE_FLAG);
        }
        mDrawableBackground.setBounds(l, t, r, b);
        mDrawableBackground.draw(canvas);
        if (mDrawableBackgroundClip) {
            mBadgeBackgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(mBitmapClip, l, t, mBadgeBackgroundPaint);
            canvas.restore();
            // The mode is cleared because mBadgeBackgroundPaint is reused for the plain badge fill.
            mBadgeBackgroundPaint.setXfermode(null);
            // The border follows the badge shape: a pill for text longer than one character,
            // otherwise a circle whose radius is half the box width.
            if (!mBadgeText.isEmpty() && mBadgeText.length() != 1) {
                canvas.drawRoundRect(mBadgeBackgroundRect, mBadgeBackgroundRect.height() / 2f, mBadgeBackgroundRect.height() / 2f, mBadgeBackgroundBorderPaint);
            } else {
                canvas.drawCircle(mBadgeBackgroundRect.centerX(), mBadgeBackgroundRect.centerY(), mBadgeBackgroundRect.width() / 2f, mBadgeBackgroundBorderPaint);
            }
        } else {
            canvas.drawRect(mBadgeBackgroundRect, mBadgeBackgroundBorderPaint);
        }
    }


    /**
     * 重写onDraw部分代码
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // A running mAnimator animation replaces all normal drawing for this frame.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.draw(canvas);
            return;
        }
        // A null mBadgeText draws nothing, while an empty string still draws a dot of radius
        // mBadgePadding.
        if (mBadgeText == null) return;

        applyPaints();
        float radius = getBadgeCircleRadius();
        // Example: mDefaultRadius 20, distance 50 and mFinalDragDistance 100 give 10. Past mFinalDragDistance the result is negative, so it
        // always falls under the threshold.
        float fixRadius = mDefaultRadius * (1 - MathUtil.getPointDistance(mRowBadgeCenter, mDragCenter) / mFinalDragDistance);
        if (mDraggable && mDragging) {
            // The quadrant is recomputed each frame and feeds both the shadow offset and the
            // bridge's winding and arc start.
            mDragQuadrant = MathUtil.getQuadrant(mDragCenter, mRowBadgeCenter);
            setShadow(mShowShadow);
            // Below the threshold the bridge is no longer drawn, and mDragOutOfRange makes release take the
            // animateHide(mDragCenter) path instead of reset().
            if (fixRadius < DisplayUtil.dp2px(getContext(), 1.5f)) {
                mDragOutOfRange = true;
                notifyDragState(3);
            } else {
                mDragOutOfRange = false;
                notifyDragState(2);
                // The anchored end gets the shrinking fixRadius and the finger end the full badge
                // radius.
                drawDragCurve(canvas, fixRadius, radius);
            }
            // Drawn after the bridge so the badge sits on top of it, centred on the raw touch
            // point.
            drawBadgeAt(canvas, mDragCenter, radius);
        } else {
            // Recomputed on every non-drag frame, so changes to size, gravity or offsets need only
            // a redraw.
            calcBadgePosition();
            drawBadgeAt(canvas, mBadgeCenter, radius);
        }
    }

    /**
     * 重写onTouchEvent部分代码
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                float x = event.getX();
                float y = event.getY();
                //判断是否处于可拖拽状态且在拖拽范围内
                if (mDraggable && event.getPointerId(event.getActionIndex()) == 0 && (x > mBadgeBackgroundRect.left && x < mBadgeBackgroundRect.right && y > mBadgeBackgroundRect.top && y < mBadgeBackgroundRect.bottom) && mBadgeText != null) {
                    updateScreenPosition();
                    //设置拖拽中
                    mDragging = true;
                    //通知拖拽状态改变
                    notifyDragState(1);
                    // mDefaultRadius is set to 7dp on each drag start and is the size fixRadius
                    // shrinks from.
                    mDefaultRadius = DisplayUtil.dp2px(getContext(), 7);
                    //设置ScrollView/ListView等不拦截事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                    screenFromWindow(true);
                    //记录拖拽坐标
                    mDragCenter.x = event.getRawX();
                    mDragCenter.y = event.getRawY();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mDragging) {
                    mDragCenter.x = event.getRawX();
                    mDragCenter.y = event.getRawY();
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Only the lift or cancel of pointer id 0 ends a drag; other fingers lifting are
                // ignored.
                if (event.getPointerId(event.getActionIndex()) == 0 && mDragging) {
                    mDragging = false;
                    //拖拽结束回调
                    onDragFinished();
                }
                break;
            }
        }

        // Returning true while dragging keeps the rest of the gesture coming here; once mDragging
        // clears, the base class's result is returned.
        return mDragging || super.onTouchEvent(event);
    }
}
