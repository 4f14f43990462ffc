/*
 * Owns the app's single SQLite database through WCDB. A lazily built singleton registers each
 * table-defining Store into a static list, then opens writable and readable handles through
 * DBOpenHelper. On first creation the helper runs each store's create and post-create statements.
 * When the version rises, it compares each table's stored schema text with the store's, rebuilds
 * changed tables by renaming, recreating and copying shared columns, and then runs version-gated
 * data fixes. When the version drops, it drops and recreates every registered table. reset
 * discards the singleton, so the next getInstance rebuilds it.
 */
package com.dornemex.eas.eclite.commons.store;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.AppListCacheItem;
import com.dornemex.eas.eclite.cache.ChatTopCacheItem;
import com.dornemex.eas.eclite.cache.GeneralMsgChgStore;
import com.dornemex.eas.eclite.cache.GroupAppListCacheItem;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.GroupNicknameStore;
import com.dornemex.eas.eclite.cache.GroupRobotCacheItem;
import com.dornemex.eas.eclite.cache.HybridLocalStorageItem;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.MsgSliceCacheItem;
import com.dornemex.eas.eclite.cache.MsgUnreadCacheItem;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.cache.QuickExprStore;
import com.dornemex.eas.eclite.cache.ReadMsgTaskStore;
import com.dornemex.eas.eclite.cache.RecentContactCacheItem;
import com.dornemex.eas.eclite.cache.RedCircleAppListCacheItem;
import com.dornemex.eas.eclite.cache.RelatedPersonCacheItem;
import com.dornemex.eas.eclite.cache.ReplyMsgStore;
import com.dornemex.eas.eclite.cache.SignRemindNewCacheItem;
import com.dornemex.eas.eclite.cache.TagRingCacheItem;
import com.dornemex.eas.eclite.commons.CommonConstants;
import com.dornemex.eas.eclite.ui.utils.CacheCleaner;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.checkin.data.database.DASignConfigOfflineItem;
import com.galvonex.checkin.data.database.DASignItem;
import com.galvonex.checkin.data.database.DASignOfflineItem;
import com.galvonex.checkin.data.database.DASignPointItem;
import com.galvonex.filestore.database.FileDownloadStoreItem;
import com.galvonex.log.Logger;
import com.galvonex.im.forceTopPub.ForceTopPubCache;
import com.galvonex.im.group.filter.cache.ClassifyTypeCache;
import com.galvonex.router.action.ListDigest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class StoreManager {

    public static final Object lock = new Object();

    private static volatile StoreManager instance = null;

    /**
     * Read by the helper callbacks. It is static, so it outlives a reset, and clear() empties it
     * before each constructor registers the stores again.
     */
    private static List<Store> stores = new ArrayList<Store>();

    private static List<Store> pendingStores = new ArrayList<Store>();

    /**
     * Schema version given to the open helper; raising it makes onUpgrade run with the stored old
     * version, which the version-gated blocks at its end compare against.
     */
    private static int DB_VERSION = 187;

    private String dbName = "appdb";
    private String dbFolder = "";

    private DBOpenHelper dbHelper;
    private SQLiteDatabase writableDb;
    private SQLiteDatabase readableDb;

    /**
     * Order matters here: clear() and registration must finish before initHelper opens the
     * database, because the helper's onCreate and onUpgrade iterate the static stores list.
     */
    private StoreManager(Context context) {
        dbName = "xt";
        dbFolder = CommonConstants.getDbDir();

        // Without this, a manager rebuilt after reset() would append every store a second time,
        // and each table would then be created or migrated twice.
        clear();

        registerAll(
                GroupCacheItem.DUMY,
                MsgCacheItem.DUMY,
                ParticipantCacheItem.DUMY,
                PublicGroupCacheItem.DUMY,
                MsgUnreadCacheItem.DUMY,
                SignRemindNewCacheItem.DUMY,
                HybridLocalStorageItem.DUMY,
                TagRingCacheItem.DUMY,
                AppListCacheItem.DUMY,
                GroupAppListCacheItem.DUMY,
                RedCircleAppListCacheItem.DUMY,
                ChatTopCacheItem.DUMY,
                MsgSliceCacheItem.DUMY,
                ClassifyTypeCache.DUMY,
                ForceTopPubCache.DUMY,
                DASignConfigOfflineItem.DUMY,
                DASignItem.DUMY,
                DASignPointItem.DUMY,
                DASignOfflineItem.DUMY,
                FileDownloadStoreItem.DUMY,
                RecentContactCacheItem.DUMY,
                RelatedPersonCacheItem.DUMY,
                GroupRobotCacheItem.DUMY,
                ReadMsgTaskStore.DUMY,
                QuickExprStore.DUMY,
                ReplyMsgStore.DUMY,
                GeneralMsgChgStore.DUMY,
                GroupNicknameStore.DUMY
        );
        initHelper(context);
        openDatabases();
    }

    private static void createExtraTables(Context context, DBOpenHelper helper, SQLiteDatabase database) {

    }

    /**
     * Only indexes with non-null sql are chosen, which skips SQLite's automatic indexes for UNIQUE
     * and PRIMARY KEY constraints, and tbl_name is matched case-insensitively. Embedded double
     * quotes are doubled so each name stays a valid quoted identifier. Any error is logged, and
     * the indexes not yet dropped stay in place.
     */
    private static void dropIndexes(SQLiteDatabase database, String tableName) {
        List<String> names = new ArrayList<String>();
        Cursor ic = null;
        try {
            ic = database.rawQuery("select name from sqlite_master where type=? and lower(tbl_name)=lower(?) and sql is not null", new String[]{"index", tableName});
            while (ic.moveToNext()) {
                names.add(ic.getString(0));
            }
            for (String name : names) {
                database.execSQL("DROP INDEX IF EXISTS \"" + name.replace("\"", "\"\"") + "\"");
            }
        } catch (Exception e) {
            Logger.v("yzj-db", e.getMessage(), e);
        } finally {
            if (ic != null && !ic.isClosed()) {
                ic.close();
            }
        }
    }

    private static void register(Store store) {
        stores.add(store);
    }

    /**
     * Runs the create statement, then the single post-create statement, then each entry of the
     * post-create array. Each runs in its own try, so a failing statement, such as creating a
     * table that already exists, is silently skipped while the rest still run; null or empty
     * follow-ups are skipped.
     */
    public static void createTable(SQLiteDatabase database, Store store) {
        Logger.i("yzj-db", "createTableAndIndexes");
        Logger.i("yzj-db", store.getCreateSQL());
        try {
            database.execSQL(store.getCreateSQL());
        } catch (SQLException e) {
        }
        
        String postSql = store.getPostCreatSQL();
        if(!StringUtils2.isEmpty(postSql)){
            Logger.i("yzj-db", postSql);
            try {
                database.execSQL(postSql);
            }catch (SQLException e) {
            }
        }
        String postSqls[] = store.getPostCreateSQLs();
        if(postSqls!=null){
            for(String postSq:postSqls){
                if(!StringUtils2.isEmpty(postSq)){
                    Logger.i("yzj-db", postSq);
                    try {
                        database.execSQL(postSq);
                    }catch (SQLException e) {
                    }
                }
            }
        }
    }

    private static void registerAll(Store... stores) {
        for (Store store : stores) {
            register(store);
        }
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance. The constructor runs while holding the class lock, which openDatabases takes again
     * reentrantly.
     */
    public static StoreManager getInstance() {
        if (instance == null) {
            synchronized (StoreManager.class) {
                if (instance == null) {
                    instance = new StoreManager(ResourceUtils.getAppContext());
                }
            }
        }
        return instance;
    }

    /**
     * Static shortcut that also builds the singleton on first use.
     */
    public static SQLiteDatabase getWritableDb() {
        return getInstance().getWritableDatabase();
    }

    /**
     * Opens each handle only while it is null, so after reset() has closed and nulled them on this
     * object, a later call reopens them through the same helper. Uses the same class monitor as
     * getInstance and the static synchronized reset.
     */
    private void openDatabases() {
        synchronized (StoreManager.class) {
            if (writableDb == null) {
                writableDb = dbHelper.getWritableDatabase();
            }
            if (readableDb == null) {
                readableDb = dbHelper.getReadableDatabase();
            }
        }
    }

    private void initHelper(Context context) {
        dbHelper = new DBOpenHelper(context, dbFolder, dbName, DB_VERSION);
        reset();
        openDatabases();
    }

    public static void clear() {
        stores.clear();
        pendingStores.clear();
    }

    /**
     * Closes both handles of the current singleton and drops it; the next getInstance then
     * constructs a new manager, registers the stores again and reopens the database.
     */
    public synchronized static void reset() {
        if (null != instance) {
            if (null != instance.writableDb && instance.writableDb.isOpen()) {
                instance.writableDb.close();
                instance.writableDb = null;
            }
            if (null != instance.readableDb && instance.readableDb.isOpen()) {
                instance.readableDb.close();
                instance.readableDb = null;
            }
            instance = null;
        }
    }

    public SQLiteDatabase getWritableDatabase() {
        openDatabases();
        return writableDb;
    }

    public SQLiteDatabase getReadableDatabase() {
        openDatabases();
        return readableDb;
    }

    public SQLiteDatabase getReadableDb() {
        return getReadableDatabase();
    }

    /**
     * The handle the content providers read and write through.
     */
    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    /**
     * Bridges the static store list to the open-helper callbacks; every callback below iterates
     * that list as it stands at open time.
     */
    public static class DBOpenHelper extends BaseOpenHelper {

        private Context context;

        public DBOpenHelper(Context context, String dbFolder, String dbName, int version) {
            super(context,dbFolder,dbName,null,DB_VERSION);
            this.context = context;
        }

        /**
         * Every registered store with a non-empty create statement gets its table; stores whose
         * create SQL is empty are skipped.
         */
        @Override
        public void onCreate(SQLiteDatabase database) {
            Logger.i("yzj-db", "StoreManager DBOpenHelper onCreate");
            try {
                for (Store store : stores) {
                    if (!StringUtils2.isEmpty(store.getCreateSQL())) {
                        createTable(database, store);
                    }
                }
                createExtraTables(context, this, database);
            } catch (SQLException e) {
                Logger.e("yzj-db", "appdb create error:", e);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.i("yzj-db", "StoreManager DBOpenHelper onDowngrade, from version " + oldVersion + " to " + newVersion);
            for (Store store : stores) {
                db.execSQL("DROP TABLE IF EXISTS " + store.getStoreName());
            }
            onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // First takes a snapshot of the existing schema, mapping each table name to its stored
            // CREATE text from sqlite_master.
            Logger.i("yzj-db", "StoreManager DBOpenHelper onUpgrade,  old version:" + oldVersion + ", new version:" + newVersion);
            Map<String, String> oldSqlLookup = new HashMap<String, String>();
            Cursor c = null;
            try {
                c = database.rawQuery("select name, sql from sqlite_master where type=?", new String[]{"table"});
                c.moveToFirst();
                int count = c.getCount();
                for (int i = 0; i < count; i++) {
                    oldSqlLookup.put(c.getString(c.getColumnIndex("name")), c.getString(c.getColumnIndex("sql")));
                    c.moveToNext();
                }
            } catch (Exception e) {
                Logger.v("yzj-db", e.getMessage(), e);
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
            // The migration relies on getStoreName() being the table name the create SQL produces,
            // since that name is the sqlite_master key and the target of rename, drop and copy.
            for (Store store : stores) {
                // MsgCacheItem never goes through rebuild-and-copy; its new columns are added by
                // the ALTER TABLE blocks further down instead.
                if(TextUtils.equals(MsgCacheItem.DUMY.getStoreName(), store.getStoreName())){
                    continue;
                }
                boolean isNewTable = !oldSqlLookup.containsKey(store.getStoreName());
                // Any textual difference between the stored CREATE text and getCreateSQL(), even
                // in spacing, counts as a schema change and rebuilds the table.
                if(!isNewTable && store.getCreateSQL().equals( oldSqlLookup.get(store.getStoreName()))){
                    Logger.i("yzj-db", store.getStoreName()+" not need update");
                    continue;
                }
                if (isNewTable) {
                    Logger.i("yzj-db", store.getStoreName()+" isNewTable");
                    createTable(database, store);
                } else {
                    boolean moveToTmp = false;
                    // Dropped first because a renamed table keeps its indexes under their old
                    // names; if the post-create statements create indexes with the same names,
                    // they would fail against those still attached to the _tmp table.
                    dropIndexes(database, store.getStoreName());
                    try {
                        // If the rename fails, for example because a _tmp table is left from an
                        // interrupted upgrade, the table is dropped and recreated empty, and its
                        // rows are lost.
                        database.execSQL("ALTER TABLE " + store.getStoreName() + " RENAME TO " + store.getStoreName() + "_tmp");
                        moveToTmp = true;
                        Logger.i("yzj-db", "move "+store.getStoreName()+" to tmptable");
                    } catch (Exception e) {
                        Logger.i("yzj-db", "move exception, do: DROP TABLE IF EXISTS " + store.getStoreName());
                        database.execSQL("DROP TABLE IF EXISTS " + store.getStoreName());
                    }

                    createTable(database, store);

                    if (moveToTmp) {
                        Set<String> newColumns = new HashSet<String>();
                        try {
                            // A limit 1 query is enough because column names are known even when
                            // the table has no rows. Names are lower-cased because SQLite column
                            // names are case-insensitive.
                            c = database.rawQuery("select * from " + store.getStoreName() + " limit 1", new String[]{});
                            c.moveToFirst();
                            for (String cn : c.getColumnNames()) {
                                newColumns.add(cn.toLowerCase(Locale.US));
                            }
                        } catch (Exception e) {
                            Logger.v("yzj-db", e.getMessage(), e);
                        } finally {
                            if (c != null && !c.isClosed()) {
                                c.close();
                            }
                        }

                        // Builds a comma-separated list of the columns present in both versions,
                        // in the old table's order. Example: old (id, name, age) and new (id,
                        // Name, email) give "id,name", so age is discarded and email takes its
                        // default.
                        String oldColumns = "";
                        try {
                            c = database.rawQuery("select * from " + store.getStoreName() + "_tmp limit 1", new String[]{});
                            c.moveToFirst();
                            for (String cn : c.getColumnNames()) {
                                String col = cn.toLowerCase(Locale.US);
                                if (newColumns.contains(col)) {
                                    if (oldColumns.length() > 0) {
                                        oldColumns += ",";
                                    }
                                    oldColumns += col;
                                }
                            }
                        } catch (Exception e) {
                            Logger.v("yzj-db", e.getMessage(), e);
                        } finally {
                            if (c != null && !c.isClosed()) {
                                c.close();
                            }
                        }

                        // With no shared columns nothing is copied, but the _tmp table is still
                        // dropped below.
                        if (oldColumns.length() > 0) {
                            Logger.i("yzj-db", "move "+store.getStoreName()+" data");
                            database.execSQL("insert into "
                                    + store.getStoreName()
                                    + " ("
                                    + oldColumns
                                    + ") select "
                                    + oldColumns
                                    + " from "
                                    + store.getStoreName() + "_tmp");
                        }

                        database.execSQL("DROP TABLE IF EXISTS " + store.getStoreName() + "_tmp");
                        Logger.i("yzj-db", "DROP "+store.getStoreName()+" tmptable");
                    }
                }
            }

            // Version-gated fixes run in ascending order, and each runs for every old version
            // below its threshold; an upgrade from 150 runs the 154, 159, 165, 172, 175 and 179
            // blocks in turn.
            if(oldVersion < 34){
                database.execSQL("update GroupCacheItem set lastChangedTime = lastMsgSendTime");
            }

            if(oldVersion < 36){
                CacheCleaner.clean();
            }
            
            if(oldVersion < 55){
                database.execSQL("update GroupCacheItem set stickFlag=10 where groupType=8");
            }

            if(oldVersion < 66){
                try {
                    database.execSQL("delete from MsgCacheItem where groupId in (select groupId from GroupCacheItem where groupType=8)");
                    database.execSQL("update GroupCacheItem set lastUpdateTime='' where groupType=8");
                } catch (Exception e) {
                    Logger.v("yzj-db", e.getMessage(), e);
                } finally {
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                }

                // For an old version below 66, this block and the <67 block both run, leaving the
                // Android_PublicAccount group with stickFlag 5 and status 7.
                database.execSQL("update GroupCacheItem set stickFlag=0, status=7 where groupId='Android_PublicAccount'");
            }
            
            if(oldVersion < 67){
                database.execSQL("update GroupCacheItem set stickFlag=5, status=7 where groupId='Android_PublicAccount'");
            }
            
            // Stores a participant digest for each group with at most 20 participants.
            // GROUP_CONCAT joins each group's personIds, the list is split on commas and hashed
            // with ListDigest.md5Sorted, and the (groupId, digest) pairs are written in batches.
            if(oldVersion < 154){
                try {
                    long startTime = System.currentTimeMillis();
                    c = database.rawQuery("select groupId,GROUP_CONCAT(personId) as personIds from participantCacheItem group by(groupId) having count(personId) <= 20",null);
                    int participantCount = c.getCount();
                    List<String> personIds = new ArrayList<>();
                    List<Pair<String,String>> sameTime = new ArrayList<>(participantCount);
                    while(c.moveToNext()){
                        if(c.getColumnIndex("personIds") != -1 && c.getColumnIndex("groupId") != -1) {
                            String personStr = c.getString(c.getColumnIndex("personIds"));
                            personIds.clear();
                            personIds.addAll(Arrays.asList(personStr.split(",")));
                            String md5Str = ListDigest.md5Sorted(personIds);
                            String groupId = c.getString(c.getColumnIndex("groupId"));
                            sameTime.add(new Pair<>(groupId, md5Str));
                        }
                    }
                    int pairSize = sameTime.size();

                    int count = 50;//分页处理
                    // Ceiling of participantCount / 50: 120 rows give 2 + 1 = 3 batches, of 50, 50
                    // and 20 groups.
                    int limit = participantCount / count  + (participantCount % count > 0 ? 1 : 0);
                    for (int i = 0; i < limit; i++) {
                        // Each batch is one UPDATE whose CASE maps each groupId to its digest,
                        // limited by WHERE groupId IN (...); single quotes in groupIds are doubled
                        // for the SQL literals.
                        StringBuilder delete = new StringBuilder();
                        delete.append("update GroupCacheItem set participantsMD5 = ");
                        delete.append("case groupId ");
                        for (int j = 0; j < count; j++) {
                            int index = i * count + j;
                            if (index < pairSize) {
                                delete.append(" when ");
                                delete.append("'").append(String.valueOf(sameTime.get(index).first).replace("'", "''")).append("'");
                                delete.append(" then ");
                                delete.append("\'").append(sameTime.get(index).second).append("'");
                            } else {
                                break;
                            }
                        }
                        delete.append(" end ");
                        delete.append("where groupId in (");
                        for (int j = 0; j < count; j++) {
                            int index = i * count + j;
                            if (index < pairSize) {
                                delete.append("'" + String.valueOf(sameTime.get(index).first).replace("'", "''") + "'");
                                delete.append(",");
                            } else {
                                break;
                            }
                        }
                        // Removes the comma after the last groupId in the IN list.
                        delete.deleteCharAt(delete.length() - 1);
                        delete.append(")");
                        database.execSQL(delete.toString());
                    }

                    Logger.i("yzj-db", "更新md5整个流程结束更新时间=="+ ((System.currentTimeMillis()  - startTime)/1000.0) +"秒" + "  count=" + participantCount);
                }catch (Exception e){
                    Logger.e("yzj-db", e.getMessage(),e);
                }finally {
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                }
            }

            // The check-in point table is dropped and recreated straight from DASignPointItem's
            // create statement, which does not run that store's post-create statements.
            if (oldVersion < 159) {
        	    database.execSQL("DROP TABLE IF EXISTS checkinpointdb");
    		    database.execSQL(DASignPointItem.DUMY.getCreateSQL());
            }

            if (oldVersion < 159) {
        	    database.execSQL("ALTER TABLE MsgCacheItem ADD COLUMN translationState INTEGER NOT NULL DEFAULT 0");
        	    database.execSQL("ALTER TABLE MsgCacheItem ADD COLUMN translation VARCHAR");
        	    database.execSQL("ALTER TABLE MsgCacheItem ADD COLUMN translationExtra VARCHAR");
            }
            // Each column is added in its own try, so a column that is already present does not
            // stop the others from being added.
            if (oldVersion < 165) {
                try {
                    database.execSQL("ALTER TABLE MsgCacheItem ADD COLUMN filePath VARCHAR");
                } catch (Exception e) {
                    //ignore;
                }
                try {
                    database.execSQL("ALTER TABLE MsgCacheItem ADD COLUMN syncFlag INTEGER NOT NULL DEFAULT 1");
                } catch (Exception e) {
                    //ignore;
                }
                try {
                    database.execSQL("ALTER TABLE MsgCacheItem ADD COLUMN preFetchFlag INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    //ignore;
                }
            }
            // Adds the same three translation columns again, each ALTER in its own try, so a
            // column that already exists only throws and is ignored; an upgrade from below 159
            // passes through both blocks.
            if (oldVersion < 172) {
                try {
                    database.execSQL("ALTER TABLE MsgCacheItem ADD COLUMN translationState INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {

                }
                try {
                    database.execSQL("ALTER TABLE MsgCacheItem ADD COLUMN translation VARCHAR");
                } catch (Exception e) {

                }
                try {
                    database.execSQL("ALTER TABLE MsgCacheItem ADD COLUMN translationExtra VARCHAR");
                } catch (Exception e) {

                }
            }
            if (oldVersion < 175) {
                database.execSQL("ALTER TABLE MsgCacheItem ADD COLUMN clientMsgId VARCHAR");
            }
            // When the <175 block ran in the same upgrade, the column already exists, so this add
            // throws and the error is only logged.
            if (oldVersion < 179) {
                try {
                    database.execSQL("ALTER TABLE MsgCacheItem ADD COLUMN clientMsgId VARCHAR");
                } catch (Exception e) {
                    Logger.db("jdoe", "ADD COLUMN clientMsgId 异常：" + e.getMessage());
                }
            }
            createExtraTables(context, this, database);
        }
    }
}
