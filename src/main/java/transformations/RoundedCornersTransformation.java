/*
 * Clips the image to a rounded rectangle. Each corner type is a bitmask of the four corners.
 * transform() turns that mask into a radius per corner, the radius or 0. The static round() then
 * fills a path of that shape, inset by the margin, with the source through a shader. round() is
 * shared by the border, bubble and watermark transformations, which pass their own radii.
 */
package transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Rounds the chosen corners of the image with the given radius, inside an optional margin; the
 * other corners stay square. The image keeps its size.
 */
public class RoundedCornersTransformation extends BitmapTransformation {
    /**
     * One bit per corner, so corner sets combine with | and are tested with &.
     */
    private static final int TL = 1;
    private static final int TR = 2;
    private static final int BR = 4;
    private static final int BL = 8;

    /** Which corners are rounded. */
    public enum CornerType {
        ALL(TL | TR | BR | BL),
        TOP_LEFT(TL), TOP_RIGHT(TR), BOTTOM_LEFT(BL), BOTTOM_RIGHT(BR),
        TOP(TL | TR), BOTTOM(BL | BR), LEFT(TL | BL), RIGHT(TR | BR),
        OTHER_TOP_LEFT(TR | BR | BL), OTHER_TOP_RIGHT(TL | BR | BL),
        OTHER_BOTTOM_LEFT(TL | TR | BR), OTHER_BOTTOM_RIGHT(TL | TR | BL),
        DIAGONAL_FROM_TOP_LEFT(TL | BR), DIAGONAL_FROM_TOP_RIGHT(TR | BL);

        /**
         * The mask of rounded corners, built from TL, TR, BR and BL; TOP is 1 | 2 = 3, ALL is 15.
         */
        final int corners;

        CornerType(int corners) {
            this.corners = corners;
        }
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundedCornersTransformation(Context context, int radius, int margin) {
        this(context, radius, margin, CornerType.ALL);
    }

    public RoundedCornersTransformation(Context context, int radius, int margin, CornerType cornerType) {
        super(context);
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    /**
     * Draws {@code source} into a bitmap of its size, clipped to its rect inset by {@code margin}
     * with the corner radii top-left, top-right, bottom-right, bottom-left.
     */
    static Bitmap round(BitmapPool pool, Bitmap source, int margin, float tl, float tr, float br, float bl) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Path path = new Path();
        // addRoundRect takes an x and a y radius for each corner, clockwise from top-left, so each
        // radius appears twice for circular corners. With margin 10 on a 100x80 image, the painted
        // shape spans x 10..90 and y 10..70, and the band around it is not painted.
        path.addRoundRect(new RectF(margin, margin, width - margin, height - margin),
                new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);
        new Canvas(result).drawPath(path, paint);
        return result;
    }

    private float corner(int bit) {
        // Gives the radius when the corner's bit is in the type's mask, else 0. With RIGHT (TR |
        // BR = 6), TL's bit 1 gives 0 and TR's bit 2 gives the radius.
        return (cornerType.corners & bit) != 0 ? radius : 0;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        return round(pool, source, margin, corner(TL), corner(TR), corner(BR), corner(BL));
    }

    @Override
    public String getId() {
        // Every parameter goes into the id, so instances with different settings are cached apart.
        return "RoundedCornersTransformation(radius=" + radius + ", margin=" + margin + ", cornerType="
                + cornerType.name() + ")";
    }
}
