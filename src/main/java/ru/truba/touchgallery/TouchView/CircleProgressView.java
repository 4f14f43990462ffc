/*
 * Draws a ring progress indicator sized to the view. setProgress clamps the value and requests a
 * redraw. onDraw paints a translucent full ring, then a white arc from the top, clockwise, over
 * the progress percentage of the circle.
 */
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress indicator: a faint full ring with an arc over it for the progress (0 - 100).
 */
public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        // Clamps to 0..100, e.g. 130 becomes 100 and -5 becomes 0, so the arc never goes past a
        // full turn.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the shorter side, but at least 2 px: a 120 px view gets 10
        // px.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
        paint.setStrokeWidth(stroke);
        // The stroke is centred on the oval's edge, so insetting by half the stroke keeps it
        // wholly inside the view.
        bounds.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(0x55FFFFFF);
        canvas.drawOval(bounds, paint);
        paint.setColor(Color.WHITE);
        // -90 degrees starts the arc at twelve o'clock; 3.6 degrees per percent, so progress 25
        // sweeps 90 degrees.
        canvas.drawArc(bounds, -90, progress * 3.6f, false, paint);
    }
}
