/*
 * Decides whether the person cache tables need rebuilding, and rebuilds them in both the cipher
 * database and the helper database. needsDbMigration returns true in two cases: the store it
 * inspects holds no person rows, or, in encrypted mode, either database lacks the sortLetter
 * column. The rebuild first resets stored update times and drops the personId index. It then
 * recreates the table schema and copies data back through DbMigrator. Only after that does it
 * restore the unique index in each database.
 */
package com.galvonex.utils;

import com.melvenix.android.dao.MelvenixDbBuilder;
import com.melvenix.android.dao.PersonTableSchema;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.dbcache.DbMigrator;
import com.galvonex.dbcache.SwitchableDatabase;
import com.galvonex.log.Logger;

public final class PersonDbMigration {
    private static final String TAG = "o";

    /**
     * Alias of needsDbMigration; migrate likewise only forwards to rebuildPersonDatabase.
     */
    public static boolean needMigrate() {
        return needsDbMigration();
    }

    public static void migrate() {
        rebuildPersonDatabase();
    }

    public static boolean needsDbMigration() {
        boolean sortLetterIsNOTExist;
        Logger.i(TAG, "开始检查是否需要做数据库迁移");
        // Devices for which DbMigrator.isIntelDevice is true never migrate, whatever data is
        // stored.
        if (DbMigrator.isIntelDevice()) {
            return false;
        }
        boolean isEncrypt = AppPrefs.isEncryptDbEnabled();
        Logger.i(TAG, "开始检查是否需要做数据库迁移，离线参数值：" + isEncrypt);
        // The preference picks which store is inspected: the cipher database when encryption is
        // on, the StoreManager database otherwise. Only the encrypted branch checks for the
        // sortLetter column.
        if (isEncrypt) {
            if (hasPersonRows(SwitchableDatabase.getInstance().getCipherDatabase())) {
                if (!DbMigrator.checkColumnExists(SwitchableDatabase.getInstance().getCipherDatabase(), "PersonCacheItem", "sortLetter")) {
                    Logger.i(TAG, "[加密数据库]内部PersonCacheItem表中版本小于2，需要执行升级脚本");
                    return true;
                }
                if (!DbMigrator.checkColumnExists(MelvenixDbBuilder.getHelper().getWritableDatabase(), "PersonCacheItem", "sortLetter")) {
                    Logger.i(TAG, "[外部数据库]PersonCacheItem表中版本小于148，需要执行升级脚本");
                    return true;
                }
                Logger.i(TAG, "[加密数据库]内部PersonCacheItem表中有人员数据，不需要迁移");
                sortLetterIsNOTExist = false;
            } else {
                Logger.i(TAG, "[加密数据库]内部PersonCacheItem表中没有人员数据，需要迁移");
                sortLetterIsNOTExist = true;
            }
        } else {
            if (hasPersonRows(StoreManager.getWritableDb())) {
                Logger.i(TAG, "[非加密数据库]内部PersonCacheItem表中有人员数据，不需要迁移");
                sortLetterIsNOTExist = false;
            } else {
                Logger.i(TAG, "[非加密数据库]内部PersonCacheItem表中没有人员数据，需要迁移");
                sortLetterIsNOTExist = true;
            }
        }
        return sortLetterIsNOTExist;
    }

    public static void rebuildPersonDatabase() {
        // The stored update times are cleared to empty strings before any table is touched.
        Cache.saveLastUpdatePersonInfoUpdateTime("");
        Cache.clearGroupLastFetchTime();
        UserPrefs.savePublicAccountLastUpdateTime("");
        UserPrefs.saveExtFriendUpdateTime("");
        // Both databases lose the unique personId index before their data is copied back.
        SwitchableDatabase.getInstance().getCipherDatabase().execSQL("DROP INDEX IF EXISTS PersonCacheItem_PID;");
        MelvenixDbBuilder.getHelper().getWritableDatabase().execSQL("DROP INDEX IF EXISTS PersonCacheItem_PID;");
        PersonTableSchema.TABLE.create(MelvenixDbBuilder.getHelper().getWritableDatabase());
        SwitchableDatabase.getInstance().clearPersonCache();
        DbMigrator migrator = new DbMigrator();
        migrator.migrateFromTmp(SwitchableDatabase.getInstance().getCipherDatabase());
        // The index is created only after migrateFromTmp, so rows are copied while no
        // PersonCacheItem_PID index exists. This statement fails if the copied rows contain a
        // duplicate personId.
        SwitchableDatabase.getInstance().getCipherDatabase().execSQL("CREATE UNIQUE INDEX if not exists PersonCacheItem_PID ON PersonCacheItem(personId);");
        migrator.migrateFromTmp(MelvenixDbBuilder.getHelper().getWritableDatabase());
        MelvenixDbBuilder.getHelper().getWritableDatabase().execSQL("CREATE UNIQUE INDEX if not exists PersonCacheItem_PID ON PersonCacheItem(personId);");
    }

    /**
     * Returns false for a null database, an empty table or any query error, such as a missing
     * PersonCacheItem table; the cursor is handed to closeQuietly on every path.
     */
    private static boolean hasPersonRows(SQLiteDatabase db) {
        if (db == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT count(*) AS rows FROM PersonCacheItem", null);
            cursor.moveToFirst();
            if (cursor.getInt(0) > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            ResourceUtils.closeQuietly(cursor);
        }
    }
}
