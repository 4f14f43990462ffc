package com.almetix.iapprevision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Image work of the revision view: capturing the view, cropping to the written area, stamps with
 * the signer's name and date (the "time text", whose size, colour, height, spacing and alignment
 * are set here), merging layers and reading and writing the layer files. One shared instance.
 */
public class RevisionImageHelper {
    private static RevisionImageHelper instance;

    private int timeTextSize = 20;
    private int timeTextColor = Color.BLACK;
    private int timeTextHeight = 30;
    private int timeTextSpace = 5;
    private int timeTextBottomSpace = 5;
    private Paint.Align timeTextAlign = Paint.Align.RIGHT;
    private WeakReference<ImageView> imageView;

    public static synchronized RevisionImageHelper getInstance() {
        if (instance == null) {
            instance = new RevisionImageHelper();
        }
        return instance;
    }

    /** The background layer of the revision view, which this helper shares with it. */
    public void attachImageView(ImageView imageView) {
        this.imageView = imageView == null ? null : new WeakReference<>(imageView);
    }

    public Bitmap loadBitmap(File file) {
        return iAppRevisionUtil.getBitmapFromFile(file);
    }

    /** A bitmap from the app's assets, or null when there is no such asset. */
    public Bitmap loadAssetBitmap(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public boolean saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format, boolean overwrite) {
        return iAppRevisionUtil.saveBitmap2File(path, bitmap, format, overwrite);
    }

    /** What the view shows, as a bitmap; null while it has no size. */
    public Bitmap captureView(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The smallest part of the image holding everything that differs from the background (white,
     * or transparent); null when nothing was written.
     */
    public Bitmap cropValidArea(Bitmap src, boolean whiteBackground) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width;
        int top = height;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[y * width + x];
                boolean background = whiteBackground ? (pixel | 0xFF000000) == Color.WHITE || Color.alpha(pixel) == 0
                        : Color.alpha(pixel) == 0;
                if (!background) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        return right < 0 ? null : Bitmap.createBitmap(src, left, top, right - left + 1, bottom - top + 1);
    }

    private Bitmap blank(int width, int height, boolean whiteBackground) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        if (whiteBackground) {
            bitmap.eraseColor(Color.WHITE);
        }
        return bitmap;
    }

    private Paint timePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(timeTextColor);
        paint.setTextSize(timeTextSize);
        paint.setTextAlign(timeTextAlign);
        return paint;
    }

    /** Draws the lines of the text (split at '\r') from the top y, aligned as the time text is. */
    private void drawLines(Canvas canvas, String text, int width, float top) {
        Paint paint = timePaint();
        float x = timeTextAlign == Paint.Align.LEFT ? 0 : timeTextAlign == Paint.Align.CENTER ? width / 2f : width;
        float y = top;
        for (String line : text.split("\r")) {
            y += timeTextHeight;
            canvas.drawText(line.trim(), x, y - timeTextSpace, paint);
        }
    }

    private int linesHeight(String text) {
        return text.split("\r").length * timeTextHeight + timeTextBottomSpace;
    }

    /** The signature with the stamp text (name and date) written below it. */
    public Bitmap drawTextOnBitmap(Bitmap src, String text, boolean whiteBackground) {
        Bitmap result = blank(Math.max(src.getWidth(), getTimeTextWidth()), src.getHeight() + linesHeight(text),
                whiteBackground);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        drawLines(canvas, text, result.getWidth(), src.getHeight() + timeTextBottomSpace);
        return result;
    }

    /** A stamp of the given size: the stamp image scaled into it, the stamp text over its lower part. */
    public Bitmap createStampBitmap(int width, int height, Bitmap stamp, String text) {
        Bitmap result = blank(width, height, false);
        Canvas canvas = new Canvas(result);
        if (stamp != null) {
            canvas.drawBitmap(stamp, null, new Rect(0, 0, width, height), null);
        }
        drawLines(canvas, text, width, height - linesHeight(text));
        return result;
    }

    /** A stamp of the given size holding only the stamp text. */
    public Bitmap createTextStampBitmap(int width, int height, String text) {
        return createStampBitmap(width, height, null, text);
    }

    /** The second bitmap laid over the first, both at their top left. */
    public Bitmap overlayBitmap(Bitmap src, Bitmap top, boolean whiteBackground) {
        return mergeBitmaps(src, top, whiteBackground, new float[]{0, 0}, new float[]{0, 0});
    }

    /**
     * Both bitmaps on one canvas large enough for them: the first at srcPosition (x, y), the
     * second over it at destPosition; a null side gives the other one.
     */
    public Bitmap mergeBitmaps(Bitmap src, Bitmap dest, boolean whiteBackground, float[] srcPosition,
                               float[] destPosition) {
        if (src == null || dest == null) {
            return src == null ? dest : src;
        }
        int width = (int) Math.max(srcPosition[0] + src.getWidth(), destPosition[0] + dest.getWidth());
        int height = (int) Math.max(srcPosition[1] + src.getHeight(), destPosition[1] + dest.getHeight());
        Bitmap result = blank(width, height, whiteBackground);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, srcPosition[0], srcPosition[1], null);
        canvas.drawBitmap(dest, destPosition[0], destPosition[1], null);
        return result;
    }

    /** The text layout drawn on a transparent bitmap of the given width. */
    public Bitmap drawLayout(Layout layout, int width) {
        Bitmap result = blank(width, layout.getHeight(), false);
        layout.draw(new Canvas(result));
        return result;
    }

    public void setTimeTextInfo(int textSize, int textColor, int height, int space, int bottomSpace, Paint.Align align) {
        timeTextSize = textSize;
        timeTextColor = textColor;
        timeTextHeight = height;
        timeTextSpace = space;
        timeTextBottomSpace = bottomSpace;
        timeTextAlign = align;
    }

    public void setTimeTextBottomSpace(int bottomSpace) {
        timeTextBottomSpace = bottomSpace;
    }

    public int getTimeTextBottomSpace() {
        return timeTextBottomSpace;
    }

    public int getTimeTextHeight() {
        return timeTextHeight;
    }

    public int getTimeTextSpace() {
        return timeTextSpace;
    }

    /** The width the date line needs ("yyyy-MM-dd") in the time text's size. */
    public int getTimeTextWidth() {
        return (int) Math.ceil(timePaint().measureText("0000-00-00"));
    }

    public Paint.Align getTimeTextAlign() {
        return timeTextAlign;
    }

    public int getTimeTextColor() {
        return timeTextColor;
    }

    public int getTimeTextSize() {
        return timeTextSize;
    }
}
