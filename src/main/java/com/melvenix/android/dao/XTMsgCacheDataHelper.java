/*
 * Declares the SQLite layout of the message cache and of its unread-count side table, and serves
 * as the AbstractDataHelper for message cache rows. The nested schemas list their columns through
 * TableBuilder, and createIndex adds the sort index on MsgCacheItem. The generic query,
 * delelteItem and update entry points cast their argument and forward to message-specific methods.
 * getContentUri reports one of two provider URIs depending on useMelvenixUri.
 */
package com.melvenix.android.dao;

import android.content.Context;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.TableBuilder;
import com.melvenix.android.data.database.TableDefinition;
import com.melvenix.android.data.database.TableSchema;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.List;

public class XTMsgCacheDataHelper extends AbstractDataHelper {
    /**
     * Read only by getContentUri, where it selects between MelvenixProvider.OUT_MSG_LIST_URI and
     * the XT msg cache URI.
     */
    private boolean useMelvenixUri = false;

    /**
     * One row per message id with its group and unread count; unreadCount is 0 when an insert
     * omits it.
     */
    public static final class MsgUnreadCacheSchema implements TableSchema {
        public static final TableDefinition TABLE = new TableBuilder(
                "MsgUnreadCacheItem"
        ).addColumn("msgId", Column.DataType.TEXT, "NOT NULL"
        ).addColumn("groupId", Column.DataType.TEXT
        ).addColumn("unreadCount", Column.DataType.INTEGER, "DEFAULT 0");
    }

    /**
     * msgId is the only NOT NULL column without a default, so inserts must supply it. notifyStatus
     * and syncFlag default to 1, and the remaining NOT NULL integers default to 0.
     */
    public static final class MsgCacheSchema implements TableSchema {
        public static final TableDefinition TABLE = new TableBuilder(
                "MsgCacheItem"
        ).addColumn("msgId", Column.DataType.TEXT, "NOT NULL"
        ).addColumn("groupId", Column.DataType.TEXT
        ).addColumn("fromUserId", Column.DataType.TEXT
        ).addColumn("nickname", Column.DataType.TEXT
        ).addColumn("sendTime", Column.DataType.TEXT
        ).addColumn("content", Column.DataType.TEXT
        ).addColumn("msgLen", Column.DataType.INTEGER, "NOT NULL DEFAULT 0"
        ).addColumn("msgType", Column.DataType.INTEGER, "NOT NULL DEFAULT 0"
        ).addColumn("status", Column.DataType.INTEGER, "NOT NULL DEFAULT 0"
        ).addColumn("direction", Column.DataType.INTEGER, "NOT NULL DEFAULT 0"
        ).addColumn("isGif", Column.DataType.INTEGER, "NOT NULL DEFAULT 0"
        ).addColumn("paramJson", Column.DataType.TEXT
        ).addColumn("bgType", Column.DataType.TEXT
        ).addColumn("notifyDesc", Column.DataType.TEXT
        ).addColumn("notifyType", Column.DataType.INTEGER
        ).addColumn("notifyStatus", Column.DataType.INTEGER, "NOT NULL DEFAULT 1"
        ).addColumn("important", Column.DataType.INTEGER, "NOT NULL DEFAULT 0"
        ).addColumn("unReadUserCount", Column.DataType.INTEGER, "NOT NULL DEFAULT 0"
        ).addColumn("sourceMsgId", Column.DataType.TEXT
        ).addColumn("fromClientId", Column.DataType.TEXT
        ).addColumn("syncFlag", Column.DataType.INTEGER, "NOT NULL DEFAULT 1"
        ).addColumn("filePath", Column.DataType.TEXT
        ).addColumn("preFetchFlag", Column.DataType.INTEGER, "NOT NULL DEFAULT 0"
        ).addColumn("translationState", Column.DataType.INTEGER, "NOT NULL DEFAULT 0"
        ).addColumn("translation", Column.DataType.TEXT
        ).addColumn("translationExtra", Column.DataType.TEXT
        ).addColumn("clientMsgId", Column.DataType.TEXT
        );
    }

    /**
     * IF NOT EXISTS makes repeat calls harmless. The index orders by sendTime descending, then
     * direction ascending, which suits newest-first reads. sendTime is TEXT, so that order is
     * string order, which is chronological only when all values share one fixed-width format.
     */
    public static void createIndex(SQLiteDatabase db) {
        String sql = "CREATE INDEX IF NOT EXISTS MsgCacheItemOutterIndex ON MsgCacheItem(sendTime desc, direction asc)";

        db.execSQL(sql);
    }

    public XTMsgCacheDataHelper(Context context) {
        super(context);
    }

    @Override
    public void bulkInsert(List list) {

    }

    @Override
    public Object query(String id) {
        // Forwards the generic lookup to findMessage, which returns null here.
        return findMessage(id);
    }

    public RecMessageItem findMessage(String id) {
        return null;
    }

    @Override
    public int delelteItem(Object obj) {
        // The cast throws ClassCastException unless obj is a RecMessageItem.
        RecMessageItem message = (RecMessageItem) obj;
        return deleteMessage(message);
    }

    public int deleteMessage(RecMessageItem message) {
        return 0;
    }

    @Override
    public int deleteAll() {
        return 0;
    }

    @Override
    public int deleteMore(int limit) {
        return 0;
    }

    @Override
    public int update(Object obj) {
        // Same cast rule as delelteItem: only a RecMessageItem is accepted.
        RecMessageItem message = (RecMessageItem) obj;
        return updateMessage(message);
    }

    public int updateMessage(RecMessageItem message) {
        return 0;
    }

    @Override
    protected Uri getContentUri() {
        // true selects the MelvenixProvider message list URI; false selects the URI registered as
        // xt_msg_cache with code 14 in XTMelvenixProvider.
        if (useMelvenixUri)
            return MelvenixProvider.OUT_MSG_LIST_URI;
        else
            return XTMelvenixProvider.msgCacheUri;
    }

    @Override
    public CursorLoader getCursorLoader() {
        return null;
    }
}
