/*
 * Caches the banner strips shown above a chat in a local table, kept at one row per group and
 * dynamic type by the writer. Writers turn ChatBannerBean lists into ContentValues through
 * getContentValuesList and getContentValues. bulkInsert then applies them in one transaction,
 * updating the row that matches groupId and dynamicType or inserting when none matches.
 * getAnnouncement and getChatBanners map the first live NOTICE or WORKFLOW row back into a bean
 * through getChatBanner, and queryUpdateTime returns the largest extendUpdateTime stored for a
 * group. Writes and the update-time query serialize on DBLock; the two banner readers do not take
 * it.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.text.TextUtils;

import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.domain.ChatBannerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天顶部条状数据缓存
 */

public class ChatTopCacheItem extends Store {
    /**
     * Makes the transaction in bulkInsert and the read in queryUpdateTime exclusive of each other;
     * getAnnouncement and getChatBanners read without it.
     */
    static final Object DBLock = new Object();
    public static final String TABLE_NAME = "ChatTopCacheItem";
    /**
     * Instance whose getCreateSQL supplies this table's schema; the static methods in this class
     * never use it.
     */
    public static final ChatTopCacheItem DUMY = new ChatTopCacheItem();

    /**
     * 获得公告的banner
     */
    public static ChatBannerBean getAnnouncement(String groupId) {
        Cursor cursor = null;
        ChatBannerBean chatBannerBean = null;
        try {
            // Only rows not soft-deleted (deleted = 0) of type NOTICE match, and if several match
            // only the first row the cursor returns is used. A query error is printed and yields
            // null, the same result as no match.
            cursor = StoreManager.getWritableDb().rawQuery("select * from " + TABLE_NAME + " where groupId = ? and deleted = 0 and dynamicType = 'NOTICE'", new String[]{groupId});

            if (cursor != null && cursor.moveToFirst()) {
                chatBannerBean = getChatBanner(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ResourceUtils.closeCursor(cursor);
        }
        return chatBannerBean;
    }

    /**
     * Maps the cursor's current row into a bean by column name, so the caller must already have
     * moved the cursor onto a row. The deleted flag becomes true only for a stored 1, and the id
     * column is not read.
     */
    private static ChatBannerBean getChatBanner(Cursor cursor) {
        ChatBannerBean chatBannerBean = new ChatBannerBean();
        chatBannerBean.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
        chatBannerBean.setExtendUpdateTime(cursor.getString(cursor.getColumnIndex("extendUpdateTime")));
        chatBannerBean.setDynamicType(cursor.getString(cursor.getColumnIndex("dynamicType")));
        chatBannerBean.setPersonId(cursor.getString(cursor.getColumnIndex("personId")));
        chatBannerBean.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
        chatBannerBean.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) == 1);
        chatBannerBean.setSourceId(cursor.getString(cursor.getColumnIndex("sourceId")));
        chatBannerBean.setParams(cursor.getString(cursor.getColumnIndex("params")));
        return chatBannerBean;
    }

    /**
     * 获得其他的banners
     */
    public static ChatBannerBean getChatBanners(String groupId) {
        Cursor cursor = null;
        ChatBannerBean chatBannerBean = null;
        try {
            // Same lookup as getAnnouncement but for type WORKFLOW: only the first live WORKFLOW
            // row for the group is returned, and null on no match or on error.
            cursor = StoreManager.getWritableDb().rawQuery("select * from " + TABLE_NAME + " where groupId = ? and deleted = 0 and dynamicType = 'WORKFLOW'", new String[]{groupId});
            if (cursor != null && cursor.moveToFirst()) {
                chatBannerBean = getChatBanner(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ResourceUtils.closeCursor(cursor);
        }
        return chatBannerBean;
    }

    @Override
    public String getCreateSQL() {
        // Every column except id and deleted is text, so times are stored and compared as strings;
        // deleted defaults to 0, the value both banner readers filter on.
        return  "CREATE TABLE " + TABLE_NAME
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT "
                + ", dynamicType VARCHAR "
                + ", groupId VARCHAR "
                + ",extendUpdateTime VARCHAR"
                + ",personId VARCHAR "
                + ",createTime VARCHAR "
                + ",deleted INTEGER NOT NULL  DEFAULT 0 "
                + ",sourceId VARCHAR"
                + ",params VARCHAR"
                + ")";

    }

    /**
     * 插入或者更新banner的信息
     */
    private static void bulkInsert(List<ContentValues> items) {
        // A null list is a no-op; an empty list still opens and commits an empty transaction.
        if (items == null) {
            return;
        }
        synchronized (DBLock) {
            SQLiteDatabase db = StoreManager.getWritableDb();
            try {
                // All items commit together; any exception skips setTransactionSuccessful, so the
                // whole batch rolls back and the error is logged.
                db.beginTransaction();
                for (ContentValues bi : items) {
                    // Upsert keyed on groupId plus dynamicType. For example, a batch with two
                    // NOTICE beans for group g first inserts a row, because the update hits 0
                    // rows, and then overwrites that same row, so the last bean of each type wins.
                    // A null entry in the list throws here and rolls back the whole batch.
                    int result = db.update(TABLE_NAME, bi, "groupId = ? and dynamicType = ?",
                            new String[]{(String) bi.get("groupId"), (String) bi.get("dynamicType")});
                    if (result <= 0) {
                        db.insert(TABLE_NAME, null, bi);
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Every bean in the batch is stamped with the groupId and extendUpdateTime given here, not
     * with values the beans carry.
     */
    public static void bulkInsertDB(List<ChatBannerBean> bannerBeans, String extendUpdateTime, String groupId) {
        if(bannerBeans == null ) {
            return ;
        }
        List<ContentValues> contentValues = getContentValuesList(bannerBeans, extendUpdateTime, groupId);
        bulkInsert(contentValues);
    }

    public static List<ContentValues> getContentValuesList(List<ChatBannerBean> bannerBeans, String extendUpdateTime, String groupId) {
        if (bannerBeans == null) {
            return null;
        }
        List<ContentValues> items = new ArrayList<>();
        // Keeps order and size: a null bean becomes a null entry rather than being skipped.
        for (int i=0; i<bannerBeans.size(); i++) {
            ChatBannerBean bannerBean = bannerBeans.get(i);
            items.add(getContentValues(bannerBean, extendUpdateTime, groupId));
        }
        return items;
    }


    public static ContentValues getContentValues(ChatBannerBean chatBannerBean, String extendUpdateTime, String groupId) {
        if(chatBannerBean == null) {
            return null;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("dynamicType", chatBannerBean.getDynamicType());
        // groupId and extendUpdateTime come from the arguments rather than from the bean, so all
        // rows of one batch share them.
        contentValues.put("groupId", groupId);
        contentValues.put("extendUpdateTime", extendUpdateTime);
        contentValues.put("personId", chatBannerBean.getPersonId());
        contentValues.put("createTime", chatBannerBean.getCreateTime());
        contentValues.put("deleted", chatBannerBean.isDeleted()?1:0);
        contentValues.put("sourceId", chatBannerBean.getSourceId());
        contentValues.put("params", chatBannerBean.getParams());
        return contentValues;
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
                // extendUpdateTime is VARCHAR, so the descending order is text order and the first
                // row holds the largest string. Between '100' and '200' it returns '200'. Rows
                // with deleted = 1 are included.
                String sql = "SELECT extendUpdateTime FROM " + TABLE_NAME + " WHERE groupId = ? order by extendUpdateTime desc";
                cursor = db.rawQuery(sql, new String[]{groupId + ""});
                cursor.moveToFirst();
                int t = cursor.getCount();
                boolean hasData = t > 0;
                if (hasData) {
                    time = cursor.getString(cursor.getColumnIndex("extendUpdateTime"));
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                // Any query failure returns null, the same result as a group with no stored rows;
                // the finally block still closes the cursor.
                return null;
            } finally {
                if(cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return time;
        }
    }
}
