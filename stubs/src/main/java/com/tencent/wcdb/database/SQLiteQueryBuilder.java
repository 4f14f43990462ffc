package com.tencent.wcdb.database;

import com.tencent.wcdb.Cursor;

/**
 * Stand-in for WCDB's SQLiteQueryBuilder: hands on to the platform's
 * android.database.sqlite.SQLiteQueryBuilder and returns its cursor under WCDB's type.
 */
public class SQLiteQueryBuilder {
    /**
     * Only tables can be set here. WCDB's builder, like Android's, also offers setDistinct and
     * setProjectionMap.
     */
    private final android.database.sqlite.SQLiteQueryBuilder builder = new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String inTables) {
        builder.setTables(inTables);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder) {
        return query(db, projectionIn, selection, selectionArgs, groupBy, having, sortOrder, null);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder, String limit) {
        return SQLiteDatabase.call(() -> SQLiteDatabase.wrap(builder.query(db.platform(), projectionIn, selection,
                selectionArgs, groupBy, having, sortOrder, limit)));
    }
}
