package com.almetix.iapprevision_iwebrevision;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers of the revision clients: splitting a server answer into lines and drawing a text
 * signature as an image.
 */
public class TextUtil {
    private static TextUtil instance;

    public static synchronized TextUtil getInstance() {
        if (instance == null) {
            instance = new TextUtil();
        }
        return instance;
    }

    /** The non-empty lines of the data (split at the separator) after the first {@code skip} lines. */
    public List<String> splitLines(String data, int skip, String separator) {
        List<String> lines = new ArrayList<>();
        if (data == null) {
            return lines;
        }
        String[] parts = data.split(separator);
        for (int i = skip; i < parts.length; i++) {
            if (!parts[i].isEmpty()) {
                lines.add(parts[i]);
            }
        }
        return lines;
    }

    /**
     * The text drawn on a transparent image of the given size, in the colour, size and alignment
     * given; with {@code withFooter}, the footer lines (e.g. signer and time) follow below it.
     */
    public Bitmap createTextBitmap(String text, int width, int height, int color, int textSize, Paint.Align align,
                                   String footer, boolean withFooter) {
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\r?\n")) {
            lines.add(line);
        }
        if (withFooter && footer != null) {
            for (String line : footer.split("\r?\n")) {
                lines.add(line);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(height, lines.size() * (textSize + 4)), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setTextAlign(align);
        float x = align == Paint.Align.LEFT ? 0 : align == Paint.Align.CENTER ? width / 2f : width;
        Canvas canvas = new Canvas(bitmap);
        float y = 0;
        for (String line : lines) {
            y += textSize + 4;
            canvas.drawText(line, x, y - 4, paint);
        }
        return bitmap;
    }
}
