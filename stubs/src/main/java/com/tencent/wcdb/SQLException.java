package com.tencent.wcdb;

/**
 * Stand-in for WCDB's com.tencent.wcdb.SQLException: what the stand-in database throws when the
 * platform SQLite it hands on to reports an SQL error.
 */
public class SQLException extends RuntimeException {
    public SQLException(String message) {
        super(message);
    }

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
