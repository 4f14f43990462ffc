/*
 * Manages melvenix.db through a process-wide helper and, for each account id, decides whether
 * callers get this database or the separate one served by StoreManager. The helper builds the
 * schema by asking each table descriptor to create itself, plus four store tables made through
 * StoreManager. On a version upgrade it drops and recreates the descriptor tables, then adds the
 * store tables newer than the old version. Both clearing routines delete rows without touching the
 * schema: one covers the full set, the other a narrower set and only prints its errors. close()
 * discards the helper, so the next getHelper() builds a new one.
 */
package com.melvenix.android.dao;

import android.content.Context;

import com.melvenix.android.config.AppConfig;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.UserPrefs;
import com.dornemex.eas.eclite.cache.GeneralMsgChgStore;
import com.dornemex.eas.eclite.cache.GroupNicknameStore;
import com.dornemex.eas.eclite.cache.QuickExprStore;
import com.dornemex.eas.eclite.cache.ReplyMsgStore;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;
import com.galvonex.account.login.dao.LoginPersonStore;
import com.galvonex.checkin.data.database.DASignHelper;
import com.galvonex.checkin.data.database.DASignOfflineHelper;
import com.galvonex.checkin.data.database.DASignRemindHelper;
import com.galvonex.checkin.data.database.DSignConfigOfflineHelper;
import com.galvonex.log.Logger;
import com.galvonex.search.store.SearchStore;
import com.galvonex.utils.ChatIdUtils;

/**
 * Owns the single lazily created helper for melvenix.db, along with table clearing and the choice
 * of which database an account id uses.
 */
public class MelvenixDbBuilder {

    public static final Object DBLock = new Object();
    /**
     * Read and written only by the synchronized close() and getHelper(), which share the class
     * monitor.
     */
    private static MelvenixDbOpenHelper dbHelper;

    /**
     * Shares the class monitor with getHelper(), so a close cannot run during lazy creation; later
     * callers get a freshly built helper.
     */
    public synchronized static void close() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    /**
     * Not wrapped in a transaction and with no catch: a failure partway leaves earlier tables
     * emptied and reaches the caller. The login person and emotion tables keep their rows.
     */
    public static void clearAllTables() {
        SQLiteDatabase database = MelvenixDbBuilder.getHelper().getWritableDatabase();
        clearTables(database);
    }

    public static void clearTmpTables() {
        Logger.i("yzj-db", "MelvenixDbBuilder clearTmpTable");
        // The first failing table aborts the rest, which keep their rows; the exception is only
        // printed.
        try {
            SQLiteDatabase db = MelvenixDbBuilder.getHelper().getWritableDatabase();
            MyCompanyDataHelper.MyCompanyTable.TABLE.clear(db);
            PhonePeopleDataHelper.PhonePeopleTable.TABLE.clear(db);
            XTMessageDataHelper.GroupCacheTable.TABLE.clear(db);
            PersonCacheHelper.PersonTableSchema.TABLE.clear(db);
            XTParticipantDataHelper.ParticipantCacheSchema.TABLE.clear(db);
            XTMsgCacheDataHelper.MsgCacheSchema.TABLE.clear(db);
            XTMsgCacheDataHelper.MsgUnreadCacheSchema.TABLE.clear(db);
            MsgSliceDao.MsgSliceTable.TABLE.clear(db);
            DatabaseManager.ManagerTable.TABLE.clear(db);
            DSignConfigOfflineHelper.SignConfigOfflineDBInfo.TABLE.clear(db);
            DASignHelper.SignDBInfo.TABLE.clear(db);
            DASignOfflineHelper.SignOfflineDBInfo.TABLE.clear(db);
            GroupRobotCache.RobotTableSchema.TABLE.clear(db);
            // The store tables have no descriptor with a clear method, so each is emptied with a
            // raw DELETE on the store's name.
            db.execSQL("delete from " + QuickExprStore.DUMY.getStoreName());
            db.execSQL("delete from " + ReplyMsgStore.DUMY.getStoreName());
            db.execSQL("delete from " + GeneralMsgChgStore.DUMY.getStoreName());
            db.execSQL("delete from " + GroupNicknameStore.DUMY.getStoreName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built on first use from the application context; onCreate or onUpgrade runs when a readable
     * or writable database is first requested.
     */
    public synchronized static MelvenixDbOpenHelper getHelper() {
        if (null == dbHelper) {
            dbHelper = new MelvenixDbOpenHelper(MelvenixApplication.getContext());
        }
        return dbHelper;
    }

    /**
     * Deletes rows only, so the schema and version stay in place; shared by clearAllTables and
     * onDowngrade.
     */
    private static void clearTables(SQLiteDatabase database) {
        SQLiteDatabase db = database;
        RecentFileDao.RecentFileTable.TABLE.clear(db);
        SearchStore.SearchTable.TABLE.clear(db);
        MyCompanyDataHelper.MyCompanyTable.TABLE.clear(db);
        PhonePeopleDataHelper.PhonePeopleTable.TABLE.clear(db);
        XTMessageDataHelper.GroupCacheTable.TABLE.clear(db);
        PersonCacheHelper.PersonTableSchema.TABLE.clear(db);
        XTParticipantDataHelper.ParticipantCacheSchema.TABLE.clear(db);

        XTMsgCacheDataHelper.MsgCacheSchema.TABLE.clear(db);
        XTMsgCacheDataHelper.MsgUnreadCacheSchema.TABLE.clear(db);
        DASignRemindHelper.SignRemindNewDbInfo.TABLE.clear(db);
        GroupExtraDao.GroupExtraTable.TABLE.clear(db);
        MsgSliceDao.MsgSliceTable.TABLE.clear(db);
        DatabaseManager.ManagerTable.TABLE.clear(db);
        DSignConfigOfflineHelper.SignConfigOfflineDBInfo.TABLE.clear(db);
        DASignHelper.SignDBInfo.TABLE.clear(db);
        DASignOfflineHelper.SignOfflineDBInfo.TABLE.clear(db);
        GroupRobotCache.RobotTableSchema.TABLE.clear(db);
        db.execSQL("delete from " + QuickExprStore.DUMY.getStoreName());
        db.execSQL("delete from " + ReplyMsgStore.DUMY.getStoreName());
        db.execSQL("delete from " + GeneralMsgChgStore.DUMY.getStoreName());
        db.execSQL("delete from " + GroupNicknameStore.DUMY.getStoreName());
    }

    public static SQLiteDatabase getAccountDatabase(String accountId,
                                                    boolean writable) {
        SQLiteDatabase db;
        // ids accepted by ChatIdUtils live in the melvenix database, the rest in the store database
        if (ChatIdUtils.isMainDatabaseId(accountId)) {
            db = writable ? MelvenixDbBuilder.getHelper().getWritableDatabase()
                    : MelvenixDbBuilder.getHelper().getReadableDatabase();
        } else {
            db = writable ? StoreManager.getWritableDb()
                    : StoreManager.getInstance().getReadableDb();
        }
        return db;
    }

    public static SQLiteDatabase getSuffixDatabase(String accountId,
                                                   boolean writable) {
        SQLiteDatabase db;
        // A null id, or one without AppConfig.ACCOUNT_SUFFIX at its end, goes to the store
        // database; an id such as "abc" followed by the suffix gets melvenix.db.
        if (accountId != null && accountId.endsWith(AppConfig.ACCOUNT_SUFFIX)) {
            db = writable ? MelvenixDbBuilder.getHelper().getWritableDatabase()
                    : MelvenixDbBuilder.getHelper().getReadableDatabase();
        } else {
            db = writable ? StoreManager.getWritableDb()
                    : StoreManager.getInstance().getReadableDb();
        }
        return db;
    }

    public static class MelvenixDbOpenHelper extends SQLiteOpenHelper {

        /**
         * Private, so instances come only from getHelper().
         */
        private MelvenixDbOpenHelper(Context context) {
            // Version 187: raising it makes onUpgrade run, and the version checks in onUpgrade
            // (148, 184, 185, 187) are compared against the old value.
            super(context, "melvenix.db", null,
                    187);
        }

        private void createTables(SQLiteDatabase database) {
            SQLiteDatabase db = database;
            LoginPersonStore.LoginPersonTable.TABLE.create(db);
            RecentFileDao.RecentFileTable.TABLE.create(db);
            SearchStore.SearchTable.TABLE.create(db);
            MyCompanyDataHelper.MyCompanyTable.TABLE.create(db);
            PhonePeopleDataHelper.PhonePeopleTable.TABLE.create(db);
            XTMessageDataHelper.GroupCacheTable.TABLE.create(db);
            PersonCacheHelper.PersonTableSchema.TABLE.create(db);
            XTParticipantDataHelper.ParticipantCacheSchema.TABLE.create(db);
            XTMsgCacheDataHelper.MsgCacheSchema.TABLE.create(db);
            // The message cache index is built right after its table, which must exist first.
            XTMsgCacheDataHelper.createIndex(db);
            XTMsgCacheDataHelper.MsgUnreadCacheSchema.TABLE.create(db);
            DASignRemindHelper.SignRemindNewDbInfo.TABLE.create(db);
            EmotionDataHelper.EmotionTable.TABLE.create(db);
            GroupExtraDao.GroupExtraTable.TABLE.create(db);
            MsgSliceDao.MsgSliceTable.TABLE.create(db);
            DatabaseManager.ManagerTable.TABLE.create(db);
            DSignConfigOfflineHelper.SignConfigOfflineDBInfo.TABLE.create(db);
            DASignHelper.SignDBInfo.TABLE.create(db);
            DASignOfflineHelper.SignOfflineDBInfo.TABLE.create(db);
            GroupRobotCache.RobotTableSchema.TABLE.create(db);
        }

        /**
         * The person cache table is not in this list; onUpgrade drops or keeps it depending on the
         * old version.
         */
        private void dropTables(SQLiteDatabase database) {
            SQLiteDatabase db = database;
            LoginPersonStore.LoginPersonTable.TABLE.drop(db);
            RecentFileDao.RecentFileTable.TABLE.drop(db);
            SearchStore.SearchTable.TABLE.drop(db);
            MyCompanyDataHelper.MyCompanyTable.TABLE.drop(db);
            PhonePeopleDataHelper.PhonePeopleTable.TABLE.drop(db);
            XTMessageDataHelper.GroupCacheTable.TABLE.drop(db);
            XTParticipantDataHelper.ParticipantCacheSchema.TABLE.drop(db);
            XTMsgCacheDataHelper.MsgCacheSchema.TABLE.drop(db);
            XTMsgCacheDataHelper.MsgUnreadCacheSchema.TABLE.drop(db);
            DASignRemindHelper.SignRemindNewDbInfo.TABLE.drop(db);
            EmotionDataHelper.EmotionTable.TABLE.drop(db);
            GroupExtraDao.GroupExtraTable.TABLE.drop(db);
            MsgSliceDao.MsgSliceTable.TABLE.drop(db);
            DatabaseManager.ManagerTable.TABLE.drop(db);
            DSignConfigOfflineHelper.SignConfigOfflineDBInfo.TABLE.drop(db);
            DASignHelper.SignDBInfo.TABLE.drop(db);
            DASignOfflineHelper.SignOfflineDBInfo.TABLE.drop(db);
            GroupRobotCache.RobotTableSchema.TABLE.drop(db);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.i("yzj-db", "MelvenixDbBuilder MelvenixDBHelper onCreate");
            createTables(db);
            // Store tables are created through StoreManager rather than table descriptors, after
            // all descriptor tables.
            StoreManager.createTable(db, QuickExprStore.DUMY);
            StoreManager.createTable(db, ReplyMsgStore.DUMY);
            StoreManager.createTable(db, GeneralMsgChgStore.DUMY);
            StoreManager.createTable(db, GroupNicknameStore.DUMY);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.i("yzj-db",
                    "MelvenixDbBuilder MelvenixDBHelper onDowngrade, oldVersion = " + oldVersion + ", newVersion = "
                            + newVersion);
            // Rows are deleted instead of tables being dropped, then onCreate runs against the
            // tables that already exist.
            clearTables(db);
            onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.i("yzj-db",
                    "MelvenixDbBuilder MelvenixDBHelper onUpgrade, oldVersion = " + oldVersion + ", newVersion = "
                            + newVersion);

            // Every upgrade rebuilds these tables, so their cached rows are lost no matter which
            // version came before.
            dropTables(db);
            createTables(db);
            // From below 148 (for example 140), the person table is left in place, the ext-friend
            // update time is cleared, and XTContactExtPersonCacheItem rows are deleted.
            if (oldVersion < 148) {
                UserPrefs.saveContactExtFriendUpdateTime("");
                db.delete("XTContactExtPersonCacheItem", null, null);
            } else {
                // From 148 upward, the person table is dropped and recreated here along with its
                // index.
                PersonCacheHelper.PersonTableSchema.TABLE.drop(db);
                PersonCacheHelper.PersonTableSchema.TABLE.create(db);
                PersonCacheHelper.createIndex(db);
            }
            XTMsgCacheDataHelper.createIndex(db);


            //版本184，增加快速表情
            if (oldVersion < 184) {
                // The store-table steps add up: an upgrade from 183 runs all three blocks, and one
                // from 185 runs only the block for 187.
                StoreManager.createTable(db, QuickExprStore.DUMY);
            }
            //版本185，增加消息回复表
            if (oldVersion < 185) {
                StoreManager.createTable(db, ReplyMsgStore.DUMY);
                StoreManager.createTable(db, GeneralMsgChgStore.DUMY);
            }

            //版本187，增加群昵称表
            if (oldVersion < 187) {
                StoreManager.createTable(db, GroupNicknameStore.DUMY);
            }
        }
    }
}
