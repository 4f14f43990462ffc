package com.melvenix.android.image;

/**
 * What a picture request keeps in the disk cache: nothing, everything, or only the downloaded
 * source (ImageRequestBuilder maps these to Glide's strategies).
 */
public enum Strategy {
    NONE,
    ALL,
    SOURCE
}
