/*
 * Creates a group from a name and optional member ids, then on reply builds a Group, saves it
 * locally and refreshes the participant cache, plus the person cache for external groups. setParam
 * fills the name and members before sending. parse also reads userIds, so the list that went out
 * in the request is the fallback participant source when the reply names no members.
 */
package com.galvonex.request;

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

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateSingleGroupRequest extends PureJSONRequest<Group> {

    private String groupName;
    private List<String> userIds;
    private Group mGroup;

    public CreateSingleGroupRequest(Response.ResponseCallback<Group> callback) {
        super(UrlUtils.buildUrl("/xuntong/ecLite/convers/createSingleGroup.action"), callback);
        userIds = new LinkedList<>();

    }

    /**
     * Returns 0 when the key is absent or holds JSON null; otherwise it defers to getInt, which
     * throws if the value can't be read as an int.
     */
    public int getInt(JSONObject jsonObject, String key) throws Exception {
        if (jsonObject.has(key) && !jsonObject.isNull(key)) {
            return jsonObject.getInt(key);
        }
        return 0;
    }

    @Override
    public String getPureJSON() throws JSONException {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("groupName", groupName);

        // userIds is left out when the list is null or empty, so a name-only request sends just
        // groupName.
        if (null != userIds && userIds.size() > 0) {
            JSONArray array = new JSONArray(userIds);
            jsonObject.put("userIds", array);
        }
        return jsonObject.toString();
    }

    @Override
    protected Group parse(String rawData) throws ParseException {
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            Group group = mGroup = new Group();
            group.groupId = jsonObject.optString("groupId");
            group.groupType = jsonObject.optInt("groupType");
            group.groupName = jsonObject.optString("groupName");
            // A present but null status gives 0 through getInt, while a missing status gives 3, so
            // {"status":null} and {} end with different values.
            if (jsonObject.has("status")) {
                group.status = getInt(jsonObject, "status");
            } else {
                group.status = 0x00000003;
            }

            // Participants come from the first source available: full person objects under
            // participant, then bare ids under participantIds, then the ids this request sent.
            if (jsonObject.has("participant") && !jsonObject.isNull("participant")) {
                JSONArray array = jsonObject.getJSONArray("participant");
                for (int i = 0; i < array.length(); i++)

                {
                    JSONObject object = array.getJSONObject(i);
                    PersonDetail person = PersonDetailHelper.json2PersonDetail(object);
                    // Entries that can't be turned into a person are skipped, as is the current
                    // user. Id and detail lists are filled together, so they keep the same length
                    // and order.
                    if (person == null || Me.get().id.equals(person.id))
                        continue;

                    group.paticipant.add(person);
                    group.paticipantIds.add(person.id);
                }
            } else if (jsonObject.has("participantIds") && !jsonObject.isNull("participantIds")) {
                JSONArray array = jsonObject.getJSONArray("participantIds");
                for (int i = 0; i < array.length(); i++) {
                    String id = array.optString(i, null);
                    if (null == id || Me.get().id.equals(id))
                        continue;
                    // External groups also need person details, looked up in the local cache by
                    // id, for the bulk person update after the loop.
                    if (group.isExtGroup()) {
                        PersonDetail detail = Cache.getPersonDetail(id);
                        group.paticipant.add(detail);
                    }
                    group.paticipantIds.add(id);
                }
            } else {
                // Fallback when the reply lists no members: the request's own userIds are used,
                // still dropping the current user.
                for (String id : userIds) {
                    if (Me.get().id.equals(id))
                        continue;
                    if (group.isExtGroup()) {
                        PersonDetail detail = Cache.getPersonDetail(id);
                        group.paticipant.add(detail);
                    }
                    group.paticipantIds.add(id);
                }
            }

            group.lastMsg = null;
            XTMessageDataHelper helper = new XTMessageDataHelper(ResourceUtils.getAppContext());
            // The store choice has to precede upsertGroup so an external group is written to the
            // global store.
            helper.setUseGlobalStore(group.isExtGroup());
            helper.upsertGroup(group);
            ParticipantCacheItem.updateGroupParticipantByIds(group.groupId, group.paticipantIds);
            if (group.isExtGroup()) {
                PersonCacheHelper.getInstance().bulkInsertOrUpdate(group.paticipant, true, group.isExtGroup());
            }
            return group;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    /**
     * The name-only form keeps whatever userIds list is already set, which is empty by default.
     */
    public void setParam(String groupName) {
        this.groupName = groupName;
    }

    public void setParam(String groupName, List<String> userIds) {
        this.groupName = groupName;
        this.userIds = userIds;

    }
}
