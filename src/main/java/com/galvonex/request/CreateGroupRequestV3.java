/*
 * Builds the JSON body for a group-creation call and turns the reply into a JSONObject. The static
 * parseAndCacheResponse maps such a reply to a Group, removes the current user from its
 * participants, and writes the group to local storage and the participant cache. The network layer
 * calls getPureJSON to send the request and parse on the reply. A caller can then pass the parsed
 * JSONObject to parseAndCacheResponse to persist the group.
 */
package com.galvonex.request;

import android.text.TextUtils;

import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupRequestV3 extends PureJSONRequest<JSONObject> {

    private String groupName;
    private List<String> userIds;

    // toClassifyId 群组是否放到某一个分组
    // customHeaderId 后台已经定制好的头像
    // historyMsg 新成员可看聊天记录
    private String classifyId;
    private String customHeaderId;
    private boolean onlyManagerAtAll;
    private boolean allowNewMemberViewHistory;
    private String groupClass;

    /**
     * Single-member form: only userIds is set, so groupName and every config field keep their
     * defaults. getPureJSON then sends memberAtAll 1 and historyMsg 0, with no classify or header
     * id.
     */
    public CreateGroupRequestV3(String oneId, Response.ResponseCallback<JSONObject> responseCallback) {
        super(UrlUtils.buildUrl("/xuntong/ecLite/convers/v3/createGroup.action"), responseCallback);
        userIds = new ArrayList<>(1);
        userIds.add(oneId);
    }

    public CreateGroupRequestV3(String groupName,
                                List<String> usersIds,
                                String classifyId,
                                String customHeaderId,
                                boolean onlyManagerAtAll,
                                boolean allowNewMemberViewHistory,
                                String groupClass,
                                Response.ResponseCallback<JSONObject> responseCallback) {

        super(UrlUtils.buildUrl("/xuntong/ecLite/convers/v3/createGroup.action"), responseCallback);
        this.groupName = groupName;
        // The caller's list is kept by reference, not copied, so changes made to it before the
        // body is built end up in the request.
        userIds = usersIds;
        this.classifyId = classifyId;
        this.customHeaderId = customHeaderId;
        this.onlyManagerAtAll = onlyManagerAtAll;
        this.allowNewMemberViewHistory = allowNewMemberViewHistory;
        this.groupClass = groupClass;
    }

    @Override
    protected JSONObject parse(String rawData) throws ParseException {
        // Malformed JSON is logged and reported to the caller as a ParseException.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(rawData);

        } catch (JSONException e) {
            e.printStackTrace();
            throw new ParseException(e);
        }
        return jsonObject;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray(userIds);
        jsonObject.put("userIds", array);
        jsonObject.put("groupName", groupName);
        JSONObject object = new JSONObject();
        // Optional ids are added only when non-empty, so configs always carries memberAtAll and
        // historyMsg but may lack these two keys.
        if (!TextUtils.isEmpty(classifyId)) {
            object.put("toClassifyId", classifyId);
        }
        if (!TextUtils.isEmpty(customHeaderId)) {
            object.put("customHeaderId", customHeaderId);
        }
        // memberAtAll 与onlyManagerAtAll 相反
        object.put("memberAtAll", onlyManagerAtAll ? 0 : 1);
        object.put("historyMsg", allowNewMemberViewHistory ? 1 : 0);
        jsonObject.put("configs", object);
        // The param wrapper is added only for a non-empty groupClass; otherwise the body has no
        // param key at all.
        if (!TextUtils.isEmpty(groupClass)) {
            JSONObject param = new JSONObject();
            param.put("groupClass", groupClass);
            jsonObject.put("param", param);
        }
        return jsonObject.toString();
    }

    /**
     * Same as the three-argument form with no header URL and no last-message time, so both of
     * those Group fields stay null.
     */
    public static Group parseAndCacheResponse(JSONObject jsonObject) {

        return parseAndCacheResponse(jsonObject, null, null);
    }


    /**
     * A missing groupId or groupName becomes an empty string and a missing groupType becomes 0
     * through the opt getters, while a missing status defaults to 3.
     */
    public static Group parseAndCacheResponse(JSONObject jsonObject, String headeUrl, String msgTime) {
        Group group = new Group();
        group.groupId = jsonObject.optString("groupId");
        group.groupType = jsonObject.optInt("groupType");
        group.groupName = jsonObject.optString("groupName");
        group.status = jsonObject.optInt("status", 0x00000003);
        group.paticipantIds = new ArrayList<>();
        group.lastMsgSendTime = msgTime;
        group.headerUrl = headeUrl;
        JSONArray jsonArray = null;
        // A missing or non-array participantIds is only logged and leaves jsonArray null, so the
        // group is still stored with an empty participant list rather than failing.
        try {
            jsonArray = jsonObject.getJSONArray("participantIds");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                String id = jsonArray.optString(i);
                // The current user is skipped, so a reply listing ids [me, a, b] stores only [a,
                // b] as participants.
                if (null == id || Me.get().isCurrentMe(id))
                    continue;
                group.paticipantIds.add(id);
            }
        }

        // lastMsg is cleared before the upsert so the stored group starts with no last message.
        group.lastMsg = null;
        XTMessageDataHelper helper = new XTMessageDataHelper(ResourceUtils.getAppContext());
        // The store choice must be set before upsertGroup, because it decides whether an external
        // group is written to the global store.
        helper.setUseGlobalStore(group.isExtGroup());
        helper.upsertGroup(group);
        // The participant cache gets the same filtered id list that was stored on the group.
        ParticipantCacheItem.updateGroupParticipantByIds(group.groupId, group.paticipantIds);
        return group;
    }

}
