package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.loader.content.CursorLoader;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.TableBuilder;
import com.melvenix.android.data.database.TableDefinition;
import com.melvenix.android.data.database.TableSchema;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.data.prefs.PrefsManager;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.domain.GroupChatSummary;
import com.melvenix.android.domain.NetworkUnreadInfo;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.TextUtil;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.GroupNicknameStore;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.cache.RecentContactCacheItem;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.helper.GroupCursorHelper;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.dbcache.CacheDatabase;
import com.galvonex.dbcache.SwitchableDatabase;
import com.galvonex.im.MarkBlock;
import com.galvonex.im.MentionMarkHelper;
import com.galvonex.im.chat.entity.ChatMsgConstants;
import com.galvonex.imsdk.util.MsgChgTimestamps;
import com.galvonex.log.Logger;
import com.galvonex.router.action.ListDigest;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.todonoticenew.data.TodoNotice;
import com.galvonex.utils.ChatIdUtils;
import com.galvonex.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class XTMessageDataHelper extends AbstractDataHelper {
    private static final String TAG = "XTMessageDataHelper";
    protected int showType;
    private String publicId;
    private String tableName;
    private String keywordPattern = "\"%" + AppConfig.DEFAULT_ACCOUNT + "\"";
    /**
     * 为 false 时，类型 6、7 的列表过滤收起的群
     */
    private boolean showHidden = true;

    public XTMessageDataHelper(Context context) {
        super(context);
        tableName = GroupCacheItem.DUMY.getStoreName();
    }

    /**
     * 根据显示类型设置数据存取位置
     */
    public XTMessageDataHelper(Context context, int showType, String publicId) {
        super(context);
        this.showType = showType;
        this.publicId = publicId;
        if (showType == 3) {
            tableName = PublicGroupCacheItem.DUMY.getStoreName();
        } else if (showType == 4) {
            tableName = "GroupCacheItem";
        } else {
            tableName = GroupCacheItem.DUMY.getStoreName();
        }
    }

    public static void setPreFetchStatus(String groupId, int preFetchStatus) {
        SQLiteDatabase db = getDatabaseByGroup(groupId, false);
        ContentValues values = new ContentValues();
        values.put("preFetchStatus", Integer.valueOf(preFetchStatus));
        db.update("GroupCacheItem", values, "groupId = ?", new String[] {groupId});
    }

    public int updateInputType(String _groupId, int inputType) {
        ContentValues cvs = new ContentValues();
        cvs.put("inputType", Integer.valueOf(inputType));
        return updateWithShowTypeSync(cvs, "groupId=?", new String[] {_groupId});
    }

    private SQLiteDatabase getDatabase(boolean writable) {
        if (showType == 4) {
            return writable ? MelvenixDbBuilder.getHelper().getWritableDatabase()
                    : MelvenixDbBuilder.getHelper().getReadableDatabase();
        }
        return writable ? StoreManager.getWritableDb() : StoreManager.getInstance().getReadableDatabase();
    }

    private Group getPublicAccountGroup() {

        String sql = "SELECT * FROM " + tableName
                + " WHERE groupId='Android_PublicAccount'";
        Cursor cursor = getDatabase(false).rawQuery(sql, null);

        if (cursor != null && cursor.moveToFirst()) {
            Group g = GroupCursorHelper.fromCursor(cursor);
            if (g != null && !StringUtils2.isEmpty(g.lastMsgId)) {
                g.lastMsg = MsgCacheItem.loadMsg(g.groupId, g.lastMsgId);
            }
            cursor.close();
            return g;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

    }

    private Group getExternalGroupsGroup() {
        String sql = "SELECT * FROM " + tableName + " WHERE groupId='Android_ExternalGroups'";
        Cursor cursor = getDatabase(false).rawQuery(sql, null);

        if (cursor != null && cursor.moveToFirst()) {
            Group g = GroupCursorHelper.fromCursor(cursor);
            if (g != null && !StringUtils2.isEmpty(g.lastMsgId)) {
                g.lastMsg = MsgCacheItem.loadMsg("x_ext", g.lastMsgId);
            }
            cursor.close();
            return g;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * 查询最新的收起公共号，未读数为收起公共号的未读总数
     */
    private Group getTopFoldedGroup() {
        String sql = "SELECT * FROM "
                + tableName
                + " WHERE groupType between 3 and 7 and delFlag='0' and fold ='1' order by lastMsgSendTime desc LIMIT 1";

        Cursor cursor = getDatabase(false).rawQuery(sql, null);
        Group g = null;
        if (cursor != null && cursor.moveToFirst()) {
            g = GroupCursorHelper.fromCursor(cursor);
            if (g != null && !StringUtils2.isEmpty(g.lastMsgId)) {
                g.lastMsg = MsgCacheItem.loadMsg(g.groupId, g.lastMsgId);
            }
        }
        cursor.close();
        if (g == null) {
            return null;
        }
        String where = "groupType between 3 and 7 and delFlag='0' and fold ='1' and status >> 1 & 1 = 1";
        where += (" and _id in (select min(_id) from " + tableName + " group by groupId)");
        sql = "SELECT SUM(unreadCount) FROM " + tableName + " WHERE " + where;
        cursor = getDatabase(false).rawQuery(sql, null);
        if (cursor != null && cursor.moveToFirst()) {
            int totalUnread = cursor.getInt(0);
            g.unreadCount = totalUnread;
        }
        cursor.close();
        return g;
    }

    /**
     * 查询最新的免打扰群组，未读数为免打扰群组的未读总数
     */
    private Group getTopChatGroup() {
        boolean foldExternalGroup = UserPrefs.isFoldExternalGroupsEnabled();
        String where = " status >> 1 & 1 = 0 ";
        if (foldExternalGroup) {
            where = " status >> 1 & 1 = 0 " + " and status >> 4 & 1 = 0 ";
        }
        String sql = "SELECT * FROM "
                + tableName
                + " WHERE groupType between 1 and 2 and delFlag='0' and "
                + where
                + " and status >> 2 & 1 = 0 order by lastMsgSendTime desc LIMIT 1";

        Cursor cursor = getDatabase(false).rawQuery(sql, null);
        Group g = null;
        if (cursor != null && cursor.moveToFirst()) {
            g = GroupCursorHelper.fromCursor(cursor);
            if (g != null && !StringUtils2.isEmpty(g.lastMsgId)) {
                g.lastMsg = MsgCacheItem.loadMsg(g.groupId, g.lastMsgId);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        if (g == null) {
            return null;
        }
        where = "groupType between 1 and 2 and delFlag='0' and "
                + where + " and status >> 2 & 1 = 0";
        where += (" and _id in (select min(_id) from " + tableName + " group by groupId)");
        sql = "SELECT SUM(unreadCount) FROM " + tableName + " WHERE " + where;
        cursor = getDatabase(false).rawQuery(sql, null);
        if (cursor != null && cursor.moveToFirst()) {
            int totalUnread = cursor.getInt(0);
            g.unreadCount = totalUnread;
        }
        if (cursor != null) {
            cursor.close();
        }
        return g;
    }

    /**
     * 查询最新的收起外部群
     */
    private Group getTopHiddenGroup() {
        String sql = "SELECT * FROM "
                + tableName
                + " WHERE groupType between 1 and 2 and delFlag='0' and status >> 4 & 1 = 1 and status >> 2 & 1 = 0 order by lastMsgSendTime desc LIMIT 1";
        Cursor cursor = getDatabase(false).rawQuery(sql, null);
        Group g = null;
        if (cursor != null && cursor.moveToFirst()) {
            g = GroupCursorHelper.fromCursor(cursor);
            if (g != null && !StringUtils2.isEmpty(g.lastMsgId)) {
                g.lastMsg = MsgCacheItem.loadMsg(g.groupId, g.lastMsgId);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        if (g == null) {
            return null;
        }
        String where = "groupType between 1 and 2 and delFlag='0' and status >> 4 & 1 = 1 and status >> 2 & 1 = 0 and status >> 1 & 1 = 1";
        where += (" and _id in (select min(_id) from " + tableName + " group by groupId)");
        sql = "SELECT SUM(unreadCount) FROM " + tableName + " WHERE " + where;
        cursor = getDatabase(false).rawQuery(sql, null);
        if (cursor != null && cursor.moveToFirst()) {
            int totalUnread = cursor.getInt(0);
            g.unreadCount = totalUnread;
        }
        if (cursor != null) {
            cursor.close();
        }
        return g;
    }

    private Group getDoNotDisturbGroup() {

        String sql = "SELECT * FROM " + tableName + " WHERE groupId='Android_DoNotDisturb'";
        Cursor cursor = getDatabase(false).rawQuery(sql, null);

        if (cursor != null && cursor.moveToFirst()) {
            Group g = GroupCursorHelper.fromCursor(cursor);
            if (g != null && !StringUtils2.isEmpty(g.lastMsgId)) {
                g.lastMsg = MsgCacheItem.loadMsg(g.groupId, g.lastMsgId);
            }
            cursor.close();
            return g;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

    }

    private void markRelationGroupsDeleted() {
        String where = "groupType=100 AND status=3 AND groupId";
        Cursor cursor = query(null, where, new String[] {}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Group g = GroupCursorHelper.fromCursor(cursor);
                g.delFlag = 1;
                upsertGroup(g);
            }
            cursor.close();
        }

    }

    private void deleteRelationGroupsExcept(String[] ids) {
        String where = "groupType=100 AND status=3 AND groupId NOT IN ("
                + TextUtils.join(",", Collections.nCopies(ids.length, "?"))
                + ")";
        Cursor cursor = query(null, where, ids, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Group g = GroupCursorHelper.fromCursor(cursor);
                g.delFlag = 1;
                upsertGroup(g);
            }
            cursor.close();
        }
    }

    /**
     * 更新收起入口（免打扰、外部群）的汇总记录
     */
    private void syncFoldedGroup(Group latest, Group existing, String groupId) {
        if (latest == null) {
            if (existing != null) {
                deleteGroupById(existing.groupId);
            }
        } else if (existing == null) {
            latest.groupId = groupId;
            latest.fold = 0;
            latest.groupType = -1;
            latest.stickFlag = 0;
            latest.status = 3;
            insert(buildValues(latest));
        } else if (!(TextUtils.equals(latest.groupName, existing.groupName)
                && TextUtils.equals(latest.lastMsgId, existing.lastMsgId)
                && latest.unreadCount == existing.unreadCount
                && latest.notifyType == existing.notifyType)) {
            latest.groupId = groupId;
            latest.fold = 0;
            latest.groupType = -1;
            latest.stickFlag = 0;
            latest.status = existing.status;
            updateGroupRecord(latest);
        }
    }

    public void refreshPublicAccountEntry() {
        Group latest = getTopFoldedGroup();
        Group existing = getPublicAccountGroup();
        if (latest == null) {
            if (existing != null) {
                deleteGroupById(existing.groupId);
            }
        } else if (existing != null) {
            if (!(TextUtils.equals(latest.groupName, existing.groupName)
                    && TextUtils.equals(latest.lastMsgId, existing.lastMsgId)
                    && latest.unreadCount == existing.unreadCount)) {
                latest.groupId = Group.INVENTED_GROUP_ID;
                latest.fold = 0;
                latest.stickFlag = 0;
                latest.status = existing.status;
                updateGroupRecord(latest);
            }
        } else {
            latest.groupId = Group.INVENTED_GROUP_ID;
            latest.fold = 0;
            latest.stickFlag = 0;
            latest.status = 3;
            insert(buildValues(latest));
        }
    }

    public void refreshDoNotDisturbEntry() {
        syncFoldedGroup(getTopChatGroup(), getDoNotDisturbGroup(), Group.INVENTED_DO_NOT_DISTURB_GROUP_ID);
    }

    public void refreshExternalGroupsEntry() {
        syncFoldedGroup(getTopHiddenGroup(), getExternalGroupsGroup(), Group.INVENTED_EXTERNAL_GROUP_ID);
    }

    public static List<String> getPreFetchGroupIds() {
        List<String> groupIds = new ArrayList<>();
        Cursor cursor = null;
        Cursor storeCursor = null;
        try {
            cursor = MelvenixDbBuilder.getHelper().getReadableDatabase()
                    .query("GroupCacheItem", new String[] {"groupId"}, "preFetchStatus = ?", new String[] {"1"},
                            null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    String id = cursor.getString(cursor.getColumnIndex("groupId"));
                    if (!TextUtils.isEmpty(id)) {
                        groupIds.add(id);
                    }
                    cursor.moveToNext();
                }
            }
            storeCursor = StoreManager.getInstance().getReadableDatabase()
                    .query("GroupCacheItem", new String[] {"groupId"}, "preFetchStatus = ?", new String[] {"1"},
                            null, null, null);

            if (storeCursor != null) {
                storeCursor.moveToFirst();
                for (int i = 0; i < storeCursor.getCount(); i++) {
                    String id = storeCursor.getString(storeCursor.getColumnIndex("groupId"));
                    if (!TextUtils.isEmpty(id)) {
                        groupIds.add(id);
                    }
                    storeCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ResourceUtils.closeQuietly(cursor);
            ResourceUtils.closeQuietly(storeCursor);
        }
        return groupIds;
    }

    public static List<Group> getAllGroups() {
        SQLiteDatabase db = getDatabaseByGroup(AppConfig.DEFAULT_ACCOUNT, false);
        List<Group> groups = null;
        Cursor cursor = db.rawQuery("SELECT * FROM GroupCacheItem", null);
        if (cursor != null) {
            groups = new ArrayList<Group>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Group g = GroupCursorHelper.fromCursor(cursor);
                if (g != null) {
                    groups.add(g);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return groups;
    }

    /**
     * 一次性查询出所有群的 xtpids
     */
    public static Set<String> getXtPersonIds() {
        Set<String> retSet = null;
        String sql = "select ParticipantCacheItem.personId as xtpid from "
                + "GroupCacheItem join ParticipantCacheItem "
                + "on GroupCacheItem.delFlag = 0 and "
                + "GroupCacheItem.groupType = 3 and "
                + "GroupCacheItem.groupId = ParticipantCacheItem.groupId";
        try (Cursor cursor = StoreManager.getInstance().getReadableDatabase().rawQuery(sql, null)) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String pid = cursor.getString(cursor.getColumnIndex("xtpid"));
                if (pid != null && (pid.startsWith("XT-") || pid.startsWith("xt-"))) {
                    if (retSet == null) {
                        retSet = new HashSet<>();
                    }
                    retSet.add(pid);
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retSet;
    }

    /** 更新 group 数据 */
    private int updateGroup(Group group, ContentValues contentValues) {
        String selection = "groupId=?";
        String[] selectionArgs = new String[] {
            group.groupId
        };
        return update(contentValues, selection, selectionArgs);
    }

    /** 在指定数据库中更新 group 数据 */
    private int updateGroupInDb(SQLiteDatabase db, Group group, ContentValues contentValues) {
        String selection = "groupId = ?";
        String[] selectionArgs = new String[] {
            group.groupId
        };
        return db.update("GroupCacheItem", contentValues, selection, selectionArgs);
    }

    /** 生成包含未读数的数据 */
    private ContentValues buildValuesWithUnread(Group group, int unreadCount) {
        ContentValues contentValues = this.buildValues(group);
        contentValues.put("lastUnReadCount", Integer.valueOf(unreadCount));
        return contentValues;
    }

    private ContentValues buildValues(Group group) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("notifyType", Integer.valueOf(group.notifyType));
        contentValues.put("notifyDesc", group.notifyDesc);

        if (group.isStickFirst()) {
            int stickFlag = Group.STICK_LEVEL_FIRST;
            contentValues.put("stickFlag", Integer.valueOf(stickFlag));
        } else if (group.isStickSecond()) {
            contentValues.put("stickFlag", Integer.valueOf(group.stickFlag));
        } else if (group.isStickFinally()) {
            contentValues.put("stickFlag", Integer.valueOf(1));
        }
        contentValues.put("groupId", group.groupId);
        contentValues.put("publicId", publicId);
        if (!TextUtils.isEmpty(group.groupName)) {
            contentValues.put("groupName", group.groupName);
        }
        contentValues.put("unreadCount", Integer.valueOf(group.unreadCount));
        contentValues.put("groupType", Integer.valueOf(group.groupType));
        contentValues.put("status", Integer.valueOf(group.status));

        contentValues.put("tag", StringUtils2.nullToEmpty(group.tag));
        contentValues.put("subTag", StringUtils2.nullToEmpty(group.subTag));
        contentValues.put("fold", Integer.valueOf(group.fold));
        contentValues.put("manager", Integer.valueOf(group.manager));
        contentValues.put("menu", group.menuStr);
        contentValues.put("delFlag", Integer.valueOf(group.delFlag));

        contentValues.put("mCallStatus", Integer.valueOf(group.mCallStatus));
        contentValues.put("mCallStartTime", Long.valueOf(group.mCallStartTime));
        contentValues.put("mCallOrganizer", group.mCallOrganizer);
        contentValues.put("channelId", group.channelId);
        if (group.lastMsg != null) {
            contentValues.put("lastMsgId", group.lastMsg.msgId);
            group.lastMsgType = group.lastMsg.status == 5 ? -1 : group.lastMsg.msgType;
            contentValues.put("lastMsgType", Integer.valueOf(group.lastMsgType));
            contentValues.put("lastMsgContent", GroupCursorHelper.getLastMsgContent(group, false));
        } else {
            if (group.lastMsgId == null) {
                contentValues.put("lastMsgId", "");
            } else {
                contentValues.put("lastMsgId", group.lastMsgId);
                contentValues.put("lastMsgContent", GroupCursorHelper.getLastMsgContent(group, false));
            }
        }

        contentValues.put("groupType", Integer.valueOf(group.groupType));
        if (group.lastMsg != null) {
            contentValues.put("lastMsgSendTime", group.lastMsg.sendTime);
            contentValues.put("lastChangedTime", group.lastMsg.sendTime);
        } else {
            if (group.lastMsgSendTime == null) {
                contentValues.put("lastMsgSendTime", "");
                contentValues.put("lastChangedTime", "");
            } else {
                contentValues.put("lastMsgSendTime", group.lastMsgSendTime);
                contentValues.put("lastChangedTime", group.lastMsgSendTime);
            }
        }
        if (!TextUtils.isEmpty(group.headerUrl)) {
            contentValues.put("headerUrl", group.headerUrl);
        }
        contentValues.put("inputType", Integer.valueOf(group.inputType));
        contentValues.put("managerIds", group.managerIds);
        contentValues.put("groupClass", group.groupClass);
        contentValues.put("appUpdateTime", group.appUpdateTime);
        contentValues.put("extendUpdateTime", group.extendUpdateTime);
        contentValues.put("lastMsgType", Integer.valueOf(group.lastMsgType));

        if (!TextUtils.isEmpty(group.draftMsg) && !group.isInventGroup()) {
            contentValues.put("draftContent", group.draftMsg);
            contentValues.put("smallDraftDescriptor", group.smallDraftDescriptor);
        }
        if (!TextUtils.isEmpty(group.lastDraftTime)) {
            contentValues.put("lastChangedTime", group.lastDraftTime);
        }
        contentValues.put("param", group.params);
        contentValues.put("updateFlag", group.updateFlag);
        contentValues.put("robotUpdateTime", Long.valueOf(group.robotUpdateTime));
        if (group.syncedRobotUpdateTime > 0L) {
            contentValues.put("syncedRobotUpdateTime", Long.valueOf(group.syncedRobotUpdateTime));
        }
        contentValues.put("lastMsgFromUserId", group.lastMsgFromUserId);
        if (!TextUtils.isEmpty(group.bigInputDraft) && !group.isInventGroup()) {
            contentValues.put("bigInputDraft", group.bigInputDraft);
            contentValues.put("bigDraftDescriptor", group.bigDraftDescriptor);
        }
        contentValues.put("lastReadMsgId", group.lastReadMsgId);
        return contentValues;
    }

    @Override
    protected Uri getContentUri() {

        if (showType == 3) {
            return XTMelvenixProvider.publicGroupUri;
        } else if (showType == 4) {
            return MelvenixProvider.OUT_GROUP_LIST_URI;
        } else {
            return XTMelvenixProvider.messageUri;
        }

    }

    @Override
    public CursorLoader getCursorLoader() {
        String hiddenFilter = " and (status >> 4 & 1) = 0 ";
        String selection;
        switch (showType) {
            case 0:
                selection = "fold='0' and groupType != '101'" + " and stickFlag <> 10";
                String currentIdentifier = TeamPrefs.getEmpIdentifier();
                selection += buildFilterClause(currentIdentifier, true);
                break;
            case 1:
                selection = "groupType between 3 and 7 and delFlag='0' and fold ='1'";
                break;
            case 2:
                selection = "groupType = 2 and ((status >> 3 & 1) = 1)";
                break;
            case 3:
                selection = "publicId = '" + publicId + "'";
                break;
            case 5:
                selection = "groupType = '101' and delFlag = '0'";
                break;
            case 6:
                selection = "delFlag='0' and fold='0' and (groupType = '1' or groupType = '2') and (status & 1) = 1";
                if (!showHidden) {
                    selection += hiddenFilter;
                }
                break;
            case 7:
                selection = "groupType = '2' and ((status >> 3) & 1) = 1 and (status & 1) = 1";
                if (!showHidden) {
                    selection += hiddenFilter;
                }
                break;
            case 8:
                selection = "groupType between 1 and 2 and delFlag='0' and status >> 2 & 1 = 0 and status >> 1 & 1 = 0";
                boolean fold = UserPrefs.isFoldExternalGroupsEnabled();
                if (fold) {
                    selection += " and status >> 4 & 1 = 0 ";
                }
                break;
            case 9:
                selection = "groupType between 1 and 2 and delFlag='0' and status >> 2 & 1 = 0 and status >> 4 & 1 = 1";
                break;
            default:
                selection = "delFlag='0' and fold='0'";
                break;
        }
        selection += (" and _id in (select min(_id) from " + tableName + " group by groupId)");
        CursorLoader loader = null;
        if (showType == 6) {
            loader =
                    new CursorLoader(getContext(), getContentUri(), null, selection, null,
                            "lastChangedTime DESC LIMIT 100");
        } else if (showType == 7) {
            loader =
                    new CursorLoader(getContext(), getContentUri(), null, selection, null,
                            "lastChangedTime DESC");
        } else if (showType == 0) {
            loader =
                    new CursorLoader(getContext(), getContentUri(), null, selection, null,
                            "stickFlag DESC, (status >> 2 & 1) DESC, lastChangedTime DESC");
        } else {
            loader =
                    new CursorLoader(getContext(), getContentUri(), null, selection, null,
                            "stickFlag DESC, (status >> 2 & 1) DESC, lastChangedTime DESC");
        }
        return loader;
    }

    @Override
    public void bulkInsert(List list) {
    }

    public void bulkInsertValues(ContentValues[] values) {
        super.bulkInsert(values);
    }


    public void deleteGroups(List<String> groupIds) {
        if (groupIds != null) {
            for (String gId : groupIds) {
                deleteGroupById(gId);
            }
        }
    }

    public void bulkUpsert(List<Group> groups) {
        ArrayList<ContentValues> inserts = new ArrayList<ContentValues>();
        for (Group g : groups) {
            if (g == null) {
                continue;
            }
            ContentValues cv = buildValuesWithLastUnread(g);
            if (updateGroup(g, cv) == 0) {
                inserts.add(cv);
            }
        }
        bulkInsert(inserts.toArray(new ContentValues[inserts.size()]));
    }

    /**
     * 在一个事务中批量更新，未更新到的记录再批量插入
     */
    public void bulkUpdateGroups(List<Group> groups) {
        Logger.dc("edmund", "XTMDH, ->bulkUpdate, mShowType = " + showType);
        ArrayList<ContentValues> inserts = new ArrayList<ContentValues>();
        SQLiteDatabase db = getDatabase(true);
        try {
            db.beginTransaction();
            try {
                for (Group g : groups) {
                    if (g != null) {
                        ContentValues cv;
                        if (g.groupType == Group.SINGLE_GROUP && g.lastMsg != null
                                && ChatMsgConstants.isSendDirection(g.lastMsg.direction)) {
                            cv = buildValuesWithUnread(g, 0);
                        } else {
                            cv = buildValues(g);
                        }
                        if (db.update(tableName, cv, "groupId=?", new String[] {g.groupId}) == 0) {
                            inserts.add(cv);
                        }
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.dc("edmund", "XTMDH, bulkUpdate, update done, about to insert, insert size = " + inserts.size());
        if (inserts.size() > 0) {
            bulkInsert(inserts.toArray(new ContentValues[inserts.size()]));
        } else {
            getContext().getContentResolver().notifyChange(XTMelvenixProvider.messageUri, null);
        }
        Logger.dc("edmund", "XTMDH, <-bulkUpdate");
    }

    public void directBulkUpsertInner(SQLiteDatabase db, List<Group> groups) {
        Logger.dc("edmund", "XTMDH, ->directBulkUpsertInner");
        List<ContentValues> inserts = new ArrayList<ContentValues>();
        boolean updateFailed = false;
        boolean skipNotify = true;
        try {
            db.beginTransaction();
            try {
                for (Group g : groups) {
                    if (g != null) {
                        ContentValues cv;
                        if (g.groupType == Group.SINGLE_GROUP && g.lastMsg != null
                                && ChatMsgConstants.isSendDirection(g.lastMsg.direction)) {
                            cv = buildValuesWithUnread(g, 0);
                        } else {
                            cv = buildValues(g);
                        }
                        if (updateGroupInDb(db, g, cv) == 0) {
                            inserts.add(cv);
                        }
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.f("yzj-im", "XTMDH, directBulkUpsertInner, exception at directUpdate");
            updateFailed = true;
        }
        Logger.dc("edmund",
                "XTMDH, directBulkUpsertInner, update done, about to insert, insert size = " + inserts.size());
        if (!updateFailed && inserts.size() > 0) {
            try {
                insertValuesInTransaction(db, inserts);
                skipNotify = updateFailed;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.f("yzj-im", "XTMDH, directBulkUpsertInner, exception at directBulkInsert");
            }
        } else {
            skipNotify = updateFailed;
        }
        if (!skipNotify) {
            getContext().getContentResolver().notifyChange(XTMelvenixProvider.messageUri, null);
        }
        Logger.dc("edmund", "XTMDH, <-directBulkUpsertInner");
    }

    public ContentValues buildValuesWithLastUnread(Group group) {
        ContentValues values = this.buildValues(group);
        values.put("lastUnReadCount", Integer.valueOf(group.lastUnReadCount));
        return values;
    }

    public void syncRelationGroups(List<NetworkUnreadInfo> list) {
        List<Group> groups = new ArrayList<Group>();
        int size = list.size();
        String[] ids = new String[size];
        for (int i = 0; i < list.size(); i++) {
            Group g = new Group();
            g.groupType = Group.RELATION_COMPANY_TYPE;
            g.groupId = list.get(i).networkId;
            ids[i] = g.groupId;
            g.groupName = list.get(i).networkName;
            g.unreadCount = list.get(i).unreadCount;
            g.lastMsgSendTime = list.get(i).msgSendTime;
            g.lastMsgId = "relation_msg_id";
            g.headerUrl = list.get(i).networkphotourl;
            g.lastMsgContent =
                    g.unreadCount > 0 ? MelvenixApplication.getContext().getString(R.string.have_unread_message) : MelvenixApplication
                            .getContext().getString(R.string.no_unread_msg);
            g.fold = 0;
            g.stickFlag = 0;
            Group exist = Cache.loadGroup(g.groupId);
            g.status = exist != null ? exist.status : 3;
            groups.add(g);
        }

        if (size > 0) {
            deleteRelationGroupsExcept(ids);
        } else {
            markRelationGroupsDeleted();
        }

        for (int i = 0; i < groups.size(); i++) {
            upsertGroup(groups.get(i));
        }
    }


    public void replaceRelationGroups(List<GroupChatSummary> list) {
        SQLiteDatabase db = getDatabase(true);
        db.execSQL("DELETE FROM GroupCacheItem WHERE groupType=101");
        delete("groupType=101", new String[0]);
        if (list == null || list.size() == 0) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            Group g = new Group();
            g.groupType = Group.RELATION_GROUP_TYPE;
            g.groupId = list.get(i).groupId;
            g.groupName = list.get(i).groupName;
            g.unreadCount = list.get(i).unreadCount;
            g.lastMsgSendTime = list.get(i).lastMsgSendTime;
            g.headerUrl = list.get(i).headerUrl;
            g.lastMsgId = list.get(i).lastMsgId;
            g.lastMsgContent = list.get(i).msgContent;
            g.fold = 0;
            g.stickFlag = 0;
            g.status = 3;
            g.tag = "" + list.get(i).groupType;
            upsertGroup(g);
        }
    }

    /**
     * 根据名称模糊查询单聊
     */
    public List<SearchInfo> searchSingleChats(String keyword, int limit, boolean showAllStatus) {
        String selection;
        if (showAllStatus) {
            selection = " groupType = 1 and delFlag='0' and (status&1) = 1 and groupName like ? ORDER BY (status >> 4 & 1) ASC, lastMsgSendTime DESC";
        } else {
            selection = " ((status>>4)&1)=0 and (status&1) = 1 and groupType = 1 and delFlag='0' and groupName like ? ORDER BY (status >> 4 & 1) ASC, lastMsgSendTime DESC";
        }

        Cursor cursor = null;

        String sql = null;
        if (limit > 0) {
            sql = "SELECT * FROM " + tableName + " WHERE " + selection + " limit " + limit;
        } else {
            sql = "SELECT * FROM " + tableName + " WHERE " + selection;
        }

        cursor = getDatabase(false).rawQuery(sql, new String[] {"%" + keyword + "%"});
        if (cursor != null && cursor.moveToFirst()) {
            List<SearchInfo> ret = new ArrayList<SearchInfo>();
            while (!cursor.isAfterLast()) {
                SearchInfo info = new SearchInfo();
                info.searchType = SearchInfo.SEARCHTYPE_CHAT;
                info.group = GroupCursorHelper.fromCursor(cursor);
                if (info.group != null) {
                    ret.add(info);
                }
                cursor.moveToNext();
            }
            cursor.close();
            return ret;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * 根据名称模糊查询群聊
     */
    public List<SearchInfo> searchChatGroups(String keyword, int limit, boolean joinedOnly, boolean showAllStatus) {
        String selection = "";
        if (joinedOnly) {
            if (showAllStatus) {
                selection = " groupType = 2 and delFlag='0' and groupName  like ? and (status & 1)=1 ORDER BY lastMsgSendTime DESC";
            } else {
                selection = " ((status>>4)&1)=0 and groupType = 2 and delFlag='0' and (status & 1)=1 and groupName like ? ORDER BY lastMsgSendTime DESC";
            }
        } else {
            if (showAllStatus) {
                selection = " groupType = 2 and delFlag='0' and groupName like ? ORDER BY lastMsgSendTime DESC";
            } else {
                selection = " ((status>>4)&1)=0 and groupType = 2 and delFlag='0' and groupName  like ? ORDER BY lastMsgSendTime DESC";
            }
        }

        Cursor cursor = null;

        String sql = null;
        if (limit > 0) {
            sql = "SELECT * FROM " + tableName + " WHERE " + selection + " limit " + limit;
        } else {
            sql = "SELECT * FROM " + tableName + " WHERE " + selection;
        }
        cursor = getDatabase(false).rawQuery(sql, new String[] {"%" + keyword + "%"});
        if (cursor != null && cursor.moveToFirst()) {
            List<SearchInfo> ret = new ArrayList<SearchInfo>();
            while (!cursor.isAfterLast()) {
                SearchInfo info = new SearchInfo();
                info.searchType = SearchInfo.SEARCHTYPE_CHAT;
                info.group = GroupCursorHelper.fromCursor(cursor);
                if (info.group != null) {
                    ret.add(info);
                }
                cursor.moveToNext();
            }
            cursor.close();
            return ret;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * 根据名称模糊查询公共号
     */
    public List<SearchInfo> searchPublicAccounts(String keyword, int limit) {
        String selection =
                " groupType between 3 and 7 and delFlag='0' and groupId<>'Android_PublicAccount' and groupName like ? ORDER BY lastMsgSendTime DESC";

        Cursor cursor = null;
        if (limit > 0) {
            selection += " limit " + limit;
        }
        Logger.i("XTParticipantDataHelper", "queryPublicAccountByKey-> SELECT * FROM " + tableName
                + " WHERE " + selection);
        cursor =
                getDatabase(false).rawQuery(
                        "SELECT * FROM " + tableName + " WHERE " + selection,
                        new String[] {"%" + keyword + "%"});
        List<SearchInfo> ret = null;
        if (cursor != null && cursor.moveToFirst()) {
            ret = new ArrayList<SearchInfo>();
            while (!cursor.isAfterLast()) {
                SearchInfo info = new SearchInfo();
                info.searchType = SearchInfo.SEARCHTYPE_PUBLICACCOUNT;
                info.group = GroupCursorHelper.fromCursor(cursor);
                if (info.group != null) {
                    ret.add(info);
                }
                cursor.moveToNext();
            }

        }
        cursor.close();
        return ret;
    }

    /**
     * 查询包含指定人员的群组
     */
    public List<SearchInfo> searchGroupsByPersonIds(List<String> personIds, String searchKey,
                                                    List<SearchInfo> exist,
                                                    int limit, boolean joinedOnly, boolean showAllStatus) {
        List<String> groupIds = XTParticipantDataHelper.queryGroupIdsByPersonIds(personIds);
        List<SearchInfo> ret = null;
        if (groupIds != null && !groupIds.isEmpty()) {
            String strGroupIds = TextUtil.joinQuoted(groupIds);
            String selection;
            if (TextUtils.isEmpty(strGroupIds)) {
                return null;
            }
            if (joinedOnly) {
                if (showAllStatus) {
                    selection = " (status & 1)=1 and groupType=2 and delFlag='0' and groupId in (" + strGroupIds + ")";
                } else {
                    selection = " (status & 1)=1 and groupType=2 and delFlag='0' and ((status>>4)&1)=0 and groupId in ("
                            + strGroupIds + ")";
                }
            } else {
                if (showAllStatus) {
                    selection = " groupType=2 and delFlag='0' and groupId in (" + strGroupIds + ")";
                } else {
                    selection = " groupType=2 and delFlag='0' and ((status>>4)&1)=0 and groupId in ("
                            + strGroupIds + ")";
                }
            }

            String[] selectionArgs = null;
            if (exist != null && !exist.isEmpty()) {
                selection += " and groupName not like ? ORDER BY lastMsgSendTime DESC";
                selectionArgs = new String[] {"%" + searchKey + "%"};
            }

            if (limit > 0) {
                selection += " limit " + limit;
            }
            Logger.i("XTParticipantDataHelper", "queryGroupsByPersonIds-> SELECT * FROM "
                    + tableName + " WHERE " + selection);
            Cursor cursor =
                    getDatabase(false).rawQuery("SELECT * FROM " + tableName + " WHERE " + selection,
                            selectionArgs);

            if (cursor != null && cursor.moveToFirst()) {
                ret = new ArrayList<SearchInfo>();
                while (!cursor.isAfterLast()) {
                    SearchInfo info = new SearchInfo();
                    info.searchType = SearchInfo.SEARCHTYPE_CHAT;
                    info.group = GroupCursorHelper.fromCursor(cursor);
                    info.personIds = personIds;
                    if (info.group != null) {
                        info.group.paticipant = loadPaticipant(info.group.groupId);
                        ret.add(info);
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();

        }
        return ret;
    }

    /**
     * 保存群组数据和参与人数据
     */
    public void bulkSaveGroups(List<Group> groups, boolean notifyChildren) {
        if (groups != null && groups.size() > 0) {
            SQLiteDatabase db = MelvenixDbBuilder.getAccountDatabase(groups.get(0).groupId, true);
            SQLiteDatabase db1 = StoreManager.getInstance().getWritableDatabase();
            bulkDealWithGroups(db, db, db1, groups, notifyChildren);
        }
    }

    /**
     * 在指定数据库中保存群组数据和参与人数据
     */
    public void bulkSaveGroupsInDb(SQLiteDatabase db, List<Group> groups, boolean notifyChildren) {
        if (groups != null && groups.size() > 0) {
            bulkDealWithGroups(db, db, db, groups, notifyChildren);
        }
    }

    private void bulkDealWithGroups(SQLiteDatabase contactDb, SQLiteDatabase participantDb, SQLiteDatabase personRecentDb,
                                    List<Group> groups, boolean notifyChildren) {

        Logger.dc("edmund", "XTMDH, ->bulkDealWithGroups");
        XTParticipantDataHelper participantHelper = new XTParticipantDataHelper(getContext());
        participantHelper.setUseMelvenixUri(showType == 4);
        participantHelper.bulkUpdate(contactDb, groups);

        try {
            contactDb.beginTransaction();
            if (groups != null) {
                for (Group g : groups) {
                    GroupNicknameStore.upsert(contactDb, g);
                }
            }
            contactDb.setTransactionSuccessful();
        } catch (Exception e) {
            // 群昵称保存失败时忽略
        } finally {
            try {
                contactDb.endTransaction();
            } catch (Exception e) {
                // 结束事务失败时忽略
            }

        }

        List<Pair<String, String>> messages = new ArrayList<>();
        String group_id;
        String p_md5;
        for (Group g : groups) {
            if (g != null && g.paticipantIds != null && g.paticipantIds.size() != 0) {
                group_id = g.groupId;
                p_md5 = null;
                if (g.paticipantIds.size() <= 20) {
                    List<String> pdds = new ArrayList<String>();
                    pdds.addAll(g.paticipantIds);
                    p_md5 = ListDigest.md5Sorted(pdds);
                }
                messages.add(new Pair<String, String>(group_id, p_md5));
            }
        }
        if (messages.size() > 0) {
            updateParticipantsMd5(participantDb, messages);
        }
        if (notifyChildren) {
            RecentContactCacheItem.updateByGroups(personRecentDb, groups);
        }
        Logger.dc("edmund", "XTMDH, <-bulkDealWithGroups");
    }

    private void updateParticipantsMd5(SQLiteDatabase paddb, List<Pair<String, String>> messages) {
        int msgCount = messages.size();
        int groupCount = msgCount / 50;
        int lastGroupLeft = msgCount % 50;

        if (lastGroupLeft > 0) {
            groupCount++;
        }

        try {
            paddb.beginTransaction();
            String updatesSql;
            for (int i = 0; i < groupCount; i++) {
                updatesSql = buildParticipantMd5Sql(msgCount, 50, i, messages);
                paddb.execSQL(updatesSql);
            }
            paddb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.f("yzj-im", "XTMessageDataHelper updateParticipantsMD5, db exception 1");
        } finally {
            try {
                paddb.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.f("yzj-im", "XTMessageDataHelper updateParticipantsMD5, db exception 2");
            }
        }
    }

    private String buildParticipantMd5Sql(int totalCount, int groupCount, int groupIndex, List<Pair<String, String>> messages) {
        StringBuilder statement_builder = new StringBuilder();
        statement_builder.append("update GroupCacheItem set participantsMD5 = ");
        statement_builder.append("case groupId ");
        for (int i = 0; i < groupCount; i++) {
            if ((groupIndex * groupCount + i) >= totalCount) {
                break;
            }
            statement_builder.append(" when '");
            statement_builder.append(messages.get(groupIndex * groupCount + i).first);
            statement_builder.append("' then '");
            statement_builder.append(messages.get(groupIndex * groupCount + i).second + "'");
        }
        statement_builder.append(" end where groupId in (");
        for (int i = 0; i < groupCount; i++) {
            if ((groupIndex * groupCount + i) >= totalCount) {
                break;
            }
            statement_builder.append("'" + messages.get(groupIndex * groupCount + i).first + "'");
            statement_builder.append(",");
        }
        statement_builder.deleteCharAt(statement_builder.length() - 1);
        statement_builder.append(")");

        return statement_builder.toString();
    }

    public int updateGroupLastMsg(String groupId, RecMessageItem msg) {
        Group g = Cache.loadGroup(groupId);
        if (g != null) {
            g.lastMsg = msg;
            if (g.lastMsg != null) {
                ContentValues cv = new ContentValues();
                cv.put("lastMsgId", g.lastMsg.msgId);
                g.lastMsgContent = "";
                cv.put("lastMsgContent", GroupCursorHelper.getLastMsgContent(g, false));
                cv.put("lastMsgSendTime", g.lastMsg.sendTime);
                cv.put("lastChangedTime", g.lastMsg.sendTime);
                return updateWithShowTypeSync(cv, "groupId=?",
                        new String[] {
                                g.groupId
                        });
            }
        }
        return -1;
    }

    public void updateLastUnReadCount(String groupId, int lastUnReadCount) {
        ContentValues cv = new ContentValues();
        cv.put("lastUnReadCount", Integer.valueOf(lastUnReadCount));
        updateWithShowTypeSync(cv, "groupId=? and groupType = 1",
                new String[] {
                        groupId
                });
    }

    public void clearRelationGroups() {
        String where = "groupType=100 AND status=3 AND groupId ";
        Cursor cursor = query(null, where, new String[] {}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Group g = GroupCursorHelper.fromCursor(cursor);
                g.delFlag = 1;
                g.unreadCount = 0;
                upsertGroup(g);
            }
            cursor.close();
        }
    }

    /**
     * 会话列表未读总数，加上待办通知的未读数
     */
    public int getTotalUnreadCount() {
        String selection = "delFlag='0' and fold ='0' and ((status>>1)&1)==1 and groupType != 101 and stickFlag <> 10 and groupId != 'Android_DoNotDisturb' and groupId != 'Android_ExternalGroups'";
        selection += (" and _id in (select min(_id) from " + tableName + " group by groupId)");
        Cursor cursor =
                getDatabase(false).rawQuery(
                        "SELECT SUM(unreadCount) FROM " + tableName + " WHERE " + selection, null);
        int totalUnreadCount = 0;
        if (cursor != null && cursor.moveToFirst()) {
            totalUnreadCount = cursor.getInt(0);
            cursor.close();
        }
        TodoNotice open = TodoNotice.obtain(PrefsManager.getUserPrefs()
                .getString("biz_todo_route_todo_notice_parent"));
        if (open != null) {
            int count = open.getUnReadCount();
            totalUnreadCount += (count > 0 ? count : 0);
        }
        return totalUnreadCount;
    }

    /**
     * 根据筛选标识生成附加的查询条件
     */
    private static String buildFilterClause(String currentIdentifier, boolean applyFolding) {

        String selection = "";
        if (TextUtils.equals(currentIdentifier, "1")) {
            selection += " and unreadCount > 0 and delFlag='0' ";
            selection += " and status >> 1 & 1 = 1 ";
            selection += " and groupId != 'Android_DoNotDisturb' ";
            selection += " and groupId != 'Android_ExternalGroups' ";
        } else if (TextUtils.equals(currentIdentifier, "2")) {
            selection += " and groupType = '2' and ((status >> 3) & 1) = 1 and (status & 1) = 1 ";
        } else if (TextUtils.equals(currentIdentifier, "0")) {
            if (applyFolding) {
                boolean oneFoldEnabled = UserPrefs.isFoldDoNotDisturbGroupsEnabled();
                boolean twoFoldEnabled = UserPrefs.isFoldExternalGroupsEnabled();
                if (oneFoldEnabled && twoFoldEnabled) {
                    selection += " and delFlag='0' ";
                    selection += " and (groupType > 2 or (status >> 2 & 1 = 1 or status >> 1 & 1 = 1)) ";
                    selection += " and (status >> 2 & 1 = 1 or status >> 4 & 1 = 0) ";
                } else if (oneFoldEnabled) {
                    selection += " and delFlag='0' ";
                    selection += " and (groupType > 2 or (status >> 2 & 1 = 1 or status >> 1 & 1 = 1)) ";
                    selection += " and groupId != 'Android_ExternalGroups' ";
                } else if (twoFoldEnabled) {
                    selection += " and delFlag='0' ";
                    selection += " and (status >> 2 & 1 = 1 or status >> 4 & 1 = 0) ";
                    selection += " and groupId != 'Android_DoNotDisturb' ";
                } else {
                    selection += " and delFlag='0' ";
                    selection += " and groupId != 'Android_DoNotDisturb' ";
                    selection += " and groupId != 'Android_ExternalGroups' ";
                }
            } else {
                selection += " and delFlag='0' ";
                selection += " and groupId != 'Android_DoNotDisturb' ";
                selection += " and groupId != 'Android_ExternalGroups' ";
            }
        } else if (TextUtils.equals(currentIdentifier, "4")) {
            selection += String.format(Locale.US, " and groupType = %d and delFlag = '0' ", Integer.valueOf(1));
        } else if (TextUtils.equals(currentIdentifier, "5")) {
            selection += String.format(Locale.US, " and groupType = %d and delFlag = '0' ", Integer.valueOf(2));
        } else if (TextUtils.equals(currentIdentifier, "7")) {
            selection += " and groupType >= 3 and groupType <= 7 and delFlag = '0' ";
        } else if (TextUtils.equals(currentIdentifier, "6")) {
            Set<String> recentMsgGroupIds = MsgChgTimestamps.getRecentGroupIds();
            selection += " and groupId in (";
            if (recentMsgGroupIds != null && recentMsgGroupIds.size() > 0) {
                for (String id : recentMsgGroupIds) {
                    selection += "'" + id + "',";
                }
                selection = selection.substring(0, selection.length() - 1);
            }
            selection += ") ";
        } else if (TextUtils.isEmpty(currentIdentifier)) {
            selection += " and delFlag='0' ";
        } else {
            // 获取对应分类的群组
            selection += " and delFlag='0' " + " and classifyId = '" + currentIdentifier + "' ";
        }
        return selection;
    }

    public int updateWithShowTypeSync(ContentValues values, String whereClause, String[] whereArgs) {
        int ret = update(values, whereClause, whereArgs);
        if (showType != 4) {
            new XTMessageDataHelper(MelvenixApplication.getContext(), 4, null).update(values, whereClause, whereArgs);
        }
        return ret;
    }

    public int updateLastMsgFromGroup(Group g) {
        if (g != null && g.lastMsg != null) {
            ContentValues cv = new ContentValues();
            cv.put("lastMsgId", g.lastMsg.msgId);
            g.lastMsgContent = "";
            cv.put("lastMsgContent", GroupCursorHelper.getLastMsgContent(g, false));
            cv.put("lastMsgSendTime", g.lastMsg.sendTime);
            cv.put("lastChangedTime", g.lastMsg.sendTime);

            return updateWithShowTypeSync(cv, "groupId=?",
                    new String[] {
                        g.groupId
                    });
        } else {
            return -1;
        }
    }

    /**
     * 删除的消息是群组的最后一条消息时，改用最新的一条消息
     */
    public void updateLastMsgIfRemoved(String groupId, String msgId) {
        if (groupId != null && msgId != null) {
            Group g = getGroupById(groupId);
            if (g == null) {
                return;
            }
            if (msgId.equals(g.lastMsgId)) {
                RecMessageItem item = MsgCacheItem.queryLastestMsgItemByGroupId(groupId);
                if (item != null) {
                    g.lastMsg = item;
                    g.lastMsgId = item.msgId;
                    g.lastMsgContent = null;
                    g.lastMsgSendTime = item.sendTime;
                    if (TextUtils.isEmpty(g.draftMsg)) {
                        g.lastDraftTime = null;
                    }
                    if (g.lastMsg != null && g.lastMsg.fromUserId != null) {
                        PersonDetail personDetail = PersonCacheHelper.getInstance().getPersonDetail(g.lastMsg.fromUserId);
                        if (personDetail != null) {
                            g.lastMsgUserName = personDetail.name;
                        }
                    }
                } else {
                    g.lastMsg = null;
                    g.lastMsgId = null;
                    g.lastMsgContent = null;
                    g.lastMsgUserName = null;
                }
                updateGroupRecord(g);
            }
        }
    }

    public int clearLastMsg(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return -1;
        }
        ContentValues cv = new ContentValues();
        cv.put("lastMsgId", "");
        cv.put("lastMsgContent", "");
        return updateWithShowTypeSync(cv, "groupId=?", new String[] {groupId});
    }

    public void resetLastMsgType(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        } else {
            ContentValues cv = new ContentValues();
            cv.put("lastMsgType", Integer.valueOf(-1));

            updateWithShowTypeSync(cv, "groupId=?", new String[] {groupId});
        }
    }

    /**
     * 根据群组id清空群组未读数量
     */
    public void clearUnreadCount(String groupId) {
        ContentValues cv = new ContentValues();
        cv.put("unreadCount", Integer.valueOf(0));
        updateWithShowTypeSync(cv, "groupId=?", new String[] {groupId});
    }

    public int deleteGroupForShowType(Group g) {
        int ret = 0;
        if (g == null) {
            return ret;
        }
        if (showType == 3) {
            ret = delete("groupId=?", new String[] {g.groupId});
        }
        return ret;
    }

    public static void syncPublicGroup(String publicId, String name, String headerUrl, int status) {
        ContentValues cv = new ContentValues();
        cv.put("groupName", name);
        cv.put("headerUrl", headerUrl);

        XTMessageDataHelper msgDataHelper =
                new XTMessageDataHelper(MelvenixApplication.getContext(), 0, null);
        msgDataHelper.update(cv, "groupId=?", new String[] {publicId});
    }

    public void setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
    }

    public void setUseMelvenixUri(boolean useMelvenix) {
        if (useMelvenix) {
            showType = 4;
            tableName = "GroupCacheItem";
        }
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    @Override
    public int update(Object obj) {
        Group g = (Group) obj;
        return updateGroupRecord(g);
    }

    @Override
    public Object query(String groupId) {
        return getGroupById(groupId);
    }

    public String getDraftContent(String groupId) {
        if (groupId == null) {
            return null;
        }
        String content = null;
        Cursor cursor = getDatabase(false).rawQuery(
                "SELECT draftContent FROM " + tableName + " WHERE groupId=?", new String[] {groupId});
        if (cursor != null && cursor.moveToFirst()) {
            content = cursor.getString(0);
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            content = null;
        }
        return content;
    }

    public static String loadDraftContent(Context context, String groupId, String publicId) {
        if (!TextUtils.isEmpty(groupId)) {
            int type = !TextUtils.isEmpty(publicId) ? 3 : 0;
            return new XTMessageDataHelper(context, type, publicId).getDraftContent(groupId);
        }
        return null;
    }

    public void saveDraft(String groupId, String draft, boolean needSaveDraftDescriptor, String draftDescriptor) {
        ContentValues cv = new ContentValues();
        cv.put("draftContent", draft);
        String changedTime;
        if (TextUtils.isEmpty(draft)) {
            changedTime = null;
            Cursor cursor =
                    getDatabase(false).rawQuery("SELECT lastMsgSendTime FROM " +
                            tableName + " WHERE groupId=?", new String[] {groupId});
            if (cursor != null && cursor.moveToFirst()) {
                changedTime = cursor.getString(0);
                cursor.close();
            }
        } else {
            changedTime = TimeFormatter.getDateTimeSecondFormat().format(new Date());
        }
        cv.put("lastChangedTime", changedTime);

        if (needSaveDraftDescriptor) {
            cv.put("smallDraftDescriptor", draftDescriptor);
        }
        updateWithShowTypeSync(cv, "groupId=?", new String[] {groupId});
    }

    @Override
    public int deleteMore(int arg0) {
        return 0;
    }

    @Override
    public int deleteAll() {
        return 0;
    }

    @Override
    public int delelteItem(Object obj) {
        Group g = (Group) obj;
        return markGroupDeleted(g);
    }

    public Group getGroupById(String groupId) {
        Group g = null;
        String selection = "groupId = ?";
        String[] selectionArgs = new String[] {
            groupId
        };
        Cursor cursor = query(null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                g = GroupCursorHelper.fromCursor(cursor);
            }
            cursor.close();
        }

        return g;
    }

    /**
     * 先更新，没有记录时插入
     */
    public void upsertGroup(Group g) {
        if (updateGroupRecord(g) == 0) {
            insert(buildValues(g));
        }
    }

    public void insertIfAbsent(Group g) {

        if (g == null) {
            return;
        }
        if (getGroupById(g.groupId) == null) {
            ContentValues cv = buildValues(g);
            insert(cv);
        }
    }

    public int updateGroupRecord(Group g) {
        if (g.isStickSecond()) {
            if (g.isTop()) {
                g.stickFlag = Group.STICK_LEVEL_SECOND;
            } else {
                g.stickFlag = 0;
            }
        }

        ContentValues cv = buildValues(g);
        String selection = "groupId=?";
        String[] selectionArgs = new String[] {g.groupId};
        return updateWithShowTypeSync(cv, selection, selectionArgs);
    }

    public int markGroupDeleted(Group g) {
        if (g == null) {
            return 0;
        }
        g.delFlag = 1;
        return updateGroupRecord(g);
    }

    public int deleteGroupById(String groupId) {
        if (groupId == null) {
            return 0;
        }
        SQLiteDatabase db = getDatabase(true);
        String sql = "DELETE FROM ParticipantCacheItem WHERE groupId=?";
        db.execSQL(sql, new Object[] {groupId});

        String selection = "groupId=?";
        return delete(selection, new String[] {groupId});
    }

    public static Cursor queryGroupsByParticipantsMd5(boolean showAccount, String participantsMD5) {
        String sql = "SELECT * FROM GroupCacheItem where " + "((status)&1)==1 and participantsMD5 = '"
                + participantsMD5 + "' order by lastChangedTime DESC";

        String accountId = showAccount ? AppConfig.DEFAULT_ACCOUNT : "";
        SQLiteDatabase db = getDatabaseByGroup(accountId, false);
        Cursor cursor = db.rawQuery(sql, null);
        return cursor;
    }

    public static Group findGroup(String gid, String person_id, boolean loadParticipants) {

        List<Group> groups = null;

        Cursor cursor = null;
        if (!StringUtils2.isEmpty(person_id)) {
            String sql =
                    "SELECT * FROM GroupCacheItem WHERE groupId in (SELECT groupId FROM ParticipantCacheItem where personId =?)";
            String dbAcc = person_id;
            SQLiteDatabase db = getDatabaseByPerson(dbAcc, false);
            cursor = db.rawQuery(sql, new String[] {
                person_id
            });
        } else {
            if (StringUtils2.isEmpty(gid)) {
                return null;
            }
            String dbAcc = gid;
            SQLiteDatabase accDb = getDatabaseByGroup(dbAcc, false);
            cursor = accDb.rawQuery("SELECT * FROM GroupCacheItem WHERE groupId=?", new String[] {
                gid
            });
        }
        groups = cursor2groups(cursor);
        if (groups.isEmpty()) {
            return null;
        }
        Group group = groups.get(0);
        if (!StringUtils2.isEmpty(group.lastMsgId)) {
            group.lastMsg = MsgCacheItem.loadMsg(group.groupId, group.lastMsgId);
        }

        if (loadParticipants) {
            loadPaticipant(group);
        }

        return group;
    }

    private void insertValuesInTransaction(SQLiteDatabase db, List<ContentValues> contentValues) {
        if (contentValues == null) {
            return;
        }
        try {
            db.beginTransaction();
            for (ContentValues cv : contentValues) {
                db.insert("GroupCacheItem", null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    public static int getParticipantCount(String groupId) {
        if (groupId == null) {
            return 0;
        }
        Cursor cursor = null;
        int count = 0;
        try {
            String sql = "select personId from ParticipantCacheItem where groupId=? group by personId";
            SQLiteDatabase db = getDatabaseByGroup(groupId, false);
            cursor = db.rawQuery(sql, new String[] {
                groupId
            });
            count = cursor.getCount();
        } catch (Exception e) {
            return 0;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count + 1;
    }

    public static int countParticipantsMd5Groups(boolean showAccount, String participantsMD5) {
        String sql = "SELECT participantsMD5 FROM GroupCacheItem where "
                + "((status)&1)==1 and participantsMD5 = '"
                + participantsMD5 + "'";

        String accountId = showAccount ? AppConfig.DEFAULT_ACCOUNT : "";
        SQLiteDatabase db = getDatabaseByGroup(accountId, false);
        Cursor cursor = db.rawQuery(sql, null);
        int groups_cnt = 0;
        if (cursor != null && cursor.moveToFirst()) {
            groups_cnt = cursor.getCount();
        }
        if (cursor != null) {
            cursor.close();
        }
        return groups_cnt;
    }

    /**
     * 有公共号id时同步公共号草稿，否则同步普通会话草稿
     */
    public static void syncGroupDraft(Context context, String groupId, String publicId, String draft,
                                      String draftDescriptor) {
        if (!TextUtils.isEmpty(publicId)) {
            syncPublicDraft(context, groupId, publicId, draft);
        } else {
            syncDraftFromNetwork(context, groupId, draft, draftDescriptor);
        }
    }

    public static void syncPublicDraft(final Context context, final String groupId,
                                       final String publicId,
                                       final String draft) {
        if (draft == null) {
            return;
        }
        String draftNew = draft.trim();
        String content = !TextUtils.isEmpty(draftNew) ? StringUtils2.normalize(draft) : draftNew;

        BackgroundTask.execute(content, new BackgroundTask.NetworkTaskCallback() {

            @Override
            public void onFail(Object result, AbsException exception) {
                onError((String) result, exception);
            }

            public void onError(String content, AbsException exception) {

            }

            @Override
            public void onSuccess(Object result) {
                onFetched((String) result);
            }

            public void onFetched(String content) {

            }

            public void syncDraft(String neDraft) throws AbsException {
                XTMessageDataHelper msgDataHelper = new XTMessageDataHelper(context, 3, publicId);
                msgDataHelper.setPublicId(publicId);
                String localDraft = msgDataHelper.getDraftContent(groupId);

                if (TextUtils.isEmpty(neDraft) && TextUtils.isEmpty(localDraft)) {
                    return;
                }
                if (neDraft.equals(localDraft)) {
                    return;
                }
                msgDataHelper.saveDraft(groupId, neDraft, false, null);
            }

            @Override
            public void run(Object object) throws AbsException {
                syncDraft((String) object);
            }
        });
    }

    public static void deleteGroup(String groupId) {
        getDatabaseByGroup(groupId, true).execSQL("DELETE FROM GroupCacheItem WHERE groupId=?", new Object[] {groupId});
        getDatabaseByGroup(groupId, true).execSQL("DELETE FROM ParticipantCacheItem WHERE groupId=?",
                new Object[] {groupId});
    }

    public static void syncDraftFromNetwork(final Context context, final String groupId,
                                            final String draft,
                                            final String busiId) {
        if (draft == null) {
            return;
        }
        String draftNew = draft.trim();
        String content = !TextUtils.isEmpty(draftNew) ? StringUtils2.normalize(draft) : draftNew;

        BackgroundTask.execute(content, new BackgroundTask.NetworkTaskCallback() {

            @Override
            public void onFail(Object result, AbsException exception) {
                onError((String) result, exception);
            }

            public void onError(String content, AbsException exception) {
                // 执行失败回调函数，必要时重载
            }

            @Override
            public void onSuccess(Object result) {
                onFetched((String) result);
            }

            public void onFetched(String content) {
                // 执行完成回调函数，必要时重载
            }

            public void syncDraft(String neDraft) throws AbsException {

                XTMessageDataHelper msgDataHelper = new XTMessageDataHelper(context, 0, null);
                String localDraft = msgDataHelper.getDraftContent(groupId);

                if (TextUtils.isEmpty(neDraft) && TextUtils.isEmpty(localDraft)) {
                    return; // 本地和服务器草稿都是空的，没有更新必要
                }

                if (neDraft.equals(localDraft)) {
                    return; // 本地与服务器草稿一致，跳过
                }

                msgDataHelper.saveDraft(groupId, neDraft, true, busiId);
            }

            @Override
            public void run(Object object) throws AbsException {
                syncDraft((String) object);
            }
        });
    }

    public static void updateLastMsgContent(XTMessageDataHelper helper, String groupId,
                                            String newContent) {
        ContentValues cv = new ContentValues();
        cv.put("lastMsgContent", newContent);
        helper.update(cv, "groupId=?", new String[] {groupId});
    }

    public static void saveBigInputDraft(String groupId, String draft, List<MarkBlock> markBlocks) {
        String json = MentionMarkHelper.toJsonString(markBlocks);
        updateGroupColumns(groupId,
                new String[] {"bigInputDraft", "bigDraftDescriptor"},
                new String[] {draft, json});
    }

    private static void updateGroupColumns(String groupId, String[] columns, String[] values) {
        if (!TextUtils.isEmpty(groupId)) {
            ContentValues contentValues = new ContentValues();
            for (int i = 0; i < columns.length; i++) {
                contentValues.put(columns[i], values[i]);
            }
            StoreManager.getWritableDb().update("GroupCacheItem", contentValues,
                    "groupId = ?", new String[] {
                        groupId
                    });
            if (ChatIdUtils.isExternalId(groupId)) {
                MelvenixDbBuilder.getHelper().getWritableDatabase()
                        .update("GroupCacheItem", contentValues, "groupId = ?",
                                new String[] {
                                    groupId
                                });
            }
        }
    }

    public static Group loadGroup(String groupId, String person_id) {
        return findGroup(groupId, person_id, true);

    }

    public static String getSingleGroupId(String participantPid) {
        Cursor cursor = null;
        String sql =
                "SELECT g.groupId FROM GroupCacheItem g, ParticipantCacheItem p WHERE g.groupId=p.groupId and (g.groupType=1 or g.groupType=3 or g.groupType=7) and p.personId=?";
        try {
            SQLiteDatabase db = getDatabaseByPerson(participantPid, false);
            cursor = db.rawQuery(sql, new String[] {participantPid});
            if (cursor.moveToFirst()) {
                String gid = cursor.getString(cursor.getColumnIndex("groupId"));
                return gid;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    private static SQLiteDatabase getDatabaseByPerson(String accId, boolean isWrite) {
        return MelvenixDbBuilder.getSuffixDatabase(accId, isWrite);
    }

    private static SQLiteDatabase getDatabaseByGroup(String accId, boolean isWrite) {
        return MelvenixDbBuilder.getAccountDatabase(accId, isWrite);
    }

    public static String getBigInputDraft(String groupId) {
        String[] vals = queryGroupColumns(groupId, new String[] {"bigInputDraft"});
        return vals[0];
    }

    /**
     * 返回值依次是大输入框草稿以及对应的描述信息
     */
    public static String[] getBigDraft(String groupId) {
        return queryGroupColumns(groupId, new String[] {
                "bigInputDraft",
                "bigDraftDescriptor"
        });
    }

    /**
     * 查询群组草稿描述信息
     */
    public static String getSmallDraftDescriptor(String groupId) {
        String[] vals = queryGroupColumns(groupId, new String[] {"smallDraftDescriptor"});
        return vals[0];
    }

    public static int getGroupCount() {
        Cursor cursor = null;
        int groupCount = -1;
        try {
            String sql =
                    "SELECT count(*) FROM GroupCacheItem where groupType = 2 and delFlag!='1' and (status & 1)=1";
            cursor = StoreManager.getInstance().getReadableDatabase().rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                groupCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        } finally {
            ResourceUtils.closeQuietly(cursor);
        }
        return groupCount;
    }

    public static List<Group> getRecentGroups(int limit) {
        List<Group> groupList = new LinkedList<>();
        String sql =
                "SELECT * FROM GroupCacheItem where delFlag='0' and fold='0' and (groupType = '1' or groupType = '2') and (status & 1) = 1 order by lastChangedTime DESC LIMIT "
                        + limit;
        SQLiteDatabase db = StoreManager.getInstance().getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        groupList = cursor2groups(cursor);
        return groupList;
    }

    public static List<Group> loadGroupsHasLimit(boolean includeHidden, int limit,
                                                 String filterKey, boolean filterSpace) {
        long start = System.currentTimeMillis();
        String sql = "SELECT * FROM GroupCacheItem where (groupType = 1 or groupType = 2) and delFlag!='1'";
        if (filterSpace) {
            sql += " and (groupClass is null or groupClass!='space') ";
        }

        if (!includeHidden) {
            sql += " and ((status>>4)&1)=0 ";
        }

        if (!TextUtils.isEmpty(filterKey)) {
            String whereClause = buildFilterClause(filterKey, false);
            sql += whereClause;
        }

        // 同一群组可能有多条记录，只取一条
        sql += " and _id in (select min(_id) from GroupCacheItem group by groupId) ";
        sql += " and (status & 1)=1 ORDER BY (status >> 2 & 1) DESC, lastMsgSendTime DESC LIMIT " + limit;

        SQLiteDatabase db = StoreManager.getInstance().getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        List<Group> groups = cursor2groups(cursor);
        long time = System.currentTimeMillis() - start;
        Logger.d("Group loadGroups", "size:" + ((groups != null) ? groups.size() : 0) + "   cost:" + time);
        return groups;
    }

    public static List<Group> loadGroups(boolean all) {
        long start = System.currentTimeMillis();
        List<Group> groups = new LinkedList<>();
        String sql;
        if (all) {
            sql = "SELECT * FROM GroupCacheItem where groupType = 2 and delFlag!='1' and (status & 1)=1 ORDER BY (status >> 2 & 1) DESC, lastMsgSendTime DESC";
        } else {
            sql = "SELECT * FROM GroupCacheItem where groupType = 2 and delFlag!='1' and ((status>>4)&1)=0 and (status & 1)=1 ORDER BY (status >> 2 & 1) DESC, lastMsgSendTime DESC";
        }

        SQLiteDatabase db = StoreManager.getInstance().getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        groups = cursor2groups(cursor);
        long time = System.currentTimeMillis() - start;
        Logger.d("Group loadGroups", "size:" + groups.size() + "   cost:" + time);
        return groups;
    }

    public static List<PersonDetail> loadPaticipant(String gid) {
        List<PersonDetail> persons = new LinkedList<PersonDetail>();
        List<String> paticipantIds = new LinkedList<String>();
        String dbAcc = gid;
        boolean isExternal = ChatIdUtils.isExternalId(gid);

        List<String> pidList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String sql = "select personId from ParticipantCacheItem where groupId=?";
            SQLiteDatabase db = getDatabaseByGroup(dbAcc, false);
            cursor = db.rawQuery(sql, new String[] {
                gid
            });
            while (cursor.moveToNext()) {
                pidList.add(cursor.getString(0));
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        } finally {
            ResourceUtils.closeQuietly(cursor);
        }

        int total = pidList.size();
        final int BASE_PARTICIPANT_RANGE = 200;
        int par = (int) Math.ceil(total * 1.0 / BASE_PARTICIPANT_RANGE);
        for (int i = 0; i < par; ++i) {
            int startIndex = i * BASE_PARTICIPANT_RANGE;
            int endIndex;
            boolean lastFolder = i == par - 1;
            if (lastFolder) {
                endIndex = total % BASE_PARTICIPANT_RANGE;
                endIndex = (endIndex == 0) ? BASE_PARTICIPANT_RANGE : endIndex;
                endIndex = startIndex + endIndex;
            } else {
                endIndex = (i + 1) * BASE_PARTICIPANT_RANGE;
            }

            List<String> tempPids = new ArrayList<String>(pidList.subList(startIndex, endIndex));

            StringBuilder sql = new StringBuilder("(");
            String[] selectionArgs = new String[tempPids.size()];
            for (int j = 0; j < tempPids.size(); ++j) {
                sql.append("?,");
                selectionArgs[j] = tempPids.get(j);
            }
            sql.deleteCharAt(sql.length() - 1);
            sql.append(")");

            try {
                cursor = (isExternal ? CacheDatabase.getInstance() : SwitchableDatabase.getInstance())
                        .rawQuery2("select * from PersonCacheItem where personId in " + sql.toString(),
                                selectionArgs);
                while (cursor.moveToNext()) {
                    PersonDetail p = PersonCacheHelper.getInstance().cursorToDetail(cursor);
                    if (!paticipantIds.contains(p.id)) {
                        if (isExternal && !ChatIdUtils.isExternalId(p.id)) {
                            Logger.e("ParticipantCacheItem", "外部组参与人过滤内部人员");
                            continue;
                        }
                        paticipantIds.add(p.id);
                        persons.add(p);
                    }
                }
                tempPids.removeAll(paticipantIds);// 摘出没有获取到的人员信息
                for (String pid : tempPids) {
                    paticipantIds.add(pid);
                    PersonDetail p = new PersonDetail();
                    p.id = pid;
                    persons.add(p);
                }
            } catch (Exception e) {
                Logger.e(e.getMessage());
            } finally {
                ResourceUtils.closeQuietly(cursor);
            }
        }

        HashMap<String, String> nicknames = GroupNicknameStore.getNicknamesByGroupId(gid);
        if (nicknames != null) {
            for (PersonDetail pd : persons) {
                if (pd != null && !TextUtils.isEmpty(pd.id)) {
                    String nickname = nicknames.get(pd.id);
                    if (!TextUtils.isEmpty(nickname)) {
                        pd.name = nickname;
                    }
                }
            }
        }
        return persons;
    }

    public static void loadPaticipant(Group g) {
        List<PersonDetail> persons = new LinkedList<PersonDetail>();
        List<String> paticipantIds = new LinkedList<String>();
        String dbAcc = g.groupId;
        boolean isExternal = ChatIdUtils.isExternalId(g.groupId);

        List<String> pidList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String sql = "select personId from ParticipantCacheItem where groupId=?";
            SQLiteDatabase db = getDatabaseByGroup(dbAcc, false);
            cursor = db.rawQuery(sql, new String[] {
                g.groupId
            });
            while (cursor.moveToNext()) {
                pidList.add(cursor.getString(0));
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        } finally {
            ResourceUtils.closeQuietly(cursor);
        }

        int total = pidList.size();
        final int BASE_PARTICIPANT_RANGE = 200;
        int par = (int) Math.ceil(total * 1.0 / BASE_PARTICIPANT_RANGE);
        for (int i = 0; i < par; ++i) {
            int startIndex = i * BASE_PARTICIPANT_RANGE;
            int endIndex;
            boolean lastFolder = i == par - 1;
            if (lastFolder) {
                endIndex = total % BASE_PARTICIPANT_RANGE;
                endIndex = (endIndex == 0) ? BASE_PARTICIPANT_RANGE : endIndex;
                endIndex = startIndex + endIndex;
            } else {
                endIndex = (i + 1) * BASE_PARTICIPANT_RANGE;
            }

            List<String> tempPids = new ArrayList<String>(pidList.subList(startIndex, endIndex));

            StringBuilder sql = new StringBuilder("(");
            String[] selectionArgs = new String[tempPids.size()];
            for (int j = 0; j < tempPids.size(); ++j) {
                sql.append("?,");
                selectionArgs[j] = tempPids.get(j);
            }
            sql.deleteCharAt(sql.length() - 1);
            sql.append(")");

            try {
                cursor = (isExternal ? CacheDatabase.getInstance() : SwitchableDatabase.getInstance())
                        .rawQuery2("select * from PersonCacheItem where personId in " + sql.toString(),
                                selectionArgs);
                while (cursor.moveToNext()) {
                    PersonDetail p = PersonCacheHelper.getInstance().cursorToDetail(cursor);
                    if (!paticipantIds.contains(p.id)) {
                        if (g.isExtGroup() && !ChatIdUtils.isExternalId(p.id)) {
                            Logger.e("ParticipantCacheItem", "外部组参与人过滤内部人员");
                            continue;
                        }
                        paticipantIds.add(p.id);
                        persons.add(p);
                    }
                }
                tempPids.removeAll(paticipantIds);// 摘出没有获取到的人员信息
                for (String pid : tempPids) {
                    paticipantIds.add(pid);
                    PersonDetail p = new PersonDetail();
                    p.id = pid;
                    persons.add(p);
                }
            } catch (Exception e) {
                Logger.e(e.getMessage());
            } finally {
                ResourceUtils.closeQuietly(cursor);
            }
        }

        // 赋值群内名称
        HashMap<String, String> nicknames = GroupNicknameStore.getNicknamesByGroupId(g.groupId);
        if (nicknames != null) {
            for (PersonDetail pd : persons) {
                if (pd != null && !TextUtils.isEmpty(pd.id)) {
                    String nickname = nicknames.get(pd.id);
                    if (!TextUtils.isEmpty(nickname)) {
                        pd.name = nickname;
                    }
                }
            }
        }
        g.paticipant = persons;
        g.paticipantIds = paticipantIds;

    }

    private static List<Group> cursor2groups(Cursor cursor) {
        List<Group> ga = new LinkedList<Group>();
        try {
            int cnt = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < cnt; ++i) {
                Group _t = GroupCursorHelper.fromCursor(cursor);
                ga.add(_t);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return ga;
    }

    /**
     * 与 cursor2groups 相同，但跳过解析为 null 的群组
     */
    private static List<Group> cursor2validGroups(Cursor cursor) {
        List<Group> ga = new LinkedList<Group>();
        try {
            int cnt = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < cnt; ++i) {
                Group _t = GroupCursorHelper.fromCursor(cursor);
                cursor.moveToNext();
                if (_t != null) {
                    ga.add(_t);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return ga;
    }

    private static String[] queryGroupColumns(String groupId, String[] columns) {
        String[] values = new String[columns.length];
        Cursor cursor = null;
        try {
            SQLiteDatabase db = StoreManager.getWritableDb();
            cursor = db.query("GroupCacheItem", columns, "groupId = ?",
                    new String[] {
                        groupId
                    }, null, null, null);
            if (cursor.moveToFirst()) {
                for (int i = 0; i < columns.length; i++) {
                    values[i] = cursor.getString(cursor.getColumnIndex(columns[i]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return values;
    }

    public static String getLastMsgIdOfGroup(String gId) {
        String ret = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabaseByGroup(gId, true);
            cursor =
                    db.query("GroupCacheItem", new String[] {"lastMsgId"},
                            "groupId=? and groupType = 1",
                            new String[] {
                                gId
                            }, null, null, null);
            if (cursor.moveToFirst()) {
                ret = cursor.getString(cursor.getColumnIndex("lastMsgId"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    public static List<String> getParticipantIds(String groupId) {
        List<String> pids = new LinkedList<>();
        String sql = "select * from ParticipantCacheItem where groupid=?";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabaseByGroup(groupId, false);
            cursor = db.rawQuery(sql, new String[] {groupId});
            int idIndex = cursor.getColumnIndex("personId");
            while (cursor.moveToNext()) {
                if (!pids.contains(cursor.getString(idIndex))) {
                    if (ChatIdUtils.isExternalId(groupId) && !ChatIdUtils.isExternalId(cursor.getString(idIndex))) {
                        Logger.e("ParticipantCacheItem", "外部组参与人过滤内部人员");
                        continue;
                    }
                    pids.add(cursor.getString(idIndex));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ResourceUtils.closeQuietly(cursor);
        }
        return pids;
    }

    public static List<Group> getManagedGroupsPage(int offset, int count) {
        List<Group> groups = new LinkedList<>();
        String sql =
                "SELECT * FROM GroupCacheItem where groupType = 2  and (status & 1)=1 and ((status>>4)&1)=0 and (groupClass is null or groupClass <> 'dept') and managerIds is not null and managerIds like '%"
                        + Me.get().id + "%' ORDER BY (status >> 2 & 1) DESC, lastMsgSendTime DESC LIMIT "
                        + offset + "," + count;
        SQLiteDatabase db = StoreManager.getInstance().getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        groups = cursor2validGroups(cursor);
        return groups;
    }

    public static List<Group> searchGroupsByName(String name) {
        List<Group> groups = new LinkedList<Group>();
        String sql =
                "SELECT * FROM GroupCacheItem where groupType = 2  and (status & 1)=1 and ((status>>4)&1)=0 and (groupClass is null or groupClass <> 'dept') and managerIds is not null and managerIds like '%"
                        + Me.get().id + "%' and groupName like ? ORDER BY (status >> 2 & 1) DESC, lastMsgSendTime DESC";
        SQLiteDatabase db = StoreManager.getInstance().getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[] {"%" + name + "%"});
        groups = cursor2validGroups(cursor);
        return groups;
    }

    public static final class GroupTable implements TableSchema {
        public static final TableDefinition TABLE = new TableBuilder("GroupCacheItem")
                .addColumn("groupId", Column.DataType.TEXT, "NOT NULL").addColumn("publicId", Column.DataType.TEXT)
                .addColumn("groupType", Column.DataType.INTEGER, "NOT NULL DEFAULT 1")
                .addColumn("groupName", Column.DataType.TEXT)
                .addColumn("unreadCount", Column.DataType.INTEGER, "NOT NULL DEFAULT 0")
                .addColumn("unreadVdCount", Column.DataType.INTEGER, "NOT NULL DEFAULT 0")
                .addColumn("status", Column.DataType.INTEGER, "NOT NULL DEFAULT 0")
                .addColumn("lastMsgId", Column.DataType.TEXT)
                .addColumn("lastMsgContent", Column.DataType.TEXT).addColumn("lastMsgSendTime", Column.DataType.TEXT)
                .addColumn("lastUpdateTime", Column.DataType.TEXT).addColumn("tag", Column.DataType.TEXT)
                .addColumn("manager", Column.DataType.INTEGER, "NOT NULL DEFAULT 0")
                .addColumn("subTag", Column.DataType.TEXT)
                .addColumn("fold", Column.DataType.INTEGER, "NOT NULL DEFAULT 0").addColumn("menu", Column.DataType.TEXT)
                .addColumn("delFlag", Column.DataType.INTEGER, "NOT NULL DEFAULT 0")
                .addColumn("paticipantCache", Column.DataType.TEXT)
                .addColumn("lastChangedTime", Column.DataType.TEXT).addColumn("draftContent", Column.DataType.TEXT)
                .addColumn("notifyDesc", Column.DataType.TEXT).addColumn("notifyType", Column.DataType.INTEGER)
                .addColumn("mentionUnreadCount", Column.DataType.INTEGER)
                .addColumn("stickFlag", Column.DataType.INTEGER, "DEFAULT 0")
                .addColumn("headerUrl", Column.DataType.TEXT).addColumn("inputType", Column.DataType.INTEGER, "DEFAULT 0")
                .addColumn("mCallStatus", Column.DataType.INTEGER, "DEFAULT 0")
                .addColumn("mCallStartTime", Column.DataType.INTEGER, "DEFAULT 0")
                .addColumn("mCallPreStartTime", Column.DataType.INTEGER, "DEFAULT 0")
                .addColumn("mCallOrganizer", Column.DataType.TEXT)
                .addColumn("channelId", Column.DataType.INTEGER)
                .addColumn("outFlag", Column.DataType.INTEGER, "NOT NULL DEFAULT 0")
                .addColumn("micDisable", Column.DataType.INTEGER, "NOT NULL DEFAULT 0")
                .addColumn("managerIds", Column.DataType.TEXT)
                .addColumn("groupClass", Column.DataType.TEXT).addColumn("appUpdateTime", Column.DataType.TEXT)
                .addColumn("extendUpdateTime", Column.DataType.TEXT)
                .addColumn("lastMsgType", Column.DataType.INTEGER, "NOT NULL DEFAULT -1")
                .addColumn("lastUnReadCount", Column.DataType.INTEGER, "NOT NULL DEFAULT 0")
                .addColumn("classifyId", Column.DataType.TEXT)
                .addColumn("preFetchStatus", Column.DataType.INTEGER, "NOT NULL DEFAULT 0")
                .addColumn("participantsMD5", Column.DataType.TEXT).addColumn("param", Column.DataType.TEXT)
                .addColumn("updateFlag", Column.DataType.TEXT).addColumn("robotUpdateTime", Column.DataType.INTEGER)
                .addColumn("syncedRobotUpdateTime", Column.DataType.INTEGER)
                .addColumn("lastMsgFromUserId", Column.DataType.TEXT)
                .addColumn("bigInputDraft", Column.DataType.TEXT).addColumn("smallDraftDescriptor", Column.DataType.TEXT)
                .addColumn("bigDraftDescriptor", Column.DataType.TEXT).addColumn("lastReadMsgId", Column.DataType.TEXT);
    }

    /**
     * The GroupCacheItem table of the main database (external groups and other groups kept
     * there): the same columns as the StoreManager table of that name.
     */
    public static final class GroupCacheTable implements TableSchema {
        public static final TableDefinition TABLE = new TableDefinition("GroupCacheItem") {
            @Override
            public String getSQL() {
                return "CREATE TABLE IF NOT EXISTS GroupCacheItem " + GroupCacheItem.GROUP_TABLE_COLUMNS;
            }
        };
    }

    // ---- the other names callers use ----

    /** External groups live in the main database's GroupCacheItem table. */
    public void setUseGlobalStore(boolean useGlobalStore) {
        setUseMelvenixUri(useGlobalStore);
    }

    public void refreshLastMsgIfMatches(String groupId, String msgId) {
        updateLastMsgIfRemoved(groupId, msgId);
    }

    public void bulkUpdate(List<Group> groups) {
        bulkUpdateGroups(groups);
    }

    public void directBulkUpsert(SQLiteDatabase db, List<Group> groups) {
        directBulkUpsertInner(db, groups);
    }

    public static String getDraftByPublic(Context context, String groupId, String publicId) {
        return loadDraftContent(context, groupId, publicId);
    }
}
