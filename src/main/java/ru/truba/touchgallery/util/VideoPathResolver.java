package ru.truba.touchgallery.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Finds the file of a video in the media store by its id.
 */
public class VideoPathResolver {
    /** The video's file path, or null when the media store has no such video. */
    public static String resolve(Context context, long videoId) {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, MediaStore.Video.Media._ID + "=?",
                new String[]{String.valueOf(videoId)}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
