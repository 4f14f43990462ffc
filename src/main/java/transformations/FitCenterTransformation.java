package transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Scales the image to the largest size that fits inside the target without cropping.
 */
public class FitCenterTransformation extends BitmapTransformation {
    public FitCenterTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        return BitmapTransforms.fitCenter(source, pool, outWidth, outHeight);
    }

    @Override
    public String getId() {
        return "FitCenterTransformation()";
    }
}
