package com.melvenix.android.image;

/**
 * The name part of the code uses for {@link ImageLoaderUtils}; there is one class, this name
 * only reaches its (static) members.
 */
public class ImageLoader extends ImageLoaderUtils {
    private ImageLoader() {
    }
}
