package com.melvenix.android.image;

import android.graphics.Bitmap;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.request.FutureTarget;

/**
 * The bitmap form of a picture request ({@link ImageLoadRequest#getTarget()}): it delivers the
 * picture as a Bitmap to a Glide target, or fetches it synchronously.
 */
public class Target {
    private final BitmapTypeRequest<?> request;

    public Target(BitmapTypeRequest<?> request) {
        this.request = request;
    }

    /** Loads the bitmap into the given Glide target (on the main thread). */
    public void into(com.bumptech.glide.request.target.Target<Bitmap> target) {
        request.into(target);
    }

    /**
     * Starts the load at the given size and returns the future; {@code get()} on it blocks, so
     * call it off the main thread.
     */
    public FutureTarget<Bitmap> submit(int width, int height) {
        return request.into(width, height);
    }
}
