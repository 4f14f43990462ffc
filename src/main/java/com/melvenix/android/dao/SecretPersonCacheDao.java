/*
 * Reads summary data from the SecretPersonCacheItem table in the encrypted database of
 * SwitchableDatabase and declares that table's columns. getSortLetters joins the distinct sort
 * letters into one string, and getCount returns the number of rows. Both methods return an empty
 * result (an empty string or 0) on any exception. The singleton holds no state, so each call
 * queries the database again.
 */
package com.melvenix.android.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.TableBuilder;
import com.melvenix.android.data.database.TableDefinition;
import com.melvenix.android.data.database.TableSchema;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.dbcache.SwitchableDatabase;
import com.galvonex.log.Logger;

public class SecretPersonCacheDao  {
    private static final String TAG = "l";
    private static SecretPersonCacheDao instance;

    private SecretPersonCacheDao() {
    }

    public static SecretPersonCacheDao getInstance() {
        if (instance == null) {
            synchronized (SecretPersonCacheDao.class) {
                if (instance == null) {
                    instance = new SecretPersonCacheDao();
                }
            }
        }
        return instance;
    }


    public String getSortLetters() {
        StringBuilder builder = new StringBuilder();
        Cursor cursor = null;
        try {
            // GROUP BY keeps one row per letter; SQLite column names ignore case, so sortletter
            // and sortLetter refer to the same column. Rows with letters A, A, B give "AB".
            cursor = SwitchableDatabase.getInstance().getCipherDatabase().rawQuery("select sortLetter from SecretPersonCacheItem  group by sortletter order by sortLetterSort asc", null);

            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                // Loops by row count rather than checking isAfterLast, stepping forward once per
                // row.
                for (int i = 0; i < count; i++) {
                    String sortletter = cursor.getString(cursor.getColumnIndex("sortLetter"));
                    // Null or empty letters are skipped, so they add nothing to the result.
                    if (!TextUtils.isEmpty(sortletter)) {
                        builder.append(sortletter);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        } finally {
            // Closed in finally so the cursor is released on both the normal and the exception
            // path.
            ResourceUtils.closeQuietly(cursor);
        }
        return builder.toString();
    }

    public int getCount() {
        com.tencent.wcdb.Cursor cursor = null;
        try {
            // The count is aliased as rows so it can be read by column name.
            cursor = SwitchableDatabase.getInstance().getCipherDatabase().rawQuery("SELECT count(*) AS rows FROM SecretPersonCacheItem", null);
            cursor.moveToFirst();
            return cursor.getInt(cursor.getColumnIndex("rows"));
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
            // A failed query returns 0, which callers cannot tell apart from an empty table.
            return 0;
        } finally {
            ResourceUtils.closeQuietly(cursor);
        }
    }

    public final static class SecretPersonCacheTable implements TableSchema {
        /**
         * personId is the only NOT NULL column. sortLetterSort is TEXT, so ordering by it compares
         * strings: "10" sorts before "9".
         */
        public static final TableDefinition TABLE = new TableBuilder("SecretPersonCacheItem")
                .addColumn("personId", Column.DataType.TEXT, "NOT NULL")
                .addColumn("wbUserId", Column.DataType.TEXT)
                .addColumn("name", Column.DataType.TEXT)
                .addColumn("pinyin", Column.DataType.TEXT)
                .addColumn("defaultPhone", Column.DataType.TEXT)
                .addColumn("department", Column.DataType.TEXT)
                .addColumn("jobTitle", Column.DataType.TEXT)
                .addColumn("updateTime", Column.DataType.TEXT)
                .addColumn("photoUrl", Column.DataType.TEXT)
                .addColumn("lastUseTime", Column.DataType.TEXT)
                .addColumn("status", Column.DataType.INTEGER)
                .addColumn("greeted", Column.DataType.INTEGER)
                .addColumn("oid", Column.DataType.TEXT)
                .addColumn("eid", Column.DataType.TEXT)
                .addColumn("extstatus", Column.DataType.INTEGER)
                .addColumn("gender", Column.DataType.INTEGER)
                .addColumn("work_status", Column.DataType.TEXT)
                .addColumn("sortLetter", Column.DataType.TEXT)
                .addColumn("sortLetterSort", Column.DataType.TEXT);
    }


}
