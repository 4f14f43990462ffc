package ru.truba.touchgallery.loader;

/**
 * Loads the gallery's images whose URLs start with the prefix it is bound to
 * (GlideConfiguration.bindLoader).
 */
public interface ImageLoader {
}
