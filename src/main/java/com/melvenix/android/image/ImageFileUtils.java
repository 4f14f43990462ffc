package com.melvenix.android.image;

import android.content.Context;

import com.galvonex.app.context.AppContextHolder;

import java.io.File;

/**
 * Files for pictures the app makes itself (edited or captured pictures): in the app's own
 * pictures folder, which is created when needed.
 */
public final class ImageFileUtils {
    private ImageFileUtils() {
    }

    public static File getFile(String name) {
        Context context = AppContextHolder.getApplication();
        File dir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "pictures");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }
}
