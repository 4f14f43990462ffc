/*
 * Generic base for data-access objects that insert, update and query tables in the melvenix
 * database through the shared helper from MelvenixDbBuilder. Every database call here runs inside
 * one class-wide lock, so calls from all subclasses and instances run one at a time within the
 * process. Writes run in a transaction that commits only if setTransactionSuccessful is reached;
 * otherwise endTransaction rolls it back. The constructor records a network id from the "runtime"
 * service and a category string for subclasses to use.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteQueryBuilder;
import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.log.Logger;

public abstract class BaseDao<T> {

    /**
     * Stays null when no "runtime" service is registered, and the constructor log then prints
     * "null".
     */
    protected String mNetwork;
    protected String mCategory;

    public BaseDao(String category) {
        IRuntimeService runtimeService = (IRuntimeService) ServiceLocator.getInstance().getService("runtime");
        if (runtimeService != null) {
            mNetwork = runtimeService.networkId();
        }

        mCategory = category;
        Logger.d("BaseDao", "BaseDao - mNetwork: " + mNetwork);
    }

    /**
     * Static, so one lock is shared by every BaseDao subclass and instance, not one per DAO.
     */
    private final static Object LOCK = new Object();

    public int bulkInsert(String tableName, ContentValues[] values) {
        synchronized (LOCK) {
            SQLiteDatabase db = MelvenixDbBuilder.getHelper().getWritableDatabase();
            db.beginTransaction();
            try {
                // CONFLICT_IGNORE skips conflicting rows without an error, yet the return still
                // counts them: 5 values with 2 duplicates return 5.
                for (ContentValues value : values) {
                    db.insertWithOnConflict(tableName, BaseColumns._ID, value,
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
                db.setTransactionSuccessful();
                return values.length;
            } catch (Exception ex) {
            } finally {
                db.endTransaction();
            }
            // Reached only after an exception in the loop; the exception is swallowed, so
            // endTransaction has rolled back every row, including those inserted before the
            // failure.
            throw new SQLException("Failed to insert row into " + tableName);
        }
    }

    public Cursor query(String tableName, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        synchronized (LOCK) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(tableName);
            SQLiteDatabase db = MelvenixDbBuilder.getHelper().getReadableDatabase();
            // The lock covers only building the cursor; rows are read later, after the lock is
            // released.
            return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        }
    }

    public Cursor queryWithLimit(String tableName, String[] projection, String selection,
                                 String[] selectionArgs, String sortOrder, String limit) {
        synchronized (LOCK) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(tableName);
            SQLiteDatabase db = MelvenixDbBuilder.getHelper().getReadableDatabase();
            // limit is passed to SQL as the LIMIT clause text, for example "20" for at most twenty
            // rows.
            return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
        }
    }

    public long insertRow(String tableName, ContentValues values) throws SQLException {
        synchronized (LOCK) {
            SQLiteDatabase db = MelvenixDbBuilder.getHelper().getWritableDatabase();
            db.beginTransaction();
            // A failed insert gives a non-positive id, and an exception leaves rowId at 0; the
            // check below turns both into an SQLException.
            long rowId = 0;
            try {
                rowId = db.insert(tableName, null, values);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
            } finally {
                db.endTransaction();
            }

            if (rowId > 0) {
                return rowId;
            }

            throw new SQLException("Failed to insert row into " + tableName);
        }
    }

    public int update(String tableName, ContentValues values, String selection,
                      String[] selectionArgs) {
        synchronized (LOCK) {
            SQLiteDatabase db = MelvenixDbBuilder.getHelper().getWritableDatabase();
            db.beginTransaction();
            int count = 0;
            try {
                // No catch here: an exception rolls back in the finally block and reaches the
                // caller, and a selection that matches nothing returns 0.
                count = db.update(tableName, values, selection, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return count;
        }
    }

}
