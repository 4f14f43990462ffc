package com.melvenix.android.dao;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

/**
 * CursorLoader whose query errors yield a null cursor instead of propagating.
 */
public class YZJCursorLoader extends CursorLoader {

    /**
     * Creates an empty unspecified CursorLoader.  You must follow this with
     * calls to {@link #setUri(Uri)}, {@link #setSelection(String)}, etc
     * to specify the query to perform.
     */
    public YZJCursorLoader(Context context) {
        super(context);
    }

    /**
     * Creates a fully-specified CursorLoader.  See
     * {@link ContentResolver#query(Uri, String[], String, String[], String)
     * ContentResolver.query()} for documentation on the meaning of the
     * parameters.  These will be passed as-is to that call.
     */
    public YZJCursorLoader(Context context, Uri uri, String[] projection, String selection,
                           String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    /* Runs on a worker thread */
    @Override
    public Cursor loadInBackground() {
        Cursor cursor = null;
        try {
            // Any exception, including a cancellation, becomes a null result, so callers must
            // handle a null cursor.
            cursor = super.loadInBackground();
        } catch (Exception e) {
            // 查询出错时返回null
            return null;
        }
        return cursor;
    }
}
