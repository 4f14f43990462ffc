/*
 * Records, for each reply message, which message it answers, the root of its reply chain, and
 * whether it was sent continuously from that root, so that all replies under a root can be listed.
 * saveOneReplyMsg writes one row through a database the caller supplies. Reads open the account
 * database for an eid and list msgIds by root in send-time order. The unique index on msgId keeps
 * repeated saves to one row per message.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.text.TextUtils;

import com.melvenix.android.dao.MelvenixDbBuilder;
import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储回复消息与被回复消息（replyMsgId）及回复层级中最原始消息（replyRootMsgId）的关系，
 * 用于根据原始消息Id查找所有的回复消息
 */
public class ReplyMsgStore extends Store {
    public static final ReplyMsgStore DUMY = new ReplyMsgStore();

    /**
     * @param isContinuousFromRoot 此消息回复是否直接连续从回复数的根部连续发出来的（与存储有关，
     *                             知道 被回复旧的消息是不是连续消息
     */
    private static ContentValues getContentValues(RecMessageItem item, boolean isContinuousFromRoot) {
        // The flag is stored as 1 or 0 in an INTEGER column, and the reader compares it against 1.
        ContentValues cv = new ContentValues();
        cv.put("msgId", item.msgId);// 当前消息id
        cv.put("groupId", item.groupId);// 所在群组
        cv.put("replyMsgId", item.replyMsgId);//回复的是哪一条
        cv.put("replyRootMsgId", item.replyRootMsgId);//回复层级中最原始的一条id
        cv.put("isContinuousFromRoot", isContinuousFromRoot ? 1 : 0);//是否从根部连续回复
        cv.put("msgSendTime", item.sendTime);
        return cv;
    }

    /**
     * Collects the msgIds of rows whose columnName equals msgId, ordered by msgSendTime as text,
     * oldest first. The msgId of the last flagged row goes into continuesRootId[0], so rows A(0),
     * B(1), C(1) return [A, B, C] and set the slot to C. With no flagged row or an empty array,
     * the caller's slot is left unchanged. A query error returns whatever was read so far.
     */
    private static List<String> getMsgIdsByMsgId(String eid, String msgId, String columnName, String[] continuesRootId) {

        List<String> data = new ArrayList<>();

        SQLiteDatabase db = MelvenixDbBuilder.getAccountDatabase(eid, true);

        String lastContinuesRootId = null;
        try (Cursor c = db.query(DUMY.getStoreName(), null,
                columnName + " = ? ", new String[]{msgId},
                null, null, "msgSendTime ASC")) {

            c.moveToFirst();
            while (!c.isAfterLast()) {
                String replyMsgId = c.getString(c.getColumnIndex("msgId"));
                int isContinuousFromRoot = c.getInt(c.getColumnIndex("isContinuousFromRoot"));
                if (isContinuousFromRoot == 1) {
                    lastContinuesRootId = replyMsgId;
                }
                data.add(replyMsgId);
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (continuesRootId != null && continuesRootId.length > 0 && lastContinuesRootId != null) {
            continuesRootId[0] = lastContinuesRootId;
        }

        return data;
    }

    public static List<String> getMsgIdsByReplyRootMsgId(String eid, String replyRootId, String[] continuesRootId) {
        return getMsgIdsByMsgId(eid, replyRootId, "replyRootMsgId", continuesRootId);
    }

    public static void saveOneReplyMsg(SQLiteDatabase db, RecMessageItem item, boolean isContinuousFromRoot) {
        if (item == null || TextUtils.isEmpty(item.msgId) || TextUtils.isEmpty(item.replyMsgId)) {
            return;
        }
        ContentValues cv = getContentValues(item, isContinuousFromRoot);
        // A continuous reply only sets the flag on an existing row for this msgId and keeps its
        // other columns; the full row is inserted only when no row was updated.
        if (isContinuousFromRoot) {
            ContentValues temp = new ContentValues();
            temp.put("isContinuousFromRoot", true);

            if (db.update(DUMY.getStoreName(), temp, "msgId=?", new String[]{item.msgId}) == 0) {
                db.insert(DUMY.getStoreName(), null, cv);
            }
        } else {
            // Depends on the unique msgId index: an existing row is left untouched, including its
            // flag.
            db.insertWithOnConflict(DUMY.getStoreName(), null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    @Override
    public String getCreateSQL() {
        return "CREATE TABLE " + getStoreName() + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "msgId TEXT, "
                + "groupId TEXT, "
                + "replyMsgId TEXT, "
                + "replyRootMsgId Text,  "
                + "isContinuousFromRoot INTEGER, "
                + "msgSendTime TEXT )";
    }

    /**
     * These indexes run after the table is created. The unique one backs the conflict handling in
     * saveOneReplyMsg, and the replyRootMsgId one serves root lookups.
     */
    @Override
    public String[] getPostCreateSQLs() {
        return new String[]{
                "CREATE UNIQUE INDEX ReplyMsgStore_i1 ON " + getStoreName() + " (msgId) ",
                "CREATE INDEX ReplyMsgStore_i2 ON " + getStoreName() + " (replyMsgId) ",
                "CREATE INDEX ReplyMsgStore_i3 ON " + getStoreName() + " (replyRootMsgId) ",
        };
    }
}
