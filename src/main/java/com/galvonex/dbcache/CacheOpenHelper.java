/*
 * Opens the encrypted cache database through WCDB. onCreate builds the person table, its indexes
 * and the secret person table. onUpgrade migrates the person table through a DbMigrator and then
 * brings the secret person table up to date.
 */
package com.galvonex.dbcache;

import android.content.Context;

import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.dao.SecretPersonCacheDao;
import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

/**
 * 基于wcdb的SQLiteOpenHelper，升级时使用DbMigrator处理
 */

class CacheOpenHelper extends SQLiteOpenHelper {
    DbMigrator migrator = null;

    CacheOpenHelper(final Context context, final String dbName, final int version, final String password,
                    final SQLiteCipherSpec cipher) {
        // A null password passes a null key; otherwise the password's bytes in the platform
        // default charset become the key.
        super(context, dbName, password == null ? null : password.getBytes(), cipher, null, version, null);
    }

    /**
     * 创建人员表相关索引
     */
    private void createPersonTable(final SQLiteDatabase db) {
        PersonCacheHelper.createIndex(db);
    }

    /**
     * 创建表和建索引
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL(PersonCacheHelper.PersonTableSchema.TABLE.getSQL());
        createPersonTable(db);
        SecretPersonCacheDao.SecretPersonCacheTable.TABLE.createTable(db);
    }

    private void ensureSortTable(SQLiteDatabase db) {
        SecretPersonCacheDao.SecretPersonCacheTable.TABLE.upgradeTable(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        migrator = new DbMigrator();
        // Only databases at version 2 or above go through the copy-and-rebuild migration; the sort
        // table upgrade below runs for every old version.
        if (oldVersion >= 2) {
            migrator.migrateFromTmp(db);
            createPersonTable(db);
        }
        ensureSortTable(db);
    }
}
