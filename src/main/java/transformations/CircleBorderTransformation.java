/*
 * Crops the image to its centred circle through CropCircleTransformation.circle, with the diameter
 * set to the shorter side. It then strokes a ring of the configured width and colour onto that
 * same bitmap.
 */
package transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Crops the image to a circle (see {@link CropCircleTransformation}) and rings it with a border of
 * the given width and colour, drawn just inside the edge.
 */
public class CircleBorderTransformation extends BitmapTransformation {
    private final int borderWidth;
    private final int borderColor;

    public CircleBorderTransformation(Context context, int borderWidth, int borderColor) {
        super(context);
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap result = CropCircleTransformation.circle(pool, source, size);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(borderColor);
        float r = size / 2f;
        // The stroke is centred on the circle's path, so shrinking the radius by half the border
        // width keeps the ring inside the bitmap. Size 100 with border 4 gives radius 48, painting
        // from 46 to 50 px out from the centre.
        new Canvas(result).drawCircle(r, r, r - borderWidth / 2f, paint);
        return result;
    }

    @Override
    public String getId() {
        return "CircleBorderTransformation(borderWidth=" + borderWidth + ", borderColor=" + borderColor + ")";
    }
}
