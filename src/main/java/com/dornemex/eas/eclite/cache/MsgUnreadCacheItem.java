/*
 * Caches, per message, how many people have not read it yet, with one row per msgId because of the
 * unique index from getPostCreatSQL. Writes go through insertOrUpdate, which clamps negative
 * counts to 0 and replaces any earlier row. handleNewMsgUnreadData wraps that write: it first
 * reads the cached count, then copies the group's last-message count into GroupCacheItem, and
 * posts MsgUnreadChangedEvent on the main thread only if the count changed. The query methods
 * print and swallow errors, returning -1, an empty map or a partial list.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.text.TextUtils;

import com.melvenix.android.dao.MelvenixDbBuilder;
import com.melvenix.android.event.MsgUnreadChangedEvent;
import com.melvenix.android.util.BusProvider;
import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息未读人数缓存：群里自己发出的消息还有多少人未读（msgId -> unreadCount）
 */
public class MsgUnreadCacheItem extends Store {
    public static final MsgUnreadCacheItem DUMY = new MsgUnreadCacheItem();

    public static void insertOrUpdate(String groupId, String msgId, int unreadCount) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(msgId)) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("msgId", msgId);
        cv.put("groupId", groupId);
        // Math.max keeps the stored count at 0 or above; for example, a server value of -3 is
        // saved as 0.
        cv.put("unreadCount", Math.max(0, unreadCount));
        // Because the unique index is on msgId alone, a message id already stored under another
        // groupId is replaced and moves to this group.
        MelvenixDbBuilder.getAccountDatabase(groupId, true)
                .insertWithOnConflict(DUMY.getStoreName(), null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * A new count from the server for one message: stored, and the group's last-message count
     * follows it; when it changed, open chats are told (MsgUnreadChangedEvent).
     */
    public static void handleNewMsgUnreadData(String groupId, String msgId, int unreadCount) {
        // Must run before insertOrUpdate, which would overwrite the old value. An uncached message
        // reads -1, which never equals a clamped count, so a first count always counts as a
        // change. A cached 2 and a new -1 compare 2 with 0, which is also a change.
        boolean changed = queryMsgUnreadCountByMsgId(groupId, msgId) != Math.max(0, unreadCount);
        insertOrUpdate(groupId, msgId, unreadCount);
        List<String> groupIds = new ArrayList<>();
        groupIds.add(groupId);
        // Runs even when nothing changed, so GroupCacheItem is resynced on every call.
        updateGroupLastMsgUnreadCount(groupIds);
        if (changed) {
            MsgUnreadChangedEvent event = new MsgUnreadChangedEvent();
            event.groupIds = groupIds;
            BusProvider.postOnMain(event);
        }
    }

    /**
     * msgId -> unread count for every cached message of the group.
     */
    public static HashMap<String, Integer> queryMsgUnreadByGroupId(String groupId) {
        HashMap<String, Integer> counts = new HashMap<>();
        if (TextUtils.isEmpty(groupId)) {
            return counts;
        }
        try (Cursor c = MelvenixDbBuilder.getAccountDatabase(groupId, false).query(DUMY.getStoreName(),
                new String[]{"msgId", "unreadCount"}, "groupId=?", new String[]{groupId}, null, null, null)) {
            while (c.moveToNext()) {
                counts.put(c.getString(0), c.getInt(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return counts;
    }

    /**
     * The message's unread count, or -1 when none is cached.
     */
    public static int queryMsgUnreadCountByMsgId(String groupId, String msgId) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(msgId)) {
            return -1;
        }
        try (Cursor c = MelvenixDbBuilder.getAccountDatabase(groupId, false).query(DUMY.getStoreName(),
                new String[]{"unreadCount"}, "groupId=? and msgId=?", new String[]{groupId, msgId}, null, null, null)) {
            if (c.moveToFirst()) {
                return c.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The groups (inner or external) that have unread counts cached.
     */
    public static List<String> getGroupIds(boolean isExt) {
        List<String> groupIds = new ArrayList<>();
        SQLiteDatabase db = isExt ? MelvenixDbBuilder.getHelper().getReadableDatabase()
                : StoreManager.getInstance().getReadableDatabase();
        // distinct collapses the per-message rows to one entry per group.
        try (Cursor c = db.rawQuery("select distinct groupId from " + DUMY.getStoreName(), null)) {
            while (c.moveToNext()) {
                groupIds.add(c.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupIds;
    }

    /**
     * Copies each group's last-message unread count into GroupCacheItem.lastUnReadCount (0 when
     * the last message has none cached).
     */
    public static void updateGroupLastMsgUnreadCount(List<String> groupIds) {
        if (groupIds == null) {
            return;
        }
        for (String groupId : groupIds) {
            if (TextUtils.isEmpty(groupId)) {
                continue;
            }
            try {
                // The subquery matches on msgId only, which the unique index makes single-valued;
                // ifnull turns a last message with no cached count into 0. Each group runs its own
                // statement, so one failure does not stop the rest.
                MelvenixDbBuilder.getAccountDatabase(groupId, true).execSQL(
                        "update GroupCacheItem set lastUnReadCount = ifnull((select unreadCount from "
                                + DUMY.getStoreName() + " u where u.msgId = GroupCacheItem.lastMsgId), 0)"
                                + " where groupId = ?", new Object[]{groupId});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getCreateSQL() {
        return "CREATE TABLE " + getStoreName() + " (msgId TEXT NOT NULL, groupId TEXT, unreadCount INTEGER DEFAULT 0)";
    }

    @Override
    public String getPostCreatSQL() {
        return "CREATE UNIQUE INDEX MsgUnreadCacheItem_i1 ON " + getStoreName() + " (msgId)";
    }
}
