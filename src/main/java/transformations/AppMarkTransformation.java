/*
 * Draws a colored right-angled triangle with text laid along its diagonal onto the top-right
 * corner of a Glide bitmap, then copies that bitmap into an output bitmap whose corners are
 * rounded. transform paints the mark straight onto the source, wraps the source in a clamped
 * BitmapShader and sets diameter from radius. It then hands the output canvas to drawCorners,
 * which picks one corner-shape helper by cornerType. The helpers all read the shared mMargin,
 * radius and diameter fields, so diameter must be set before drawCorners runs. getId folds every
 * drawing parameter into the cache key.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class AppMarkTransformation implements Transformation<Bitmap> {

    private BitmapPool bitmapPool;

    private float aspectRatio;
    private int mMargin;
    /**
     * Derived as radius * 2 inside transform; it stays 0 until the first transform call.
     */
    private int diameter;
    /**
     * Corner radius in pixels; only the long constructor assigns it, so the shorter constructors
     * leave it 0 and every corner is drawn square.
     */
    private int radius;
    private RoundedCornersTransformation.CornerType cornerType;

    private String mText="";
    private int mTextColor;
    private int backgroundColor;
    private int textSize;
    private int textXOffset;
    private int textYOffset;
    /**
     * Length in pixels of both legs of the corner triangle, measured from the top-right corner
     * along the top and right edges.
     */
    private int triangleSideWidth;
    private Context mContext;

    /**
     * Chains to the context constructor with CornerType.ALL, so this form rounds all four corners
     * by radius and then stores the mark's color, text and offset settings.
     */
    public AppMarkTransformation(Context context, int margin, int radius, int backgroundColor, int textColor, int textSize, String text,
                                 int textXOffset, int textYOffset, int triangleSideWidth) {
        this(context, margin, RoundedCornersTransformation.CornerType.ALL);
        this.mContext = context;
        this.mTextColor = textColor;
        this.backgroundColor = backgroundColor;
        this.textSize = textSize;
        this.mText = text;
        this.textXOffset = textXOffset;
        this.textYOffset = textYOffset;
        this.triangleSideWidth = triangleSideWidth;
        this.radius = radius;

    }

    public AppMarkTransformation(Context context, int margin, RoundedCornersTransformation.CornerType cornerType) {
        this(Glide.get(context).getBitmapPool(), margin, cornerType);
    }

    /**
     * The pool supplies the output bitmap in transform and also receives it back through
     * BitmapResource.obtain; margin insets every edge of the drawn shape.
     */
    public AppMarkTransformation(BitmapPool pool, int margin, RoundedCornersTransformation.CornerType cornerType) {
        bitmapPool = pool;
        aspectRatio = 3.9285715f;
        mMargin = margin;
        this.cornerType = cornerType;
    }

    /**
     * width and height become the right and bottom edges, shrunk by the margin so all four sides
     * are inset equally; for example, width 100 with margin 5 gives a shape spanning x from 5 to
     * 95.
     */
    private void drawCorners(Canvas canvas, Paint paint, float width, float height) {
        RectF rect;
        width = width - mMargin;
        height = height - mMargin;

        switch (cornerType) {

            case TOP_LEFT:
                drawTopLeftCorner(canvas, paint, width, height);
                break;
            case TOP_RIGHT:
                drawTopRightCorner(canvas, paint, width, height);
                break;
            case BOTTOM_LEFT:
                drawBottomLeftCorner(canvas, paint, width, height);
                break;
            case BOTTOM_RIGHT:
                drawBottomRightCorner(canvas, paint, width, height);
                break;
            case TOP:
                drawTopSide(canvas, paint, width, height);
                break;
            case BOTTOM:
                drawBottomSide(canvas, paint, width, height);
                break;
            case LEFT:
                drawLeftSide(canvas, paint, width, height);
                break;
            case RIGHT:
                drawRightSide(canvas, paint, width, height);
                break;
            case OTHER_TOP_LEFT:
                drawOtherTopLeftCorner(canvas, paint, width, height);
                break;
            case OTHER_TOP_RIGHT:
                drawOtherTopRightCorner(canvas, paint, width, height);
                break;
            case OTHER_BOTTOM_LEFT:
                drawOtherBottomLeftCorner(canvas, paint, width, height);
                break;
            case OTHER_BOTTOM_RIGHT:
                drawOtherBottomRightCorner(canvas, paint, width, height);
                break;
            case DIAGONAL_FROM_TOP_LEFT:
                drawDiagonalFromTopLeftCorner(canvas, paint, width, height);
                break;
            case DIAGONAL_FROM_TOP_RIGHT:
                drawDiagonalFromTopRightCorner(canvas, paint, width, height);
                break;
            // Unmatched types fall back to rounding all four corners with one rounded rectangle.
            case ALL:
            default:
                rect = new RectF(mMargin, mMargin, width, height);
                canvas.drawRoundRect(rect, radius, radius, paint);
                break;
        }
    }

    /**
     * Each single-corner helper draws a diameter-sized rounded square at the wanted corner, then
     * plain rectangles that cover the rest, so the other three corners end up square.
     */
    private void drawTopLeftCorner(Canvas canvas, Paint paint, float width, float height) {
        RectF rect = new RectF(mMargin, mMargin, mMargin + diameter, mMargin + diameter);
        canvas.drawRoundRect(rect, radius, radius, paint);
        canvas.drawRect(new RectF(mMargin, mMargin + radius, mMargin + radius, height), paint);
        canvas.drawRect(new RectF(mMargin + radius, mMargin, width, height), paint);
    }

    private void drawTopRightCorner(Canvas canvas, Paint paint, float width, float height) {
        RectF rect = new RectF(width - diameter, mMargin, width, mMargin + diameter);
        canvas.drawRoundRect(rect, radius, radius, paint);
        canvas.drawRect(new RectF(mMargin, mMargin, width - radius, height), paint);
        canvas.drawRect(new RectF(width - radius, mMargin + radius, width, height), paint);
    }

    private void drawBottomLeftCorner(Canvas canvas, Paint paint, float width, float height) {
        RectF rect = new RectF(mMargin, height - diameter, mMargin + diameter, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        canvas.drawRect(new RectF(mMargin, mMargin, mMargin + diameter, height - radius), paint);
        canvas.drawRect(new RectF(mMargin + radius, mMargin, width, height), paint);
    }

    private void drawBottomRightCorner(Canvas canvas, Paint paint, float width, float height) {
        RectF rect = new RectF(width - diameter, height - diameter, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        canvas.drawRect(new RectF(mMargin, mMargin, width - radius, height), paint);
        canvas.drawRect(new RectF(width - radius, mMargin, width, height - radius), paint);
    }

    private void drawTopSide(Canvas canvas, Paint paint, float width, float height) {
        RectF rect = new RectF(mMargin, mMargin, width, mMargin + diameter);
        canvas.drawRoundRect(rect, radius, radius, paint);
        canvas.drawRect(new RectF(mMargin, mMargin + radius, width, height), paint);
    }

    private void drawBottomSide(Canvas canvas, Paint paint, float width, float height) {
        RectF rect = new RectF(mMargin, height - diameter, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        canvas.drawRect(new RectF(mMargin, mMargin, width, height - radius), paint);
    }

    private void drawLeftSide(Canvas canvas, Paint paint, float width, float height) {
        RectF rect = new RectF(mMargin, mMargin, mMargin + diameter, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        canvas.drawRect(new RectF(mMargin + radius, mMargin, width, height), paint);
    }

    private void drawRightSide(Canvas canvas, Paint paint, float width, float height) {
        RectF rect = new RectF(width - diameter, mMargin, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        canvas.drawRect(new RectF(mMargin, mMargin, width - radius, height), paint);
    }

    /**
     * The OTHER_ variants round three corners: here rounded strips along the bottom and right
     * edges round those corners, and the plain rectangle stops radius short of right and bottom,
     * leaving only the top-left corner square.
     */
    private void drawOtherTopLeftCorner(Canvas canvas, Paint paint, float width, float height) {
        canvas.drawRoundRect(new RectF(mMargin, height - diameter, width, height), radius, radius, paint);
        canvas.drawRoundRect(new RectF(width - diameter, mMargin, width, height), radius, radius, paint);
        canvas.drawRect(new RectF(mMargin, mMargin, width - radius, height - radius), paint);
    }

    private void drawOtherTopRightCorner(Canvas canvas, Paint paint, float width, float height) {
        canvas.drawRoundRect(new RectF(mMargin, mMargin, mMargin + diameter, height), radius, radius, paint);
        canvas.drawRoundRect(new RectF(mMargin, height - diameter, width, height), radius, radius, paint);
        canvas.drawRect(new RectF(mMargin + radius, mMargin, width, height - radius), paint);
    }

    private void drawOtherBottomLeftCorner(Canvas canvas, Paint paint, float width, float height) {
        canvas.drawRoundRect(new RectF(mMargin, mMargin, width, mMargin + diameter), radius, radius, paint);
        canvas.drawRoundRect(new RectF(width - diameter, mMargin, width, height), radius, radius, paint);
        canvas.drawRect(new RectF(mMargin, mMargin + radius, width - radius, height), paint);
    }

    private void drawOtherBottomRightCorner(Canvas canvas, Paint paint, float width, float height) {
        canvas.drawRoundRect(new RectF(mMargin, mMargin, width, mMargin + diameter), radius, radius, paint);
        canvas.drawRoundRect(new RectF(mMargin, mMargin, mMargin + diameter, height), radius, radius, paint);
        canvas.drawRect(new RectF(mMargin + radius, mMargin + radius, width, height), paint);
    }

    /**
     * Rounds only the top-left and bottom-right corners; the two plain rectangles fill the
     * remaining area without reaching the other two rounded squares' curves.
     */
    private void drawDiagonalFromTopLeftCorner(Canvas canvas, Paint paint, float width, float height) {
        RectF rect = new RectF(mMargin, mMargin, mMargin + diameter, mMargin + diameter);
        canvas.drawRoundRect(rect, radius, radius, paint);
        rect = new RectF(width - diameter, height - diameter, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        canvas.drawRect(new RectF(mMargin, mMargin + radius, width - diameter, height), paint);
        canvas.drawRect(new RectF(mMargin + diameter, mMargin, width, height - radius), paint);
    }

    private void drawDiagonalFromTopRightCorner(Canvas canvas, Paint paint, float width, float height) {
        RectF rect = new RectF(width - diameter, mMargin, width, mMargin + diameter);
        canvas.drawRoundRect(rect, radius, radius, paint);
        rect = new RectF(mMargin, height - diameter, mMargin + diameter, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        canvas.drawRect(new RectF(mMargin, mMargin, width - radius, height - radius), paint);
        canvas.drawRect(new RectF(mMargin + radius, mMargin + radius, width, height), paint);
    }


    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        // The source bitmap itself receives the triangle and text, so the mark is baked into it
        // before it becomes the shader for the output.
        Bitmap source = resource.get();

        int width = source.getWidth();
        int height = source.getHeight();

        // When get yields null, a new ARGB_8888 bitmap of the source size is created. outWidth and
        // outHeight are not used, so the output keeps the source dimensions.
        Bitmap result = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {

            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // Drawing here, on the source rather than on the result, is what lets the rounded-corner
        // pass carry the mark into the output.
        Canvas canvas = new Canvas(source);

        // Triangle in the top right corner of the source
        Paint bmPaint = new Paint();
        bmPaint.setColor(backgroundColor);
        Path bmpath = new Path();
        // Vertices run from triangleSideWidth left of the top-right corner, to the corner, to
        // triangleSideWidth down the right edge, forming a right triangle; with side 60 on a
        // 300-wide image the points are (240,0), (300,0), (300,60).
        bmpath.moveTo(width- triangleSideWidth, 0);
        bmpath.lineTo(width, 0);
        bmpath.lineTo(width, triangleSideWidth);
        bmpath.close();
        canvas.drawPath(bmpath, bmPaint);

        // Text along the triangle's hypotenuse
        Paint mPaint = new Paint();
        mPaint.setColor(mTextColor);
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(false);
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Path mpath = new Path();
        // The text path is the triangle's hypotenuse, running down-right at 45 degrees.
        mpath.moveTo(width- triangleSideWidth, 0);
        mpath.lineTo( width, triangleSideWidth);
        // With CENTER alignment, textXOffset shifts the text along the diagonal and textYOffset
        // moves it perpendicular to the path.
        canvas.drawTextOnPath(mText, mpath, textXOffset, textYOffset, mPaint);

        Canvas resultCanvas= new Canvas(result);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // CLAMP tiling with an unmatched matrix maps source pixels one-to-one onto the result,
        // which is the same size as the source.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        // Must run before drawCorners because every corner helper sizes its rounded squares from
        // diameter.
        diameter = radius * 2;

       drawCorners(resultCanvas, paint, width, height);
        // Returns the output wrapped so Glide can recycle it back into the same pool.
        return BitmapResource.obtain(result, bitmapPool);
    }

    @Override
    public String getId() {

            // Glide uses this string to tell transformations apart in its caches, so every field
            // that changes the drawn pixels appears in it.
            return "RoundedPercentageTransformation(radius=" + radius + ", margin=" + mMargin + ", diameter=" + diameter
                    + ", cornerType=" + cornerType.name()+", mText=" + mText+", mTriangleSideWidth=" + triangleSideWidth+", mTextXOffset=" + textXOffset
            + ", mTextYOffset=" + textYOffset + ", mTextSize=" + textSize + ", mTextColor=" + mTextColor
            + ", backgroundColor=" + backgroundColor +")";
    }
}
