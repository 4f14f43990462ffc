package com.melvenix.android.util;

/**
 * The name the check-in code uses for {@link GalleryUtils}: a saved picture is shown in the
 * album.
 */
public class AlbumUtils extends GalleryUtils {
    private AlbumUtils() {
    }

    public static void refreshAlbum(String path) {
        addToGallery(path);
    }
}
