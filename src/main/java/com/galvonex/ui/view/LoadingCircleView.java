/*
 * Draws a circular loading indicator: a white ring plus a white wedge that sweeps clockwise from
 * the top. SweepAnimation drives the angle and restarts itself when it ends, so it loops until the
 * animation is cleared. setProgerss sets the angle from a percentage instead. Both paths
 * invalidate so onDraw repaints, and the repeat flag they set decides whether onDraw hollows the
 * wedge into a band.
 */
package com.galvonex.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class LoadingCircleView extends View {

    /**
     * Angles are in degrees; -90 puts the start at twelve o'clock, and sweepAngle grows clockwise
     * from there.
     */
    private float startAngle = -90;
    private float sweepAngle = 0;
    private int animDuration = 2000;
    private int borderWidth = 0;
    private Paint clearPaint;
    private Paint fillPaint;
    private Paint arcPaint;

    private SweepAnimation sweepAnimation;
    private boolean repeat = false;


    public LoadingCircleView(Context context) {
        super(context);
        init();
    }

    public LoadingCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        sweepAnimation = new SweepAnimation();
        sweepAnimation.setDuration(animDuration);
        borderWidth = dip2px(getContext(), 3);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        clearPaint = new Paint();
        clearPaint.setAlpha(0);
        // CLEAR mode erases what is already drawn under the shape, which is how onDraw cuts holes
        // rather than painting a color.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setColor(Color.WHITE);
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 3 dp at density 2.0 gives 6.5, truncated to 6.
        return (int) (dpValue * scale + 0.5f);
    }

    public void beginSweep(boolean repeat) {
        this.repeat = repeat;
        if (sweepAnimation != null) {
            this.clearAnimation();
        }
        this.startAnimation(sweepAnimation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width is used for both axes, so the drawing assumes a square view. The outer disc minus
        // a cleared disc of radius w/2 - borderWidth/2 leaves a ring borderWidth/2 thick.
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredWidth() / 2, getMeasuredWidth() / 2, fillPaint);
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredWidth() / 2, getMeasuredWidth() / 2 - borderWidth / 2, clearPaint);
        canvas.drawArc(new RectF(borderWidth, borderWidth, getMeasuredWidth() - borderWidth, getMeasuredWidth() - borderWidth), startAngle, sweepAngle, true, arcPaint);
        // Without repeat, the inner part of the wedge is erased, leaving a band about borderWidth
        // thick between radius w/2 - 2*borderWidth and the arc rectangle's radius w/2 -
        // borderWidth.
        if (!repeat) {
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredWidth() / 2, getMeasuredWidth() / 2 - borderWidth * 2, clearPaint);
        }
    }

    private class SweepAnimation extends Animation {

        @Override
        protected void applyTransformation(float pct, Transformation t) {
            super.applyTransformation(pct, t);
            // pct runs from 0 to 1 over animDuration; 0.25 gives a 90-degree sweep. Reaching 1
            // restarts the animation instead of drawing a full circle.
            if (pct < 1.0f) {
                sweepAngle = 360 * pct;
                invalidate();
            } else {
                beginSweep(repeat);
            }
        }
    }

    public void setProgerss(int progerss, boolean repeat) {
        this.repeat = repeat;
        // Progress is a percentage: 50 maps to 180 degrees.
        sweepAngle = (float) (progerss * 3.6);
        invalidate();
    }
}
