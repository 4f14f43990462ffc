/*
 * Adds people chosen in a selection screen to a chat group. handleIntent filters the selected ids,
 * dropping the current user and existing participants. For add_type 2 it sends AddMembersRequest
 * to the current group; for add_type 1 it merges in the current participants, or ownerId when
 * there is no group, and sends CreateGroupRequest. setView must be called first, and the view must
 * be an Activity, since NetClient.send and the invite calls cast it. The group field is replaced
 * by create replies and background reloads, and is appended to locally after adds.
 */
package com.galvonex.ui.presenter;

import android.app.Activity;
import android.content.Intent;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.AddMembersRequest;
import com.dornemex.eas.eclite.message.AddMembersResponse;
import com.dornemex.eas.eclite.message.CreateGroupRequest;
import com.dornemex.eas.eclite.message.CreateGroupResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.ui.view2.GroupMemberView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupMemberPresenter {
    private GroupMemberView view;
    private Group group;
    /**
     * Id returned by the latest BackgroundTask.execute call in saveAndLoadGroup.
     */
    private int requestId = 1;

    /**
     * Sends CreateGroupRequest with every id in personIds, mirrored into the response object's
     * member list. Replies are dropped when the view is gone or reports a selection limit. On
     * success group becomes the returned group and outside invitees are invited to its groupId;
     * otherwise the error is shown in the formatted title.
     */
    private void addMembersToExtGroup(final String[] personIds, final List<String> invitees) {
        final CreateGroupRequest createRequest = new CreateGroupRequest();
        CreateGroupResponse createResponse = new CreateGroupResponse();
        for (int i = 0; i < personIds.length; i++) {
            createRequest.addUserId(personIds[i]);
            createResponse.addMember(personIds[i]);
        }
        NetClient.send((Activity) view, createRequest, createResponse, new NetCallback() {

            @Override
            public void onResult(Object result) {
                onResponse((NetResponse) result);
            }

            public void onResponse(NetResponse response) {
                if (view == null || view.hasSelectionLimit()) {
                    return;
                }


                if (response.isSuccess()) {
                    String oldGrpId = null;
                    if (group != null) {
                        oldGrpId = group.groupId;
                    }
                    group = ((CreateGroupResponse) response).getGroup();
                    if (invitees != null && !invitees.isEmpty()) {
                        AccountCheck.inviteMembers((Activity) view, null, invitees, group.groupId, null);
                    }
                } else {
                    view.showTitle(String.format(ResourceUtils.getString(R.string.ext_217), response.getError()));
                }
            }
        });
    }

    /**
     * Adds personIds to the current group and does nothing without one. On success it saves person
     * details in the background, appends the ids locally and reports the group to the view. An
     * error code accepted by isCreateExtGroup hands the add to AccountCheck.addMembersToGroup,
     * which invites outside contacts to the group it returns; any other error shows a generic
     * title.
     */
    private void addMembersToGroup(final String[] personIds, final List<String> invitees,
                                   final List<PersonDetail> persons) {
        if (group == null) {
            return;
        }
        AddMembersRequest addMembersRequest = new AddMembersRequest();
        addMembersRequest.setGroupId(group.groupId);
        for (int i = 0; i < personIds.length; i++) {
            addMembersRequest.addMember(personIds[i]);
        }
        NetClient.send((Activity) view, addMembersRequest,
                new AddMembersResponse(), new NetCallback() {
                    @Override
                    public void onResult(Object result) {
                        onResponse((NetResponse) result);
                    }

                    public void onResponse(NetResponse response) {
                        if (view == null || view.hasSelectionLimit()) {
                            return;
                        }


                        if (response.isSuccess()) {
                            view.showTitle(ResourceUtils.getString(R.string.ext_215));
                            if ((invitees != null && !invitees.isEmpty())) {
                            }

                            if (persons != null) {
                                saveAndLoadGroup(persons);
                            }
                            // Appending locally lets onGroupChecked see the new members without
                            // waiting for saveAndLoadGroup's reload.
                            addParticipants(personIds);
                            view.onGroupChecked(group, false);
                        } else if (ExceptionCodeMessage.isCreateExtGroup(response.getErrorCode())) {
                            AccountCheck.addMembersToGroup(group, personIds,
                                    new AccountCheck.GroupAddCallback() {
                                        @Override
                                        public void onError(String reason) {
                                            view.showTitle(reason);
                                        }

                                        @Override
                                        public void onSuccess(Group grp) {
                                            if ((invitees != null && !invitees.isEmpty())) {
                                                AccountCheck.inviteMembers((Activity) view, null, invitees,
                                                        grp.groupId, null);
                                            }
                                        }
                                    });
                        } else {
                            String error = ResourceUtils.getString(R.string.ext_216);
                            view.showTitle(error);
                        }
                    }
                });
    }

    /**
     * Saves persons as members of the current group, then reloads the group by id inside run. The
     * inner group field shadows the presenter's, hence the explicit GroupMemberPresenter.this. The
     * presenter's group is replaced only when the reload returns non-null, and errors are ignored.
     */
    private void saveAndLoadGroup(final List<PersonDetail> persons) {
        if (persons == null || persons.size() <= 0) {
            return;
        }
        requestId = BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {

            Group group;//取得最新的完整群数据

            @Override
            public void run(Object option) throws AbsException {
                PersonCacheHelper.getInstance().saveGroupMembers(persons,
                        GroupMemberPresenter.this.group);
                group = Cache.loadGroup(GroupMemberPresenter.this.group.groupId);
            }

            @Override
            public void onSuccess(Object data) {
                if (group != null) {
                    GroupMemberPresenter.this.group = group;
                }
            }

            @Override
            public void onError(Object token, AbsException e) {

            }
        });
    }

    /**
     * Appends one PersonDetail and one id per entry, taking the detail from the cache when present
     * and otherwise a new PersonDetail carrying only the id. It does not deduplicate, relying on
     * handleIntent's filtering, and needs group and its participant lists to be non-null.
     */
    private void addParticipants(String[] personIds) {
        for (int i = 0; i < personIds.length; i++) {
            PersonDetail detail = Cache.getPersonDetail(personIds[i]);
            if (detail == null) {
                detail = new PersonDetail();
                detail.id = personIds[i];
            }
            group.paticipant.add(detail);
            group.paticipantIds.add(detail.id);
        }
    }

    /**
     * data must be non-null. Example: ids [me, a, b] with existing participant a leave {b}, while
     * ids [me, a] leave an empty set, so the already-present title is shown and nothing is sent.
     * The HashSet also collapses duplicate ids and drops their order.
     */
    public void handleIntent(Intent data, Group group, int add_type, String ownerId, boolean forceShowGroup)  {
        this.group = group;
        String[] addPerIds = new String[]{};
        Set<String> sAddSet = new HashSet<String>();
        if (data.hasExtra("personId")) {
            addPerIds = data.getStringArrayExtra("personId");
            for (int i = 0; i < addPerIds.length; i++) {
                if (!Me.get().isCurrentMe(addPerIds[i])) {
                    boolean add = true;
                    if ((group != null && group.paticipant != null)) {
                        for (PersonDetail detail : group.paticipant) {
                            if ((addPerIds[i]).equals(detail.id)) {
                                add = false;
                                break;
                            }
                        }
                    }
                    if (add) {
                        sAddSet.add(addPerIds[i]);
                    }
                }
            }
        }

        // Either extra may be absent and then reads as null; both add methods check for that.
        List<String> inviteMembers = (ArrayList) data.getSerializableExtra("personIdOutContact");
        List<PersonDetail> memberDetails = (List<PersonDetail>) data.getSerializableExtra("intent_from_selectReplyContact_addGroupUsers");

        //选择了人，但是添加的人都已经存在存。
        if (sAddSet.size() == 0 && addPerIds.length > 0) {
            String error = ResourceUtils.getString(R.string.ext_214);
            view.showTitle(error);
            return;
        }

        // forceShowGroup only acts when nothing is to be added, which past the check above means
        // no ids were selected at all.
        if (forceShowGroup) {
            if (sAddSet.size() == 0) {
                view.onGroupChecked(null, true);
            }
        }

        if (sAddSet.size() > 0) {
            // add_type 2 adds to the existing group and 1 creates a group; any other value sends
            // nothing.
            if (add_type == 2) {
                String[] tmps = sAddSet.toArray(new String[sAddSet.size()]);
                addMembersToGroup(tmps, inviteMembers, memberDetails);
            } else if (add_type == 1) {
                // Current participants, or ownerId when there is no group, are merged in so the
                // new group holds them as well as the selection; with a group present,
                // group.paticipant must be non-null here.
                if (null != group) {
                    for (PersonDetail detail : group.paticipant) {
                        sAddSet.add(detail.id);
                    }
                } else if (!StringUtils2.isBlank(ownerId)) {
                    sAddSet.add(ownerId);
                }
                String[] tmps = sAddSet.toArray(new String[sAddSet.size()]);
                addMembersToExtGroup(tmps, inviteMembers);
            }
        }
    }

    public void setView(GroupMemberView view) {
        this.view = view;
    }
}
