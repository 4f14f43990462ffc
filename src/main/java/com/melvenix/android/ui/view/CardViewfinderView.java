/*
 * Draws a scanning frame: a dimmed mask around a tall crop rectangle, corner brackets just outside
 * it and a vertical hint beside it. setMerger or resetFrame builds the crop rectangle from the
 * screen size and must run before the first draw, because onDraw reads that rectangle. Once a
 * result bitmap is set, drawing switches to the bitmap inside the crop rectangle, with a bar that
 * startScanAnimation slides across it. The callback is told when that animation ends, and
 * resetFrame stops the animation and returns to the empty frame.
 */
package com.melvenix.android.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.CommonUtil;
import com.melvenix.android.util.ResourceUtils;

/**
 * Draws the viewfinder rectangle with partial transparency outside it, the scan hint and the scan
 * animation.
 */
public class CardViewfinderView extends View {
    private Bitmap resultBitmap;
    /**
     * Screen width and the height left between the offsets, both set in computeCropRect; the
     * drawing code treats width as the view's right edge.
     */
    private int width;
    private int height;

    private static final String scanHintText = ResourceUtils.getString2(R.string.get_scan);
    private static final String clickHintText = ResourceUtils.getString2(R.string.tip_click_scan);

    // This constructor is used when the class is built from an XML resource.
    public CardViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Used for resources and cast to Activity whenever the screen size is read, so this view
        // needs an Activity context.
        this.context = context;
        // Initialize these once for performance rather than calling them every time in onDraw().
        Resources resources = context.getResources();
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(resources.getColor(R.color.viewfinder_mask));

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.WHITE);

        // This 22dp white text style is replaced by drawHint's color and size on the first hint
        // draw.
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, resources
                .getDisplayMetrics()));
        movingRect = new RectF();
        processPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        processPaint.setColor(resources.getColor(R.color.viewfinder_process));
    }

    private Context context;
    private final Paint maskPaint;

    private Paint mTextPaint;

    private RectF mCropRect;
    private RectF movingRect;
    private float scanOffset = 0;
    private ValueAnimator animator;

    private boolean resultShown = false;
    private Paint processPaint;
    private Path hintPath;

    /**
     * The rect's height is the available height minus 12%, truncated, and its width is 0.618 of
     * that height, centered horizontally. Example: a 1080x1920 screen with top 200 and bottom 120
     * gives height 1600, padding 1408, x 104.9, top 296 and bottom 1704. The rect is built only
     * while mCropRect is null; later calls update width and height only.
     */
    private void computeCropRect() {
        width = CommonUtil.getScreenWidth((Activity) context);
        height = CommonUtil.getScreenHeight((Activity) context) - bottomOffset - topOffset;
        float widthPadding = 0.12f;
        float scale = 0.618f;
        if (mCropRect == null) {
            float padding = (int) (height - height * widthPadding);
            float x = (width - padding * scale) / 2;
            float y = CommonUtil.getScreenHeight((Activity) context) - bottomOffset
                    - (height - padding) / 2;
            mCropRect = new RectF(0 + x, topOffset + (height - padding) / 2, 0 + width - x, y);
        }
    }

    private void drawResultBitmap(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        canvas.save();
        canvas.drawRect(mCropRect, maskPaint);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(resultBitmap, mCropRect.left, mCropRect.top, null);
        canvas.restore();
        maskPaint.setXfermode(null);
        // The bar starts one crop width to the right of the crop and slides left as scanOffset
        // runs from 0 to minus that width, ending exactly on the crop. For example, with the crop
        // at 105 to 975 and scanOffset at -435, the bar spans 540 to 1410.
        movingRect.set(mCropRect.left + mCropRect.width(), mCropRect.top, mCropRect.right + mCropRect.width(),
                mCropRect.bottom);
        movingRect.offset(scanOffset, 0);
        canvas.drawRect(movingRect, processPaint);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // Drawn after the bar, so the part of the bar right of the crop is blacked out up to width
        // and only the crop area shows it.
        canvas.drawRect(mCropRect.right, mCropRect.top, width, mCropRect.bottom, paint);
        drawHint(canvas);
    }

    private void drawHint(Canvas canvas) {
        // The path is built once, from the crop rect at that moment: a vertical line one text size
        // to the right of the crop, as long as the measured hint and centered on the crop
        // vertically.
        if (hintPath == null) {
            hintPath = new Path();
            mTextPaint.setColor(context.getResources().getColor(R.color.fc6));
            mTextPaint.setTextSize(context.getResources().getDimension(R.dimen.common_font_fs5));
            float textSize = mTextPaint.measureText(scanHintText);
            float x = mCropRect.right + mTextPaint.getTextSize();
            float y = (mCropRect.top + mCropRect.bottom - textSize) / 2;
            hintPath.moveTo(x, y);
            hintPath.lineTo(x, y + textSize);
        }
        canvas.drawTextOnPath(scanHintText, hintPath, 0, 0, mTextPaint);
    }

    /**
     * Each call builds a new 3-second animator running from 0 to the crop width; the update
     * listener negates the value into scanOffset and schedules a redraw.
     */
    public void startScanAnimation(final ScanAnimationCallback callback) {
        animator = ValueAnimator.ofFloat(0, mCropRect.width());
        animator.setDuration(3000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scanOffset = -((Float) animation.getAnimatedValue());
                postInvalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            // ValueAnimator calls this after a natural end and also after cancel.
            @Override
            public void onAnimationEnd(Animator arg0) {
                callback.onScanFinished();
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    public void showResult() {
        resultShown = true;
        invalidate();
    }

    /**
     * Back to the empty frame (e.g. when the scan mode changes): the scan stops, the result and its
     * picture are dropped and the frame is laid out again.
     */
    public void resetFrame() {
        if (animator != null) {
            // Without its listeners, so the stopped scan does not report itself finished.
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        scanOffset = 0;
        resultShown = false;
        resultBitmap = null;
        computeCropRect();
        invalidate();
    }

    public RectF getCropRect() {
        return mCropRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A result bitmap replaces the whole frame drawing.
        super.onDraw(canvas);
        if (resultBitmap != null) {
            drawResultBitmap(canvas);
            return;
        }
        // Draw the exterior (i.e. outside the framing rect)
        canvas.drawRect(0, 0, width, mCropRect.top, maskPaint);
        canvas.drawRect(0, mCropRect.top, mCropRect.left, mCropRect.bottom, maskPaint);
        canvas.drawRect(mCropRect.right, mCropRect.top, width, mCropRect.bottom, maskPaint);
        canvas.drawRect(0, mCropRect.bottom, width, canvas.getHeight(), maskPaint);

        // Bracket length is a twentieth of the width and its thickness a quarter of that, in
        // integer steps, so width 1080 gives 54 and 13. Every bracket lies just outside the crop
        // rect, which keeps the crop interior clear.
        Paint paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.fc6));
        final int cornerSide = width / 20;
        final int cornerWidth = cornerSide / 4;
        canvas.drawRect(mCropRect.left - cornerWidth, mCropRect.top - cornerWidth, mCropRect.left, mCropRect.top
                + cornerSide, paint);
        canvas.drawRect(mCropRect.left - cornerWidth, mCropRect.top - cornerWidth, mCropRect.left + cornerSide,
                mCropRect.top, paint);
        canvas.drawRect(mCropRect.right, mCropRect.top - cornerWidth, mCropRect.right + cornerWidth, mCropRect.top
                + cornerSide, paint);
        canvas.drawRect(mCropRect.right - cornerSide, mCropRect.top - cornerWidth, mCropRect.right + cornerWidth,
                mCropRect.top, paint);
        canvas.drawRect(mCropRect.left - cornerWidth, mCropRect.bottom - cornerSide, mCropRect.left, mCropRect.bottom
                + cornerWidth, paint);
        canvas.drawRect(mCropRect.left - cornerWidth, mCropRect.bottom, mCropRect.left + cornerSide, mCropRect.bottom
                + cornerWidth, paint);
        canvas.drawRect(mCropRect.right, mCropRect.bottom - cornerSide, mCropRect.right + cornerWidth, mCropRect.bottom
                + cornerWidth, paint);
        canvas.drawRect(mCropRect.right - cornerSide, mCropRect.bottom, mCropRect.right + cornerWidth, mCropRect.bottom
                + cornerWidth, paint);

        // 画提示文字
        drawHint(canvas);

    }

    private int bottomOffset;
    private int topOffset;

    /**
     * The offsets are pixels taken off the top and bottom of the screen height before the crop
     * rect is fitted.
     */
    public void setMerger(int topOffset, int bottomOffset) {
        this.bottomOffset = bottomOffset;
        this.topOffset = topOffset;
        computeCropRect();
        invalidate();
    }

    /**
     * postInvalidate allows calling from any thread; passing null returns to the frame drawing.
     */
    public void setResultBitmap(Bitmap resultBmp) {
        this.resultBitmap = resultBmp;
        postInvalidate();
    }

    public interface ScanAnimationCallback {
        void onScanFinished();
    }
}
