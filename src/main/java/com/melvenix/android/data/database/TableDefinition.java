/*
 * Holds a table name and an ordered column list and turns them into SQLite statements. The list
 * always starts with an integer primary-key "_id" column, and addColumn calls add further columns
 * in order. createOrUpdate checks sqlite_master, then either runs the CREATE statement from getSQL
 * or adds each listed column the live table lacks, one ALTER TABLE at a time.
 */
package com.melvenix.android.data.database;

import android.text.TextUtils;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.log.Logger;

import java.util.ArrayList;

/**
 * 表定义，用于生成表结构sql
 */
public class TableDefinition {

    protected ArrayList<Column> columns = new ArrayList<>();

    protected String mTableName;

    public TableDefinition(String tableName) {
        this.mTableName = tableName;
        // Every table gets this column first, and it is the only column built with a constraint,
        // since addColumn passes none.
        columns.add(new Column("_id", Column.Constraint.PRIMARY_KEY, Column.DataType.INTEGER));
    }

    /**
     * Uses the enum name as the type and skips the constraint, so for table "msg" and column
     * "flag" INTEGER with extra "DEFAULT 0" it yields "alter table msg add column flag INTEGER
     * DEFAULT 0".
     */
    private String buildAddColumnSql(Column column) {
        StringBuilder sql = new StringBuilder();
        sql.append("alter table ");
        sql.append(mTableName);
        sql.append(" add column ");
        sql.append(column.getName());
        sql.append(" ");
        sql.append(column.getDataType().toString());
        String extra = column.getExtra();
        if (!TextUtils.isEmpty(extra)) {
            sql.append(" ");
            sql.append(extra);
        }

        Logger.d("SQLiteTable", "add column sql is >> " + sql);
        return sql.toString();

    }

    public TableDefinition addColumn(String columnName, Column.DataType dataType) {
        columns.add(new Column(columnName, null, dataType));
        return this;
    }

    public TableDefinition addColumn(String columnName, Column.DataType dataType, String extra) {
        columns.add(new Column(columnName, null, dataType, extra));
        return this;
    }

    public void create(SQLiteDatabase db) {
        db.execSQL(getSQL());
    }

    public void clearRows(SQLiteDatabase db) {
        db.execSQL("delete from " + mTableName);
    }

    public void clear(SQLiteDatabase db) {
        clearRows(db);
    }

    public void createTable(SQLiteDatabase db) {
        create(db);
    }

    /** Creates the table, or adds the columns an older version of it lacks. */
    public void upgradeTable(SQLiteDatabase db) {
        createOrUpdate(db);
    }

    public void drop(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + mTableName);
    }

    /**
     * For table "t" with one added column "a" TEXT this builds "CREATE TABLE IF NOT EXISTS t(_id
     * INTEGER PRIMARY KEY,a TEXT);"; IF NOT EXISTS leaves an existing table as it is.
     */
    public String getSQL() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(mTableName).append("(");

        int size = columns.size();
        int i = 0;
        for (Column f : columns) {
            sql.append(f.getName());
            sql.append(String.format(" %s", f.getDataType().name()));
            if (f.getConstraint() != null) {
                sql.append(String.format(" %s", f.getConstraint().toString()));
            }
            // Unlike buildAddColumnSql, this checks only for null, so an empty extra still adds a
            // trailing space.
            if (f.getExtra() != null) {
                sql.append(String.format(" %s", f.getExtra()));
            }
            // The comma goes between columns, never after the last one.
            if (i < size - 1) {
                sql.append(",");
            }
            i++;
        }
        sql.append(");");
        return sql.toString();
    }

    public String getTableName() {
        return mTableName;
    }


    /**
     * Any exception from the lookup, the create or the column additions is logged and swallowed,
     * so callers get no sign of failure.
     */
    public void createOrUpdate(SQLiteDatabase db) {
        Cursor c = null;
        try {
            c = db.rawQuery("select name from sqlite_master where type=? AND name=?", new String[]{"table", mTableName});
            if (c.getCount() > 0) {
                addMissingColumns(db);
            } else {
                create(db);
            }
        } catch (Exception e) {
            Logger.d("SQLiteTable", "createOrUpdate exception : " + e.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

    }


    protected void addMissingColumns(SQLiteDatabase db) {

        Cursor c = null;
        try {
            // LIMIT 0 returns no rows, but the cursor still carries the table's column names,
            // which is all getColumnIndex needs.
            c = db.rawQuery("SELECT * FROM " + mTableName + " LIMIT 0", null);
            if (c != null) {
                for (Column f : columns) {
                    int colIndex = c.getColumnIndex(f.getName());
                    // Only absent columns are added; an existing column keeps its type even if the
                    // definition now differs.
                    if (colIndex == -1) {
                        db.execSQL(buildAddColumnSql(f));
                    }
                }
            }
        } catch (Exception e) {
            // An exception here stops the loop, so columns after the failing one are not added on
            // this pass.
            Logger.e("SQLiteTable", "update error : " + e.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }
}
