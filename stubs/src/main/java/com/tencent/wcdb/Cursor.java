package com.tencent.wcdb;

/**
 * Stand-in for WCDB's com.tencent.wcdb.Cursor (the served WCDB needs a native library that cannot
 * load on the JVM): the platform cursor under WCDB's name. Queries of the stand-in
 * {@link com.tencent.wcdb.database.SQLiteDatabase} return platform cursors wrapped in it.
 */
public interface Cursor extends android.database.Cursor {
}
