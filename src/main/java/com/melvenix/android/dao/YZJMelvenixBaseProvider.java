/*
 * Generic ContentProvider whose subclasses only register paths with addUri and name a table for
 * each URI in getTableName. insert, bulkInsert, query, update and delete resolve that table and
 * fetch the database from SwitchableDatabase on every call instead of caching it. The write
 * methods call notifyChange on the request URI. Cursors from query are registered on their URI, so
 * those notifications reach anyone observing the same URI.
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
import com.galvonex.dbcache.SwitchableDatabase;

/**
 * Base provider on the "com.jgxxjs.yzj.yzj.db" authority. Every operation holds
 * MelvenixDbBuilder.DBLock and targets the current cipher database.
 */
public abstract class YZJMelvenixBaseProvider extends ContentProvider {
    /**
     * Static, so all subclasses in the process share one matcher. match returns -1 for any URI not
     * registered through addUri.
     */
    protected static final UriMatcher uriMatcher = new UriMatcher(-1);

    protected static void addUri(String table, int code) {
        uriMatcher.addURI("com.jgxxjs.yzj.yzj.db", table, code);
    }

    protected abstract String getTableName(Uri uri);

    @Override
    public Uri insert(Uri uri, ContentValues values) throws SQLException {
        // Serializes this insert with every other holder of MelvenixDbBuilder.DBLock, including
        // this provider's other operations.
        synchronized (MelvenixDbBuilder.DBLock) {
            String tableName = getTableName(uri);
            SQLiteDatabase db = SwitchableDatabase.getInstance().getCipherDatabase();
            // rowId stays 0 when insert throws, because the catch swallows the exception. Both
            // that case and a non-positive insert result end in the SQLException below.
            long rowId = 0;
            db.beginTransaction();
            try {
                rowId = db.insert(tableName, null, values);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
            } finally {
                db.endTransaction();
            }

            if (rowId > 0) {
                // Example: rowId 42 appends /42 to the request URI. Observers are notified on the
                // request URI, not on the row URI.
                Uri rowUri = ContentUris.withAppendedId(uri, rowId);
                getContext().getContentResolver().notifyChange(uri, null);
                return rowUri;
            }
            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArr) {
        synchronized (MelvenixDbBuilder.DBLock) {
            String tableName = getTableName(uri);
            SQLiteDatabase db = SwitchableDatabase.getInstance().getCipherDatabase();
            db.beginTransaction();
            try {
                for (ContentValues values : valuesArr) {
                    // CONFLICT_IGNORE skips a row that breaks a constraint without aborting the
                    // rest of the batch.
                    db.insertWithOnConflict(tableName, "_id",
                            values, SQLiteDatabase.CONFLICT_IGNORE);
                }
                db.setTransactionSuccessful();
                getContext().getContentResolver().notifyChange(uri, null);
                // Returns the number of rows submitted, not the number inserted, so ignored
                // conflicts still count; an empty array returns 0.
                return valuesArr.length;
            } catch (Exception ex) {
            } finally {
                db.endTransaction();
            }
            // Reached only after an exception was caught and the transaction rolled back; a null
            // array ends here too.
            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        // No setup is needed because each call fetches the database itself.
        return true;
    }

    @Override
    public android.database.Cursor query(Uri uri, String[] projection, String selection,
                                         String[] selectionArgs, String sortOrder) {
        return queryInternal(uri, projection, selection, selectionArgs,
                sortOrder);
    }

    public Cursor queryInternal(Uri uri, String[] projection, String selection,
                                String[] selectionArgs, String sortOrder) {
        // The lock covers building the query, not later reads from the returned cursor.
        synchronized (MelvenixDbBuilder.DBLock) {

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(getTableName(uri));
            SQLiteDatabase db = SwitchableDatabase.getInstance().getCipherDatabase();
            Cursor cursor = queryBuilder.query(db, projection, selection,
                    selectionArgs, null, null, sortOrder);
            // Links the cursor to the URI, so a notifyChange from insert, update or delete on the
            // same URI tells its observers to reload.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        synchronized (MelvenixDbBuilder.DBLock) {
            SQLiteDatabase db = SwitchableDatabase.getInstance().getCipherDatabase();
            String tableName = getTableName(uri);
            int total = 0;
            db.beginTransaction();
            // Exceptions from update are not caught. endTransaction rolls back, the exception
            // reaches the caller, and no notification is sent.
            try {
                total = db.update(tableName, values, selection, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Notifies even when total is 0.
            getContext().getContentResolver().notifyChange(uri, null);
            return total;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        synchronized (MelvenixDbBuilder.DBLock) {

            SQLiteDatabase db = SwitchableDatabase.getInstance().getCipherDatabase();
            String tableName = getTableName(uri);
            int total = 0;
            db.beginTransaction();
            try {
                // selection is passed through unchanged, so a null selection deletes every row of
                // the table.
                total = db.delete(tableName, selection, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            getContext().getContentResolver().notifyChange(uri, null);
            return total;
        }
    }
}
