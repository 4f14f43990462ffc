package com.melvenix.android.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import com.galvonex.app.context.AppContextHolder;

/**
 * Makes a file the app wrote show up in the phone's gallery (asks the media scanner to read it).
 */
public class GalleryUtils {

    public static void addToGallery(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Context context = AppContextHolder.getApplication();
        if (context != null) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }

    public static void addVideoToGallery(String path) {
        addToGallery(path);
    }

    public static void addImageToGallery(String path) {
        addToGallery(path);
    }
}
