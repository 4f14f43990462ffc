/*
 * Draws a dimmed overlay with a clear square window and blue corner marks over the camera preview.
 * getFrame works out the window from the view's current size on every call and reuses one Rect, so
 * a caller that keeps the returned Rect will see it change on the next call.
 */
package com.galvonex.scan.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/** The QR scan frame drawn over the camera preview: a square window in a dimmed screen. */
public class QrCodeForegroundPreview extends View {
    /**
     * The paints, rectangle and path are reused by every draw so that onDraw allocates nothing.
     */
    private final Paint maskPaint = new Paint();
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private final Path mask = new Path();

    public QrCodeForegroundPreview(Context context) {
        this(context, null);
    }

    public QrCodeForegroundPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x99000000);
        cornerPaint.setColor(0xFF3CBAFF);
        cornerPaint.setStyle(Paint.Style.STROKE);
        // 4 dp converted to pixels, for example 8 px at density 2.
        cornerPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /** The square window: 7/10 of the shorter side, centred. */
    public Rect getFrame() {
        // For a 1080×1920 view the side is 1080*7/10 = 756, so left = (1080-756)/2 = 162 and top =
        // (1920-756)/2 = 582. Before layout both sizes are 0 and the rectangle is empty.
        int side = Math.min(getWidth(), getHeight()) * 7 / 10;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        frame.set(left, top, left + side, top + side);
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect r = getFrame();
        mask.reset();
        // With EVEN_ODD the inner rectangle becomes a hole: points inside both rectangles stay
        // unpainted, so only the area outside the window is dimmed.
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mask.addRect(r.left, r.top, r.right, r.bottom, Path.Direction.CW);
        canvas.drawPath(mask, maskPaint);
        // Each corner arm is one eighth of the side, about 94 px for a 756 px window, and two
        // lines meeting at each corner draw an L.
        int len = r.width() / 8;
        canvas.drawLine(r.left, r.top, r.left + len, r.top, cornerPaint);
        canvas.drawLine(r.left, r.top, r.left, r.top + len, cornerPaint);
        canvas.drawLine(r.right, r.top, r.right - len, r.top, cornerPaint);
        canvas.drawLine(r.right, r.top, r.right, r.top + len, cornerPaint);
        canvas.drawLine(r.left, r.bottom, r.left + len, r.bottom, cornerPaint);
        canvas.drawLine(r.left, r.bottom, r.left, r.bottom - len, cornerPaint);
        canvas.drawLine(r.right, r.bottom, r.right - len, r.bottom, cornerPaint);
        canvas.drawLine(r.right, r.bottom, r.right, r.bottom - len, cornerPaint);
    }
}
