/*
 * Creates a chat group on the server and, while parsing the reply, writes the group into local
 * storage and caches. setParams supplies the group id, name, member ids, an external-group flag
 * and a group class. getPureJSON turns these into the body, first replacing the first member id
 * with its external id when an external group is requested. parse builds a Group, collects
 * participants from one of three sources, upserts the group through XTMessageDataHelper and
 * refreshes the participant cache. For external groups it also refreshes the person cache, so
 * every successful parse changes local data.
 */
package com.galvonex.request;

import android.text.TextUtils;

import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.helper.PersonDetailHelper;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupRequest extends PureJSONRequest<CreateGroupRequest.CreateGroupResult> {
    private String groupId;
    private String groupName = "";
    private List<String> userIds = new LinkedList<String>();

    public CreateGroupRequest(Response.ResponseCallback<CreateGroupResult> callback) {
        super(UrlUtils.buildApiUrl("xuntong/ecLite/convers/v2/createGroup.action"), callback);
    }

    /**
     * The caller's list is stored as it is rather than copied, and getPureJSON may overwrite its
     * first element, so the caller sees that change as well.
     */
    public void setParams(String groupId, String groupName, List<String> userIds, boolean isCreateExtGroup, String groupClass) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.userIds = userIds;
        this.isCreateExtGroup = isCreateExtGroup;
        this.groupClass = groupClass;
    }

    @Override
    public String getPureJSON() throws JSONException {
        Map<String, Object> jsonObject = new HashMap<>();
        if (isCreateExtGroup) {
            // Only the first id is translated. For example, ["a","b"] becomes [x,"b"] when
            // PersonDetailHelper returns a non-empty x for "a"; otherwise the list is left
            // unchanged.
            if (null != userIds && !userIds.isEmpty()) {
                String personId = PersonDetailHelper.getPersonExtIdById(userIds.get(0));
                if (!TextUtils.isEmpty(personId)) {
                    userIds.set(0, personId);
                }
            }
        }
        // A null or empty list leaves userIds out of the body instead of sending an empty array.
        if (null != userIds && userIds.size() > 0) {
            jsonObject.put("userIds", new JSONArray(userIds));
        }
        jsonObject.put("groupName", groupName);
        // groupId is sent only when it is non-empty, so leaving it unset produces a body with no
        // group id at all.
        if (!TextUtils.isEmpty(groupId)) {
            jsonObject.put("groupId", groupId);
        }
        // groupClass is sent nested as param.groupClass, which is the same nesting that parse
        // reads back from the reply.
        if (!TextUtils.isEmpty(groupClass)) {
            JSONObject params = new JSONObject();
            params.put("groupClass", groupClass);
            jsonObject.put("param", params);
        }
        // The HashMap is wrapped in a JSONObject only at the end; the userIds JSONArray and the
        // params JSONObject are nested in it as values.
        return new JSONObject(jsonObject).toString();
    }

    public boolean isCreateExtGroup = false;
    private String groupClass;
    private String param;

    @Override
    protected CreateGroupResult parse(String originJson) throws ParseException {
        try {
            CreateGroupResult ret = new CreateGroupResult();

            JSONObject json = new JSONObject(originJson);
            ret.group = new Group();
            ret.group.groupId = json.optString("groupId");
            ret.group.groupType = json.optInt("groupType");
            ret.group.groupName = json.optString("groupName");
            // A reply that carries status uses that value as sent, and a reply without it gets
            // status 3.
            if (json.has("status")) {
                ret.group.status = json.optInt("status");
            } else {
                ret.group.status = 3;
            }

            PersonDetail pDetail;
            // Participants come from the first source that is present and non-null: full
            // participant objects, then bare participantIds, then the userIds this request sent.
            // Each branch leaves out the current user.
            if (json.has("participant") && !json.isNull("participant")) {
                JSONArray array = json.getJSONArray("participant");
                for (int i = 0; i < array.length(); i++) {
                    pDetail = PersonDetailHelper.json2PersonDetail(array.getJSONObject(i));
                    // Null results from json2PersonDetail are dropped, and so is the entry whose
                    // id equals the current user's id.
                    if (pDetail != null && !Me.get().id.equals(pDetail.id)) {
                        ret.group.paticipant.add(pDetail);
                        ret.group.paticipantIds.add(pDetail.id);
                    }
                }
            } else if (json.has("participantIds") && !json.isNull("participantIds")) {
                JSONArray array = json.getJSONArray("participantIds");
                String personId;
                for (int i = 0; i < array.length(); i++) {
                    personId = array.optString(i);
                    if (!TextUtils.isEmpty(personId)) {
                        if (!Me.get().isCurrentMe(personId)) {
                            // Only external groups collect PersonDetail objects from Cache here;
                            // other groups keep just the ids.
                            if (ret.group.isExtGroup()) {
                                pDetail = Cache.getPersonDetail(personId);
                                ret.group.paticipant.add(pDetail);
                            }
                            ret.group.paticipantIds.add(personId);
                        }
                    }
                }
            } else {
                // This fallback uses the request's own userIds, which may already hold the
                // translated first id if getPureJSON ran with isCreateExtGroup set.
                for (String id : userIds) {
                    if (Me.get().id.equals(id)) {
                        continue;
                    }
                    if (ret.group.isExtGroup()) {
                        pDetail = Cache.getPersonDetail(id);
                        ret.group.paticipant.add(pDetail);
                    }
                    ret.group.paticipantIds.add(id);
                }
            }

            // A groupClass in the reply overwrites the Group's value only when it is non-empty.
            JSONObject parmJson = json.optJSONObject("param");
            if (parmJson != null) {
                String groupClass = parmJson.optString("groupClass");
                if (!TextUtils.isEmpty(groupClass)) {
                    ret.group.groupClass = groupClass;
                }
            }
            // lastMsg is cleared before the upsert, so the stored group carries no last message
            // from this reply.
            ret.group.lastMsg = null;
            XTMessageDataHelper xtMessageDataHelper = new XTMessageDataHelper(ResourceUtils.getContext());
            // External groups are written to the global store and all other groups to the default
            // store, following isExtGroup.
            xtMessageDataHelper.setUseGlobalStore(ret.group.isExtGroup());
            xtMessageDataHelper.upsertGroup(ret.group);

            // The participant cache for this group id is replaced with the ids collected above,
            // with the current user already removed.
            ParticipantCacheItem.updateGroupParticipantByIds(ret.group.groupId, ret.group.paticipantIds);

            if (ret.group.isExtGroup()) {
                boolean isMultiMode = ret.group.isExtGroup();
                // The PersonDetail objects gathered for an external group are bulk-written to the
                // person cache.
                PersonCacheHelper.getInstance().bulkInsertOrUpdate(ret.group.paticipant, true, isMultiMode);
            }

            return ret;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    /**
     * Holds the result of parse, which fills in the group field.
     */
    public class CreateGroupResult {

        public Group group;
        public List<String> userIds = new LinkedList<String>();
    }
}
