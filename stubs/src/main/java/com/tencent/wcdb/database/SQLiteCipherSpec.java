package com.tencent.wcdb.database;

/**
 * Stand-in for WCDB's SQLCipher settings. The stand-in database hands on to the platform SQLite,
 * which has no encryption: the page size and SQLCipher version are accepted and NOT applied, and
 * databases opened with them are plain files.
 */
public class SQLiteCipherSpec {
    int pageSize = 4096;
    int sqlCipherVersion;

    public SQLiteCipherSpec setPageSize(int size) {
        pageSize = size;
        return this;
    }

    public SQLiteCipherSpec setSQLCipherVersion(int version) {
        sqlCipherVersion = version;
        return this;
    }
}
