package com.melvenix.android.integration;

import android.content.Context;

import com.bumptech.glide.load.Key;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import ru.truba.touchgallery.integration.GlideConfiguration;

/**
 * Finds the downloaded original of an image URL in Glide's disk cache (the app's cache, see
 * GlideConfiguration), so a picture that was shown once can be opened or shared without
 * downloading it again.
 */
public final class ImageCacheHelper {

    private ImageCacheHelper() {
    }

    /**
     * The cache key Glide gives the source data of a URL: the URL itself, with no signature.
     */
    private static final class SourceKey implements Key {
        private final String url;

        SourceKey(String url) {
            this.url = url;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
            messageDigest.update(url.getBytes(STRING_CHARSET_NAME));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SourceKey && ((SourceKey) o).url.equals(url);
        }

        @Override
        public int hashCode() {
            return url.hashCode();
        }
    }

    /**
     * The cached file of the URL, or null when it was never downloaded (or was evicted).
     */
    public static File getCachedFile(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        File file = GlideConfiguration.getDiskCache(context).get(new SourceKey(url));
        return file != null && file.exists() ? file : null;
    }

    public static boolean isCached(Context context, String url) {
        return getCachedFile(context, url) != null;
    }

    public static File getCacheFile(Context context, String url) {
        return getCachedFile(context, url);
    }

    public static File getCachedImageFile(Context context, String url) {
        return getCachedFile(context, url);
    }

    /**
     * A local path as it is, else the cached download of the URL it names.
     */
    public static File resolveLocalFile(Context context, String pathOrUrl) {
        if (pathOrUrl == null) {
            return null;
        }
        File file = new File(pathOrUrl);
        return file.exists() ? file : getCachedFile(context, pathOrUrl);
    }
}
