package com.melvenix.android.data.database;

/**
 * Marks the nested class that holds a table's definition (its TABLE) and column names.
 */
public interface TableSchema {
}
