/*
 * Custom view that animates a check mark in two strokes, advancing 6 pixels per frame and
 * redrawing every 5 ms. The first stroke runs down-right from its start point. Once it reaches its
 * end, the second stroke starts from that corner and runs up-right. When the second stroke passes
 * the right limit, the listener's end callback fires once.
 */
package com.galvonex.todonoticenew.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import com.galvonex.res.todo.R;

public class DrawCircleView extends View {

    private int progressX1 = 0;
    private int progressY1 = 0;
    private int progressX2 = 0;
    private int progressY2 = 0;
    private boolean animationEnded = false;

    public DrawCircleView(Context context) {
        super(context);
    }

    public DrawCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Animation.AnimationListener listener = null;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.todo_notice_line));
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // Example with width 300: y is 150, left 90, right 145 and end 48, so the first stroke
        // reaches 48 after 8 frames.
        int y = getWidth() / 2;
        int left = getWidth() / 2 - getWidth() / 5;
        int right = getWidth() / 2 - 5;
        int end = right / 3;

        if (progressX1 < end) {
            progressX1 += 6;
            progressY1 += 6;
            animationEnded = false;
            if (progressX1 >= end) {
                progressX1 = end;
                progressY1 = end;
            }
        }
        canvas.drawLine(left, y, left + progressX1, y + progressY1, paint);
        // Hands the corner to the second stroke and moves progressX1 to end + 1, so neither this
        // block nor the first one runs again.
        if (progressX1 == end) {
            progressX2 = progressX1;
            progressY2 = progressY1;
            progressX1 += 6;
            progressY1 += 6;
            if (progressX1 >= end) {
                progressX1 = end + 1;
                progressY1 = end + 1;
            }

        }

        // In the width-300 example, the second stroke's x offset climbs by 6 from 48 to 150, which
        // passes 145, so the next frame takes the else branch.
        if (progressX1 >= end && progressX2 <= right) {
            progressX2 += 6;
            progressY2 -= 6;
        } else {//动画结束
            // animationEnded is reset only while the first stroke grows, so the callback fires
            // once per view. It receives null, so listeners must not use the argument.
            if(listener != null && progressX1 >= end && !animationEnded){
                listener.onAnimationEnd(null);
                animationEnded = true;
            }
        }
        canvas.drawLine(left + progressX1 - 1, y + progressY1, left + progressX2, y + progressY2, paint);
        // Keeps scheduling redraws even after the animation has ended.
        postInvalidateDelayed(5);
    }

    public void setListener(Animation.AnimationListener listener) {
        this.listener = listener;
    }
}
