/*
 * Draws a stroked ring arc, centered in the view, whose length follows a ProgressInfo.
 * setProgressInfo converts the info's percent bounds to degrees and requests a redraw. onDraw does
 * nothing until an info has been set; after that it styles the paint and hands off to
 * drawProgress, which rebuilds the bounding square from the current view size and radius. The
 * radius defaults to half the avatar dimension plus the ring width.
 */
package com.galvonex.meeting.audio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galvonex.meeting.audio.AudioResIds;

public class AudioCircleProgressView extends View {

    /**
     * Canvas angles run clockwise from three o'clock, so 90 starts every arc at the bottom of the
     * circle.
     */
    private final int baseAngle = 90;
    private int radius;
    private int startDegrees, endDegrees;//起始角度
    private Paint mPaint;
    private RectF arcRect;
    private int centerX, centerY;

    private int mProgressColor;

    private int sweepDegrees; // 圆弧扫过的角度
    private int ringWidth; // 环的宽度 px


    private ProgressInfo progressInfo;


    /**
     * The ring width is always added to the given value, matching how init computes the default
     * radius.
     */
    public void setRadius(int radius) {
        this.radius = ringWidth + radius;
    }

    private void drawProgress(Canvas canvas) {

        mPaint.setColor(mProgressColor);

        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        arcRect.set(centerX - radius, centerY - radius, centerX + radius,
                centerY + radius);

        // The sweep begins at startDegrees and adds the given fraction of the remaining span. For
        // example, startPercent 10, endPercent 60 and progress 0.5 give 36 + 180 * 0.5 = 126
        // degrees, still drawn from the bottom.
        sweepDegrees = startDegrees + (int) ((endDegrees - startDegrees) * progressInfo.progress);

        canvas.drawArc(arcRect, baseAngle, sweepDegrees, false, mPaint);
    }

    public AudioCircleProgressView(Context context) {
        super(context);
        init(context);
    }

    public AudioCircleProgressView(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public AudioCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        mPaint = new Paint();
        arcRect = new RectF();

        mProgressColor = context.getResources().getColor(AudioResIds.ColorRes2.voice_color_normal);
        ringWidth = (int) context.getResources().getDimension(AudioResIds.DimenRes.agroa_avatar_ring_width);
        radius = ringWidth + (int) context.getResources().getDimension(AudioResIds.DimenRes.agroa_mid_avatar_size) / 2;
    }

    public void setProgressInfo(ProgressInfo progressInfo) {

        this.progressInfo = progressInfo;

        //百分比转换为角度
        startDegrees = (int) ((double) this.progressInfo.startPercent * 3.6D);
        // Each percent is 3.6 degrees, truncated to an int: 25 gives 90 and 100 gives 360.
        endDegrees = (int) ((double) this.progressInfo.endPercent * 3.6D);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setAntiAlias(true); // 抗锯齿
        mPaint.setDither(true); // 防抖动

        if (null == progressInfo) {
            return;
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(ringWidth);

        drawProgress(canvas);
    }

    public  static class ProgressInfo {

        int startPercent, endPercent;
        float progress;

        public ProgressInfo(int startPercent, int endPercent, float progress) {
            this.startPercent = startPercent;
            this.endPercent = endPercent;
            this.progress = progress;
        }
    }

}
