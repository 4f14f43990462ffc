/*
 * Lazily creates one shared instance through double-checked locking and sends every operation to
 * the writable database, which it fetches from the builder's helper on each call. reset closes
 * that database and clears the instance, so the next getInstance builds a fresh one.
 */
package com.galvonex.dbcache;

import com.melvenix.android.dao.MelvenixDbBuilder;

/**
 * 提供单例接口， 用于获取数据库对象
 *
 */

public final class CacheDatabase extends DatabaseWrapper {
    private static volatile CacheDatabase instance = null;

    public static CacheDatabase getInstance() {
        if (instance == null) {
            synchronized (CacheDatabase.class) {
                if (instance == null) {
                    instance = new CacheDatabase();
                }
            }
        }
        return instance;
    }

    public static synchronized void reset() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    private CacheDatabase() {

    }

    @Override
    protected Object getDatabase() {
        return MelvenixDbBuilder.getHelper().getWritableDatabase();
    }

    public String getPrimaryKeyName() {
        return "_id";
    }
}
