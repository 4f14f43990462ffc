package ru.truba.touchgallery.loader;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * The media-store query for the gallery's albums (one row per bucket with its newest file and a
 * file count), and the rows of the "all pictures" / "all videos" albums put before them.
 */
public class AlbumLoader {
    public static final Uri QUERY_URI = MediaStore.Files.getContentUri("external");
    public static final String[] COLUMNS = {"bucket_id", "bucket_display_name", "_data", "count", "media_type"};
    public static final String[] PROJECTION = {"bucket_id", "bucket_display_name", "_data", "COUNT(*) AS count",
            "media_type"};
    /** Images and videos. */
    public static final String[] SELECTION_ALL_ARGS = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};

    /** One media type. */
    public static String[] selectionArgs(int mediaType) {
        return new String[]{String.valueOf(mediaType)};
    }

    /** One media type, with a duration below the maximum and above the minimum. */
    public static String[] selectionArgs(int mediaType, int maxDuration, int minDuration) {
        return new String[]{String.valueOf(mediaType), String.valueOf(maxDuration), String.valueOf(minDuration)};
    }

    /** The row of an "all" album: bucket -1 (the whole library) or -2 (all videos, media type "3"). */
    public static Object[] allAlbumRow(String name, String coverPath, int count, String mediaType) {
        String bucketId = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO).equals(mediaType) ? "-2" : "-1";
        return new Object[]{bucketId, name, coverPath, String.valueOf(count), mediaType};
    }
}
