/*
 * Static helpers that scale a bitmap to a target size: centerCrop fills the target and trims the
 * overflow, while fitCenter fits the whole image inside it with its aspect ratio kept. Both draw
 * through a scaling Matrix onto a fresh or supplied bitmap. Both copy the source's hasAlpha flag
 * with copyAlpha and fall back to ARGB_8888 through getSafeConfig when the source reports no
 * config.
 */
package transformations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class BitmapTransforms {

    public static Bitmap centerCrop(Bitmap result, Bitmap toCrop, int width, int height) {
        if (toCrop == null) {
            return null;
        }else if (toCrop.getWidth() == width && toCrop.getHeight() == height) {
            return toCrop;
        }
        final float scale;
        final float dx;
        final float dy;
        Matrix m = new Matrix();
        // Cross-multiplying compares aspect ratios without division; a wider source scales to the
        // target height and centers horizontally, so 400x200 into 100x100 gives scale 0.5 and dx
        // -50.
        if (toCrop.getWidth() * height > width * toCrop.getHeight()) {
            scale = (float) height / (float) toCrop.getHeight();
            dx = (width - toCrop.getWidth() * scale) * 0.5f;
            dy = 0;
        } else {
            scale = (float) width / (float) toCrop.getWidth();
            dx = 0;
            dy = (height - toCrop.getHeight() * scale) * 0.5f;
        }

        m.setScale(scale, scale);
        m.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        final Bitmap resultBitmap;
        // A null result means a new bitmap of exactly the target size is allocated.
        if (result == null) {
            resultBitmap = Bitmap.createBitmap(width, height, getSafeConfig(toCrop));
        } else {
            resultBitmap = result;
        }
        // We don't add or remove alpha, so keep the alpha setting of the Bitmap we were given.
        copyAlpha(toCrop, resultBitmap);

        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(toCrop, m, paint);
        return resultBitmap;
    }

    public static Bitmap fitCenter(Bitmap source, BitmapPool pool, int outWidth, int outHeight) {
        if (source.getWidth() == outWidth && source.getHeight() == outHeight) {
            return source;
        }

        float widthPercentage = outWidth / (float)source.getWidth();
        float heightPercentage = outHeight / (float)source.getHeight();
        // The smaller ratio keeps both sides within bounds: 200x100 into 100x100 gives scales 0.5
        // and 1.0, so 0.5 yields 100x50.
        float scaleFactor = Math.min(widthPercentage, heightPercentage);
        int safeWidth = (int)(scaleFactor * source.getWidth());
        int safeHeight = (int)(scaleFactor * source.getHeight());

        if (source.getWidth() == safeWidth && source.getHeight() == safeHeight) {
            return source;
        }

        final Bitmap.Config config = getSafeConfig(source);
        Bitmap result = pool.get(safeWidth, safeHeight, config);
        if (result == null) {
            result = Bitmap.createBitmap(safeWidth, safeHeight, config);
        }

        copyAlpha(source, result);
        Canvas canvas = new Canvas(result);
        Matrix matrix = new Matrix();
        matrix.setScale(scaleFactor, scaleFactor);
        Paint paint = new Paint();
        canvas.drawBitmap(source, matrix, paint);
        return result;
    }

    public static void copyAlpha(Bitmap from, Bitmap to) {
        // setHasAlpha only exists from API 12, so older platforms skip the copy.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (to != null) {
                to.setHasAlpha(from.hasAlpha());
            }
        }
    }

        private static Bitmap.Config getSafeConfig(Bitmap bitmap) {
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }
}
