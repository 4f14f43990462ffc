/*
 * Keeps a local SQLite cache of AppItem records, using the WCDB database handle from StoreManager.
 * Writes turn each bean into ContentValues keyed by column name, then upsert them by groupAppFID
 * inside one transaction, with an option to clear the table first. Reads turn each cursor row back
 * into an AppItem through getChatAppBean. The ID lookup and the existence check share one static
 * lock, while the bulk writes and the global query run without it.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;

import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.domain.AppItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class AppListCacheItem extends Store {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "AppListCacheItem";
    public static final AppListCacheItem DUMY = new AppListCacheItem();
    /**
     * Guards only getAppListByIDs and hasAppConfig, so those two never run at the same time as
     * each other.
     */
    private static final Object DBLock = new Object();

    @Override
    public String getCreateSQL() {
        // Column names here must match the keys in getContentValues and the names read in
        // getChatAppBean. The id column is filled automatically and never read back, and
        // groupAppFID has no unique constraint, so one row per ID depends on the
        // update-then-insert in bulkInsertDB.
        return "CREATE TABLE " + TABLE_NAME + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "groupAppFID VARCHAR , " +
                "appName VARCHAR , " +
                "appType INTEGER ," +
                "appUrl  VARCHAR ," +
                "iconUrl  VARCHAR ," +
                "groupType INTEGER ," +
                "groupRange INTEGER ," +
                "isEnableDel INTEGER ," +
                "isGlobal INTEGER ," +
                "updateTimeStamp VARCHAR ," +
                "redTimeStamp VARCHAR" +
                ")";
    }

    public static boolean bulkInsertDB(List<AppItem> beans) {
        return bulkInsertDB(beans, false);
    }

    public static boolean deleteAllThenBulkInsertDB(List<AppItem> beans) {
        return bulkInsertDB(beans, true);
    }

    /**
     * Returns false without touching the database when beans is null or gives no rows, for example
     * a list that holds only nulls. In that case deleteAllFirst does not clear the table either.
     */
    private static boolean bulkInsertDB(List<AppItem> beans, boolean deleteAllFirst) {
        List<ContentValues> contentValues = getContentValuesList(beans);
        if (CollectionUtils.isEmpty(contentValues)) {
            return false;
        }
        final SQLiteDatabase db = StoreManager.getWritableDb();
        boolean bulkInsertSuccess = false;
        try {
            db.beginTransaction();
            if (deleteAllFirst) {
                // The where clause "1" matches every row. Because it runs inside the transaction,
                // the clear is rolled back if any later write throws.
                db.delete(TABLE_NAME, "1", null);
            }
            for (ContentValues contentValue : contentValues) {
                // An existing row with this groupAppFID is overwritten, and a new row is inserted
                // only when nothing matched. If two beans in one list share an FID, the first is
                // inserted and the second then updates it, leaving one row with the second bean's
                // values.
                int count = db.update(TABLE_NAME, contentValue, "groupAppFID = ?", new String[] { (String) contentValue.get("groupAppFID") });
                if (count <= 0) {
                    db.insert(TABLE_NAME, null, contentValue);
                }
            }
            // Reached only if every write succeeded. If an exception skips it, endTransaction
            // rolls back all writes, including the delete.
            db.setTransactionSuccessful();
            bulkInsertSuccess = true;
        } catch (Exception bulkInsertException) {
            bulkInsertException.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception endTransactionExp) {
                endTransactionExp.printStackTrace();
                // a failed commit counts as a failed insert
                bulkInsertSuccess = false;
            }
        }
        return bulkInsertSuccess;
    }

    /**
     * A null list gives null, but null elements are dropped, so the result can be shorter than
     * beans.
     */
    public static List<ContentValues> getContentValuesList(List<AppItem> beans) {
        if (beans == null) {
            return null;
        }
        List<ContentValues> contentValues = new ArrayList<>();
        for (int i = 0; i < beans.size(); i++) {
            ContentValues values = getContentValues(beans.get(i));
            if (values != null) {
                contentValues.add(values);
            }
        }
        return contentValues;
    }

    public static ContentValues getContentValues(AppItem itemBean) {
        if (itemBean == null) {
            return null;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("groupAppFID", itemBean.getGroupAppFID());
        contentValues.put("appName", itemBean.getAppName());
        contentValues.put("appType", itemBean.getAppType());
        contentValues.put("appUrl", itemBean.getAppUrl());
        contentValues.put("iconUrl", itemBean.getIconUrl());
        contentValues.put("groupType", itemBean.getGroupType());
        contentValues.put("groupRange", itemBean.getGroupRange());
        contentValues.put("isEnableDel", itemBean.getIsEnableDel());
        contentValues.put("isGlobal", itemBean.getIsGlobal());
        contentValues.put("updateTimeStamp", itemBean.getUpdateTimeStamp());
        contentValues.put("redTimeStamp", itemBean.getRedTimeStamp());
        return contentValues;
    }

    /**
     * Returns null for null or empty input or when any query throws, but an empty list when no ID
     * matches. IDs without a row are skipped, so the result keeps input order and may be shorter,
     * and only the first row for each ID is read.
     */
    public static List<AppItem> getAppListByIDs(List<String> groupAppIDs) {
        if (groupAppIDs == null || groupAppIDs.size() <= 0) {
            return null;
        }
        synchronized (DBLock) {
            final SQLiteDatabase db = StoreManager.getWritableDb();
            Cursor cursor = null;
            List<AppItem> list = new ArrayList<>();
            try {
                for (int i = 0; i < groupAppIDs.size(); i++) {
                    // Closing the previous cursor before each new query keeps at most one cursor
                    // open during the loop.
                    ResourceUtils.closeCursor(cursor);
                    cursor = db.query(TABLE_NAME, null, "groupAppFID = ?", new String[] { groupAppIDs.get(i) }, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        AppItem itemBean = getChatAppBean(cursor);
                        list.add(itemBean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // Only the last cursor is closed here; each earlier one is closed before the next
                // query.
                ResourceUtils.closeCursor(cursor);
            }
            return list;
        }
    }

    /**
     * Expects the cursor to be positioned on a row. Columns are looked up by name, so the table's
     * column order doesn't matter, and the id column is not copied.
     */
    private static AppItem getChatAppBean(Cursor cursor) {
        AppItem bean = new AppItem();
        bean.setAppName(cursor.getString(cursor.getColumnIndex("appName")));
        bean.setAppType(cursor.getInt(cursor.getColumnIndex("appType")));
        bean.setAppUrl(cursor.getString(cursor.getColumnIndex("appUrl")));
        bean.setIconUrl(cursor.getString(cursor.getColumnIndex("iconUrl")));
        bean.setGroupType(cursor.getInt(cursor.getColumnIndex("groupType")));
        bean.setGroupRange(cursor.getInt(cursor.getColumnIndex("groupRange")));
        bean.setIsEnableDel(cursor.getInt(cursor.getColumnIndex("isEnableDel")));
        bean.setGroupAppFID(cursor.getString(cursor.getColumnIndex("groupAppFID")));
        bean.setIsGlobal(cursor.getInt(cursor.getColumnIndex("isGlobal")));
        bean.setUpdateTimeStamp(cursor.getString(cursor.getColumnIndex("updateTimeStamp")));
        bean.setRedTimeStamp(cursor.getString(cursor.getColumnIndex("redTimeStamp")));
        return bean;
    }

    /**
     * Reports true when the table holds at least one row. Any exception is logged and reported as
     * false.
     */
    public static boolean hasAppConfig() {
        synchronized (DBLock) {
            Cursor cursor = null;
            boolean result = false;
            try {
                cursor = StoreManager.getWritableDb().query(TABLE_NAME, null, null, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return result;
        }
    }

    /**
     * Returns null rather than an empty list when no row has isGlobal equal to 1 or when the query
     * fails, because the list is created only when the first row arrives. The try-with-resources
     * block closes the cursor.
     */
    public static List<AppItem> queryAllGlobalGroupApps() {
        List<AppItem> list = null;
        try (Cursor cursor = StoreManager.getWritableDb().query(TABLE_NAME, null, "isGlobal = 1", null, null, null, null)) {
            // On an empty result the cursor stays past the end, so isAfterLast is already true and
            // the loop body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                AppItem itemBean = getChatAppBean(cursor);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(itemBean);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}
