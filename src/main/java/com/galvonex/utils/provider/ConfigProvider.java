/*
 * Serves read-only configuration lookups to other processes. A caller passes exactly one key in
 * selectionArgs, the URI path picks the string or long route, and ConfigValues resolves the key. A
 * result comes back as a one-row cursor with a single "value" column. A wrong argument count, an
 * unknown path or an empty string value returns null instead of a cursor, and all write and type
 * methods throw.
 */
package com.galvonex.utils.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

public class ConfigProvider extends ContentProvider {
    private UriMatcher uriMatcher;

    @Override
    public boolean onCreate() {
        // With NO_MATCH, any URI that was not registered matches -1, which falls to the default
        // branch and returns null.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.jgxxjs.yzj.configProvider", "getString", 1);
        uriMatcher.addURI("com.jgxxjs.yzj.configProvider", "getLong", 2);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The single selection argument is the key; projection, selection and sortOrder are
        // ignored.
        if (selectionArgs == null || selectionArgs.length != 1) {
            return null;
        }
        String key = selectionArgs[0];
        switch (uriMatcher.match(uri)) {
            case 1:
                String value = ConfigValues.getStringValue(key);
                // An empty or null string is treated as absent, so callers get null rather than a
                // row holding an empty string.
                if (TextUtils.isEmpty(value)) {
                    return null;
                }
                MatrixCursor stringCursor = new MatrixCursor(new String[]{"value"});
                stringCursor.addRow(new Object[]{value});
                return stringCursor;
            case 2:
                // There is no emptiness check on this route, so a long lookup always yields a row;
                // for example, key "x" gives one row holding 0.
                long longValue = ConfigValues.getLongValue(key);
                MatrixCursor longCursor = new MatrixCursor(new String[]{"value"});
                longCursor.addRow(new Object[]{longValue});
                return longCursor;
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("cannot support");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("cannot support");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("cannot support");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("cannot support");
    }
}
