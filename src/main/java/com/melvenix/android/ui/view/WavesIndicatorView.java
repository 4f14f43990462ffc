/*
 * Draws a looping ripple-style loading indicator by handing drawing and animation to a
 * ScalingCircleIndicator controller. The fill colour comes from the indicator_color attribute of
 * the AVLoadingIndicatorView styleable. The animation starts on the first layout after attaching,
 * is cancelled on detach, and is ended or started again when visibility changes. Changing the wave
 * count or the duration builds a new controller, cancelling the old one and starting the new one
 * when the view has already been laid out.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.wang.avi.indicator.BaseIndicatorController;

public class WavesIndicatorView extends View {
    int mIndicatorColor;
    Paint mPaint;
    /**
     * Three waves by default, each cycle lasting 1000 ms.
     */
    private int waveCount = 2 + 1;
    private long duration = 1000;

    /**
     * True from the first layout until detach; it decides whether a newly built controller starts
     * animating at once.
     */
    private boolean hasLaidOut;
    BaseIndicatorController indicatorController;

    //region 初始化
    public WavesIndicatorView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public WavesIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public WavesIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                com.wang.avi.R.styleable.AVLoadingIndicatorView);
        // Without the attribute the colour is opaque white.
        mIndicatorColor = a.getColor(com.wang.avi.R.styleable.AVLoadingIndicatorView_indicator_color, 0xFFFFFFFF);
        a.recycle();

        mPaint = new Paint();
        mPaint.setColor(mIndicatorColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        createController();
    }

    private void createController() {
        // The old controller is cancelled only if it could already be running, meaning after the
        // first layout.
        if (hasLaidOut && indicatorController != null) {
            indicatorController.setAnimationStatus(BaseIndicatorController.AnimStatus.CANCEL);
        }
        indicatorController = new ScalingCircleIndicator(waveCount, duration);
        indicatorController.setTarget(this);
        if (hasLaidOut) {
            startAnimation();
        }
    }

    /**
     * EXACTLY uses the given size, AT_MOST caps the default at it, and UNSPECIFIED keeps the
     * default; with a 90px default and an AT_MOST limit of 60px the result is 60px.
     */
    private int measureSize(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, specSize);
        }
        return result;
    }

    private int dpToPx(int dp) {
        // The product is truncated, so 45dp at density 1.5 gives 67px.
        return (int) (getContext().getResources().getDisplayMetrics().density * dp);
    }
    //endregion 初始化

    /**
     * 开始动画
     */
    void startAnimation() {
        indicatorController.initAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        indicatorController.setAnimationStatus(BaseIndicatorController.AnimStatus.CANCEL);
        // Resetting the flag lets the next layout after re-attaching start the animation again.
        hasLaidOut = false;
    }

    //region 绘画
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Starts the animation only on the first layout after attaching; later layouts do not restart it.
        if (!hasLaidOut) {
            hasLaidOut = true;
            startAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sides default to 45dp.
        int width = measureSize(dpToPx(45), widthMeasureSpec);
        int height = measureSize(dpToPx(45), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    //endregion 绘画

    //region get set 方法
    public void setDuration(long duration) {
        this.duration = duration;
        // Zero or negative durations become 300 ms.
        if (duration <= 0) {
            this.duration = 300;
        }
        createController();
    }

    public void setIndicatorColor(int color) {
        // Takes a colour resource id, not a colour value, and resolves it here.
        mIndicatorColor = getResources().getColor(color);
        if (mPaint != null) {
            mPaint.setColor(mIndicatorColor);
        }
    }

    @Override
    public void setVisibility(int v) {
        if (getVisibility() != v) {
            super.setVisibility(v);
            // Both GONE and INVISIBLE end the animation; any other value starts it. Setting the
            // same visibility again does nothing.
            if (v == GONE || v == INVISIBLE) {
                indicatorController.setAnimationStatus(BaseIndicatorController.AnimStatus.END);
            } else {
                indicatorController.setAnimationStatus(BaseIndicatorController.AnimStatus.START);
            }
        }
    }

    /**
     * 设置波纹数量
     *
     * @param count 波纹数量
     */
    public void setWaveCount(int count) {
        this.waveCount = count;
        // Zero or negative counts become a single wave.
        if (count <= 0) {
            this.waveCount = 1;
        }
        createController();
    }

    /**
     * 设置波纹数量以及一个波纹扩散周期
     *
     * @param count    波纹数量
     * @param duration 扩散周期
     */
    public void setWaveCountAndDuration(int count, long duration) {
        // Each setter already rebuilds the controller, so one call rebuilds it three times; the
        // last build uses both new values.
        setWaveCount(count);
        setDuration(duration);
        createController();
    }
    //endregion get set 方法

    void drawIndicator(Canvas canvas) {
        indicatorController.draw(canvas, mPaint);
    }
}
