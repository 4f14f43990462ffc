package com.attosoft.imagechoose.compat;

/**
 * Stand-in for the image-chooser compat classes (com.attosoft.imagechoose), which no registry
 * serves: names the local file an image is cached or saved under.
 */
public interface ImageChooserCompat {

    /** The file name (no directory) for the image at imageUri; the same uri gives the same name. */
    String getCacheFileName(String imageUri);
}
