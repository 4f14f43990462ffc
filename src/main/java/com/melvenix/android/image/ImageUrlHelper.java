package com.melvenix.android.image;

/**
 * Picture URL helpers by the name the invite screen uses: a smaller copy of a picture
 * ({@link ImageLoaderUtils#appendSpecParam}).
 */
public class ImageUrlHelper extends ImageLoaderUtils {
    private ImageUrlHelper() {
    }

    public static String getSizedUrl(String url, int size) {
        return appendSpecParam(url, size);
    }
}
