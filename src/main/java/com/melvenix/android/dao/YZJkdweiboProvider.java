/*
 * Content provider that exposes two person cache tables through content URIs registered in the
 * matcher of YZJMelvenixBaseProvider. Each URI path maps to a match code, which getType turns into
 * a directory MIME type and getTableName into a table name. Any URI this class does not map throws
 * IllegalArgumentException.
 */
package com.melvenix.android.dao;

import android.net.Uri;

public class YZJkdweiboProvider extends YZJMelvenixBaseProvider {
    public static final Uri PERSON_URI = Uri
            .parse("content://com.jgxxjs.yzj.yzj.db/xt_person");
    public static final Uri SECRET_PERSON_URI = Uri
            .parse("content://com.jgxxjs.yzj.yzj.db/xt_secret_person");

    /**
     * These codes tie each path to its MIME type and table in the two switches below.
     */
    private static final int XTPERSON = 16;
    private static final int SECRETPERSON = 17;

    static {
        // Runs once when the class loads, before any URI can be matched against these paths.
        addUri("xt_person", XTPERSON);
        addUri("xt_secret_person", SECRETPERSON);
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case XTPERSON:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_person";

            case SECRETPERSON:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_secret_person";

            default:
                // Also thrown for URIs the matcher knows but this class does not map.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    protected String getTableName(Uri uri) {
        String table;
        switch (uriMatcher.match(uri)) {
            case XTPERSON:
                // xt_person URIs read and write PersonCacheItem; xt_secret_person URIs use
                // SecretPersonCacheItem.
                table = "PersonCacheItem";
                break;
            case SECRETPERSON:
                table = "SecretPersonCacheItem";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return table;
    }
}
