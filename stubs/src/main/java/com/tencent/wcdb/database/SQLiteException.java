package com.tencent.wcdb.database;

import com.tencent.wcdb.SQLException;

/**
 * Stand-in for WCDB's com.tencent.wcdb.database.SQLiteException: carries an error of the
 * platform SQLite that the stand-in database hands on to.
 */
public class SQLiteException extends SQLException {
    public SQLiteException(String message) {
        super(message);
    }

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
