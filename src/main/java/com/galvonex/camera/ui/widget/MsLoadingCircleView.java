/*
 * Draws a white circular progress ring. A white disk with its middle cleared leaves a thin outer
 * border. A white pie wedge then starts at the top and covers the current sweep angle. Unless
 * finished is set, the wedge's center is cleared so only a band remains. setProgerss sets the
 * sweep directly from a percentage. SweepAnimation instead grows the sweep from 0 to 360 over 2000
 * ms and restarts itself at the end, so it loops until the view's animation is cleared.
 */
package com.galvonex.camera.ui.widget;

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

public class MsLoadingCircleView extends View {

    //画弧形的画笔
    private Paint arcPaint;
    private Paint circlePaint;
    /**
     * Uses the CLEAR transfer mode, so its shapes erase pixels to transparent instead of painting.
     */
    private Paint clearPaint;
    private int borderWidth = 0;

    //起始角
    private float startAngle = -90;
    //扫过角
    private float sweepAngle = 0;
    private SweepAnimation sweepAnimation;
    private boolean finished = false;

    //动画执行时间
    private int animationDuration = 2000;

    public MsLoadingCircleView(Context context) {
        super(context);
        init();
    }

    public MsLoadingCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MsLoadingCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        sweepAnimation = new SweepAnimation();
        // The duration is applied here only, so changing animationDuration later has no effect on
        // the running animation.
        sweepAnimation.setDuration(animationDuration);

        borderWidth = dip2px(getContext(), 3);

        circlePaint = new Paint();
        //设置抗锯齿
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        //设置画笔颜色为白色
        circlePaint.setColor(Color.WHITE);

        clearPaint = new Paint();
        clearPaint.setAlpha(0);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        arcPaint = new Paint();
        //设置抗锯齿
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.FILL);
        //设置画笔的颜色
        arcPaint.setColor(Color.WHITE);
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating, which rounds to the nearest pixel: 3 dp at density 2.75
        // gives 8.25 + 0.5 = 8.75, which becomes 8.
        return (int) (dpValue * scale + 0.5f);
    }

    public void restartSweep(boolean finished) {
        this.finished = finished;
        if (sweepAnimation != null) {
            // Clearing the current animation first makes startAnimation restart the sweep from
            // time zero.
            clearAnimation();
        }
        startAnimation(sweepAnimation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All geometry uses the measured width for both axes, so the view is expected to be
        // square. For example, with width 100 and border 8: the disk has radius 50, clearing to
        // radius 46 leaves a 4 px rim, the wedge is inset to radius 42, and the inner clear at 50
        // - 16 = 34 leaves an 8 px arc band.
        super.onDraw(canvas);

        //画一个填充在view中的白色圆
        canvas.drawCircle(
                getMeasuredWidth() / 2,
                getMeasuredWidth() / 2,
                getMeasuredWidth() / 2,
                circlePaint);

        //去掉圆内部分
        canvas.drawCircle(
                getMeasuredWidth() / 2,
                getMeasuredWidth() / 2,
                getMeasuredWidth() / 2 - borderWidth / 2,
                clearPaint);

        //画圆弧
        canvas.drawArc(new RectF(borderWidth, borderWidth, getMeasuredWidth() - borderWidth, getMeasuredWidth() - borderWidth), startAngle, sweepAngle, true, arcPaint);


        if (!finished) {
            //去掉圆弧内部,只剩边线
            canvas.drawCircle(
                    getMeasuredWidth() / 2,
                    getMeasuredWidth() / 2,
                    getMeasuredWidth() / 2 - borderWidth * 2,
                    clearPaint);
        }

    }

    public void setProgerss(int progerss, boolean finished) {
        this.finished = finished;

        // Converts a percentage to degrees: 50 gives 360 × 0.01 × 50 = 180. Values are not
        // clamped, so anything above 100 passes a full turn.
        this.sweepAngle = (float) (360 * 0.01 * progerss);

        invalidate();
    }

    private class SweepAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            // At exactly 1.0 the animation restarts instead of drawing the full 360, which keeps
            // the loop going.
            if (interpolatedTime < 1.0f) {
                sweepAngle = (360 * interpolatedTime);
                invalidate();
            } else {
                // Passes the current finished flag through, so the drawing mode survives each
                // restart.
                restartSweep(finished);
            }
        }
    }
}
