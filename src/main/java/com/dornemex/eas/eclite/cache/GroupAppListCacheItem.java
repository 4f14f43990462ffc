/*
 * Caches each group's app list as one text column in a local table keyed by groupId, with the
 * update time it was stored under. insertOrUpdate builds ContentValues through getContentValues
 * and updates the group's row, inserting only when none exists. getGroupAppBean reads the row back
 * into an AppListResult, and queryUpdateTime returns the stored time. resetUpdateTime overwrites
 * the time on every row at once. All of these reads and writes serialize on DBLock.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.text.TextUtils;

import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.domain.AppListResult;
import com.galvonex.log.Logger;

/**
 * 群应用列表数据缓存
 */

public class GroupAppListCacheItem extends Store {
    /**
     * A lock separate from the one in ChatTopCacheItem; it orders only the methods of this class.
     */
    static final Object DBLock = new Object();
    public static final String TABLE_NAME = "GroupAppListCacheItem";
    public static final GroupAppListCacheItem DUMY = new GroupAppListCacheItem();

    private static final long serialVersionUID = 1L;

    @Override
    public String getCreateSQL() {
        return "CREATE TABLE " + TABLE_NAME
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT "
                + ", groupId VARCHAR "
                + ", updateTime VARCHAR "
                + ",appList VARCHAR"
                + ")";
    }

    public static ContentValues getContentValues(AppListResult appListResult, String updateTime) {
        if (appListResult == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        // groupId is taken from the result itself, and that is the key insertOrUpdate matches on.
        values.put("groupId", appListResult.getGroupId());
        values.put("updateTime", updateTime);
        values.put("appList", appListResult.getAppList());
        return values;
    }

    /**
     * Fills only groupId and appList from the current row; updateTime is left to queryUpdateTime.
     */
    private static AppListResult getGroupAppBean(Cursor cursor) {
        AppListResult appList = new AppListResult();
        appList.groupId = cursor.getString(cursor.getColumnIndex("groupId"));
        appList.appList = cursor.getString(cursor.getColumnIndex("appList"));
        return appList;
    }

    public static AppListResult getGroupAppBean(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        synchronized (DBLock) {
            Cursor cursor = null;
            AppListResult appList = null;
            try {
                // If the query or the row read throws, the empty catch leaves the result null;
                // when several rows match, the first one is used.
                cursor = StoreManager.getWritableDb().query(GroupAppListCacheItem.TABLE_NAME, null, "groupId = ?", new String[] { groupId },
                        null, null, null);
                cursor.moveToFirst();
                appList = getGroupAppBean(cursor);
            } catch (Exception e) {

            } finally {
                ResourceUtils.closeCursor(cursor);
            }
            return appList;
        }
    }

    /**
     * 插入或者更新应用信息
     */
    public static void insertOrUpdate(AppListResult appListResult, String updateTime) {
        if(appListResult == null) {
            return;
        }
        synchronized (DBLock) {
            ContentValues cv = getContentValues(appListResult, updateTime);
            SQLiteDatabase db = StoreManager.getWritableDb();
            // Updates first and inserts only when zero rows changed, so repeated calls for one
            // groupId keep a single row.
            int result = db.update(TABLE_NAME, cv, "groupId = ? ",
                    new String[]{(String) cv.get("groupId")});
            if (result == 0) {
                db.insert(TABLE_NAME, null, cv);
            }
        }
    }

    /**
     * 查询更新时间
     */
    public static String queryUpdateTime(String groupId) {
        if(TextUtils.isEmpty(groupId)) {
            return null;
        }
        String time = null;
        synchronized (DBLock) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = StoreManager.getWritableDb();
                // No ordering is applied, so if a group has more than one row the cursor's first
                // is used; any error returns null.
                String sql = "SELECT updateTime FROM " + TABLE_NAME + " WHERE groupId = ?";
                cursor = db.rawQuery(sql, new String[]{groupId + ""});

                cursor.moveToFirst();
                int t = cursor.getCount();
                boolean hasData = t > 0;
                if (hasData) {
                    time = cursor.getString(cursor.getColumnIndex("updateTime"));
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                return null;
            } finally {
                if(cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return time;
        }
    }

    /**
     * 重置所有群的更新时间
     */
    public static void resetUpdateTime() {
        synchronized (DBLock) {
            try {
                Logger.i("resetUpdateTime");
                // Sets updateTime to the text '1' on every row, so afterwards queryUpdateTime
                // returns "1" for each cached group. The app lists themselves stay in place, and
                // any failure is ignored.
                StoreManager.getWritableDb().execSQL("update " + TABLE_NAME + " set " + "updateTime = '1'");
            }catch (Exception e) {
            }
        }
    }
}
