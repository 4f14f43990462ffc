/*
 * Works on a mutable ARGB_8888 copy of the source. When the mark text is not empty, a translucent
 * dark strip and centred white text are painted along the copy's bottom. The copy is then clipped
 * to a rounded rect with the radius through RoundedCornersTransformation.round, and the copy is
 * recycled. A rounded border is stroked on the result only when its width is positive.
 */
package transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Rounds the image's corners, frames it with a border of the given width, and writes the mark
 * text (in the given text size) on a dark strip along its bottom edge. No mark text, no strip.
 */
public class WatermarkTransformation extends BitmapTransformation {
    private static final int BORDER_COLOR = 0x1F000000;
    private static final int STRIP_COLOR = 0x99000000;
    private final String mark;
    private final int markSize;
    private final int borderWidth;
    private final int radius;

    public WatermarkTransformation(Context context, String mark, int markSize, int borderWidth, int radius) {
        super(context);
        this.mark = mark;
        this.markSize = markSize;
        this.borderWidth = borderWidth;
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Canvas needs a mutable bitmap, and drawing on the source would change the input;
        // copy(..., true) gives a separate mutable bitmap.
        Bitmap marked = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(marked);
        if (!TextUtils.isEmpty(mark)) {
            Paint strip = new Paint();
            strip.setColor(STRIP_COLOR);
            // The strip is one and a half text sizes tall: markSize 20 on a 200 px high image
            // gives a strip from y 170 to 200.
            float top = height - markSize * 1.5f;
            canvas.drawRect(0, top, width, height, strip);
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setColor(Color.WHITE);
            text.setTextSize(markSize);
            text.setTextAlign(Paint.Align.CENTER);
            // The baseline sits 0.4 text sizes above the bottom, y 192 in that example, so the
            // glyphs fall inside the strip; CENTER alignment centres them on x.
            canvas.drawText(mark, width / 2f, height - markSize * 0.4f, text);
        }
        Bitmap result = RoundedCornersTransformation.round(pool, marked, 0, radius, radius, radius, radius);
        // round has drawn the copy into its own bitmap, so the copy is freed at once.
        marked.recycle();
        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(BORDER_COLOR);
            // The stroke is centred on its path, so insetting by half its width keeps it inside
            // the bitmap: width 4 gives a rect from 2 to width - 2.
            float inset = borderWidth / 2f;
            new Canvas(result).drawRoundRect(new RectF(inset, inset, width - inset, height - inset), radius, radius, border);
        }
        return result;
    }

    @Override
    public String getId() {
        // Every parameter goes into the id, so marks with different text, size, border or radius
        // are cached apart.
        return "WatermarkTransformation(mark=" + mark + ", markSize=" + markSize + ", borderWidth=" + borderWidth
                + ", radius=" + radius + ")";
    }
}
