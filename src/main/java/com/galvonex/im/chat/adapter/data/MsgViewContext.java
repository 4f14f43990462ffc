/*
 * Holds state shared by the chat message views: chat and group ids, the group and person, message
 * lists, per-type unread counts, a person cache and an extra map. The constructor copies display
 * fields from the group when one is given, and setGroupIfAbsent fills in a group later only if
 * none is set yet. The helpers treat a cache that was never set differently from a person absent
 * from a cache that was set.
 */
package com.galvonex.im.chat.adapter.data;

import android.text.TextUtils;
import android.view.View;

import com.dornemex.eas.eclite.cache.MsgUnreadCacheItem;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.domain.PersonBrief;
import com.galvonex.utils.ChatIdUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息视图共用的数据层
 */
public class MsgViewContext {
    /**
     * lastMessageId only moves forward through updateLastMessageId.
     */
    public String lastMessageId, queryKey, userId, publicId, displayName, headerUrl, groupId;
    public Group group;
    public PersonDetail personDetail;
    public int sendStatus, status;
    public int itemType;
    // 会话类型
    public int groupType;
    public int msgType;
    public boolean loaded = false, selected;

    public View.OnClickListener clickListener;
    public View.OnLongClickListener longClickListener;
    // 会话所有类型的消息未读数
    public Map<String, Integer> unreadCounts = new HashMap<>();
    // 缓存发相关人员资料缓存
    private HashMap<String, PersonBrief> personCache = null;
    // 会话列表数据
    public List<RecMessageItem> messageList = new ArrayList<>();
    // 会话列表选中的数据
    public List<RecMessageItem> selectedMessages = new ArrayList<>();
    // 未发送消息
    public List<RecMessageItem> unsentMessages = new ArrayList<>();
    private HashMap<String, String> extraMap;

    public MsgViewContext() {
    }

    public MsgViewContext(String groupId, Group group, String publicId, String userId,
                          PersonDetail personDetail) {
        this.groupId = groupId;
        this.publicId = publicId;
        this.userId = userId;
        this.personDetail = personDetail;
        // With a null group, groupType, headerUrl and status keep their defaults, and groupId
        // stays as passed.
        if (group == null) return;
        this.groupType = group.groupType;
        this.headerUrl = group.headerUrl;
        this.status = group.status;
        this.group = group;
    }

    public void setGroupIfAbsent(Group group) {
        if (group == null) return;

        // The first non-null group wins and later calls are ignored; groupId is then taken from
        // the group itself.
        if (this.group != null) return;
        this.group = group;
        this.groupId = group.groupId;
    }

    public boolean isGroupMember() {
        // Returns ChatIdUtils.shouldLimit's answer for this status, groupId and the group's
        // participant ids, passing null ids when there is no group.
        return ChatIdUtils.shouldLimit(status, groupId, group == null ? null : group.paticipantIds);
    }

    public HashMap<String, String> getExtraMap() {
        return extraMap;
    }

    public void reloadUnreadCounts() {
        // The map is cleared and refilled in place, so code holding the same map reference sees
        // the new counts.
        unreadCounts.clear();
        unreadCounts.putAll(MsgUnreadCacheItem.queryMsgUnreadByGroupId(groupId));
    }

    public HashMap<String, PersonBrief> getPersonCache() {
        return personCache;
    }

    public void setPersonCache(HashMap<String, PersonBrief> personCache) {
        this.personCache = personCache;
    }

    public void setExtraMap(HashMap<String, String> extraMap) {
        this.extraMap = extraMap;
    }

    /**
     * True only when the id is non-empty and a cache exists without it; with no cache set, nobody
     * counts as missing.
     */
    public boolean isPersonMissing(String personId) {
        return !TextUtils.isEmpty(personId)
                && personCache != null
                && personCache.get(personId) == null;
    }

    public PersonBrief getPerson(String personId) {
        if (!TextUtils.isEmpty(personId) && personCache != null) {
            return personCache.get(personId);
        }
        return null;
    }

    /**
     * Ids are compared as strings, so "b" replaces "a", but "10" does not replace "9" because
     * "10".compareTo("9") is negative. An empty id is rejected, while an empty current id is
     * always replaced.
     */
    public boolean updateLastMessageId(String messageId) {
        if (!TextUtils.isEmpty(messageId) && (TextUtils.isEmpty(this.lastMessageId)
                || messageId.compareTo(this.lastMessageId) > 0)) {
            this.lastMessageId = messageId;
            return true;
        }
        return false;
    }
}
