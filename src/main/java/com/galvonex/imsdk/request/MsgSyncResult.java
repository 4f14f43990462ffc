/*
 * Holds the result of a message sync: the group entries, an id list, the more flag, counts and an
 * update time. parseJson decodes a response through one shared Gson instance that routes this
 * class, GroupInfo and YunMessage through their custom type adapters, so those adapters, not these
 * field names, decide the JSON layout.
 */
package com.galvonex.imsdk.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galvonex.imsdk.entity.GroupInfo;
import com.galvonex.imsdk.entity.YunMessage;
import com.galvonex.imsdk.request.adapter.GroupInfoAdapter;
import com.galvonex.imsdk.request.adapter.MsgSyncResultAdapter;
import com.galvonex.imsdk.request.adapter.YunMessageAdapter;

import java.util.LinkedList;
import java.util.List;

public class MsgSyncResult {
    private static Gson gson;

    /**
     * Starts as an empty list, while idList stays null until setIdList is called.
     */
    private List<GroupInfo> msgs = new LinkedList<GroupInfo>();
    private List<String> idList;
    private boolean hasMore = false;
    private int count;
    private int unreadCount;
    private String updateTime;

    /**
     * Synchronized so that concurrent first calls build the Gson only once; later calls return the
     * same instance.
     */
    private synchronized static Gson getGson() {
        if (gson == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(MsgSyncResult.class, new MsgSyncResultAdapter());
            builder.registerTypeAdapter(GroupInfo.class, new GroupInfoAdapter());
            builder.registerTypeAdapter(YunMessage.class, new YunMessageAdapter());
            gson = builder.create();
        }
        return gson;
    }

    public List<GroupInfo> getMsgs() {
        return msgs;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }

    public List<String> getIdList() {
        return idList;
    }

    public void setMsgs(List<GroupInfo> msgs) {
        this.msgs = msgs;
    }

    public void setHasMore(boolean hasmore) {
        this.hasMore = hasmore;
    }

    public void setIdList(List<String> list) {
        this.idList = list;
    }

    public int getCount() {
        return count;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public MsgSyncResult parseJson(String result) {
        // Returns a new object and leaves the fields of the instance it is called on unchanged, so
        // callers must use the return value.
        MsgSyncResult self = getGson().fromJson(result, MsgSyncResult.class);
        return self;
    }
}
