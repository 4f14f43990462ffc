/*
 * Declares the database operations the wrapper exposes, mirroring the SQLiteDatabase methods of
 * the same names. Queries return WCDB cursors whichever backend serves the other calls.
 */
package com.galvonex.dbcache;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.SQLException;

public interface SqlExecutor {

    // ////////////////////////database操作方法//////////////////
    void beginTransaction();

    void endTransaction();

    void setTransactionSuccessful();

    /**
     * Both forms report failure through the WCDB SQLException and return nothing, so statements
     * that yield rows belong in rawQuery2.
     */
    void execSQL(String sql) throws SQLException;

    void execSQL(String sql, Object[] bindArgs) throws SQLException;

    Cursor rawQuery2(String sql, String[] selectionArgs);

    Cursor query2(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy);

    int delete(String table, String whereClause, String[] whereArgs);

    long insert(String table, String nullColumnHack, ContentValues values);

    long replace(String table, java.lang.String nullColumnHack, ContentValues initialValues);

    int update(String table, ContentValues values, String whereClause, String[] whereArgs);
}
