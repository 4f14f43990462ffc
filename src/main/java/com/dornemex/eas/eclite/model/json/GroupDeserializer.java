/*
 * Builds a Group from one JSON object by copying each known key onto the matching field. Optional
 * keys are read only when present and not JSON null, so a missing key leaves the field at whatever
 * Group starts with. Nested data is kept in one of three ways: param, menu and managerIds are
 * stored as raw JSON text, lastMsg is handed back to the Gson context as a RecMessageItem, and
 * participantIds and nickNames are copied into collections. Later blocks overwrite earlier ones,
 * so block order decides which source wins for call status and last-message fields.
 */
package com.dornemex.eas.eclite.model.json;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GroupDeserializer implements JsonDeserializer<Group> {
    /**
     * Returns the child element under key, cast unchecked to T. It returns null for a null key, a
     * null or JSON-null object, a missing key, or a JSON null value. Because the cast is erased at
     * runtime, asking for the wrong T fails with ClassCastException at the caller's assignment
     * rather than here.
     */
    public static <T> T getValue(JsonObject obj, String key) {
        if (key == null) return null;
        if (obj == null) return null;
        if (obj.isJsonNull()) return null;
        if (!obj.has(key)) return null;
        if (obj.get(key).isJsonNull()) return null;
        return (T) obj.get(key);
    }

    @Override
    public Group deserialize(JsonElement json, Type typeOfT,
                             JsonDeserializationContext context) throws JsonParseException {
        Group g = new Group();
        JsonObject jsonObj = json.getAsJsonObject();
        // JsonHelper.isValueNotNull and the inline has-and-not-isJsonNull checks used further down
        // act as the same guard: a JSON null value counts as absent, so getAsString and getAsInt
        // are never called on it.
        if (JsonHelper.isValueNotNull(jsonObj, "groupId")) {
            g.groupId = jsonObj.get("groupId").getAsString();
        }

        if (JsonHelper.isValueNotNull(jsonObj, "groupType")) {
            g.groupType = jsonObj.get("groupType").getAsInt();
        }


        // groupName is never left null: a missing key or a JSON null value gives an empty string.
        if (jsonObj.has("groupName") && !jsonObj.get("groupName").isJsonNull()) {
            g.groupName = jsonObj.get("groupName").getAsString();
        } else {
            g.groupName = "";
        }
        // This top-level mCallStatus is read first, so a value inside param, read further down,
        // replaces it when both exist.
        if (jsonObj.has("mCallStatus") && !jsonObj.get("mCallStatus").isJsonNull()) {
            g.mCallStatus = jsonObj.get("mCallStatus").getAsInt();
        }
        if (JsonHelper.isValueNotNull(jsonObj, "unreadCount")) {
            g.unreadCount = jsonObj.get("unreadCount").getAsInt();
        }
        if (JsonHelper.isValueNotNull(jsonObj, "headerUrl")) {
            g.headerUrl = jsonObj.get("headerUrl").getAsString();
        }
        // Negative unread counts from the payload are clamped, for example -3 becomes 0, while
        // positive values pass through unchanged.
        if (g.unreadCount < 0) g.unreadCount = 0;
        if (jsonObj.has("param") && !jsonObj.get("param").isJsonNull()) {
            JsonObject paramJson = jsonObj.get("param").getAsJsonObject();
            if (paramJson != null) {
                if (paramJson.has("notifyDesc")) g.notifyDesc = paramJson.get("notifyDesc").getAsString();
                if (paramJson.has("notifyType")) g.notifyType = paramJson.get("notifyType").getAsInt();
                if (paramJson.has("mCallStatus") && !paramJson.get("mCallStatus").isJsonNull())
                    g.mCallStatus = paramJson.get("mCallStatus").getAsInt();
                if (paramJson.has("mCallStartTime") && !paramJson.get("mCallStartTime").isJsonNull())
                    g.mCallStartTime = paramJson.get("mCallStartTime").getAsLong();
                if (paramJson.has("mCallCreator") && !paramJson.get("mCallCreator").isJsonNull())
                    g.mCallOrganizer = paramJson.get("mCallCreator").getAsString();
                if (paramJson.has("channelId") && !paramJson.get("channelId").isJsonNull())
                    g.channelId = paramJson.get("channelId").getAsString();
                if (paramJson.has("groupClass") && !paramJson.get("groupClass").isJsonNull()) {
                    g.groupClass = paramJson.get("groupClass").getAsString();
                }
                // The whole param object is also kept as JSON text, including keys not copied into
                // fields above.
                g.params = paramJson.toString();
            }
        }
        if (JsonHelper.isValueNotNull(jsonObj, "status")) {
            g.status = jsonObj.get("status").getAsInt();
        }
        // These top-level lastMsgId and lastMsgSendTime values are only fallbacks, because a
        // non-null lastMsg further down overwrites both.
        if (jsonObj.has("lastMsgId") && !jsonObj.get("lastMsgId").isJsonNull()) {
            g.lastMsgId = jsonObj.get("lastMsgId").getAsString();
        }
        if (jsonObj.has("lastMsgSendTime") && !jsonObj.get("lastMsgSendTime").isJsonNull()) {
            g.lastMsgSendTime = jsonObj.get("lastMsgSendTime").getAsString();
        }
        if (jsonObj.has("menu") && !jsonObj.get("menu").isJsonNull()) {
            // menu is stored as its JSON text, whether it is an object, array or primitive.
            g.menuStr = jsonObj.get("menu").toString();
        }
        if (JsonHelper.isValueNotNull(jsonObj, "fold")) {
            // The boolean is stored as an int: true becomes 1 and false becomes 0.
            g.fold = jsonObj.get("fold").getAsBoolean() ? 1 : 0;
        }
        // A missing manager key resets the field to 0 instead of keeping Group's initial value.
        if (jsonObj.has("manager")) {
            g.manager = jsonObj.get("manager").getAsInt();
        } else {
            g.manager = 0;
        }
        if (jsonObj.has("lastMsg")) {
            // Parsing goes through the Gson context, so whichever adapter is registered for
            // RecMessageItem runs here. When the result is non-null, its msgId, sendTime and
            // fromUserId replace the group's last-message fields.
            g.lastMsg = context.deserialize(jsonObj.get("lastMsg"), RecMessageItem.class);
            if (g.lastMsg != null) {
                g.lastMsgId = g.lastMsg.msgId;
                g.lastMsgSendTime = g.lastMsg.sendTime;
                g.lastMsgFromUserId = g.lastMsg.fromUserId;
            }
        }
        // Each array element is read as a string and appended to the list Group already holds.
        if (jsonObj.has("participantIds") && !jsonObj.get("participantIds").isJsonNull()) {
            JsonArray arr = jsonObj.get("participantIds").getAsJsonArray();
            for (int i = 0; i < arr.size(); i++) {
                g.paticipantIds.add(arr.get(i).getAsString());
            }
        }
        // An empty list becomes null, while a missing key yields a new empty list. As a result,
        // "participantIds": [] gives null and omitting the key gives [].
        if (g.paticipantIds != null && g.paticipantIds.size() == 0) {
            g.paticipantIds = null;
        }
        if (!jsonObj.has("participantIds")) {
            g.paticipantIds = new ArrayList<String>();
        }
        if (jsonObj.has("managerIds") && !jsonObj.get("managerIds").isJsonNull()) {
            g.managerIds = jsonObj.get("managerIds").toString();
        }
        if (JsonHelper.isValueNotNull(jsonObj, "updateFlag")) {
            g.updateFlag = jsonObj.get("updateFlag").getAsString();
        }
        if (jsonObj.has("appUpdateTime") && !jsonObj.get("appUpdateTime").isJsonNull()) {
            g.appUpdateTime = jsonObj.get("appUpdateTime").getAsString();
        }
        if (jsonObj.has("extendUpdateTime") && !jsonObj.get("extendUpdateTime").isJsonNull()) {
            g.extendUpdateTime = jsonObj.get("extendUpdateTime").getAsString();
        }
        if (jsonObj.has("robotUpdateTime") && !jsonObj.get("robotUpdateTime").isJsonNull()) {
            g.robotUpdateTime = jsonObj.get("robotUpdateTime").getAsLong();
        }
        if (jsonObj.has("lastReadMsgId") && !jsonObj.get("lastReadMsgId").isJsonNull()) {
            g.lastReadMsgId = jsonObj.get("lastReadMsgId").getAsString();
        }
        if (jsonObj.has("msgChgUpdateTime") && !jsonObj.get("msgChgUpdateTime").isJsonNull()) {
            g.msgChgUpdateTime = jsonObj.get("msgChgUpdateTime").getAsLong();
        }
        // The nickname map is created only when nickNames is a JSON object; otherwise nicknames
        // keeps Group's initial value.
        if (jsonObj.has("nickNames") && !jsonObj.get("nickNames").isJsonNull() && jsonObj.get("nickNames").isJsonObject()) {
            g.nicknames = new HashMap<>();
            JsonObject jobj = jsonObj.get("nickNames").getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> entrys = jobj.entrySet();
            for (Map.Entry<String, JsonElement> entry : entrys) {
                if (null == entry) {
                    continue;
                }
                String key = entry.getKey();
                JsonElement elementEntry = entry.getValue();

                // Entries with an empty key are dropped, so no blank name is ever a map key.
                if (TextUtils.isEmpty(key) || elementEntry == null) {
                    continue;
                }

                // A JSON null nickname is stored as an empty string, so {"u1": null} maps u1 to
                // "".
                String value = elementEntry.isJsonNull() ? "" : elementEntry.getAsString();
                g.nicknames.put(key, value);
            }
        }
        return g;
    }
}
