package com.melvenix.android.util;

/**
 * Person photo URLs: a photo path of the server made absolute (absolute URLs stay as they are).
 */
public final class ImageUrlUtils {
    private ImageUrlUtils() {
    }

    public static String formatPhotoUrl(String url) {
        return UrlUtils.completeUrl(url);
    }
}
