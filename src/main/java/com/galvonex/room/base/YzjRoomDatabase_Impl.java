/*
 * Concrete Room database over two tables, recent_searches and apps, at schema version 2. Room
 * calls createOpenHelper, whose RoomOpenHelper delegate creates or drops both tables and checks
 * their live schema against the expected columns. On open, the delegate stores the database and
 * starts the invalidation tracker that watches the same two tables. Each DAO is built from this
 * instance on first request and reused after that. clearAllTables empties both tables in one
 * transaction and then compacts the file.
 */
package com.galvonex.room.base;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.galvonex.room.appcenter.AppEntityDao;
import com.galvonex.room.appcenter.AppDaoImpl;
import com.galvonex.room.search.SearchHistoryDao;
import com.galvonex.room.search.SearchHistoryDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class YzjRoomDatabase_Impl extends YzjRoomDatabase {

    /**
     * volatile, so a thread that reads a non-null value outside the lock also sees a fully built
     * DAO.
     */
    private volatile SearchHistoryDao _searchHistoryDao;

    /**
     * Created lazily under the same lock pattern as _searchHistoryDao.
     */
    private volatile AppEntityDao _appEntityDao;

    @Override
    public SearchHistoryDao getSearchDao() {
        // The fast path skips the lock once the DAO is set. The second null check inside the lock
        // stops two racing threads from each creating an instance, so every caller gets the same
        // DAO.
        if (_searchHistoryDao != null) {
            return _searchHistoryDao;
        } else {
            synchronized (this) {
                if (_searchHistoryDao == null) {
                    _searchHistoryDao = new SearchHistoryDaoImpl(this);
                }
                return _searchHistoryDao;
            }
        }
    }

    @Override
    public AppEntityDao getAppDao() {
        // Mirrors getSearchDao: unlocked read first, then a locked check-and-create.
        if (_appEntityDao != null) {
            return _appEntityDao;
        } else {
            synchronized (this) {
                if (_appEntityDao == null) {
                    _appEntityDao = new AppDaoImpl(this);
                }
                return _appEntityDao;
            }
        }
    }


    @Override
    public void clearAllTables() {
        // Room rejects this call on the main thread, because the deletes, checkpoint and VACUUM
        // all block on disk work.
        super.assertNotMainThread();
        // Getting the writable database opens the file if it is not open yet, which runs the open
        // helper's callbacks first.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so a failure in the second rolls back the first
            // and neither table is left half cleared.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `recent_searches`");
            _db.execSQL("DELETE FROM `apps`");
            super.setTransactionSuccessful();
        } finally {
            // Sits in finally so the transaction always ends: it commits when
            // setTransactionSuccessful was reached and rolls back otherwise.
            super.endTransaction();
            // A FULL checkpoint copies write-ahead log pages into the main file. The cursor is
            // closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction. When an outer transaction is still open,
            // the file is left uncompacted; otherwise VACUUM rebuilds it to release the pages
            // freed by the deletes.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }


    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Neither table has shadow tables or views, so both maps are empty. The tracker watches
        // only the two named tables, and observers of either are told when its rows change.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "recent_searches", "apps");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate carries schema version 2, and RoomOpenHelper calls its methods on create,
        // open and migration. The two strings passed after the delegate are the hashes it compares
        // against the one stored in room_master_table.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // id is the only key of recent_searches and uses AUTOINCREMENT. Every other column
                // allows NULL, which onValidateSchema mirrors with notNull false.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `recent_searches` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `keyWord` TEXT, `updateTime` INTEGER, `searchType` INTEGER, `searchInfoId` TEXT, `searchInfo` BLOB)");
                // appId is the primary key. Like tags, infoUrls, appKey and most integer columns,
                // it is NOT NULL. This column list must stay in step with the apps validation in
                // onValidateSchema, or the next open fails.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `apps` (`appId` TEXT NOT NULL, `appName` TEXT, `appLogo` TEXT, `appType` INTEGER, `pid` TEXT, `tags` TEXT NOT NULL, `categoryName` TEXT, `categoryId` INTEGER, `gseq` INTEGER NOT NULL, `seq` INTEGER NOT NULL, `cseq` INTEGER NOT NULL, `hidden` INTEGER NOT NULL, `openStatus` INTEGER NOT NULL, `canOpen` INTEGER NOT NULL, `FIsFree` INTEGER NOT NULL, `fIsBout` INTEGER NOT NULL, `orderState` INTEGER NOT NULL, `orderUrl` TEXT, `domainName` TEXT, `authType` INTEGER NOT NULL, `accessControl` INTEGER NOT NULL, `accessControlIndexUrl` TEXT, `appAddress` TEXT, `isEnableHybrid` INTEGER NOT NULL, `supportType` INTEGER NOT NULL, `miniApp` INTEGER NOT NULL, `miniAppSupportType` INTEGER NOT NULL, `appAuth` TEXT, `FIsSelf` INTEGER, `appEnName` TEXT, `FProfile` TEXT, `note` TEXT, `appDesc` TEXT, `infoUrls` TEXT NOT NULL, `procColor` TEXT, `todoType` INTEGER, `appKey` TEXT NOT NULL, `reqStatus` INTEGER NOT NULL, `channel` INTEGER, `ver` INTEGER, `codeVer` TEXT, `appIndex` TEXT, `fileUrl` TEXT, `MD5` TEXT, `size` TEXT, PRIMARY KEY(`appId`))");
                // room_master_table holds a single row at a fixed id. INSERT OR REPLACE overwrites
                // that row instead of adding a second one, and the stored hash is what later opens
                // compare.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'aa8b52fa9de8d0b6935330f8c619cffa')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Both tables are dropped before the callbacks hear of the destructive migration,
                // so the callbacks see the emptied database.
                _db.execSQL("DROP TABLE IF EXISTS `recent_searches`");
                _db.execSQL("DROP TABLE IF EXISTS `apps`");
                // mCallbacks is null when no callbacks were registered. The loop reads the size
                // once and calls each callback in list order.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Forwards creation to each registered callback; this method touches no tables.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is assigned before the tracker is set up and before the callbacks run,
                // so both can use the open database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes FTS sync triggers before any migration step runs.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsRecentSearches = new HashMap<String, TableInfo.Column>(6);
                // Column arguments are name, type, not-null flag, primary-key position, default
                // value and origin. For example, id is INTEGER, nullable and at position 1, which
                // matches INTEGER PRIMARY KEY without NOT NULL.
                _columnsRecentSearches.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecentSearches.put("keyWord", new TableInfo.Column("keyWord", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecentSearches.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecentSearches.put("searchType", new TableInfo.Column("searchType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecentSearches.put("searchInfoId", new TableInfo.Column("searchInfoId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecentSearches.put("searchInfo", new TableInfo.Column("searchInfo", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // The expected recent_searches table has no foreign keys and no indices.
                final HashSet<TableInfo.ForeignKey> _foreignKeysRecentSearches = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRecentSearches = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRecentSearches = new TableInfo("recent_searches", _columnsRecentSearches, _foreignKeysRecentSearches, _indicesRecentSearches);
                final TableInfo _existingRecentSearches = TableInfo.read(_db, "recent_searches");
                if (!_infoRecentSearches.equals(_existingRecentSearches)) {
                    // The message embeds the expected and found table descriptions so a schema
                    // drift can be read off directly.
                    return new RoomOpenHelper.ValidationResult(false, "recent_searches(com.galvonex.room.search.SearchHistory).\n"
                            + " Expected:\n" + _infoRecentSearches + "\n"
                            + " Found:\n" + _existingRecentSearches);
                }
                // Capacity 45 matches the 45 columns put below.
                final HashMap<String, TableInfo.Column> _columnsApps = new HashMap<String, TableInfo.Column>(45);
                // appId is TEXT, not null and at primary-key position 1; every other apps column
                // has position 0.
                _columnsApps.put("appId", new TableInfo.Column("appId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("appName", new TableInfo.Column("appName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("appLogo", new TableInfo.Column("appLogo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("appType", new TableInfo.Column("appType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("pid", new TableInfo.Column("pid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Each not-null flag here must equal the NOT NULL marks in createAllTables; tags,
                // for example, is TEXT and not null in both.
                _columnsApps.put("tags", new TableInfo.Column("tags", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("categoryName", new TableInfo.Column("categoryName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("gseq", new TableInfo.Column("gseq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("seq", new TableInfo.Column("seq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("cseq", new TableInfo.Column("cseq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("hidden", new TableInfo.Column("hidden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("openStatus", new TableInfo.Column("openStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("canOpen", new TableInfo.Column("canOpen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("FIsFree", new TableInfo.Column("FIsFree", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("fIsBout", new TableInfo.Column("fIsBout", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("orderState", new TableInfo.Column("orderState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("orderUrl", new TableInfo.Column("orderUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("domainName", new TableInfo.Column("domainName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("authType", new TableInfo.Column("authType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("accessControl", new TableInfo.Column("accessControl", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("accessControlIndexUrl", new TableInfo.Column("accessControlIndexUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("appAddress", new TableInfo.Column("appAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("isEnableHybrid", new TableInfo.Column("isEnableHybrid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("supportType", new TableInfo.Column("supportType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("miniApp", new TableInfo.Column("miniApp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("miniAppSupportType", new TableInfo.Column("miniAppSupportType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("appAuth", new TableInfo.Column("appAuth", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("FIsSelf", new TableInfo.Column("FIsSelf", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("appEnName", new TableInfo.Column("appEnName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("FProfile", new TableInfo.Column("FProfile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("appDesc", new TableInfo.Column("appDesc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("infoUrls", new TableInfo.Column("infoUrls", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("procColor", new TableInfo.Column("procColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("todoType", new TableInfo.Column("todoType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("appKey", new TableInfo.Column("appKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("reqStatus", new TableInfo.Column("reqStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // The last seven columns, channel through size, carry the same names as the fields
                // of HybridInfo.
                _columnsApps.put("channel", new TableInfo.Column("channel", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("ver", new TableInfo.Column("ver", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("codeVer", new TableInfo.Column("codeVer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("appIndex", new TableInfo.Column("appIndex", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("fileUrl", new TableInfo.Column("fileUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("MD5", new TableInfo.Column("MD5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApps.put("size", new TableInfo.Column("size", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // As with recent_searches, the expected apps table has no foreign keys and no
                // indices.
                final HashSet<TableInfo.ForeignKey> _foreignKeysApps = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesApps = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoApps = new TableInfo("apps", _columnsApps, _foreignKeysApps, _indicesApps);
                final TableInfo _existingApps = TableInfo.read(_db, "apps");
                if (!_infoApps.equals(_existingApps)) {
                    return new RoomOpenHelper.ValidationResult(false, "apps(com.galvonex.room.appcenter.AppEntity).\n"
                            + " Expected:\n" + _infoApps + "\n"
                            + " Found:\n" + _existingApps);
                }
                // Reached only when both tables match what is expected.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "aa8b52fa9de8d0b6935330f8c619cffa", "71ee19159560d0141e3654973d9b6de8");
        // The helper configuration takes the context and file name from Room's configuration and
        // uses the RoomOpenHelper as its callback.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory supplied in the configuration builds the actual helper. It is returned
        // unopened, and the callback runs when a database is first requested from it.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }
}
