package transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Gives an image the shape of a chat bubble: all corners rounded with the radius, except the
 * corner the bubble points from, which is only slightly rounded: top-left for a message shown on
 * the left (side 0), top-right for one on the right (side 1); any other side rounds all corners.
 */
public class BubbleCornerTransformation extends BitmapTransformation {
    private final int radius;
    private final int side;

    public BubbleCornerTransformation(Context context, int radius, int side) {
        super(context);
        this.radius = radius;
        this.side = side;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        float tail = radius / 4f;
        return RoundedCornersTransformation.round(pool, source, 0,
                side == 0 ? tail : radius, side == 1 ? tail : radius, radius, radius);
    }

    @Override
    public String getId() {
        return "BubbleCornerTransformation(radius=" + radius + ", side=" + side + ")";
    }
}
