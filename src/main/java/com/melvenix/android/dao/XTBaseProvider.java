/*
 * Base ContentProvider that turns each URI into a table name through the subclass's getTableName.
 * It runs query, insert, bulkInsert, update and delete on the database from StoreManager. Every
 * operation holds MelvenixDbBuilder.DBLock, so calls through the provider run one at a time, and
 * each write runs in its own transaction. After a write, notifyChange is sent for the request URI,
 * and queries register that URI on the returned cursor, so observers of it are told to reload.
 * Subclasses add their URI patterns to the shared uriMatcher through registerUri.
 */
package com.melvenix.android.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;

import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteQueryBuilder;

/**
 * 能够自定义数据的provider
 */
public abstract class XTBaseProvider extends ContentProvider {
    /**
     * Static, so it is shared by every subclass. It is built with NO_MATCH in the static block, so
     * a URI matching no registered pattern gives UriMatcher.NO_MATCH.
     */
    protected static final UriMatcher uriMatcher;

    /**
     * uri注册
     *
     * @param path   路径{*|}
     * @param method 匹配码
     */
    protected static void registerUri(String path, int method) {
        // All patterns go under one fixed authority, so URIs with any other authority never match.
        // The superclass static block runs before any subclass static code, so the matcher already
        // exists when subclasses register.
        uriMatcher.addURI("com.jgxxjs.yzj.xt", path, method);
    }


    /**
     * function:根据uri获取所对应的表名称
     */
    protected abstract String getTableName(Uri uri);

    public Cursor queryTable(Uri uri, String[] projection, String selection,
                             String[] selectionArgs, String sortOrder) {
        synchronized (MelvenixDbBuilder.DBLock) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            // Only the table is set on the builder. The caller's selection and sortOrder pass
            // through unchanged, and groupBy and having are null.
            qb.setTables(getTableName(uri));

            SQLiteDatabase db = StoreManager.getInstance().getDatabase();

            Cursor cursor = qb.query(db, projection, selection, selectionArgs, null,
                    null, sortOrder);
            // 作用：可以监听某个uri地址，通过这个uri地址去查询数据，只要但uri指定的数据库发生变化，那么就会回答到调用notifychange的地方
            cursor.setNotificationUri(getContext().getContentResolver(),
                    uri);
            return cursor;
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        synchronized (MelvenixDbBuilder.DBLock) {
            // Actually performs the insert into the database.
            String tableName = getTableName(uri);
            SQLiteDatabase db = StoreManager.getInstance().getDatabase();

            try {
                db.beginTransaction();
                for (ContentValues initialValues : values) {
                    // Each row is inserted with conflict code 4, passed as given, and "_id" as the
                    // null-column hack. The per-row results are not checked, so the returned count
                    // is values.length.
                    db.insertWithOnConflict(tableName, "_id", initialValues, 4);
                }
                db.setTransactionSuccessful();
                getContext().getContentResolver().notifyChange(uri, null);
                return values.length;
            } catch (Exception e) {
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            // Reached only when an exception was caught in the try. By then the transaction has
            // been rolled back, and the failure surfaces as SQLException.
            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        // No setup happens here; each operation fetches the database from StoreManager when it is
        // called.
        return true;
    }

    @Override
    public android.database.Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Returning the wcdb cursor as android.database.Cursor compiles only because the wcdb type
        // is assignable to it.
        return queryTable(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) throws SQLException {
        synchronized (MelvenixDbBuilder.DBLock) {

            String tableName = getTableName(uri);

            // Inserts a row into the table as an individual transaction
            SQLiteDatabase db = StoreManager.getInstance().getDatabase();
            long rowId = 0;
            try {
                db.beginTransaction();
                rowId = db.insert(tableName, null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            // rowId stays 0 when an exception was caught, and insert reports failure with -1, so
            // both cases throw here.
            if (rowId <= 0) {
                throw new SQLException("Failed to insert row into " + uri);
            }

            // If the row was successfully inserted, a content URI of the
            // inserted
            // row needs to be constructed and returned.
            Uri storeUri = ContentUris.withAppendedId(uri, rowId);

            // Sent only after a committed insert, so observers never see a rolled-back row.
            getContext().getContentResolver().notifyChange(uri, null);
            return storeUri;
        }
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        synchronized (MelvenixDbBuilder.DBLock) {
            String tableName = getTableName(uri);
            SQLiteDatabase db = StoreManager.getInstance().getDatabase();
            int count = 0;
            try {
                db.beginTransaction();
                // Returns the number of rows deleted. Any exception is rethrown as SQLException,
                // which also skips the notification below.
                count = db.delete(tableName, where, whereArgs);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                throw new SQLException("Failed to delete from " + uri);
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    throw new SQLException("Failed to delete from " + uri);
                }
            }
            // Observers are notified only after the delete has been committed.
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        synchronized (MelvenixDbBuilder.DBLock) {
            SQLiteDatabase db = StoreManager.getInstance().getDatabase();
            String tableName = getTableName(uri);
            int count = 0;
            try {
                db.beginTransaction();
                count = db.update(tableName, values, selection, selectionArgs);
                db.setTransactionSuccessful();
                // A failed update throws an SQLException and sends no notification.
                getContext().getContentResolver().notifyChange(uri, null);
            } catch (Exception e) {
                throw new SQLException("Failed to update " + uri);
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    throw new SQLException("Failed to update " + uri);
                }
            }
            // The notification was sent even when zero rows matched, and the returned count is the
            // number of rows changed.
            return count;
        }
    }

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }
}
