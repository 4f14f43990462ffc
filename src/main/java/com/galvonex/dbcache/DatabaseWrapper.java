/*
 * Gives subclasses one set of SQL operations over either a WCDB database or a platform SQLite
 * database. Each method asks getDatabase for the current object, forwards the call unchanged when
 * it is the WCDB type, and otherwise casts it to the platform type and forwards the call.
 * Subclasses in this package supply getDatabase. The wrapper holds no state of its own, so the
 * backend that is used depends only on what getDatabase returns at that moment.
 */
package com.galvonex.dbcache;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteDatabase;

public abstract class DatabaseWrapper implements SqlExecutor {
    /**
     * Package-private, so only classes in this package can subclass the wrapper.
     */
    DatabaseWrapper() {
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy) {
        return query2(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * Goes through the WCDB type only, which lets it return the WCDB cursor the interface
     * declares; rawQuery2 works the same way.
     */
    @Override
    public Cursor query2(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                         String having, String orderBy) {
        return ((SQLiteDatabase) getDatabase()).query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * Every operation calls this afresh, so subclasses may open or pick the database lazily here.
     * Any object that is neither database type makes the cast in the else branches throw
     * ClassCastException.
     */
    protected abstract Object getDatabase();

    /**
     * A transaction spans three separate calls, and each one fetches the database again. Begin,
     * setTransactionSuccessful and end therefore pair up only when getDatabase returns the same
     * object throughout. As with the platform API, end commits only if setTransactionSuccessful
     * ran in between.
     */
    public void beginTransaction() {
        Object object = getDatabase();
        if (object instanceof SQLiteDatabase) {
            ((SQLiteDatabase) object).beginTransaction();
        } else {
            ((android.database.sqlite.SQLiteDatabase) object).beginTransaction();
        }
    }

    /**
     * Closes whatever database getDatabase yields at this moment, which may first trigger its lazy
     * selection.
     */
    public void close() {
        Object object = getDatabase();
        if (object instanceof SQLiteDatabase) {
            ((SQLiteDatabase) object).close();
        } else {
            ((android.database.sqlite.SQLiteDatabase) object).close();
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        Object object = getDatabase();
        if (object instanceof SQLiteDatabase) {
            return ((SQLiteDatabase) object).delete(table, whereClause, whereArgs);
        } else {
            return ((android.database.sqlite.SQLiteDatabase) object).delete(table, whereClause, whereArgs);
        }
    }

    public void endTransaction() {
        Object object = getDatabase();
        if (object instanceof SQLiteDatabase) {
            ((SQLiteDatabase) object).endTransaction();
        } else {
            ((android.database.sqlite.SQLiteDatabase) object).endTransaction();
        }
    }

    public void execSQL(String sql) throws SQLException {
        Object object = getDatabase();
        if (object instanceof SQLiteDatabase) {
            ((SQLiteDatabase) object).execSQL(sql);
        } else {
            ((android.database.sqlite.SQLiteDatabase) object).execSQL(sql);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) throws SQLException {
        Object object = getDatabase();
        if (object instanceof SQLiteDatabase) {
            ((SQLiteDatabase) object).execSQL(sql, bindArgs);
        } else {
            ((android.database.sqlite.SQLiteDatabase) object).execSQL(sql, bindArgs);
        }
    }

    public Cursor rawQuery2(String sql, String[] selectionArgs) {
        return ((SQLiteDatabase) getDatabase()).rawQuery(sql, selectionArgs);
    }

    /**
     * Returns the new row id, or -1 on failure as in the platform API.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        Object object = getDatabase();
        if (object instanceof SQLiteDatabase) {
            return ((SQLiteDatabase) object).insert(table, nullColumnHack, values);
        } else {
            return ((android.database.sqlite.SQLiteDatabase) object).insert(table, nullColumnHack, values);
        }
    }

    /**
     * Inserts the row after first deleting any row whose unique or primary key it conflicts with;
     * returns the row id as insert does.
     */
    public long replace(String table, java.lang.String nullColumnHack, ContentValues initialValues) {
        Object object = getDatabase();
        if (object instanceof SQLiteDatabase) {
            return ((SQLiteDatabase) object).replace(table, nullColumnHack, initialValues);
        } else {
            return ((android.database.sqlite.SQLiteDatabase) object).replace(table, nullColumnHack, initialValues);
        }
    }

    public void setTransactionSuccessful() {
        Object object = getDatabase();
        if (object instanceof SQLiteDatabase) {
            ((SQLiteDatabase) object).setTransactionSuccessful();
        } else {
            ((android.database.sqlite.SQLiteDatabase) object).setTransactionSuccessful();
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        Object obj = getDatabase();
        if (obj instanceof SQLiteDatabase) {
            return ((SQLiteDatabase) obj).update(table, values, whereClause, whereArgs);
        } else {
            return ((android.database.sqlite.SQLiteDatabase) obj).update(table, values, whereClause, whereArgs);
        }
    }
}
