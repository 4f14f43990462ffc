/*
 * Maps one group object of a Gson tree onto a GroupInfo field by field, with fixed defaults for
 * absent keys. Each key lookup is guarded by has, and string text is read through string. The
 * nested lastMsg object goes through the Gson context as a YunMessage, and when it yields a
 * message, its id, send time and sender replace the flat lastMsgId and lastMsgSendTime read
 * earlier, so that step must stay after those reads.
 */
package com.galvonex.imsdk.request.adapter;

import com.galvonex.imsdk.entity.GroupInfo;
import com.galvonex.imsdk.entity.YunMessage;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Reads one group object of a group list. Absent or null keys keep the field's default; the
 * "param" object is kept as its JSON text and its call and class fields are read from it.
 */
public class GroupInfoAdapter implements JsonDeserializer<GroupInfo> {

    /**
     * Treats an explicit JSON null like a missing key, so {"x":null} and {} both count as absent.
     */
    private static boolean has(JsonObject obj, String key) {
        return obj.has(key) && !obj.get(key).isJsonNull();
    }

    private static String string(JsonObject obj, String key) {
        if (!has(obj, key)) {
            return null;
        }
        JsonElement e = obj.get(key);
        // Primitives come back as their text, so 12 becomes "12"; an object or array comes back as
        // its JSON text, so a "menu" object is kept as a string.
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    @Override
    public GroupInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject obj = json.getAsJsonObject();
        GroupInfo g = new GroupInfo();
        g.groupId = string(obj, "groupId");
        // A missing groupName becomes "" rather than null, unlike the other string fields.
        g.groupName = has(obj, "groupName") ? string(obj, "groupName") : "";
        g.groupType = has(obj, "groupType") ? obj.get("groupType").getAsInt() : 0;
        g.headerUrl = string(obj, "headerUrl");
        // Negative unread counts clamp to 0, so -3 becomes 0.
        g.unreadCount = has(obj, "unreadCount") ? Math.max(0, obj.get("unreadCount").getAsInt()) : 0;
        g.status = has(obj, "status") ? obj.get("status").getAsInt() : 0;
        g.manager = has(obj, "manager") ? obj.get("manager").getAsInt() : 0;
        // fold is stored as 1 or 0; a false or absent value gives 0.
        g.fold = has(obj, "fold") && obj.get("fold").getAsBoolean() ? 1 : 0;
        g.lastMsgId = string(obj, "lastMsgId");
        g.lastMsgSendTime = string(obj, "lastMsgSendTime");
        g.lastReadMsgId = string(obj, "lastReadMsgId");
        g.menuStr = string(obj, "menu");
        g.managerIds = string(obj, "managerIds");
        g.updateFlag = string(obj, "updateFlag");
        g.appUpdateTime = string(obj, "appUpdateTime");
        g.extendUpdateTime = string(obj, "extendUpdateTime");
        g.robotUpdateTime = has(obj, "robotUpdateTime") ? obj.get("robotUpdateTime").getAsLong() : 0L;
        g.msgChgUpdateTime = has(obj, "msgChgUpdateTime") ? obj.get("msgChgUpdateTime").getAsLong() : 0L;
        // A param that is not an object, such as a string, is skipped entirely, so params and the
        // call fields keep their defaults.
        if (has(obj, "param") && obj.get("param").isJsonObject()) {
            JsonObject param = obj.getAsJsonObject("param");
            g.notifyDesc = string(param, "notifyDesc");
            g.notifyType = has(param, "notifyType") ? param.get("notifyType").getAsInt() : 0;
            // The call status and start time are assigned only when present, so otherwise they
            // keep the values GroupInfo starts with.
            if (has(param, "mCallStatus")) {
                g.mCallStatus = param.get("mCallStatus").getAsInt();
            }
            if (has(param, "mCallStartTime")) {
                g.mCallStartTime = param.get("mCallStartTime").getAsLong();
            }
            g.mCallOrganizer = string(param, "mCallCreator");
            g.channelId = string(param, "channelId");
            g.groupClass = string(param, "groupClass");
            // params keeps the whole param object as JSON text, including keys not read above.
            g.params = param.toString();
        }
        if (has(obj, "lastMsg")) {
            // If the context's YunMessage deserializer returns null, the lastMsgId and
            // lastMsgSendTime read above are kept.
            g.lastMessage = context.deserialize(obj.get("lastMsg"), YunMessage.class);
            if (g.lastMessage != null) {
                g.lastMsgId = g.lastMessage.msgId;
                g.lastMsgSendTime = g.lastMessage.sendTime;
                g.lastMsgFromUserId = g.lastMessage.fromUserId;
            }
        }
        // The list is created only when the key is present, so paticipantIds otherwise keeps its
        // default.
        if (has(obj, "participantIds")) {
            g.paticipantIds = new LinkedList<>();
            for (JsonElement id : obj.getAsJsonArray("participantIds")) {
                g.paticipantIds.add(id.getAsString());
            }
        }
        if (has(obj, "nickNames") && obj.get("nickNames").isJsonObject()) {
            g.nicknames = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : obj.getAsJsonObject("nickNames").entrySet()) {
                // A null nickname is stored as "", so every key present in nickNames maps to a
                // non-null value.
                g.nicknames.put(entry.getKey(), entry.getValue().isJsonNull() ? "" : entry.getValue().getAsString());
            }
        }
        return g;
    }
}
