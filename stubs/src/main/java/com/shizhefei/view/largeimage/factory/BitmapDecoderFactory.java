package com.shizhefei.view.largeimage.factory;

import android.graphics.BitmapRegionDecoder;

import java.io.IOException;

/**
 * Stand-in for LargeImageView (com.shizhefei:LargeImageView), which no registry serves: opens the
 * region decoder of an image that LargeImageView shows in parts.
 */
public interface BitmapDecoderFactory {

    BitmapRegionDecoder made() throws IOException;
}
