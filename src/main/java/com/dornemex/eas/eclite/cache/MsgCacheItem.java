/*
 * Caches chat messages in a SQLite table named MsgCacheItem, with one row per msgId, inside the
 * account database that getAccountDatabase resolves from a group id. Writes build a ContentValues
 * through getContentValues and go to insertOrUpdate. That method updates first and inserts only
 * when nothing matched, then applies any withdraw event to its target row, then removes a row
 * stored under the message's clientMsgId. Reads turn each row into a RecMessageItem through
 * cursorToMsg, and most list loaders then attach quick-expression and general-change data to the
 * list. sendTime is stored as text, so every range and ordering on it is a string comparison, and
 * several queries filter a group only inside a window of 20000 rows taken across the whole table.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.melvenix.android.event.WithdrawNotifyEvent;
import com.melvenix.android.dao.MelvenixDbBuilder;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.BusProvider;
import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.helper.MessageUtils;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.common.util.DateUtils;
import com.galvonex.log.XlogRecord;
import com.galvonex.log.Logger;
import com.galvonex.log.XlogManager;
import com.galvonex.im.chat.entity.EventMsgEntity;
import com.galvonex.utils.ChatIdUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * Store subclass that supplies the table schema and index; all data access goes through its static
 * methods.
 */
public class MsgCacheItem extends Store {

    /**
     * 图片消息的查询条件
     */
    private static final String IMAGE_SELECTION = "msgType != 0  /*\u6392\u9664\u64a4\u56de\u6d88\u606f*/\nAND\n(\n(msgType = 23) /*\u5bcc\u6587\u672c\u6d88\u606f*/\nor\n(msgType = 8 and paramJson like '%\"ftype\":1%') /*\u8f83\u65b0\u7248\u672c\u7684\u5404\u5ba2\u6237\u7aef\u53d1\u7684\u56fe\u7247\u6d88\u606f\u4e00\u5b9a\u547d\u4e2d\u6b64\u89c4\u5219*/\nor\n(paramJson like '%\"ext\":\"png\"%' or paramJson like '%\"ext\":\"jpg\"%' or paramJson like '%\"ext\":\"jpeg\"%'\nor paramJson like '%\"ext\":\"bmp\"%' or paramJson like '%\"ext\":\"gif\"%' or paramJson like '%\"ext\":\"xtimg\"%')  /*\u517c\u5bb9\u8001\u7cfb\u7edf\u7684\u56fe\u7247\u6d88\u606f*/\n)\nAND paramJson not like '%\"emojiType\":\"original\"%' /*\u6392\u9664\u8868\u60c5*/";
    private static final long serialVersionUID = 1L;
    /**
     * Instance kept only so static code can call getStoreName(); loadMsg by id list uses it to
     * name the table.
     */
    public static final MsgCacheItem DUMY = new MsgCacheItem();

    /**
     * 将正在发送的短信状态都设置为取消
     */
    public static void cancelAllSending() {
        try {
            // The same status change runs against both the StoreManager database and the
            // MelvenixDbBuilder helper database, so rows in either are cancelled.
            StoreManager.getWritableDb().execSQL("UPDATE MsgCacheItem SET status=5 WHERE status = 3", new Object[0]);
            MelvenixDbBuilder.getHelper().getWritableDatabase().execSQL("UPDATE MsgCacheItem SET status=5 WHERE status = 3");
        } catch (Exception e) {
            // One try covers both updates, so if the first throws, the second database is never
            // updated.
            e.printStackTrace();
        }
    }

    /**
     * 将cursor转化为消息实体
     *
     * @param c 从db中索取的cursor
     * @return
     */
    private static RecMessageItem cursorToMsg(Cursor c) {
        // Columns are read by name, so column order in the schema does not matter; bgType and
        // preFetchFlag are written by getContentValues but not read back here.
        RecMessageItem msg = new RecMessageItem();
        msg.groupId = c.getString(c.getColumnIndex("groupId"));
        msg.msgId = c.getString(c.getColumnIndex("msgId"));
        msg.fromUserId = c.getString(c.getColumnIndex("fromUserId"));
        msg.nickname = c.getString(c.getColumnIndex("nickname"));
        msg.sendTime = c.getString(c.getColumnIndex("sendTime"));
        // A row with a NULL sendTime yields "" instead of null.
        if (msg.sendTime == null) msg.sendTime = "";
        msg.content = c.getString(c.getColumnIndex("content"));
        msg.msgLen = c.getInt(c.getColumnIndex("msgLen"));
        msg.msgType = c.getInt(c.getColumnIndex("msgType"));
        msg.status = c.getInt(c.getColumnIndex("status"));
        msg.direction = c.getInt(c.getColumnIndex("direction"));
        msg.isGif = c.getInt(c.getColumnIndex("isGif"));
        String paramJson = c.getString(c.getColumnIndex("paramJson"));
        msg.paramJson = paramJson;
        msg.notifyDesc = c.getString(c.getColumnIndex("notifyDesc"));
        msg.notifyType = c.getInt(c.getColumnIndex("notifyType"));
        msg.notifyStatus = c.getInt(c.getColumnIndex("notifyStatus"));
        // Only the stored value 1 becomes true; any other integer reads as false.
        msg.important = c.getInt(c.getColumnIndex("important")) == 1;
        msg.unReadUserCount = c.getInt(c.getColumnIndex("unReadUserCount"));
        msg.sourceMsgId = c.getString(c.getColumnIndex("sourceMsgId"));
        msg.fromClientId = c.getString(c.getColumnIndex("fromClientId"));
        msg.syncFlag = c.getInt(c.getColumnIndex("syncFlag"));
        msg.localPath = c.getString(c.getColumnIndex("filePath"));
        msg.translationState = c.getInt(c.getColumnIndex("translationState"));
        msg.translation = c.getString(c.getColumnIndex("translation"));
        msg.translationExtra = c.getString(c.getColumnIndex("translationExtra"));
        msg.clientMsgId = c.getString(c.getColumnIndex("clientMsgId"));

        // The object returned is whatever transMsg produces, so sendFailErrorMsg below is set on
        // that result, not on msg.
        RecMessageItem innerRecMessageItem = MessageUtils.transMsg(msg);

        JSONObject paramJSON = null;
        // An empty paramJson and the literal text "null" both count as no JSON; a parse failure is
        // printed and also leaves paramJSON null, so no error message is set.
        if (!TextUtils.isEmpty(paramJson) && !"null".equals(paramJson)) {
            try {
                paramJSON = new JSONObject(paramJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (paramJSON != null) {
            // For example, paramJson {"__android_local_param":{"send_fail_err_msg":"timeout"}}
            // sets sendFailErrorMsg to "timeout"; if the inner object lacks that key, optString
            // gives "".
            JSONObject localParamJSON = paramJSON.optJSONObject("__android_local_param");
            if (localParamJSON != null) {
                innerRecMessageItem.sendFailErrorMsg = localParamJSON.optString("send_fail_err_msg");
            }
        }
        return innerRecMessageItem;
    }

    /**
     * 删除网络id的聊天记录
     *
     * @param networkId
     */
    public static void delMessage(String networkId) {
        // The id both picks the account database and matches the groupId column, so every row of
        // that one group is removed.
        SQLiteDatabase db = MelvenixDbBuilder.getAccountDatabase(networkId, true);
        db.execSQL("DELETE FROM MsgCacheItem WHERE groupId=?", new Object[]{networkId});
    }

    /**
     * 删除某个回话组的某个消息
     *
     * @param groupId 会话组消息的id
     * @param msg     被删除消息对应的消息体实体(根据其msgid去删除)
     */
    public static void delete(String groupId, RecMessageItem msg) {
        // Only msg.msgId is used to match the row; groupId only chooses which database to open.
        deleteByMsgId(null, groupId, msg.msgId);
    }

    /**
     * 根据msgId删除对应的消息
     *
     * @param db      要删除消息对应groupId的SQLite的对行数据库，为null时则内部会获取下
     * @param groupId 要删除消息对应的groupId
     * @param msgId   要删除的消息id
     */
    private static int deleteByMsgId(SQLiteDatabase db, String groupId, String msgId) {
        // Callers that already hold a connection, such as insertOrUpdate, pass it in so the delete
        // runs on the same one; the return value is the number of rows removed, 0 when the id is
        // absent.
        if (db == null) {
            db = MelvenixDbBuilder.getAccountDatabase(groupId, true);
        }
        return db.delete("MsgCacheItem", "msgId=?", new String[]{msgId});
    }

    /**
     * 每个消息的paramJson是String类型的，内部含有JSon格式的内容，在此处将其解析，并添加相关的撤回信息又转为String，用于存数据库或者做其他用途
     *
     * @param recMessageItem 被撤回的消息 MsgId 及 content
     * @param eventMsgEntity 撤回事件的消息
     * @return
     * @throws JSONException
     */
    private static String genParamJsonString(RecMessageItem recMessageItem, EventMsgEntity eventMsgEntity) throws JSONException {
        JSONObject paramJsonObj;
        // An empty, "null" or unparsable paramJson starts from an empty object, so the withdraw
        // keys are always written.
        if (TextUtils.isEmpty(recMessageItem.paramJson) || TextUtils.equals(recMessageItem.paramJson, "null")) {
            paramJsonObj = new JSONObject();
        } else {
            try {
                paramJsonObj = new JSONObject(recMessageItem.paramJson);
            } catch (Exception e) {
                paramJsonObj = new JSONObject();
            }
        }
        // put overwrites any key of the same name already in the original JSON.
        paramJsonObj.put("withdrawMsgType", "replace");
        paramJsonObj.put("withdrawMsgId", eventMsgEntity.withdrawMsgId);
        paramJsonObj.put("type", "withdrawMsg");
        paramJsonObj.put("sysType", "withdrawMsg");
        paramJsonObj.put("withdrawMsg", "replace");
        //删除desc消息描述
        paramJsonObj.remove("desc");

        // The original text is kept only when all three hold: the original is msgType 2, the
        // withdraw event's sender is the original sender, and that sender is the current user. In
        // every other case originContent is an empty string and originMsgType is not written.
        if (recMessageItem.msgType == 2 && TextUtils.equals(eventMsgEntity.fromUserId, recMessageItem.fromUserId)
                && Me.get().isCurrentMe(eventMsgEntity.fromUserId)) {
            //如果是自己发的文本消息，则保留原内容
            paramJsonObj.put("originContent", recMessageItem.content);
            paramJsonObj.put("originMsgType", 2);
        } else {
            paramJsonObj.put("originContent", "");
        }
        return paramJsonObj.toString();
    }

    /**
     * 将RecMessageItem 转为mstCache对应的ContentValues
     *
     * @param groupId                 此消息所属会话组
     * @param msgItem                 被转换的消息对象
     * @param bUpdateTimeWhenExisting 为true时不写入sendTime
     * @param syncFlag                此消息是否由于主动拉取所得
     * @return
     */
    public static ContentValues getContentValues(String groupId, RecMessageItem msgItem, boolean bUpdateTimeWhenExisting, boolean syncFlag) {

        // isGif, translationState, translation and translationExtra are never written here. An
        // update therefore leaves them as they were, and an insert gets the schema defaults.
        ContentValues cv = new ContentValues();
        cv.put("msgId", msgItem.msgId);
        cv.put("groupId", groupId);
        cv.put("fromUserId", msgItem.fromUserId);
        String nickname = msgItem.nickname;
        // The nickname goes through StringUtils2.normalize before storing, so the stored value can
        // differ from msgItem.nickname.
        nickname = StringUtils2.normalize(nickname);
        cv.put("nickname", nickname);
        // Leaving sendTime out means an update keeps the stored time; updateWithDrawMsg relies on
        // this so a replaced message keeps its place in the sendTime order.
        if (!bUpdateTimeWhenExisting) {
            cv.put("sendTime", msgItem.sendTime);
        }
        cv.put("msgLen", msgItem.msgLen);
        cv.put("msgType", msgItem.msgType);
        cv.put("status", msgItem.status);
        cv.put("content", msgItem.content);
        cv.put("direction", msgItem.direction);
        cv.put("paramJson", msgItem.paramJson);
        cv.put("bgType", msgItem.bgType);
        cv.put("notifyDesc", msgItem.notifyDesc);
        cv.put("notifyType", msgItem.notifyType);
        cv.put("notifyStatus", msgItem.notifyStatus);
        cv.put("important", msgItem.important ? 1 : 0);
        cv.put("unReadUserCount", msgItem.unReadUserCount);
        cv.put("sourceMsgId", msgItem.sourceMsgId);
        cv.put("fromClientId", msgItem.fromClientId);
        // The boolean is stored as 1 or 0 so queries can filter on syncFlag = 1.
        cv.put("syncFlag", syncFlag ? 1 : 0);
        // When no local path is given, the key is absent, so an update does not wipe a filePath
        // stored earlier.
        if (!TextUtils.isEmpty(msgItem.localPath)) {
            //有本地路径时才写入filePath字段
            cv.put("filePath", msgItem.localPath);
        }
        cv.put("preFetchFlag", msgItem.preFetchFlag);
        // As with filePath, an empty clientMsgId leaves any stored value untouched.
        if (!TextUtils.isEmpty(msgItem.clientMsgId)) {
            cv.put("clientMsgId", msgItem.clientMsgId);
        }
        return cv;
    }

    /**
     * 获取时间范围内按sendTime倒序、偏移offset条后的已同步接收消息id
     *
     * @param groupId      会话组id
     * @param fromSendTime 起始时间(包含)
     * @param toSendTime   结束时间(包含)
     * @param offset       偏移条数
     * @return 消息id，没有时返回null
     */
    public static String getOffsetMsgIdInRange(String groupId, String fromSendTime, String toSendTime, int offset) {
        // The argument order matches the placeholders: group, the excluded msgType 9, the two
        // inclusive bounds, then the offset, which SQLite accepts as text. Rows are taken newest
        // first, so offset 0 gives the newest direction-0 synced row in the range and offset 2
        // gives the third newest. The method returns null when no row exists at that offset or
        // when any exception occurs.
        String[] args = {groupId, String.valueOf(9), fromSendTime, toSendTime, String.valueOf(offset)};
        try (Cursor cursor = MelvenixDbBuilder.getAccountDatabase(groupId, false)
                .rawQuery("select msgId from MsgCacheItem where groupId = ? and msgType != ? and direction = 0 and syncFlag = 1 and sendTime >= ? and sendTime <= ? order by sendTime desc limit 1 offset ?",
                        args)) {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("msgId"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public String getCreateSQL() {
        // msgId is the primary key, so inserting a msgId that already exists fails; insertOrUpdate
        // therefore updates first. syncFlag and notifyStatus default to 1; the other integer
        // columns default to 0.
        return "CREATE TABLE MsgCacheItem ("
                + "msgId VARCHAR PRIMARY KEY  NOT NULL,"
                + "groupId VARCHAR ,"
                + "fromUserId VARCHAR ,"
                + "nickname VARCHAR ,"
                + "sendTime VARCHAR, "
                + "content VARCHAR, "
                + "msgLen INTEGER NOT NULL  DEFAULT 0, "
                + "msgType INTEGER NOT NULL  DEFAULT 0,"
                + "status INTEGER NOT NULL  DEFAULT 0,"
                + "direction INTEGER NOT NULL  DEFAULT 0,"
                + "isGif INTEGER NOT NULL  DEFAULT 0,"
                + "paramJson VARCHAR,"
                + "bgType VARCHAR, "
                + "notifyDesc VARCHAR, "
                + "notifyType INTEGER, "
                + "notifyStatus INTEGER NOT NULL  DEFAULT 1,"
                + "important INTEGER NOT NULL  DEFAULT 0,"
                + "unReadUserCount INTEGER NOT NULL  DEFAULT 0,"
                + "sourceMsgId VARCHAR, "
                + "fromClientId VARCHAR,"
                + "syncFlag INTEGER NOT NULL DEFAULT 1," //此属性标记此条消息是否有拉取
                + "filePath VARCHAR ,"
                + "preFetchFlag INTEGER NOT NULL DEFAULT 0, "
                + "translationState INTEGER NOT NULL DEFAULT 0, "
                + "translation VARCHAR, translationExtra VARCHAR, clientMsgId VARCHAR)";
    }

    @Override
    public String getPostCreatSQL(){
        // Runs after table creation; the index matches the "sendTime desc, direction asc" ordering
        // that queryLastestMsgItemByGroupId uses, and it also serves the other sendTime-ordered
        // queries.
        return "CREATE INDEX IF NOT EXISTS MsgCacheItemIndex ON MsgCacheItem(sendTime desc, direction asc);";
    }

    /**
     * 插入消息或者更新消息
     *
     * @param dbHelper
     * @param networkId
     * @param msgItem
     * @param syncFlag
     */
    public static void insertOrUpdate(SQLiteDatabase dbHelper, String networkId, RecMessageItem msgItem, boolean syncFlag) {
        // false here means sendTime is always written, unlike the withdraw replacement path.
        ContentValues cv = getContentValues(networkId, msgItem, false, syncFlag);
        if (dbHelper == null) {
            dbHelper = MelvenixDbBuilder.getAccountDatabase(networkId, true);
        }

        // update returns the number of matched rows; 0 means the msgId is new, so the same values
        // are inserted.
        int result = dbHelper.update("MsgCacheItem", cv, "msgId=?", new String[]{msgItem.msgId});
        if (result == 0) {
            dbHelper.insert("MsgCacheItem", null, cv);
        }
        // This runs after the event row itself has been stored, so a withdraw event is kept as its
        // own row as well as acting on its target.
        handleWithdrawEventMsg(dbHelper, networkId, msgItem);
        //删除以clientMsgId存储的消息
        if (!TextUtils.isEmpty(msgItem.clientMsgId)) {
            // deleteByMsgId matches the msgId column against the clientMsgId value, which removes
            // the row written earlier under that id.
            deleteByMsgId(dbHelper, networkId, msgItem.clientMsgId);
        }
    }

    /**
     * 处理撤回消息
     * 在此撤回消息替换掉原消息
     *
     * @param dbHelper
     * @param networkId 被撤回消息对应的groupId
     * @param item      撤回消息
     */
    public static void handleWithdrawEventMsg(SQLiteDatabase dbHelper, String networkId, RecMessageItem item) {
        // A null item is ignored, so callers can pass any message without checking it first.
        if (item == null) {
            return;
        }

        //如果是撤回消息，替换消息
        if (MessageUtils.ifWithdrawMsg(item)) {
            EventMsgEntity eventMsgEntity = new EventMsgEntity(item);
            if (!TextUtils.isEmpty(eventMsgEntity.paramJson)) {
                String withdrawMsgId = eventMsgEntity.withdrawMsgId;
                String withdrawMsgType = eventMsgEntity.withdrawMsgType;
                String paramJson = null;
                // Without a target id nothing is changed and no event is posted.
                if (withdrawMsgId != null) {
                    // "delete" removes the target row, and "replace" rewrites it in place. Any
                    // other type changes nothing but still posts the event, with a null paramJson.
                    if ("delete".equals(withdrawMsgType)) {
                        deleteByMsgId(dbHelper, networkId, withdrawMsgId);
                    } else if ("replace".equals(withdrawMsgType)) {
                        paramJson = updateWithDrawMsg(dbHelper, networkId, eventMsgEntity);
                    }
                    // The event carries the new paramJson after a replace. It carries the row's
                    // existing paramJson if that row was already msgType 0, and null when the row
                    // was not found or the type was "delete".
                    BusProvider.postOnMain(new WithdrawNotifyEvent(withdrawMsgId, withdrawMsgType, paramJson, eventMsgEntity.content));
                }
            }
        }
    }

    /**
     * 针对撤回消息进行更新操作操作
     *
     * @param db               消息对应groupId的数据库，为null时，内部会获取数据库
     * @param networkId        撤回消息对应的groupId，此处根据其获取到对应的账户数据库
     * @param eventMsgEntity   撤回消息更新实体，内有撤回消息的消息id参数，根据其id去对应替换掉原消息
     * @return
     */
    private static String updateWithDrawMsg(SQLiteDatabase db, String networkId, EventMsgEntity eventMsgEntity) {
        if (db == null) {
            db = MelvenixDbBuilder.getAccountDatabase(networkId, true);
        }
        // Reading and rewriting the target row inside one transaction keeps them on the same row
        // state.
        db.beginTransaction();
        Cursor cursor = null;
        RecMessageItem item = null;
        try {
            cursor = db.query("MsgCacheItem", null, "msgId = ?", new String[]{eventMsgEntity.withdrawMsgId}, null, null, null);
            // msgId is the primary key, so at most one row can match.
            if (cursor.moveToFirst()) {
                item = cursorToMsg(cursor);
            }
            /*
            如果没有需要被替换的消息，则忽略此撤回消息
             */
            if (item != null && item.msgType != 0) {
                String paramJson = genParamJsonString(item, eventMsgEntity);
                //撤回的消息msgType置为0
                item.msgType = 0;
                item.content = eventMsgEntity.content;
                item.paramJson = paramJson;
                // Passing true keeps the stored sendTime and marks the row with syncFlag 1.
                db.update("MsgCacheItem", MsgCacheItem.getContentValues(networkId, item, true, true), "msgId=?", new String[]{item.msgId});
            }
            // This is reached even when no row matched. An exception skips it, so endTransaction
            // rolls back any partial write.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            db.endTransaction();
        }
        // If genParamJsonString throws after the row was read, item is set but its paramJson is
        // the original one, so that original value is returned.
        return item != null ? item.paramJson : null;
    }

    /**
     * Loads one page of up to 20 messages next to a time boundary and returns them in ascending
     * sendTime order in both directions.
     */
    public static List<RecMessageItem> loadMsg(String groupId, String sendTimeFrom, String sendTimeTo, boolean asc) {
        List<RecMessageItem> vs = new LinkedList<RecMessageItem>();
        Cursor c = null;

        // Descending mode reads the half-open range [from, to); ascending mode reads (from, to].
        // For example, with asc false and to set to the sendTime of the oldest message shown, this
        // returns up to 20 messages strictly older than it.
        String whereClause = " groupId = ? and msgType != ? and sendTime >= ? and sendTime < ? ";
        String orderBy = "sendTime desc";
        if (asc) {
            whereClause = " groupId = ? and msgType != ? and sendTime > ? and sendTime <= ? ";
            orderBy = "sendTime asc";
        }
        String limit = String.valueOf(20);
        try {
            SQLiteDatabase db = MelvenixDbBuilder.getAccountDatabase(groupId, false);
            c = db.query("MsgCacheItem", null,
                    whereClause, new String[]{groupId, String.valueOf(9), sendTimeFrom, sendTimeTo},
                    null, null, orderBy, limit);
            // In descending mode each row goes to the head of the LinkedList, so newest-first rows
            // end up oldest-first, the same order that ascending mode produces.
            c.moveToFirst();
            for (; !c.isAfterLast(); c.moveToNext()) {
                RecMessageItem m = cursorToMsg(c);
                if (asc) {
                    vs.add(m);
                } else {
                    vs.add(0, m);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        //下面是加载表情消息内容的和插入分享消息和通知消息,相关附属消息
        QuickExprStore.getAndAttachToMsgList(groupId, vs);
        GeneralMsgChgStore.getAndAttachToMsgList(groupId, vs);
        return vs;
    }

    /**
     * 通过消息id获取消息
     *
     * @param recMessageId
     * @return
     */
    public static RecMessageItem loadMsg(String groupId, String recMessageId) {
        // The single-id lookup skips the attachment step.
        return loadMsg(groupId, recMessageId, false);
    }

    /**
     * 根据消息所属的groupId，以及消息本身的id，返回消息实体
     *
     * @param groupId
     * @param recMessageId 目标消息id
     * @param asyncload    是否同时加载对应的表情消息和通知消息
     * @return
     */
    public static RecMessageItem loadMsg(String groupId, String recMessageId, boolean asyncload) {

        // A blank id returns null without opening a database.
        if (StringUtils2.isBlank(recMessageId))
            return null;

        List<String> recMessageIds = new ArrayList<>(1);
        recMessageIds.add(recMessageId);

        List<RecMessageItem> recMessageItems = loadMsg(groupId, recMessageIds, asyncload);
        if (recMessageItems != null && recMessageItems.size() > 0) {
            return recMessageItems.get(0);
        } else {
            return null;
        }
    }

    /**
     * 根据id列表加载对应list数据
     *
     * @param groupId
     * @param recMessageIds
     * @param asyncload     是否同时加载对应的表情消息和通知消息
     * @return
     */
    public static List<RecMessageItem> loadMsg(String groupId, List<String> recMessageIds, boolean asyncload) {
        // Empty input gives null, not an empty list, so callers must handle null as well as an
        // empty result.
        if (TextUtils.isEmpty(groupId) || recMessageIds == null || recMessageIds.size() == 0) {
            return null;
        }

        List<RecMessageItem> vs = new ArrayList<RecMessageItem>();
        SQLiteDatabase db = MelvenixDbBuilder.getAccountDatabase(groupId, false);

        // Builds a literal IN list such as msgId in ('a','b'); a quote inside an id is doubled, so
        // O'x becomes 'O''x'. A null id becomes the text 'null', which only matches a msgId that
        // is literally null.
        StringBuilder sb = new StringBuilder("msgId in (");
        for (int i = 0; i < recMessageIds.size(); i++) {
            String recMessageId = recMessageIds.get(i);
            sb.append("'");
            //转义单引号，避免拼接的id破坏SQL
            sb.append(recMessageId != null ? recMessageId.replace("'", "''") : null);
            sb.append("'");
            if (i != recMessageIds.size() - 1) {
                sb.append(",");
            }
        }
        sb.append(")");

        Cursor c = null;
        try {
            // There is no groupId filter, so ids match anywhere in this database, and rows come
            // back in database order, not in the order of recMessageIds.
            c = db.query(DUMY.getStoreName(), null, sb.toString(),
                    null, null, null, null);
            c.moveToFirst();
            for (; !c.isAfterLast(); c.moveToNext()) {
                RecMessageItem m = cursorToMsg(c);
                vs.add(m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
        // Attachments are added only when the caller asks for them.
        if (asyncload) {
            //下面是加载表情消息内容的和插入分享消息和通知消息,相关附属消息
            QuickExprStore.getAndAttachToMsgList(groupId, vs);
            GeneralMsgChgStore.getAndAttachToMsgList(groupId, vs);
        }

        return vs;
    }

    /**
     * Returns up to num messages of the group between two sendTime bounds, oldest first, and then
     * attaches related data. Each bound is inclusive or exclusive according to its flag.
     */
    public static List<RecMessageItem> loadMsgBySendTime(String groupId, String lowSendTime, String upSendTime,
        int num, boolean leftClose, boolean rightClose) {
        List<RecMessageItem> vs = new LinkedList<RecMessageItem>();
        Cursor c = null;
        try {
            SQLiteDatabase db = MelvenixDbBuilder.getAccountDatabase(groupId, false);
            // For example, leftClose false and rightClose true give A < sendTime <= B. The
            // argument array lists the upper bound first because the clause tests it first.
            String where = "sendTime " + (rightClose ? "<=" : "<") + " ? and sendTime " + (leftClose ? ">=" : ">")
                    + " ? and groupId = ? and msgType != ?";
            c = db.query("MsgCacheItem", null, where, new String[] { upSendTime, lowSendTime, groupId,
                    String.valueOf(9) }, null, null, "sendTime", String.valueOf(num));
            c.moveToFirst();
            for (; !c.isAfterLast(); c.moveToNext()) {
                RecMessageItem m = cursorToMsg(c);
                vs.add(m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        //下面是加载表情消息内容的和插入分享消息和通知消息,相关附属消息
        QuickExprStore.getAndAttachToMsgList(groupId, vs);
        GeneralMsgChgStore.getAndAttachToMsgList(groupId, vs);

        return vs;
    }

    public static void markAllAsRead(String networkId) {
        SQLiteDatabase db = MelvenixDbBuilder.getAccountDatabase(networkId, true);
        // Only status 0 rows of this group become 1; other status values are left as they are.
        db.execSQL("UPDATE MsgCacheItem SET status=1 WHERE groupId=? and status = 0", new Object[]{networkId});
    }

    /**
     * Bulk-loads 500000 synthetic rows into either the StoreManager database or the helper
     * database. Each row copies msgItem's columns but gets a random groupId and msgId and a
     * shuffled sendTime, all inside one transaction.
     */
    public static void testInsert(boolean usestoremanager, RecMessageItem msgItem) {
        long time = System.currentTimeMillis();
        String curTime = DateUtils.formatTime(time);
        int count = 500000;

        List<String> sendTime = new ArrayList<>(count);
        for (int i = 0; i < count; ++i) {
            // Each time is 20 seconds earlier than the previous one, so i = 2 is 40 seconds before
            // now; the largest offset, 499999 * 20 = 9999980, fits in an int.
            String date = DateUtils.offsetTime(curTime, -i * 20, ChronoUnit.SECONDS);
            sendTime.add(date);
        }

        Collections.shuffle(sendTime);
        SQLiteDatabase db;
        if (usestoremanager) {
            db = StoreManager.getWritableDb();
        } else {
            db = MelvenixDbBuilder.getHelper().getWritableDatabase();
        }

        db.beginTransaction();
        try {
            for (int i = 0; i < count; ++i) {
                //群id，不断变化
                String groupId = UUID.randomUUID().toString();
                // The "1" given as groupId is replaced on the next line by the random id.
                ContentValues cv = getContentValues("1", msgItem, false, true);

                cv.put("groupId", groupId);
                //msgId，不断变化
                String msgId = UUID.randomUUID().toString();
                cv.put("msgId", msgId);
                //发送时间，减小的随机序列
                cv.put("sendTime", sendTime.get(i));
                // content gets the first 8 characters of the random msgId, so each row's content
                // is distinct.
                cv.put("content", msgId.substring(0, 8));

                db.insert("MsgCacheItem", null, cv);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * 加载某个group最新的消息，同步获取表情描述和通知描述内容
     *
     * @param groupId
     * @param limitCount 加载的条数
     * @return
     */
    public static List<RecMessageItem> loadGroupLatestMsgs(String groupId, int limitCount) {
        final long t1 = System.currentTimeMillis();
        List<RecMessageItem> msgList = new ArrayList<>();
        // The inner query takes the newest 20000 rows of the whole table, and the outer query
        // keeps this group's rows minus msgType 9 and caps them at limitCount. A group with no
        // rows among those 20000 therefore gets an empty list.
        String sql = "select * from (\n" +
                "\n" +
                "\n" +
                "select * from MsgCacheItem order by sendTime desc limit 20000\n" +
                "\n" +
                ")\n" +
                "\n" +
                "where groupId = ? and msgType != 9 limit " + limitCount;
        SQLiteDatabase db = MelvenixDbBuilder.getAccountDatabase(groupId, false);
        try (Cursor cursor = db.rawQuery(sql, new String[]{groupId})) {
            cursor.moveToFirst();
            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                RecMessageItem recMessageItem = cursorToMsg(cursor);
                // Inserting each row at the head turns the newest-first rows into an oldest-first
                // list.
                msgList.add(0, recMessageItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        long anotherTime = -1;
        // The largest ROWID is read only so it can be included in the timing log.
        final String anotherSql = "select max(ROWID) from MsgCacheItem";
        try (Cursor cursor = db.rawQuery(anotherSql, null)) {
            if (cursor.moveToFirst()) {
                anotherTime = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final long t2 = System.currentTimeMillis();
        QuickExprStore.getAndAttachToMsgList(groupId, msgList);
        GeneralMsgChgStore.getAndAttachToMsgList(groupId, msgList);
        final long t3 = System.currentTimeMillis();
        // cost covers the whole call, and diff covers only the two attachment steps after the
        // queries.
        long cost = t3 - t1;
        long diff = t3 - t2;
        Logger.log("yzj-im", "MsgCacheItem loadGroupLatestMsgs used: " + cost + "ms, maxRowId = " + anotherTime + ", subCost: " + diff);
        final boolean isExternal = ChatIdUtils.isExternalGroup(groupId);
        final String subQryMethod = "loadGroupLatestMsgs";

        // 耗时记录
        XlogRecord record = new XlogRecord();
        record.setTag(MsgCacheItem.class.getSimpleName());
        record.setMessage(String.format(Locale.US,
                "sql_%s useTime_%d isExt_%s maxRowId_%d customType_sql subQryTime_%d",
                subQryMethod,
                cost,
                isExternal,
                anotherTime,
                diff));
        XlogManager.getInstance().write("", record, 100);
        return msgList;
    }

    /**
     * 查询某时间之后的图片消息
     *
     * @param groupid  加载图片消息对应的会话组id
     * @param sendTime 查询此时间之后的消息，时间无效时不查询
     * @param limit    查询的条数
     * @return 返回所查询到的图片消息列表
     */

    public static List<RecMessageItem> queryImageMsgsAfterTime(final String groupid, final String sendTime, final int limit) {
        // Looks for image messages after a time: it takes the 20000 rows just after sendTime,
        // nearest first, filters them to this group and IMAGE_SELECTION, and keeps at most limit
        // of them.
        long t1 = System.currentTimeMillis();
        List<RecMessageItem> msgList = null;
        String sql = "select * from (\n" +
                "\n" +
                "select * from MsgCacheItem where sendTime > ? order by sendTime asc limit 20000\n" +
                "\n" +
                ") where groupId = ? and " + IMAGE_SELECTION + " limit " + limit;
        // An empty group id or an invalid sendTime skips the query, and the method returns null.
        if (!TextUtils.isEmpty(groupid) && DateUtils.isValidDateTime(sendTime)) {
            try (Cursor cursor = MelvenixDbBuilder.getAccountDatabase(groupid, true).rawQuery(sql, new String[]{sendTime, groupid})) {
                cursor.moveToFirst();
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    // The list is created only on the first row, so no matches also gives null
                    // rather than an empty list.
                    if (msgList == null) {
                        msgList = new ArrayList<>();
                    }
                    RecMessageItem recMessageItem = cursorToMsg(cursor);
                    msgList.add(recMessageItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        long t2 = System.currentTimeMillis();
        Logger.log("yzj-im", "MsgCacheItem queryImageMsgsAfterTime used: " + (t2 - t1));
        return msgList;
    }

    /**
     * 查询某时间之前的图片消息
     *
     * @param groupid  加载图片消息对应的会话组id
     * @param sendTime 查询此时间之前的消息，时间无效时不查询
     * @param limit    查询的条数
     */
    public static List<RecMessageItem> queryImageMsgsBeforeTime(final String groupid, final String sendTime, final int limit) {
        long t1 = System.currentTimeMillis();
        List<RecMessageItem> msgList = null;
        // Mirror of the after-time query: the window is the 20000 rows just before sendTime,
        // newest first, so the returned list runs from newest to oldest.
        String sql = "select * from (\n" +
                "\n" +
                "select * from MsgCacheItem where sendTime < ? order by sendTime desc limit 20000\n" +
                "\n" +
                ") where groupId = ? and " + IMAGE_SELECTION + " limit " + limit;
        if (!TextUtils.isEmpty(groupid) && DateUtils.isValidDateTime(sendTime)) {
            try (Cursor cursor = MelvenixDbBuilder.getAccountDatabase(groupid, true).rawQuery(sql, new String[]{sendTime, groupid})) {
                cursor.moveToFirst();
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    if (msgList == null) {
                        msgList = new ArrayList<>();
                    }
                    RecMessageItem recMessageItem = cursorToMsg(cursor);
                    msgList.add(recMessageItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        long t2 = System.currentTimeMillis();
        Logger.log("yzj-im", "MsgCacheItem queryImageMsgsBeforeTime used: " + (t2 - t1));
        return msgList;
    }

    /**
     * 获得更新的一条消息
     *
     * @param groupId
     * @return
     */
    public static RecMessageItem queryLastestMsgItemByGroupId(String groupId) {
        RecMessageItem item = null;
        SQLiteDatabase db = MelvenixDbBuilder.getAccountDatabase(groupId, true);

        // Rows with the same sendTime are ordered by direction ascending; only the first row is
        // converted, and no exception is caught here.
        Cursor cursor = db.rawQuery("SELECT * FROM MsgCacheItem where groupId=? and msgType <> ? order by sendTime desc,direction asc", new String[]{groupId, String.valueOf(9)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = cursorToMsg(cursor);
            }
            cursor.close();
        }
        return item;
    }

    public static String queryLatestSyncMsgSendTime(String groupId) {
        String latestSendTime = null;
        // Returns the newest sendTime among this group's synced rows, msgType 9 excluded, or null
        // when none exist or the query fails.
        String sql = "SELECT sendTime FROM MsgCacheItem where groupId=? and msgType <> ? and syncFlag = 1 order by sendTime desc limit 1";
        try (Cursor cursor = MelvenixDbBuilder.getAccountDatabase(groupId, true).rawQuery(sql, new String[]{groupId, String.valueOf(9)})) {
            if (cursor.moveToFirst()) {
                latestSendTime = cursor.getString(cursor.getColumnIndex("sendTime"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return latestSendTime;
    }

    /**
     * 获取指定sendtime之后的所有消息
     *
     * @param groupId
     * @param sendTime
     * @return
     */
    public static List<RecMessageItem> queryMsgsAfterTime(String groupId, String sendTime) {
        // An empty groupId or sendTime gives null; otherwise every matching message from sendTime
        // inclusive is returned in ascending order with no limit, which is an empty list when
        // nothing matches.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(sendTime))
            return null;

        List<RecMessageItem> msgList = new ArrayList<>();
        SQLiteDatabase db = MelvenixDbBuilder.getAccountDatabase(groupId, true);
        Cursor cursor = null;
        try {
            cursor = db.query("MsgCacheItem", null,
                    "groupId = ? and sendTime >= ? and msgType != ?",
                    new String[]{groupId, sendTime, "9"},
                    null,
                    null,
                    "sendTime asc");
            cursor.moveToFirst();
            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                RecMessageItem recMessageItem = cursorToMsg(cursor);
                msgList.add(recMessageItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return msgList;
    }

    /**
     * 获取此会话组下带有预取标志的消息id列表。
     *
     * @param groupId 访问此会话组的数据库
     * @param anyFlag 为true时返回所有预取标志非0的消息，否则只返回标志为2的消息
     * @param currentMaxSendTime 当前会话组最大加载消息时间
     * @return
     */
    public static List<String> queryPreFetch(String groupId, boolean anyFlag, String currentMaxSendTime) {
        long ts = System.currentTimeMillis();
        SQLiteDatabase db = MelvenixDbBuilder.getAccountDatabase(groupId, true);
        List<String> preFetchMsgs = new ArrayList<>();
        // String.format inserts either " != 0 " or " = 2 " as the flag test. The window holds the
        // 20000 rows at or before currentMaxSendTime across all groups, newest first.
        String sql = String.format("select msgId, sendTime from (\n" +
                "\n" +
                "select msgId, groupId, preFetchFlag, sendTime from MsgCacheItem  where sendTime <= ? order by sendTime desc limit 20000\n" +
                "\n" +
                ")\n" +
                "\n" +
                "where groupId = ? and preFetchFlag %s", anyFlag ? " != 0 " : " = 2 ");
        try (Cursor cursor = db.rawQuery(sql, new String[] { currentMaxSendTime, groupId })) {
            cursor.moveToFirst();
            for (; !cursor.isAfterLast(); ) {
                String msgId = cursor.getString(0);
                // Adding each id at the head reverses the newest-first window into ascending
                // sendTime order.
                preFetchMsgs.add(0, msgId);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        long cost = System.currentTimeMillis() - ts;
        Logger.log("yzj-im", "MsgCacheItem queryPrefetch used: " + cost + "ms");
        // -1 fills the maxRowId field of the shared log format, because no row id is read here.
        writeFormattedXlog("queryPreFetch", cost, ChatIdUtils.isExternalGroup(groupId), -1);
        return preFetchMsgs;
    }

    /**
     * 重置消息的预取flag
     *
     * @param groupId
     * @param anyFlag
     */
    public static void resetPreFetchFlag(String groupId, boolean anyFlag) {
        long ts = System.currentTimeMillis();
        SQLiteDatabase db = MelvenixDbBuilder.getAccountDatabase(groupId, true);
        ContentValues cv = new ContentValues();
        cv.put("preFetchFlag", 0);
        if (anyFlag) {
            // Unlike queryPreFetch, there is no 20000-row window or time bound here, so every
            // matching row of the group is reset.
            db.update("MsgCacheItem", cv, "preFetchFlag != 0 and groupId = ?", new String[]{groupId});
        } else {
            db.update("MsgCacheItem", cv, "preFetchFlag = 2 and groupId = ?", new String[]{groupId});
        }
        long cost = System.currentTimeMillis() - ts;
        Logger.log("yzj-im", "MsgCacheItem resetPreFetchFlag used: " + cost + "ms");
    }

    /**
     * 根据sendTime时序将指定id的消息做前编译的标志
     *
     * @param groupId 会话组id
     * @param from    起始消息id
     * @param to      结束消息id
     */
    public static void setPreFetchReadFail(String groupId, String from, String to) {

        // Marks with preFetchFlag 2 every row of the group whose sendTime lies between the
        // sendTimes of the from and to messages, both ends included. queryPreFetch with anyFlag
        // false reads those marks, and resetPreFetchFlag with anyFlag false clears them.
        SQLiteDatabase db = MelvenixDbBuilder.getAccountDatabase(groupId, true);
        Cursor cursor = null;
        Cursor cursor2 = null;
        try {
            // The transaction is marked successful only when both messages exist and have
            // non-empty times; in every other case nothing has been written.
            db.beginTransaction();
            //获取from的sendTime数据
            cursor = db.query("MsgCacheItem", new String[]{"sendTime"}, "groupId = ? and msgId = ?",
                    new String[]{groupId, from}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                String fromSendTime;
                String toSendTime;
                cursor.moveToFirst();
                fromSendTime = cursor.getString(cursor.getColumnIndex("sendTime"));
                cursor2 = db.query("MsgCacheItem", new String[]{"sendTime"}, "groupId = ? and msgId = ?",
                        new String[]{groupId, to}, null, null, null);
                if (cursor2 != null && cursor2.getCount() > 0) {
                    cursor2.moveToFirst();
                    toSendTime = cursor2.getString(cursor2.getColumnIndex("sendTime"));

                    if (!TextUtils.isEmpty(fromSendTime) && !TextUtils.isEmpty(toSendTime)) {
                        //设置预编译标志
                        ContentValues cv = new ContentValues();
                        cv.put("preFetchFlag", 2);
                        // With from at time T1 and to at time T2, every row where T1 <= sendTime
                        // <= T2 is marked, including rows with other ids at those times. If T1 is
                        // later than T2, no row matches.
                        db.update("MsgCacheItem", cv, "sendTime >= ? and  sendTime <= ? and groupId = ?", new String[]{fromSendTime, toSendTime, groupId});
                        db.setTransactionSuccessful();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction runs before the cursors are closed, and it runs whether or not the
            // update happened.
            db.endTransaction();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (cursor2 != null && !cursor2.isClosed()) {
                cursor2.close();
            }
        }
    }

    /**
     * 更新消息状态
     *
     * @param groupId 消息对应的会话组id
     * @param msgId   需要更新的消息
     * @param status  更新的目标状态
     */
    public static void updateState(String groupId, String msgId, int status) {
        SQLiteDatabase db = MelvenixDbBuilder.getAccountDatabase(groupId, true);
        // Only msgId is matched; groupId serves only to pick the database.
        db.execSQL("UPDATE MsgCacheItem SET status=? WHERE msgId=?", new Object[]{status, msgId});
    }

    /**
     * 更新某条消息的JsonStr
     *
     * @param groupId   需要更新消息对应的全id
     * @param msgId     被更新的消息id
     * @param jsonStr   更新的目标消息json字符串
     */
    public static void updateParamJsonStr(String groupId, String msgId, String jsonStr) {
        SQLiteDatabase db = MelvenixDbBuilder.getAccountDatabase(groupId, true);
        ContentValues contentValues = new ContentValues();
        contentValues.put("paramJson", jsonStr);
        // The whole paramJson value is replaced, not merged, and a null jsonStr stores NULL.
        db.update("MsgCacheItem", contentValues, "msgId = ?", new String[]{msgId});
    }

    /**
     * 更新图片类消息的附加参数
     *
     * @param groupId  需要更新消息对应的全id
     * @param msgId    被更新的消息id
     * @param paramStr 需要更新的参数字符串(为图片信息字典)
     */
    public static void updateImageMsgParam(String groupId, String msgId, String paramStr) {
        SQLiteDatabase db = MelvenixDbBuilder.getAccountDatabase(groupId, true);
        // Same effect as updateParamJsonStr, done with raw SQL; the given string replaces the
        // whole paramJson.
        db.execSQL("UPDATE MsgCacheItem SET paramJson=? WHERE msgId=?", new Object[]{paramStr, msgId});
    }

    /**
     * 更新消息的翻译状态
     * @param groupId 需要更新消息的会话组id,从此id的数据库中获取数据进行更新
     * @param msgId     需要更新的消息id
     * @param translationState  目标状态
     * @param translation   消息内容翻译
     */
    public static void updateMsgTranslation(String groupId, String msgId, int translationState, String translation, String extra) {
        ContentValues values = new ContentValues();
        values.put("translationState", translationState);
        //除此之外还需要将翻译后的内容回填
        values.put("translation", translation);
        // translation and extra are written even when null, which clears any stored value.
        values.put("translationExtra",extra);
        SQLiteDatabase db = MelvenixDbBuilder.getAccountDatabase(groupId, true);
        db.update("MsgCacheItem", values, "msgId = ?", new String[]{msgId});
    }

    /**
     * 只更新翻译状态。
     * @param groupId 需要更新消息对应的全id
     * @param msgId     被更新的消息id
     * @param translationState  目标翻译状态
     */
    public static void updateMsgTranslationState(String groupId, String msgId, int translationState) {
        ContentValues values = new ContentValues();
        values.put("translationState", translationState);
        SQLiteDatabase db = MelvenixDbBuilder.getAccountDatabase(groupId, true);
        // Only the state changes, and any stored translation text is kept.
        db.update("MsgCacheItem", values, "msgId = ?", new String[]{msgId});
    }

    /**
     * Uses the same message format as loadGroupLatestMsgs without the subQryTime field; the %d
     * fields take the long arguments time and anotherTime.
     */
    public static void writeFormattedXlog(String methodName, long time, boolean isExternal, long anotherTime) {
        XlogRecord record = new XlogRecord();
        record.setTag(MsgCacheItem.class.getSimpleName());
        record.setMessage(String.format(Locale.US,
                "sql_%s useTime_%d isExt_%s maxRowId_%d customType_sql",
                methodName,
                time,
                isExternal,
                anotherTime));
        XlogManager.getInstance().write("", record, 100);
    }
}
