/*
 * Parses one group's details from the response data, fills its participant list without the
 * current user, and writes the result straight into the local message store and the participant
 * and person caches. Participants come from the first source present: full participant objects,
 * then a participantIds array, then ids queued earlier through addUserId. External groups are
 * stored in the global store, and their participant details are also cached.
 */
package com.dornemex.eas.eclite.message;

import android.text.TextUtils;

import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.helper.PersonDetailHelper;
import com.dornemex.eas.eclite.support.net.NetResponse;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupDetailResponse extends NetResponse {
    private Group group;
    /**
     * Fallback participant ids, used only when the response has neither participant nor
     * participantIds; fill it through addUserId before decodeBody runs.
     */
    private List<String> userIds;

    public GroupDetailResponse() {
        this.userIds = new LinkedList();
    }

    @Override
    protected void decodeBody(JSONObject retJO) throws Exception {
        // getJSONObject throws when data is missing, so decoding fails before any group is built
        // or stored.
        JSONObject data = retJO.getJSONObject("data");
        this.group = new Group();
        this.group.groupId = data.optString("groupId");
        this.group.groupType = data.optInt("groupType");
        this.group.groupName = data.optString("groupName");
        if (data.has("status")) {
            this.group.status = getInt(data, "status");
        } else {
            // A response without status gets 3 as its default.
            this.group.status = 3;
        }
        int j;
        JSONArray pJA;
        PersonDetail detail;
        if (data.has("participant") && !data.isNull("participant")) {
            pJA = data.getJSONArray("participant");
            for (j = 0; j < pJA.length(); j++) {
                detail = PersonDetailHelper.json2PersonDetail(pJA.getJSONObject(j));
                // Entries that fail to convert, or that are the current user, are dropped, so this
                // branch never adds the current user to paticipant or paticipantIds.
                if (detail != null && !Me.get().id.equals(detail.id)) {
                    this.group.paticipant.add(detail);
                    this.group.paticipantIds.add(detail.id);
                }
            }
        } else if (data.has("participantIds") && !data.isNull("participantIds")) {
            pJA = data.getJSONArray("participantIds");
            for (j = 0; j < pJA.length(); j++) {
                String id = pJA.optString(j);
                if (!TextUtils.isEmpty(id) && !Me.get().isCurrentMe(id)) {
                    // Only external groups look up a PersonDetail from the cache for each id;
                    // other groups keep the ids alone.
                    if (this.group.isExtGroup()) {
                        detail = Cache.getPersonDetail(id);
                        this.group.paticipant.add(detail);
                    }
                    this.group.paticipantIds.add(id);
                }
            }
        } else {
            for (j = 0; j < this.userIds.size(); j++) {
                String userId = this.userIds.get(j);
                if (!Me.get().id.equals(userId)) {
                    if (this.group.isExtGroup()) {
                        detail = Cache.getPersonDetail(userId);
                        this.group.paticipant.add(detail);
                    }
                    this.group.paticipantIds.add(userId);
                }
            }
        }
        JSONObject param = data.optJSONObject("param");
        if (param != null) {
            String groupClass = param.optString("groupClass");
            // An empty groupClass leaves the group's groupClass as it was.
            if (!TextUtils.isEmpty(groupClass)) {
                this.group.groupClass = groupClass;
            }
        }
        // Detail responses carry no last message here, so lastMsg is null when upsertGroup writes
        // the group.
        this.group.lastMsg = null;
        XTMessageDataHelper messageDataHelper = new XTMessageDataHelper(ResourceUtils.getContext());
        messageDataHelper.setUseGlobalStore(this.group.isExtGroup());
        messageDataHelper.upsertGroup(this.group);
        // The participant cache is updated by id for every group, while person details are bulk
        // written only for external groups, the only ones whose paticipant list is filled in the
        // id-based branches.
        ParticipantCacheItem.updateGroupParticipantByIds(this.group.groupId, this.group.paticipantIds);
        if (this.group.isExtGroup()) {
            PersonCacheHelper.getInstance().bulkInsertOrUpdate(this.group.paticipant, true, this.group.isExtGroup());
        }
    }

    public Group getGroup() {
        return this.group;
    }

    public void addUserId(String id) {
        if (this.userIds == null) {
            this.userIds = new LinkedList();
        }
        this.userIds.add(id);
    }
}
