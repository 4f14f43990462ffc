package com.melvenix.android.data.database;

/**
 * Builds a table definition column by column: new TableBuilder("t").column("a", TEXT)...
 */
public class TableBuilder extends TableDefinition {

    public TableBuilder(String tableName) {
        super(tableName);
    }

    public TableBuilder column(String columnName, Column.DataType dataType) {
        addColumn(columnName, dataType);
        return this;
    }
}
