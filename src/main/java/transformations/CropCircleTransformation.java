/*
 * Crops the image to a circle whose diameter is the shorter side. circle() fills a disc with the
 * source through a shader. The shader is shifted so the source's centre lands on the disc's
 * centre. CircleBorderTransformation reuses circle() before drawing its ring.
 */
package transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Crops the image to the circle inscribed in its centred square (diameter = the shorter side).
 */
public class CropCircleTransformation extends BitmapTransformation {
    public CropCircleTransformation(Context context) {
        super(context);
    }

    /** A square bitmap of {@code size} holding the centred circle of {@code source}. */
    static Bitmap circle(BitmapPool pool, Bitmap source, int size) {
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        // CLAMP repeats edge pixels only where the disc reaches past the source; with the shorter
        // side as size, every sample falls inside the source.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix offset = new Matrix();
        // Shifts the source left and up by half its overflow on each axis. A 300x200 source with
        // size 200 moves 50 px left and 0 px up, so its middle 200x200 square fills the bitmap.
        offset.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(offset);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float r = size / 2f;
        new Canvas(result).drawCircle(r, r, r, paint);
        return result;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        return circle(pool, source, Math.min(source.getWidth(), source.getHeight()));
    }

    @Override
    public String getId() {
        return "CropCircleTransformation()";
    }
}
