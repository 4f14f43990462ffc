/*
 * Declares the GroupCacheItem table, its columns and an index on lastMsgSendTime. It also exposes
 * static group operations that forward straight to XTMessageDataHelper. The only logic of its own
 * is that syncPublicGroup skips an empty groupId and the shorter loadGroupsHasLimit passes false
 * for the last argument. Every other method passes its arguments through unchanged and returns
 * what the helper returns.
 */
package com.dornemex.eas.eclite.cache;

import android.text.TextUtils;

import com.melvenix.android.dao.XTMessageDataHelper;
import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

public class GroupCacheItem extends Store {
    private static final long serialVersionUID = 1L;

    /**
     * Columns marked NOT NULL DEFAULT take their default when an insert omits them, so lastMsgType
     * becomes -1 and unreadCount 0. groupId is NOT NULL with no default, so a row without it is
     * rejected. The table name is not part of this string.
     */
    public static final String GROUP_TABLE_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "groupId VARCHAR NOT NULL ,"
            + "publicId VARCHAR,"
            + "groupType INTEGER NOT NULL  DEFAULT 1, "
            + "groupName VARCHAR, unreadCount INTEGER NOT NULL  DEFAULT 0, "
            + "unreadVdCount INTEGER NOT NULL  DEFAULT 0, "
            + "status INTEGER NOT NULL  DEFAULT 0, "
            + "lastMsgId VARCHAR," + "lastMsgContent VARCHAR,lastMsgSendTime VARCHAR,lastUpdateTime VARCHAR,tag VARCHAR,manager INTEGER NOT NULL  DEFAULT 0,"
            + "subTag VARCHAR," + "fold INTEGER NOT NULL  DEFAULT 0, menu VARCHAR,delFlag VARCHAR DEFAULT 0, paticipantCache VARCHAR,"
            + "lastChangedTime VARCHAR, draftContent VARCHAR, notifyDesc VARCHAR, notifyType INTEGER, mentionUnreadCount INTEGER, "
            + "stickFlag INTEGER DEFAULT 0, headerUrl VARCHAR, inputType INTEGER DEFAULT 0,"
            + "mCallStatus INTEGER DEFAULT 0, mCallStartTime INTEGER DEFAULT 0, mCallPreStartTime INTEGER DEFAULT 0, mCallOrganizer VARCHAR, channelId VARCHAR, "
            + "outFlag INTEGER NOT NULL  DEFAULT 0 , micDisable INTEGER NOT NULL  DEFAULT 0 ,managerIds VARCHAR,groupClass VARCHAR,appUpdateTime VARCHAR,"
            + "extendUpdateTime VARCHAR, lastMsgType INTEGER NOT NULL DEFAULT -1,lastUnReadCount INTEGER NOT NULL DEFAULT 0,classifyId VARCHAR ,"
            + "preFetchStatus INTEGER NOT NULL DEFAULT 0,participantsMD5 VARCHAR,param VARCHAR,updateFlag VARCHAR,"
            + "robotUpdateTime INTEGER,syncedRobotUpdateTime INTEGER,"
            + "lastMsgFromUserId VARCHAR,"
            + "bigInputDraft VARCHAR,smallDraftDescriptor VARCHAR,bigDraftDescriptor VARCHAR,lastReadMsgId VARCHAR"
            + ")";

    /**
     * Instance whose getCreateSQL and getPostCreatSQL supply this table's schema; the static
     * methods do not use it.
     */
    public static final GroupCacheItem DUMY = new GroupCacheItem();

    @Override
    public String getCreateSQL() {
        // Joins the fixed name GroupCacheItem with the column list; the index below names the same
        // table, so a rename must change both.
        return "CREATE TABLE "
                + "GroupCacheItem "
                + GROUP_TABLE_COLUMNS;
    }

    @Override
    public String getPostCreatSQL() {
        // The index keeps lastMsgSendTime in descending order, and since that column is VARCHAR
        // the order it serves is text order.
        return "CREATE INDEX GroupCacheItemST ON GroupCacheItem("
                + "lastMsgSendTime desc"
                + ");";
    }

    public static void deleteGroup(String groupId) {
        XTMessageDataHelper.deleteGroup(groupId);
    }


    public static String getSingleGroupId(String groupId) {
        return XTMessageDataHelper.getSingleGroupId(groupId);
    }

    public static void loadPaticipant(Group group) {
        XTMessageDataHelper.loadPaticipant(group);
    }

    /**
     * Overload taking stored participant-cache text instead of a Group and returning the helper's
     * list.
     */
    public static List<PersonDetail> loadPaticipant(String participantCache) {
        return XTMessageDataHelper.loadPaticipant(participantCache);
    }

    public static Group loadGroup(String groupId, String param) {
        return XTMessageDataHelper.loadGroup(groupId, param);
    }

    public static List<Group> loadGroups(boolean hasStatus) {
        return XTMessageDataHelper.loadGroups(hasStatus);
    }

    /**
     * Same as the four-argument overload with isListOpen set to false.
     */
    public static List<Group> loadGroupsHasLimit(boolean limitStatus, int limit, String orderColueString) {
        return XTMessageDataHelper.loadGroupsHasLimit(limitStatus, limit, orderColueString, false);
    }

    public static List<Group> loadGroupsHasLimit(boolean limitStatus, int limit, String orderColueString, boolean isListOpen) {
        return XTMessageDataHelper.loadGroupsHasLimit(limitStatus, limit, orderColueString, isListOpen);
    }

    public static void syncPublicGroup(String groupId, String publicId, String lastmodify, final int groupState) {
        // A null or empty groupId returns before the helper is called, so nothing is synced.
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        XTMessageDataHelper.syncPublicGroup(groupId, publicId, lastmodify, groupState);
    }
}
