package me.kareluo.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the image editor (me.kareluo.imaging), which no registry serves: shows the image
 * fitted into the view and records red pen strokes drawn on it, in the image's own pixels.
 */
public class IMGView extends View {

    private final Paint penPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final List<Path> strokes = new ArrayList<>();
    private final Matrix imageToView = new Matrix();
    private final Matrix viewToImage = new Matrix();
    private Bitmap image;
    private Path current;

    public IMGView(Context context) {
        super(context);
        penPaint.setColor(Color.RED);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        strokes.clear();
        penPaint.setStrokeWidth(Math.max(4f, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 150f));
        updateMatrix();
        invalidate();
    }

    /** Removes the last stroke; false when there is none. */
    public boolean undo() {
        if (strokes.isEmpty()) {
            return false;
        }
        strokes.remove(strokes.size() - 1);
        invalidate();
        return true;
    }

    /** Turns the image, with the strokes drawn so far, a quarter turn clockwise. */
    public void rotate() {
        Bitmap flat = getEditedBitmap();
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        setImageBitmap(Bitmap.createBitmap(flat, 0, 0, flat.getWidth(), flat.getHeight(), matrix, true));
    }

    /** The image with the strokes drawn on it. */
    public Bitmap getEditedBitmap() {
        Bitmap result = image.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (Path stroke : strokes) {
            canvas.drawPath(stroke, penPaint);
        }
        return result;
    }

    private void updateMatrix() {
        if (image == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        imageToView.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        imageToView.invert(viewToImage);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) {
            return;
        }
        canvas.save();
        canvas.concat(imageToView);
        canvas.drawBitmap(image, 0, 0, bitmapPaint);
        for (Path stroke : strokes) {
            canvas.drawPath(stroke, penPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        viewToImage.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Path();
                current.moveTo(point[0], point[1]);
                strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.lineTo(point[0], point[1]);
                }
                break;
            default:
                current = null;
                break;
        }
        invalidate();
        return true;
    }
}
