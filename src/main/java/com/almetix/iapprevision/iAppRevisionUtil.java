package com.almetix.iapprevision;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers of the revision SDK: Base64 text of an image, reading and writing image files,
 * joining two signatures and laying one image over the image stored in a file.
 */
public class iAppRevisionUtil {
    /** The PNG bytes of the bitmap as Base64 text (no line breaks). */
    public static String getBitmapString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap getBitmapFromFile(File file) {
        return file != null && file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /**
     * The two bitmaps joined, the second below the first (vertical) or to its right; a null side
     * gives the other one.
     */
    public static Bitmap spliceBitmap(Bitmap first, Bitmap second, boolean vertical) {
        if (first == null || second == null) {
            return first == null ? second : first;
        }
        int width = vertical ? Math.max(first.getWidth(), second.getWidth()) : first.getWidth() + second.getWidth();
        int height = vertical ? first.getHeight() + second.getHeight() : Math.max(first.getHeight(), second.getHeight());
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(first, 0, 0, null);
        canvas.drawBitmap(second, vertical ? 0 : first.getWidth(), vertical ? first.getHeight() : 0, null);
        return result;
    }

    /** Draws the bitmap over the image stored at the path (or alone) and stores the result there as PNG. */
    public static boolean overlapBitmapToFile(String path, Bitmap bitmap) {
        Bitmap base = getBitmapFromFile(new File(path));
        if (base == null) {
            return saveBitmap2File(path, bitmap, Bitmap.CompressFormat.PNG, true);
        }
        Bitmap result = Bitmap.createBitmap(Math.max(base.getWidth(), bitmap.getWidth()),
                Math.max(base.getHeight(), bitmap.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(base, 0, 0, null);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return saveBitmap2File(path, result, Bitmap.CompressFormat.PNG, true);
    }

    /** Writes the bitmap to the path; an existing file is kept unless overwrite is set. */
    public static boolean saveBitmap2File(String path, Bitmap bitmap, Bitmap.CompressFormat format, boolean overwrite) {
        File file = new File(path);
        if (bitmap == null || (file.exists() && !overwrite)) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
