/*
 * Caches one red-marker timestamp string per group app, in a local table whose rows hold a
 * groupAppFID and its redTimeStamp. Writes go through ContentValues built by getContentValues, and
 * reads turn cursor rows back into AppItem objects through getChatAppBean. Each method that
 * touches the database takes the shared DBLock monitor. A list sync bulk-inserts everything into
 * an empty table. Into a non-empty table it adds only the IDs not yet stored, so existing
 * timestamps are left as they are.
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

public class RedCircleAppListCacheItem extends Store {


    private static final long serialVersionUID = 1L;
    /**
     * Monitor that serializes all reads and writes of this table among the static methods below.
     */
    private static final Object DBLock = new Object();
    public static final String TABLE_NAME = "RedCircleAppListCacheItem";
    public static final RedCircleAppListCacheItem DUMY = new RedCircleAppListCacheItem();

    /**
     * Picks the insert strategy by whether the table holds any row. Returns false when appList is
     * null or empty, because the converted list is then null and both bulk paths reject it.
     */
    public static boolean syncDataFromAppList(List<AppItem> appList) {
        boolean hasData = hasData();
        List<ContentValues> contentValues = getContentValuesList(appList);
        if (!hasData) {
            return bulkInsert(contentValues);
        } else {
            return bulkInsertByQuery(contentValues);
        }
    }

    /**
     * Returns the stored entries whose groupAppFID is in appIds, or null if the query throws. The
     * WHERE clause gets one placeholder per ID, so three IDs give "groupAppFID in (?,?,?)", bound
     * to the list in order.
     */
    public static List<AppItem> getRedAppListByIDs(List<String> appIds) {
        synchronized (DBLock) {
            SQLiteDatabase db = StoreManager.getWritableDb();
            List<AppItem> voList = new ArrayList<>();
            String whereClause = "groupAppFID in (";
            for (int i = 0; i < appIds.size(); i++) {
                whereClause += "?";
                if (i != appIds.size() - 1) {
                    whereClause += ",";
                }
            }
            whereClause += ")";
            Cursor c = null;
            try {
                c = db.query(TABLE_NAME, null, whereClause, appIds.toArray(new String[0]), null, null, null);
                // Steps through exactly getCount() rows starting from the first, so an empty
                // result leaves voList empty.
                c.moveToFirst();
                int count = c.getCount();
                for (int j = 0; j < count; j++) {
                    voList.add(getChatAppBean(c));
                    c.moveToNext();
                }
            } catch (Exception e) {
                return null;
            } finally {
                ResourceUtils.closeCursor(c);
            }
            return voList;
        }
    }

    /**
     * Upserts by groupAppFID: the update rewrites any matching rows, and a new row is inserted
     * only when the update changed none.
     */
    public static void insertOrUpdate(AppItem appListVO) {
        if (appListVO == null) {
            return;
        }
        synchronized (DBLock) {
            ContentValues cv = getContentValues(appListVO);
            SQLiteDatabase db = StoreManager.getWritableDb();
            int i = db.update(TABLE_NAME, cv, "groupAppFID = ? ", new String[]{(String) cv.get("groupAppFID")});
            if (i == 0) {
                db.insert(TABLE_NAME, null, cv);
            }
        }
    }

    /**
     * Writes the item's timestamp onto an existing row only; when no row has its groupAppFID,
     * nothing is inserted.
     */
    public static void updateRedTimeStamp(AppItem appItem){
        if (appItem == null) {
            return;
        }
        synchronized (DBLock) {
            SQLiteDatabase db = StoreManager.getWritableDb();
            ContentValues cv = getContentValues(appItem);
            db.update(TABLE_NAME,cv,"groupAppFID = ?",new String[]{(String) cv.get("groupAppFID")});
        }
    }

    /**
     * True when the table has at least one row. A query failure is swallowed and reported as
     * false, which sends syncDataFromAppList down the plain bulk insert.
     */
    public static boolean hasData() {
        synchronized (DBLock) {
            Cursor c = null;
            boolean b = false;
            try {
                SQLiteDatabase db = StoreManager.getWritableDb();
                c = db.query(TABLE_NAME, null, null, null, null, null, null);
                if (c != null && c.moveToFirst()) {
                    b = true;
                }
            } catch (Exception e) {

            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
            return b;
        }
    }

    /**
     * Maps an AppItem to the two stored columns, or returns null for a null item.
     */
    public static ContentValues getContentValues(AppItem appItem) {
        if (appItem == null) return null;
        ContentValues cv = new ContentValues();
        cv.put("groupAppFID", appItem.getGroupAppFID());
        cv.put("redTimeStamp",appItem.getRedTimeStamp());
        return cv;
    }

    /**
     * Returns null, not an empty list, for null or empty input; null items are dropped.
     */
    private static List<ContentValues> getContentValuesList(List<AppItem> list) {
        if (CollectionUtils.isEmpty(list)) return null;
        List<ContentValues> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ContentValues cv = getContentValues(list.get(i));
            if (cv != null) {
                result.add(cv);
            }
        }
        return result;
    }

    /**
     * Inserts every row in one transaction. Any exception before setTransactionSuccessful makes
     * endTransaction roll back the whole batch. Returns true only when the loop finished and the
     * transaction ended without error.
     */
    private static boolean bulkInsert(List<ContentValues> cvList) {
        if (CollectionUtils.isEmpty(cvList)) {
            return false;
        }
        synchronized (DBLock) {
            SQLiteDatabase db = StoreManager.getWritableDb();
            boolean result = false;
            try {
                db.beginTransaction();
                for (ContentValues val : cvList) {
                    db.insert(TABLE_NAME, null, val);
                }
                db.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }
            }
            return result;
        }
    }

    /**
     * Uses the same transaction pattern as bulkInsert, but inserts each row only when a query
     * finds no row with its groupAppFID, so existing entries keep their stored redTimeStamp.
     */
    private static boolean bulkInsertByQuery(List<ContentValues> cvList) {
        if (CollectionUtils.isEmpty(cvList)) {
            return false;
        }
        Cursor c = null;

        synchronized (DBLock) {
            SQLiteDatabase db = StoreManager.getWritableDb();
            boolean result = false;
            try {
                db.beginTransaction();
                for (ContentValues val : cvList) {
                    // Closes the cursor from the previous iteration before c is reassigned; the
                    // last cursor is closed in finally.
                    ResourceUtils.closeCursor(c);
                    c = db.query(TABLE_NAME, null, "groupAppFID = ? ",
                            new String[]{(String) val.get("groupAppFID")}, null, null, null);
                    // A null cursor skips the insert; only a query that returned zero rows adds
                    // the row.
                    if (c != null && c.getCount() <= 0) {
                        db.insert(TABLE_NAME, null, val);
                    }
                }
                db.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }
                ResourceUtils.closeCursor(c);
            }
            return result;
        }
    }

    /**
     * Reads the row the cursor currently points at; the caller is responsible for advancing it.
     */
    private static AppItem getChatAppBean(Cursor c) {
        AppItem bean = new AppItem();
        int column = c.getColumnIndex("groupAppFID");
        bean.setGroupAppFID(c.getString(column));
        column = c.getColumnIndex("redTimeStamp");
        bean.setRedTimeStamp(c.getString(column));
        return bean;
    }

    /**
     * groupAppFID has no unique constraint, so one row per ID depends on the query-before-insert
     * and update-before-insert steps above.
     */
    @Override
    public String getCreateSQL() {
        return "CREATE TABLE "
                + TABLE_NAME
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT , "
                + "groupAppFID VARCHAR , "
                + "redTimeStamp VARCHAR" + ")";
    }
}
