/*
 * A vertical progress bar drawn as two rectangles: an upper one in the normal colour and a lower
 * one in the progress colour. The lower rectangle's height is the progress fraction of the view
 * height, so the bar fills from the bottom. onSizeChanged fixes the outer edges, and onDraw moves
 * only the shared boundary. Progress arrives either directly through setProgress or through a
 * ProgressAnimator, whose host callback reads the progress field and writes back through
 * setProgress.
 */
package com.zennoria.meeting.call.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.zennoria.meeting.call.R;

/**
 * 矩形进度的View
 */
public class RectProgressView extends View {

    private static final String TAG = RectProgressView.class.getSimpleName();

    /**
     * Colours and fill style are set on both paints only when attrs exist; otherwise they keep the
     * Paint defaults.
     */
    private Paint normalPaint = new Paint();
    private Rect normalRect = new Rect();

    private Paint progressPaint = new Paint();
    private Rect progressRect = new Rect();

    /**
     * Progress is drawn relative to maxProgress. setProgress stores any value without clamping it.
     */
    private int maxProgress = 100;
    private int progress = 0;

    private int normalColor;

    private int progressColor;

    private boolean transparentWhenPressed;

    private ProgressAnimator progressAnimator;


    public RectProgressView(Context context) {
        super(context);
        init(context, null);
    }

    public RectProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RectProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // Because the host reads the progress field and writes through setProgress, animated
        // frames and direct updates both trigger invalidate.
        progressAnimator = new ProgressAnimator(this, "Progress", new ProgressAnimator.ProgressHost() {
            @Override
            public int getProgress() {
                return progress;
            }

            @Override
            public void setProgress(int progress) {
                RectProgressView.this.setProgress(progress);
            }
        });

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RectProgressView);

            maxProgress = typedArray.getInteger(R.styleable.RectProgressView_rpv_maxProgress, 100);
            progress = typedArray.getInteger(R.styleable.RectProgressView_rpv_progress, 0);
            // The defaults are ARGB: opaque white for the empty part and opaque blue for the
            // filled part.
            normalColor = typedArray.getColor(R.styleable.RectProgressView_rpv_normalColor, 0xffffffff);
            progressColor = typedArray.getColor(R.styleable.RectProgressView_rpv_progressColor, 0xff0000ff);
            transparentWhenPressed = typedArray.getBoolean(R.styleable.RectProgressView_rpv_transparentWhenPressed, false);

            progressPaint.setColor(progressColor);
            progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            normalPaint.setColor(normalColor);
            normalPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            typedArray.recycle();
        }
    }

    public void hide() {
        // Cancelling first stops a running animation from continuing to push progress into the
        // hidden bar. INVISIBLE keeps the bar's layout space.
        progressAnimator.cancel();
        setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Tells the animator that the view has left the window.
        progressAnimator.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Multiplying before dividing keeps integer precision. For example, with height 200,
        // progress 25 and max 100, the result is 200 - 5000/100 = 150, so the normal colour covers
        // rows 0 to 150 and the progress colour covers 150 to 200.
        int height = getMeasuredHeight() - getMeasuredHeight() * this.progress / this.maxProgress;
        this.normalRect.bottom = height;
        canvas.drawRect(this.normalRect, this.normalPaint);
        this.progressRect.top = height;
        canvas.drawRect(this.progressRect, this.progressPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the fixed edges are set here. normalRect.bottom and progressRect.top change on
        // every draw.
        this.normalRect.top = 0;
        this.normalRect.left = 0;
        this.normalRect.right = w;
        this.progressRect.left = 0;
        this.progressRect.right = w;
        this.progressRect.bottom = h;

    }


    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // The original colours are restored from the saved fields. Nothing is invalidated when the
        // flag is off.
        if (transparentWhenPressed) {
            if (pressed) {
                this.normalPaint.setColor(Color.TRANSPARENT);
                this.progressPaint.setColor(Color.TRANSPARENT);
            } else {
                this.normalPaint.setColor(normalColor);
                this.progressPaint.setColor(progressColor);
            }

            invalidate();
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressSmooth(int progress, boolean withAnimation) {
        // Whether and how the change is animated is left entirely to the animator.
        progressAnimator.setProgressSmooth(progress, withAnimation);
    }
}
