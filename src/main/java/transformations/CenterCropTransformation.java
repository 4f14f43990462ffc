/*
 * Center-crops the source to a fixed width and height. Either dimension that is zero or less falls
 * back to Glide's requested size for that axis. A pooled bitmap of the target size and config is
 * offered to BitmapTransforms.centerCrop to draw into.
 */
package transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Scales the image to fill the target size (or a fixed size given here) and crops what overflows,
 * evenly from both sides.
 */
public class CenterCropTransformation extends BitmapTransformation {
    private final int width;
    private final int height;

    public CenterCropTransformation(Context context) {
        this(context, 0, 0);
    }

    public CenterCropTransformation(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // Each axis falls back on its own: width 200 and height 0 with a 300x400 request give
        // 200x400.
        int w = width > 0 ? width : outWidth;
        int h = height > 0 ? height : outHeight;
        Bitmap reuse = pool.get(w, h, source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
        Bitmap result = BitmapTransforms.centerCrop(reuse, source, w, h);
        // A pooled bitmap that did not become the result is unused, so it goes back to the pool,
        // or is recycled when the pool refuses it.
        if (reuse != null && reuse != result && !pool.put(reuse)) {
            reuse.recycle();
        }
        return result;
    }

    @Override
    public String getId() {
        return "CenterCropTransformation(width=" + width + ", height=" + height + ")";
    }
}
