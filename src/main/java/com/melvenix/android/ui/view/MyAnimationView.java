/*
 * Draws one translucent circle whose radius is the diagonal of the sizes from ScreenUtils, scaled
 * around a chosen point. A scale rising from 0 to 1 therefore grows the circle from that point.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ScreenUtils;

public class MyAnimationView extends View {
    private int mX = 0;

    private int mY = 0;

    private float scale = .0f;

    private int alpha = 0;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private double maxRadius;

    public MyAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.fc5));
        // For sizes 1080 and 1920 this is sqrt(1166400 + 3686400), about 2203 pixels.
        maxRadius = Math.sqrt(ScreenUtils.getScreenWidth(context) * ScreenUtils.getScreenWidth(context)+ScreenUtils.getScreenHeight(context) * ScreenUtils.getScreenHeight(context));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(scale, scale, mX, mY);
        mPaint.setAlpha((int) (alpha * 0.3f));
        canvas.drawCircle(mX, mY, (float) maxRadius, mPaint);
        canvas.restore();
    }

    /**
     * None of the setters invalidate, so the caller must request a redraw after changing them.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * This overloads View.setAlpha(float) rather than overriding it, so it changes only the circle
     * paint's alpha, which is drawn at 30%: 255 becomes 76.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setPoint(int x, int y) {

        this.mX = x;
        this.mY = y;
    }

}
