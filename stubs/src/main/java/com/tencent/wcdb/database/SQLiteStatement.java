package com.tencent.wcdb.database;

/**
 * Stand-in for WCDB's compiled statement: hands on to the platform's
 * android.database.sqlite.SQLiteStatement.
 */
public final class SQLiteStatement {
    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public long simpleQueryForLong() {
        return SQLiteDatabase.call(statement::simpleQueryForLong);
    }

    public void close() {
        statement.close();
    }
}
