package com.attosoft.imagechoose.compat;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Stand-in for the image-chooser compat classes (com.attosoft.imagechoose), which no registry
 * serves: told how loading an image into a view goes. Every method does nothing unless
 * overridden, so a listener overrides only the steps it cares about.
 */
public interface ImageLoadListener {

    default void onLoadingStarted(String imageUri, View view) {
    }

    default void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    default void onLoadingFailed(String imageUri, View view) {
    }

    default void onLoadingCancelled(String imageUri, View view) {
    }

    /** A listener that does nothing on its own. */
    class Adapter implements ImageLoadListener {
    }
}
