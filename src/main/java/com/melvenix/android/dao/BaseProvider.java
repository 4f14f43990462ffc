/*
 * A ContentProvider base that runs each query and write against the table its subclass maps the
 * URI to. Queries register their cursor on the URI they were asked for. As a result, a
 * CursorLoader on that URI reloads when insert, update, delete or bulkInsert reports a change to
 * that URI. Which URIs resolve, and to which table, is left entirely to the subclass's registerUri
 * calls and getTableName.
 */
package com.melvenix.android.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteQueryBuilder;

/**
 * Content provider over the tables of the main database ({@link MelvenixDbBuilder}) on the
 * "provider.example" authority that {@link MelvenixProvider}'s URIs name. Subclasses register
 * their paths with {@link #registerUri} and map a URI to its table in {@link #getTableName}.
 * Every operation holds MelvenixDbBuilder.DBLock and notifies observers of the URI it changed.
 */
public abstract class BaseProvider extends ContentProvider {
    public static final String AUTHORITY = "provider.example";

    /**
     * The matcher is static and shared by all subclasses, since registerUri adds to this one
     * instance. Codes therefore need to be distinct across every subclass.
     */
    protected static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    protected static void registerUri(String path, int code) {
        uriMatcher.addURI(AUTHORITY, path, code);
    }

    protected abstract String getTableName(Uri uri);

    protected SQLiteDatabase getDatabase() {
        return MelvenixDbBuilder.getHelper().getWritableDatabase();
    }

    /**
     * Nothing is opened here; the database is fetched from the helper at the start of each
     * operation.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public android.database.Cursor query(Uri uri, String[] projection, String selection,
                                         String[] selectionArgs, String sortOrder) {
        synchronized (MelvenixDbBuilder.DBLock) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(getTableName(uri));
            Cursor cursor = qb.query(getDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
            if (cursor != null && getContext() != null) {
                // Ties the cursor to the requested URI, so a notifyChange on that URI from the
                // write methods below tells the cursor's observers to reload.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
            return cursor;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (MelvenixDbBuilder.DBLock) {
            long rowId = getDatabase().insert(getTableName(uri), null, values);
            // A failed insert shows up as an exception rather than a null URI, and observers are
            // not notified.
            if (rowId <= 0) {
                throw new SQLException("Failed to insert row into " + uri);
            }
            notifyChange(uri);
            return ContentUris.withAppendedId(uri, rowId);
        }
    }

    /** All rows in one transaction; a failure rolls the whole batch back and returns 0. */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (values == null || values.length == 0) {
            return 0;
        }
        synchronized (MelvenixDbBuilder.DBLock) {
            String table = getTableName(uri);
            SQLiteDatabase db = getDatabase();
            int count = 0;
            db.beginTransaction();
            try {
                for (ContentValues row : values) {
                    // A row whose insert returns no id is not counted, but it does not stop the
                    // batch and the other rows are kept.
                    if (db.insert(table, null, row) > 0) {
                        count++;
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // An exception skips setTransactionSuccessful, and that is what makes
                // endTransaction roll back. For example, three rows inserted and then a throw on
                // the fourth returns 0 and leaves none stored.
                count = 0;
            } finally {
                db.endTransaction();
            }
            if (count > 0) {
                notifyChange(uri);
            }
            return count;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        synchronized (MelvenixDbBuilder.DBLock) {
            int count = getDatabase().delete(getTableName(uri), selection, selectionArgs);
            // Observers are told only when rows actually changed, so a delete that matches nothing
            // triggers no reload.
            if (count > 0) {
                notifyChange(uri);
            }
            return count;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        synchronized (MelvenixDbBuilder.DBLock) {
            int count = getDatabase().update(getTableName(uri), values, selection, selectionArgs);
            if (count > 0) {
                notifyChange(uri);
            }
            return count;
        }
    }

    protected void notifyChange(Uri uri) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}
