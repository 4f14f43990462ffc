package com.galvonex.utils;

import android.net.Uri;

import java.io.File;

public final class UriUtils {
    private UriUtils() {
    }

    /**
     * A file:// Uri of the file.
     */
    public static Uri fromFile(File file) {
        return Uri.fromFile(file);
    }
}
