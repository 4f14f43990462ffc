package ru.truba.touchgallery.integration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.truba.touchgallery.loader.ImageLoader;

/**
 * The gallery's loader settings: the cache root folder and the image loader bound to each URL
 * prefix.
 */
public class GalleryLoaderConfig {
    private static volatile String cacheRoot;
    private static final Map<String, ImageLoader> loaders = new ConcurrentHashMap<>();

    public static void setCacheRoot(String cacheRootDir) {
        cacheRoot = cacheRootDir;
    }

    public static void bindLoader(String urlPrefix, ImageLoader loader) {
        loaders.put(urlPrefix, loader);
    }
}
