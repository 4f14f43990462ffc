package ru.truba.touchgallery.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Finds the media store's thumbnail file of a video.
 */
public class VideoThumbUtils {
    /** The path of the video's thumbnail in the media store, or null when it has none. */
    public static String getThumbnailPath(Context context, long videoId) {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Thumbnails.DATA}, MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
                new String[]{String.valueOf(videoId)}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
