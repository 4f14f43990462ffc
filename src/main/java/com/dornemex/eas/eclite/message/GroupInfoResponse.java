/*
 * Decodes a page of conversation groups along with count, updateTime, unreadTotal and a more flag.
 * decode parses with Gson through the inner GroupListDeserializer, which builds a temporary
 * response and also passes the ids in updatePerson to the person cache; decode then copies that
 * response's fields onto this one. decodeBody offers a separate org.json path that builds each
 * Group by hand, reading unread counts, notify settings, last message and participant ids. The
 * setters let callers assemble a response without decoding.
 */
package com.dornemex.eas.eclite.message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.json.GroupDeserializer;
import com.dornemex.eas.eclite.model.json.JsonHelper;
import com.dornemex.eas.eclite.model.json.RecMessageItemDeserializer;
import com.dornemex.eas.eclite.support.net.MessageException;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.galvonex.log.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupInfoResponse extends NetResponse {
    private int count;
    public boolean extGroup;
    /**
     * Starts empty; decode replaces it with the deserialized response's list, which is still empty
     * when data is missing or null, while decodeBody appends to the current list.
     */
    private List<Group> groups;
    private boolean more;
    private int unreadTotal;
    private String updateTime;

    /**
     * Inner deserializer that reads the envelope and data fields of one response; registering it
     * on a GsonBuilder is how decode reaches it.
     */
    public class GroupListDeserializer implements JsonDeserializer {
        public GroupInfoResponse deserializeResponse(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            GroupInfoResponse response = new GroupInfoResponse();
            JsonObject jsonObject = json.getAsJsonObject();
            response.success = jsonObject.get("success").getAsBoolean();
            if (jsonObject.has("error") && !jsonObject.get("error").isJsonNull()) {
                response.error = jsonObject.get("error").getAsString();
            }
            response.errorCode = jsonObject.get("errorCode").getAsInt();
            // A failure without error text gets a generic message from resources.
            if (!response.success && response.error == null) {
                response.error = ResourceUtils.getString2(R.string.ext_265);
            }
            JsonElement dataElement = jsonObject.get("data");
            if (dataElement != null && !dataElement.isJsonNull()) {
                JsonObject jsonObjectData = dataElement.getAsJsonObject();
                // count, updateTime, unreadTotal and more are read with get(), so each must be
                // present in data; a negative unreadTotal such as -2 is stored as 0.
                response.count = jsonObjectData.get("count").getAsInt();
                response.updateTime = jsonObjectData.get("updateTime").getAsString();
                response.unreadTotal = jsonObjectData.get("unreadTotal").getAsInt();
                if (response.unreadTotal < 0) {
                    response.unreadTotal = 0;
                }
                response.more = jsonObjectData.get("more").getAsBoolean();
                response.groups = new LinkedList();
                // A null list leaves groups empty; each element goes through the context, which
                // uses the registered GroupDeserializer.
                if (!jsonObjectData.get("list").isJsonNull()) {
                    JsonArray jsonArrayData = jsonObjectData.get("list").getAsJsonArray();
                    if (!jsonArrayData.isJsonNull()) {
                        for (int i = 0; i < jsonArrayData.size(); i++) {
                            response.groups.add((Group) context.deserialize(jsonArrayData.get(i), Group.class));
                        }
                    }
                }
                // The ids listed in updatePerson are handed to deleteNonExt on the person cache as
                // a side effect of parsing, before decode copies any field.
                if (JsonHelper.isValueNotNull(jsonObjectData, "updatePerson")) {
                    JsonArray ja = jsonObjectData.getAsJsonArray("updatePerson");
                    List<String> productertIds = new ArrayList();
                    for (int i2 = 0; i2 < ja.size(); i2++) {
                        productertIds.add(ja.get(i2).getAsString());
                    }
                    PersonCacheHelper.getInstance().deleteNonExt(productertIds);
                }
            }
            return response;
        }

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return deserializeResponse(json, typeOfT, context);
        }
    }

    public GroupInfoResponse() {
        this.more = false;
        this.groups = new LinkedList();
        this.extGroup = false;
    }

    public GroupInfoResponse(boolean extGroup) {
        this.more = false;
        this.groups = new LinkedList();
        this.extGroup = false;
        this.extGroup = extGroup;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    public List<Group> getGroups() {
        return this.groups;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public boolean isMore() {
        return this.more;
    }

    public void setUnreadTotal(int unreadTotal) {
        this.unreadTotal = unreadTotal;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    protected void decodeBody(JSONObject retJO) throws Exception {
        // getJSONObject and getJSONArray throw when data or list is missing, so this path needs
        // both; groups parsed here are appended to whatever groups already holds.
        JSONObject jsonObject = retJO.getJSONObject("data");
        this.count = getInt(jsonObject, "count");
        this.updateTime = getString(jsonObject, "updateTime");
        // Unlike the Gson path, a missing more or unreadTotal falls back to false or 0 instead of
        // failing.
        this.more = jsonObject.optBoolean("more", false);
        this.unreadTotal = jsonObject.optInt("unreadTotal", 0);
        JSONArray listJA = jsonObject.getJSONArray("list");
        for (int i = 0; i < listJA.length(); i++) {
            JSONArray paticipantIdsJA;
            JSONObject jo = listJA.getJSONObject(i);
            Logger.i("groupInfo", jo.toString());
            Group group = new Group();
            group.groupId = getString(jo, "groupId");
            group.groupType = getInt(jo, "groupType");
            group.groupName = getString(jo, "groupName");
            group.unreadCount = getInt(jo, "unreadCount");
            group.headerUrl = jo.optString("headerUrl");
            // Negative unread counts are clamped, so -5 becomes 0.
            if (group.unreadCount < 0) {
                group.unreadCount = 0;
            }
            // notifyDesc and notifyType are read only from the nested param object; without it
            // they keep their Group defaults.
            JSONObject param = jo.optJSONObject("param");
            if (param != null) {
                group.notifyDesc = param.optString("notifyDesc");
                group.notifyType = param.optInt("notifyType");
            }
            group.status = getInt(jo, "status");
            group.lastMsgId = getString(jo, "lastMsgId");
            group.lastMsgSendTime = getString(jo, "lastMsgSendTime");
            group.tag = getString(jo, "tag");
            group.subTag = getString(jo, "subTag");
            group.menuStr = getString(jo, "menu");
            // fold is stored as 1 or 0 and only when the key exists, so an absent key leaves the
            // Group default.
            if (jo.has("fold")) {
                group.fold = getBoolean(jo, "fold") ? 1 : 0;
            }
            group.manager = jo.optInt("manager", 0);
            // A present lastMsg overrides the lastMsgId and lastMsgSendTime read just above with
            // the values from the parsed message.
            if (jo.has("lastMsg") && !jo.isNull("lastMsg")) {
                group.lastMsg = RecMessageItem.parse(jo.getJSONObject("lastMsg"));
                group.lastMsgId = group.lastMsg.msgId;
                group.lastMsgSendTime = group.lastMsg.sendTime;
            }
            group.groupClass = jo.optString("groupClass");
            if (jo.has("appUpdateTime") && !jo.isNull("appUpdateTime")) {
                group.appUpdateTime = getString(jo, "appUpdateTime");
            }
            if (jo.has("extendUpdateTime") && !jo.isNull("extendUpdateTime")) {
                group.extendUpdateTime = getString(jo, "extendUpdateTime");
            }
            // Participant ids are appended in response order; a missing or null array leaves the
            // list as Group built it.
            if (jo.has("participantIds") && !jo.isNull("participantIds")) {
                paticipantIdsJA = jo.getJSONArray("participantIds");
                for (int j = 0; j < paticipantIdsJA.length(); j++) {
                    group.paticipantIds.add(paticipantIdsJA.getString(j));
                }
            }
            group.managerIds = getString(jo, "managerIds");
            this.groups.add(group);
        }
    }

    @Override
    public void decode(byte[] body) throws Exception {
        // A prior exception state is reported as a MessageException with the error text appended,
        // and the body is not parsed.
        if (isException()) {
            throw new MessageException(ResourceUtils.getString2(R.string.search_response_msg_error) + this.error);
        }
        String jsonStr = new String(body, "UTF-8");
        Logger.i("HttpRemoter", "\u8fd4\u56de\u6d88\u606f(" + getClass().getSimpleName() + "):" + jsonStr);
        // A new Gson is built per call, registering the list deserializer for the outer type plus
        // the Group and RecMessageItem deserializers used inside it.
        Gson gson = new GsonBuilder().registerTypeAdapter(GroupInfoResponse.class, new GroupListDeserializer()).registerTypeAdapter(Group.class, new GroupDeserializer()).registerTypeAdapter(RecMessageItem.class, new RecMessageItemDeserializer()).create();
        GroupInfoResponse result = gson.fromJson(jsonStr, GroupInfoResponse.class);
        // Only the fields set by the deserializer are copied; extGroup keeps this object's own
        // value.
        this.count = result.count;
        this.updateTime = result.updateTime;
        this.unreadTotal = result.unreadTotal;
        this.more = result.more;
        this.groups = result.groups;
        this.error = result.error;
        this.errorCode = result.errorCode;
        this.success = result.success;
    }
}
