/*
 * Turns a successful create-group response into a local Group, stores it through
 * XTMessageDataHelper, caches its participant ids under the group id, and for external groups also
 * stores the participants' details in the person cache. Participants come from the response's ids,
 * or from the ids the request was sent with when the response lists none. getGroup returns null
 * until onSuccess has run.
 */
package com.galvonex.group.request;

import android.text.TextUtils;

import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.group.request.model.CreateGroupCtoModel;
import com.galvonex.meeting.common.request.ErrorToastCallback;

import java.util.Collection;

import org.apache.commons.collections.CollectionUtils;

public class CreateGroupResponseHandler extends ErrorToastCallback<CreateGroupCtoModel> {

    private Group group;

    /**
     * The ids the create request was sent with, used only as a fallback for participants.
     */
    private Collection<String> userIds;

    public CreateGroupResponseHandler(Collection<String> userIds) {
        this.userIds = userIds;
    }

    protected void handleCreateResult(CreateGroupCtoModel response) {
        // The base class's onSuccess gets the response before any local work.
        super.onSuccess(response);
        group = new Group();
        group.groupId = response.getGroupId();
        group.groupType = response.getGroupType();
        group.groupName = response.getGroupName();
        group.status = response.getStatus();

        // groupClass is taken only when the response has a param object.
        if (response.getParam() != null) {
            group.groupClass = response.getParam().getGroupClass();
        }

        // Runs after the group's fields are filled, since addParticipants asks group.isExtGroup()
        // for each id; the server's list wins, and if both lists are empty the group has no
        // participants.
        if (CollectionUtils.isNotEmpty(response.getParticipantIds())) {
            addParticipants(response.getParticipantIds());
        } else if (CollectionUtils.isNotEmpty(userIds)) {
            addParticipants(userIds);
        }

        group.lastMsg = null;
        XTMessageDataHelper msgHelper = new XTMessageDataHelper(ResourceUtils.getAppContext());
        // The store choice follows the group: true for external groups, false otherwise.
        msgHelper.setUseGlobalStore(group.isExtGroup());
        msgHelper.upsertGroup(group);
        ParticipantCacheItem.updateGroupParticipantByIds(group.groupId, group.paticipantIds);//缓存群成员

        if (group.isExtGroup()) {
            //更新群中的外部成员信息
            PersonCacheHelper.getInstance().bulkInsertOrUpdate(group.paticipant, true, true);
        }
    }

    public Group getGroup() {
        return group;
    }

    @Override
    protected void onSuccess(CreateGroupCtoModel commonResponse) {
        handleCreateResult(commonResponse);
    }

    /**
     * Skips empty ids and the current user, so one's own id never enters either list; for external
     * groups each kept id also adds its cached PersonDetail.
     */
    private void addParticipants(Collection<String> participantIds) {
        for (String participantId : participantIds) {
            if (!TextUtils.isEmpty(participantId)) {
                if (!Me.get().isCurrentMe(participantId)) {

                    if (group.isExtGroup()) {
                        PersonDetail personDetail = Cache.getPersonDetail(participantId);
                        group.paticipant.add(personDetail);
                    }
                    group.paticipantIds.add(participantId);
                }
            }
        }
    }
}
