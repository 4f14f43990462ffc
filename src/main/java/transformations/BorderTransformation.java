/*
 * Rounds all four corners of the image with one radius through RoundedCornersTransformation.round.
 * It then strokes a 1 px translucent grey outline with matching corners over the result's edge.
 * The output keeps the source's size.
 */
package transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Frames the image with a thin (1 px) translucent grey border, with corners rounded by the given
 * radius (0 = square); the image is clipped to the same shape.
 */
public class BorderTransformation extends BitmapTransformation {
    private static final int BORDER_COLOR = 0x1F000000;
    private final int radius;

    public BorderTransformation(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        Bitmap result = RoundedCornersTransformation.round(pool, source, 0, radius, radius, radius, radius);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(BORDER_COLOR);
        // The rect is inset by half a pixel so the 1 px stroke, centred on its path, covers the
        // outermost row and column rather than falling half outside the bitmap; a 100 px wide
        // image is outlined from x 0.5 to 99.5.
        new Canvas(result).drawRoundRect(new RectF(0.5f, 0.5f, result.getWidth() - 0.5f, result.getHeight() - 0.5f),
                radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        return "BorderTransformation(radius=" + radius + ")";
    }
}
