package ru.truba.touchgallery.loader;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * The media-store query for the files of the gallery (images and videos), its selection
 * arguments, and the row of the camera entry put before the files.
 */
public class MediaLoader {
    public static final Uri QUERY_URI = MediaStore.Files.getContentUri("external");
    public static final String[] PROJECTION = {"_id", "_display_name", "mime_type", "_size", "duration", "_data",
            "media_type", "date_modified"};
    /** The camera entry: id -1, media type -1. */
    public static final Object[] CAPTURE_ROW = {"-1", "Capture", "", "0", "0", "", "-1", "0"};
    /** Images and videos. */
    public static final String[] SELECTION_ALL_ARGS = AlbumLoader.SELECTION_ALL_ARGS;

    /** One media type. */
    public static String[] selectionArgs(int mediaType) {
        return new String[]{String.valueOf(mediaType)};
    }

    /** One media type in one album. */
    public static String[] albumArgs(int mediaType, String bucketId) {
        return new String[]{String.valueOf(mediaType), bucketId};
    }

    /** Images and videos in one album. */
    public static String[] albumArgs(String bucketId) {
        return new String[]{SELECTION_ALL_ARGS[0], SELECTION_ALL_ARGS[1], bucketId};
    }

    /** Videos with a duration below the maximum and above the minimum. */
    public static String[] videoArgs(int maxDuration, int minDuration) {
        return AlbumLoader.selectionArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, maxDuration, minDuration);
    }

    /** One media type in one album, with a duration below the maximum and above the minimum. */
    public static String[] albumArgs(int mediaType, String bucketId, int maxDuration, int minDuration) {
        return new String[]{String.valueOf(mediaType), bucketId, String.valueOf(maxDuration), String.valueOf(minDuration)};
    }
}
