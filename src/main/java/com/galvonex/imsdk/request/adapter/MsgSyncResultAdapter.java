/*
 * Turns the data object of a group-list reply into a MsgSyncResult. Absent scalar keys get fixed
 * defaults, and each element of "list" is handed to the Gson context as a GroupInfo, so the
 * GroupInfo deserializer the context holds decides how groups are read.
 */
package com.galvonex.imsdk.request.adapter;

import com.galvonex.imsdk.entity.GroupInfo;
import com.galvonex.imsdk.request.MsgSyncResult;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads the data of a group list reply: {count, updateTime, unreadTotal, more, list, updatePerson}.
 * The ids in "updatePerson" become the id list.
 */
public class MsgSyncResultAdapter implements JsonDeserializer<MsgSyncResult> {

    private static boolean has(JsonObject obj, String key) {
        return obj.has(key) && !obj.get(key).isJsonNull();
    }

    @Override
    public MsgSyncResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject obj = json.getAsJsonObject();
        MsgSyncResult result = new MsgSyncResult();
        // An absent or null count gives 0, "more" gives false, and updateTime gives null.
        result.setCount(has(obj, "count") ? obj.get("count").getAsInt() : 0);
        result.setUpdateTime(has(obj, "updateTime") ? obj.get("updateTime").getAsString() : null);
        // A negative unreadTotal clamps to 0, so -1 becomes 0.
        result.setUnreadCount(has(obj, "unreadTotal") ? Math.max(0, obj.get("unreadTotal").getAsInt()) : 0);
        result.setHasMore(has(obj, "more") && obj.get("more").getAsBoolean());
        List<GroupInfo> groups = new LinkedList<>();
        if (has(obj, "list")) {
            for (JsonElement group : obj.getAsJsonArray("list")) {
                groups.add((GroupInfo) context.deserialize(group, GroupInfo.class));
            }
        }
        // The group list is always set, and is empty when "list" is absent, so callers get an
        // empty list instead of null.
        result.setMsgs(groups);
        // Unlike the group list, the id list is set only when updatePerson is present; otherwise
        // it keeps MsgSyncResult's default.
        if (has(obj, "updatePerson")) {
            List<String> ids = new ArrayList<>();
            for (JsonElement id : obj.getAsJsonArray("updatePerson")) {
                ids.add(id.getAsString());
            }
            result.setIdList(ids);
        }
        return result;
    }
}
