/*
 * On first use, chooses between the WCDB-encrypted cache database opened in the constructor and
 * the plain writable database from the store manager, based on the encryption preference and the
 * device check. All wrapper operations are then served from that choice, which is made once per
 * instance. reset closes the chosen database and drops the instance, so the next getInstance
 * reopens the database and chooses again.
 */
package com.galvonex.dbcache;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.AppPrefs;
import com.dornemex.eas.eclite.commons.CommonConstants;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.log.Logger;

/**
 * 根据配置获取不同类型的数据库，或加密或非加密
 */

public final class SwitchableDatabase extends DatabaseWrapper {
    private static final String TAG = SwitchableDatabase.class.getSimpleName();
    /**
     * Volatile, like CacheDatabase, since getInstance uses the same double-checked pattern.
     */
    private static volatile SwitchableDatabase instance;
    /**
     * Holds either the WCDB database or the platform one; it stays null until initDatabase first
     * runs.
     */
    private Object database;
    //wcdb加密数据库，intel手机上不打开，为null
    private SQLiteDatabase cipherDatabase;

    public static SwitchableDatabase getInstance() {
        if (instance == null) {
            synchronized (SwitchableDatabase.class) {
                if (instance == null) {
                    instance = new SwitchableDatabase();
                }
            }
        }
        return instance;
    }

    private SwitchableDatabase() {
        // intel手机不要执行wcdb的open
        if (!DbMigrator.isIntelDevice()) {
            final String pwd = CommonConstants.getDbPassword();
            final String path = CommonConstants.getDbDir() + "yzj.db";
            // The folder is created when missing, as BaseOpenHelper does.
            new java.io.File(CommonConstants.getDbDir()).mkdirs();
            final SQLiteCipherSpec cipherSpec = new SQLiteCipherSpec().setPageSize(1024).setSQLCipherVersion(3);
            // Opening the writable database here runs the helper's onCreate, or onUpgrade to
            // version 4, inside getInstance's lock.
            final CacheOpenHelper openHelper = new CacheOpenHelper(MelvenixApplication.getContext(), path, 4, pwd, cipherSpec);
            cipherDatabase = openHelper.getWritableDatabase();
        }
    }

    private void initDatabase() {
        if (database != null) {
            return;
        }
        // Both conditions are needed, because on a matching device cipherDatabase was never opened
        // and would be null.
        if (AppPrefs.isEncryptDbEnabled() && !DbMigrator.isIntelDevice()) {
            Logger.i(TAG, "[数据库加密]使用加密数据库");
            database = getCipherDatabase();
        } else {
            Logger.i(TAG, "[数据库加密]使用非加密数据库");
            database = StoreManager.getWritableDb();
        }
    }


    public static synchronized void reset() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    public synchronized void clearPersonCache() {
        // Deletes from the encrypted database when it is open, even when the plain one is active.
        if (cipherDatabase != null) {
            cipherDatabase.execSQL("DELETE FROM PersonCacheItem");
        }
    }

    @Override
    protected Object getDatabase() {
        initDatabase();
        return database;
    }

    public String getPrimaryKeyName() {
        initDatabase();
        // The key column name follows the chosen backend, so callers must ask after the selection
        // has been made, which this call forces.
        return database instanceof SQLiteDatabase ? "_id" : "id";
    }

    public SQLiteDatabase getCipherDatabase() {
        return cipherDatabase;
    }
}
