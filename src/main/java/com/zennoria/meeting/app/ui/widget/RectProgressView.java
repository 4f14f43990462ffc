/*
 * Draws a vertical bar that fills from the bottom, with the filled part in the progress color and
 * the rest in the normal color. onSizeChanged fixes the edges of both rectangles that do not
 * depend on progress. onDraw then computes a split line from progress and maxProgress and moves
 * the inner edge of each rectangle to it. setProgress and setPressed change state and request a
 * redraw; with rpv_transparentWhenPressed set, both parts are hidden while the view is pressed.
 */
package com.zennoria.meeting.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.galvonex.log.Logger;
import com.zennoria.meeting.app.R;

/**
 * 矩形进度条
 */

public class RectProgressView extends View {
    private static final String TAG = "RectProgressView";

    /**
     * Paint and rectangle for the unfilled upper part, from the top down to the split line.
     */
    private Paint normalPaint = new Paint();
    private Rect normalRect = new Rect();

    /**
     * Paint and rectangle for the filled lower part, from the split line down to the bottom.
     */
    private Paint progressPaint = new Paint();
    private Rect progressRect = new Rect();

    private int maxProgress = 100;
    private int progress = 0;
    private int normalColor;
    private int progressColor;
    /**
     * When true, setPressed makes both paints transparent during a press and restores the stored
     * colors afterwards.
     */
    private boolean transparentWhenPressed;

    public RectProgressView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RectProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RectProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RectProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    /**
     * Colors, limits and paint styles are read only when XML attributes are present; without attrs
     * the defaults of 100, 0 and the fresh Paint objects stay as they are.
     */
    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RectProgressView);

            maxProgress = typedArray.getInteger(R.styleable.RectProgressView_rpv_maxProgress, 100);
            progress = typedArray.getInteger(R.styleable.RectProgressView_rpv_progress, 0);
            normalColor = typedArray.getColor(R.styleable.RectProgressView_rpv_normalColor, Color.WHITE);
            progressColor = typedArray.getColor(R.styleable.RectProgressView_rpv_progressColor, Color.BLUE);
            transparentWhenPressed = typedArray.getBoolean(R.styleable.RectProgressView_rpv_transparentWhenPressed, false);

            progressPaint.setColor(progressColor);
            progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            normalPaint.setColor(normalColor);
            normalPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            // The TypedArray must be recycled once all values are read, so this stays after the
            // last get call.
            typedArray.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger.d(TAG, "onDraw: " + getWidth() + "|" + getHeight() + "|" + getMeasuredWidth() + "|" + getMeasuredHeight());

        // Multiplies before dividing so the integer math keeps precision; maxProgress must not be
        // zero since it is the divisor. Example: height 200 and progress 30 of 100 give 200 - 60 =
        // 140, so the top 140 px are normal and the bottom 60 px are progress.
        int splitLine = getMeasuredHeight() - (getMeasuredHeight() * progress / maxProgress);

        normalRect.bottom = splitLine;
        canvas.drawRect(normalRect, normalPaint);

        progressRect.top = splitLine;
        canvas.drawRect(progressRect, progressPaint);
    }

    /**
     * Sets only the size-dependent edges that stay fixed; onDraw fills in normalRect.bottom and
     * progressRect.top on every frame.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        normalRect.top = 0;
        normalRect.left = 0;
        normalRect.right = w;

        progressRect.left = 0;
        progressRect.right = w;
        progressRect.bottom = h;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // The colors are swapped only when the attribute is on; the stored normalColor and
        // progressColor are what a release restores.
        if (transparentWhenPressed) {
            if (pressed) {
                normalPaint.setColor(Color.TRANSPARENT);
                progressPaint.setColor(Color.TRANSPARENT);
            } else {
                normalPaint.setColor(normalColor);
                progressPaint.setColor(progressColor);
            }
            invalidate();
        }
    }

    /**
     * The value is not clamped to 0..maxProgress; onDraw uses it as given.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
