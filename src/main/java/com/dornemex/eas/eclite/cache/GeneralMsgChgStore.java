/*
 * Stores changed per-message values in a group's account database, each row holding a msgId, a
 * dataKey and its data. upsert writes a value by msgId, updating an existing row and otherwise
 * inserting, but does not create a row for a replyCount of "0". getAndAttachToMsgList reads the
 * rows for a batch of messages in one IN query. It then copies the replyCount values onto the
 * matching RecMessageItem objects. Both methods open the database through
 * MelvenixDbBuilder.getAccountDatabase with the groupId, so the same groupId must be used to write
 * and to read.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.provider.BaseColumns;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.melvenix.android.dao.MelvenixDbBuilder;
import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeneralMsgChgStore extends Store {
    /**
     * In this class the instance serves only to obtain the table name through getStoreName.
     */
    public static GeneralMsgChgStore DUMY = new GeneralMsgChgStore();

    @Override
    public String getCreateSQL() {
        // The table name comes from getStoreName, so this CREATE, the index below and every query
        // here follow whatever that returns.
        return "CREATE TABLE "
                + getStoreName()
                + " ( "
                + BaseColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "msgId TEXT, "
                + "groupId TEXT, "
                + "dataKey TEXT, "
                + "data Text  )";
    }

    public static void getAndAttachToMsgList(String groupId, List<RecMessageItem> items) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        if (items == null || items.size() == 0) {
            return;
        }
        // Builds a quoted, comma-separated list: for msgIds a and b it becomes ('a','b', and the
        // replace below turns the trailing comma into the closing parenthesis. Null items add
        // nothing.
        StringBuilder msgIds = new StringBuilder("(");
        for (int i = 0; i < items.size(); i++) {
            RecMessageItem item = items.get(i);
            if (item != null) {
                // 转义单引号，避免拼接进 SQL 时被注入
                msgIds.append("'").append(String.valueOf(item.msgId).replace("'", "''")).append("'").append(",");
            }
        }
        msgIds.replace(msgIds.length() -1, msgIds.length(), ")");

        String where = "msgId in " + msgIds;

        SQLiteDatabase db = MelvenixDbBuilder.getAccountDatabase(groupId, false);
        Map<String, Pair<String, String>> resultMap = new HashMap<String, Pair<String, String>>();
        Cursor cur;
        try {
            cur = db.query(DUMY.getStoreName(),
                    null,
                    where,
                    null,
                    null,
                    null,
                    null);

            try {
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    String msgId = cur.getString((cur.getColumnIndex("msgId")));
                    String dataKey = cur.getString((cur.getColumnIndex("dataKey")));
                    String data = cur.getString((cur.getColumnIndex("data")));
                    // If several rows share a msgId, the row read last replaces earlier ones in
                    // the map.
                    resultMap.put(msgId, new Pair<String, String>(dataKey, data));
                    cur.moveToNext();
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        } catch (Exception e) {
            // A failed query is only printed; the map stays empty and every item is left
            // unchanged.
            e.printStackTrace();
        }

        for (int i = 0; i < items.size(); i++) {
            RecMessageItem recMessageItem = items.get(i);
            if (recMessageItem == null) {
                continue;
            }
            Pair<String, String> pair = resultMap.get(recMessageItem.msgId);

            if (pair != null) {
                String dataKey = pair.first;
                String data = pair.second;
                // Only the replyCount key is applied and other keys are read but ignored. A value
                // that does not parse, such as "abc", sets replyCount to 0.
                if ("replyCount".equals(dataKey)) {
                    try {
                        recMessageItem.replyCount = Integer.parseInt(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        recMessageItem.replyCount = 0;
                    }
                }

            }
        }
    }

    public static void upsert(SQLiteDatabase db, String groupId, String msgId, String dataKey, String msgData) {
        // A blank groupId, msgId or dataKey makes this a no-op; a null db falls back to the
        // group's account database.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(msgId) || TextUtils.isEmpty(dataKey)) {
            return;
        }
        if (db == null) {
            db = MelvenixDbBuilder.getAccountDatabase(groupId, true);
        }

        ContentValues values = new ContentValues();
        values.put("groupId", groupId);
        values.put("msgId", msgId);
        values.put("dataKey", dataKey);
        values.put("data", msgData);

        // Matches on msgId alone, so writing a second dataKey for the same message replaces the
        // first key and its data in that row.
        int result = db.update(DUMY.getStoreName(), values, "msgId=?", new String[]{msgId});
        // For example, msgData "3" with no row inserts one, while "0" with an existing row still
        // updates it to 0.
        if (result == 0) {
            // 无记录且 replyCount 为 0 时不插入
            if ("replyCount".equals(dataKey) && "0".equals(msgData)) {
                return;
            }
            db.insert(DUMY.getStoreName(), null, values);
        }

    }

    @Override
    public String getPostCreatSQL() {
        // Indexes msgId, the column that both the IN lookup and the update filter on.
        return "CREATE INDEX GeneralMsgChgStore_i1 ON "
                + getStoreName()
                + " (msgId) ";
    }

}
