package com.galvonex.filemanager.icon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;

import com.galvonex.app.context.AppContextHolder;
import com.melvenix.android.util.BitmapUtil2;

import org.apache.commons.io.FilenameUtils;

import java.io.File;

/**
 * File helpers of the file manager used by the mini-app image operations.
 */
public class FileManagerUtils {

    /** The web copy is decoded at the largest power-of-two reduction that keeps this many pixels on its longest side. */
    private static final int WEB_IMAGE_MAX_SIDE = 1280;

    /** The name with a ".jpg" extension when it has none. */
    public static String toImageFileName(String name) {
        return FilenameUtils.getExtension(name).isEmpty() ? name + ".jpg" : name;
    }

    public static void scanMediaFile(String path, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener listener) {
        MediaScannerConnection.scanFile(AppContextHolder.getApplication(), new String[]{path}, mimeTypes, listener);
    }

    /**
     * Saves a reduced JPEG copy of the image into dir and returns its path; returns srcPath when it
     * is no readable image.
     */
    public static String saveCompressWebImageFile(String srcPath, String dir) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int side = Math.max(options.outWidth, options.outHeight);
        if (side <= 0) {
            return srcPath;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= WEB_IMAGE_MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return srcPath;
        }
        new File(dir).mkdirs();
        File dest = BitmapUtil2.saveJpeg(bitmap, new File(dir, toImageFileName(FilenameUtils.getBaseName(srcPath))).getPath(), 80);
        return dest == null ? srcPath : dest.getPath();
    }
}
