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
import q.rorbin.badgeview.c;
import q.rorbin.badgeview.d;

/**
 * 扩展的QBadgeView
 */
public class QBadgeViewExt extends QBadgeView {



    public QBadgeViewExt(Context context) {
        super(context);
    }

    /**
     * 绘制拖拽时的连接曲线
     */
    private void drawDragCurve(Canvas canvas, float fixedRadius, float dragRadius) {
        // hkO holds raw screen touch coordinates and hkP is kept in screen coordinates by
        // updateScreenPosition, so this offset compares like with like.
        float xLength = hkO.x - hkP.x;
        float yLength = hkO.y - hkP.y;
        hkR.clear();
        // 连线的垂线斜率
        double slope;
        // A vertical connecting line (xLength 0) has a horizontal perpendicular, so its slope is
        // 0.
        if (xLength != 0) {
            slope = -1.0 / (yLength / xLength);
        } else {
            slope = 0.0;
        }
        d.a(hkO, dragRadius, slope, hkR);
        d.a(hkP, fixedRadius, slope, hkR);

        // The two calls above must leave at least four points in hkR, since entries 0 to 3 are
        // read below.
        hkL.reset();
        hkL.addCircle(hkP.x, hkP.y, fixedRadius, (hkH == 1 || hkH == 2) ? Path.Direction.CCW : Path.Direction.CW);
        // The midpoint of the two centres is the shared control point of both quadratic sides,
        // which makes the bridge pinch toward the middle.
        hkQ.x = (hkP.x + hkO.x) / 2;
        hkQ.y = (hkP.y + hkO.y) / 2;

        hkL.moveTo(hkR.get(2).x, hkR.get(2).y);
        hkL.quadTo(hkQ.x, hkQ.y, hkR.get(0).x, hkR.get(0).y);
        hkL.lineTo(hkR.get(1).x, hkR.get(1).y);
        hkL.quadTo(hkQ.x, hkQ.y, hkR.get(3).x, hkR.get(3).y);
        hkL.lineTo(hkR.get(2).x, hkR.get(2).y);
        hkL.close();
        canvas.drawPath(hkL, hkT);

        // The outline is drawn only for a visible stroke colour and a positive width. moveTo keeps
        // the two sides as separate curves, and a 180 degree arc closes the fixed end.
        if (hkp != Color.TRANSPARENT && hku > 0) {
            hkL.reset();
            hkL.moveTo(hkR.get(2).x, hkR.get(2).y);
            hkL.quadTo(hkQ.x, hkQ.y, hkR.get(0).x, hkR.get(0).y);
            hkL.moveTo(hkR.get(1).x, hkR.get(1).y);
            hkL.quadTo(hkQ.x, hkQ.y, hkR.get(3).x, hkR.get(3).y);
            //keep arc path clockwise or counter-clockwise
            float startAngle;
            // The quadrant passed is hkH - 1, with 0 mapped to 4. For example, hkH 1 passes 4 and
            // hkH 3 passes 2.
            if (hkH == 1 || hkH == 2) {
                startAngle = 360f - (float) d.N(d.b(Math.atan((hkP.y - hkR.get(2).y) / (hkR.get(2).x - hkP.x)), hkH - 1 == 0 ? 4 : hkH - 1));
            } else {
                startAngle = 360f - (float) d.N(d.b(Math.atan((hkP.y - hkR.get(3).y) / (hkR.get(3).x - hkP.x)), hkH - 1 == 0 ? 4 : hkH - 1));
            }
            // The float addArc overload exists only from Lollipop; older levels need the RectF
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                hkL.addArc(hkP.x - fixedRadius, hkP.y - fixedRadius, hkP.x + fixedRadius, hkP.y + fixedRadius, startAngle, 180);
            } else {
                hkL.addArc(new RectF(hkP.x - fixedRadius, hkP.y - fixedRadius, hkP.x + fixedRadius,
                        hkP.y + fixedRadius), startAngle, 180);
            }
            canvas.drawPath(hkL, hkU);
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
        if (hky.isEmpty() || hky.length() == 1) {
            // With the int casts, a radius of 7.5 gives a 14 px box while the circle keeps radius
            // 7.5.
            hkK.left = pd.x - (int) bm;
            hkK.top = pd.y - (int) bm;
            hkK.right = pd.x + (int) bm;
            hkK.bottom = pd.y + (int) bm;

            if (hkr == null) {
                canvas.drawCircle(pd.x, pd.y, bm, hkT);
                if (hkp != Color.TRANSPARENT && hku > 0) {
                    canvas.drawCircle(pd.x, pd.y, bm, hkU);
                }
            } else {
                drawDrawableBadge(canvas);
            }
        } else {
            // Example: text bounds 20 x 10 with hkw 6 give a 32 x 26 pill with corner radius 13.
            hkK.left = pd.x - (hkJ.width() / 2f + hkw);
            hkK.top = pd.y - (hkJ.height() / 2f + hkw * 0.5f);
            hkK.right = pd.x + (hkJ.width() / 2f + hkw);
            hkK.bottom = pd.y + (hkJ.height() / 2f + hkw * 0.5f);
            float radius = hkK.height() / 2f;
            if (hkr == null) {
                canvas.drawRoundRect(hkK, radius, radius, hkT);
                if (hkp != Color.TRANSPARENT && hku > 0) {
                    canvas.drawRoundRect(hkK, radius, radius, hkU);
                }
            } else {
                drawDrawableBadge(canvas);
            }
        }

        //绘制文字内容
        if (!hky.isEmpty()) {
            // This baseline centres the text vertically in hkK, using hkM's top and bottom.
            canvas.drawText(hky, pd.x,
                    (hkK.bottom + hkK.top - hkM.bottom - hkM.top) / 2f, hkS);
        }
    }

    /**
     * 更新屏幕中实际位置
     */
    private void updateScreenPosition() {
        int[] locations = new int[2];
        getLocationOnScreen(locations);
        // Screen position is hkN plus the view's on-screen origin. It must be refreshed whenever
        // hkN or the view moves.
        hkP.x = hkN.x + locations[0];
        hkP.y = hkN.y + locations[1];
    }

    /**
     * 拖拽结束动画
     */
    private void onDragFinished() {
        if (hkI) {
            g(hkO);
        } else {
            reset();
        }
        // 5 follows the hkI branch and 4 follows reset().
        int state = hkI ? 5 : 4;
        notifyDragState(state);
    }

    /**
     * This runs on every draw, so colour, stroke or shadow changes take effect on the next
     * invalidate.
     */
    private void applyPaints() {
        setShadow(hkB);
        hkT.setColor(hko);
        hkU.setColor(hkp);
        hkU.setStrokeWidth(hku);
        hkS.setColor(hkq);
        hkS.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 计算bage位置
     */
    private void calcBadgePosition() {
        float lm;
        // lm is the larger text dimension. Horizontal offsets use it so a single character still
        // fits.
        if (hkJ.height() > hkJ.width()) {
            lm = hkJ.height();
        } else {
            lm = hkJ.width();
        }
        switch (hkC) {
            case Gravity.START | Gravity.CENTER_VERTICAL:
                hkN.x = hkD + hkw + lm / 2f;
                hkN.y = mHeight / 2f;
                break;
            case Gravity.END | Gravity.CENTER_VERTICAL:
                hkN.x = mWidth - (hkD + hkw + lm / 2f);
                hkN.y = mHeight / 2f;
                break;
            case Gravity.CENTER_HORIZONTAL | Gravity.TOP:
                hkN.x = mWidth / 2f;
                hkN.y = hkE + hkw + hkJ.height() / 2f;
                break;
            case Gravity.END | Gravity.TOP:
                hkN.x = mWidth - (hkD + hkw + lm / 2f);
                // This gravity adds only half of hkw. When the text height is 0, the other half is
                // added back.
                hkN.y = hkE + hkw / 2f + hkJ.height() / 2f;
                if (hkJ.height() == 0) {
                    hkN.y += hkw / 2f;
                }
                break;
            case Gravity.START | Gravity.TOP:
                hkN.x = hkD + hkw + lm / 2f;
                hkN.y = hkE + hkw + hkJ.height() / 2f;
                break;
            case Gravity.START | Gravity.BOTTOM:
                hkN.x = hkD + hkw + lm / 2f;
                hkN.y = mHeight - (hkE + hkw + hkJ.height() / 2f);
                break;
            case Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM:
                hkN.x = mWidth / 2f;
                hkN.y = mHeight - (hkE + hkw + hkJ.height() / 2f);
                break;
            case Gravity.END | Gravity.BOTTOM:
                hkN.x = mWidth - (hkD + hkw + lm / 2f);
                hkN.y = mHeight - (hkE + hkw + hkJ.height() / 2f);
                break;
            case Gravity.CENTER:
                hkN.x = mWidth / 2f;
                hkN.y = mHeight / 2f;
                break;
        }
        // Any gravity not listed leaves hkN unchanged. hkP is still resynced.
        updateScreenPosition();
    }

    private void setShadow(boolean isShadow) {
        int x = c.dp2px(getContext(), 1);
        int y = c.dp2px(getContext(), 1.5f);
        // 按拖拽象限调整阴影偏移
        switch (hkH) {
            case 4:
                x = c.dp2px(getContext(), 1);
                y = c.dp2px(getContext(), 1.5f);
                break;
            case 1:
                x = c.dp2px(getContext(), 1);
                y = c.dp2px(getContext(), -1.5f);
                break;
            case 3:
                x = c.dp2px(getContext(), -1);
                y = c.dp2px(getContext(), 1.5f);
                break;
            case 2:
                x = c.dp2px(getContext(), -1);
                y = c.dp2px(getContext(), -1.5f);
                break;
        }
        hkT.setShadowLayer(isShadow ? c.dp2px(getContext(), 2) : 0, x, y, 0x33000000);
    }

    private float getBadgeCircleRadius() {
        float radius;
        // Empty text uses hkw, and one character uses half the larger dimension plus half of hkw.
        // Longer text reads hkK, which still holds the box from the previous drawBadgeAt, because
        // this runs before it.
        if (hky.isEmpty()) {
            radius = hkw;
        } else if (hky.length() == 1) {
            float lm;
            if (hkJ.height() > hkJ.width()) {
                lm = hkJ.height();
            } else {
                lm = hkJ.width();
            }
            radius = lm / 2f + hkw * 0.5f;
        } else {
            radius = hkK.height() / 2f;
        }

        return radius;
    }

    private void notifyDragState(int dragState) {
        // With no listener set, state changes are dropped. States sent are 1 on drag start, 2
        // while dragging, 3 past the threshold, and 4 or 5 on finish.
        if (hkW != null) {
            hkW.a(dragState, this, mTargetView);
        }
    }

    /**
     * Draw drawable badge in drawable mode.
     */
    private void drawDrawableBadge(Canvas canvas) {
        // The shadow is cleared so the drawable is not drawn with the badge shadow.
        hkT.setShadowLayer(0, 0, 0, 0);

        int l = (int) hkK.left;
        int t = (int) hkK.top;
        int r = (int) hkK.right;
        int b = (int) hkK.bottom;
        // With hkt set, the bounds shrink or grow to the hks bitmap size. In the layer, DST_IN
        // keeps the drawable only where hks is opaque.
        if (hkt) {
            //use a layer so the drawable can be clipped by the clip bitmap
            r = l + hks.getWidth();
            b = t + hks.getHeight();
            canvas.saveLayer(l, t, r, b, null, Canvas.ALL_SAVE_FLAG);
        }
        hkr.setBounds(l, t, r, b);
        hkr.draw(canvas);
        if (hkt) {
            hkT.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(hks, l, t, hkT);
            canvas.restore();
            // The mode is cleared because hkT is reused for the plain badge fill.
            hkT.setXfermode(null);
            if (!hky.isEmpty() && hky.length() != 1) {
                canvas.drawRoundRect(hkK, hkK.height() / 2f, hkK.height() / 2f, hkU);
            } else {
                canvas.drawCircle(hkK.centerX(), hkK.centerY(), hkK.width() / 2f, hkU);
            }
        } else {
            canvas.drawRect(hkK, hkU);
        }
    }


    /**
     * 重写onDraw部分代码
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // A running hkV animation replaces all normal drawing for this frame.
        if (hkV != null && hkV.isRunning()) {
            hkV.draw(canvas);
            return;
        }
        if (hky == null) return;

        applyPaints();
        float radius = getBadgeCircleRadius();
        // Example: hkF 20, distance 50 and hkG 100 give 10. Past hkG the result is negative, so it
        // always falls under the threshold.
        float fixRadius = hkF * (1 - d.f(hkP, hkO) / hkG);
        if (hkz && mDragging) {
            hkH = d.e(hkO, hkP);
            setShadow(hkB);
            // Below the threshold the bridge is no longer drawn, and hkI makes release take the
            // g(hkO) path instead of reset().
            if (fixRadius < c.dp2px(getContext(), 1.5f)) {
                hkI = true;
                notifyDragState(3);
            } else {
                hkI = false;
                notifyDragState(2);
                drawDragCurve(canvas, fixRadius, radius);
            }
            drawBadgeAt(canvas, hkO, radius);
        } else {
            calcBadgePosition();
            drawBadgeAt(canvas, hkN, radius);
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
                if (hkz && event.getPointerId(event.getActionIndex()) == 0 && (x > 0 && x < mWidth && y > 0 && y < mHeight) && hky != null) {
                    updateScreenPosition();
                    //设置拖拽中
                    mDragging = true;
                    //通知拖拽状态改变
                    notifyDragState(1);
                    hkF = c.dp2px(getContext(), 7);
                    //设置ScrollView/ListView等不拦截事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                    pS(true);
                    //记录拖拽坐标
                    hkO.x = event.getRawX();
                    hkO.y = event.getRawY();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mDragging) {
                    hkO.x = event.getRawX();
                    hkO.y = event.getRawY();
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Only pointer id 0 ends the drag, so other fingers lifting do not stop it.
                if (event.getPointerId(event.getActionIndex()) == 0 && mDragging) {
                    mDragging = false;
                    //拖拽结束回调
                    onDragFinished();
                }
                break;
            }
        }

        // While dragging, every event is consumed. Otherwise ListView-style default handling
        // applies.
        return mDragging || super.onTouchEvent(event);
    }
}
