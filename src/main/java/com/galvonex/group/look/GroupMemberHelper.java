/*
 * Carries out membership changes for a group through server requests: adding selected people to
 * it, creating a new group from its members plus the selected people, and removing members.
 * setGroup must be called before addMembers or createGroupWithMembers, because both read the
 * group's id and participant ids. The selection arrives as a picker result Intent, and
 * extractNewMemberIds drops anyone already in the group. The request callbacks then show toasts,
 * send invites to outside contacts, cache new members off the main thread and report through the
 * callback interfaces at the end. removeMembers takes its group id as an argument and does not use
 * the stored group.
 */
package com.galvonex.group.look;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.dao.XTParticipantDataHelper;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.group.request.CreateGroupResponseHandler;
import com.galvonex.group.request.GroupMemberRequests;
import com.galvonex.group.request.model.CreateGroupCtoModel;
import com.galvonex.group.request.model.UpdateGroupMemberCtoModel;
import com.galvonex.meeting.common.request.ErrorToastCallback;
import com.galvonex.meeting.common.request.ShareFileErrorCallback;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.utils.RxThreads;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public class GroupMemberHelper {
    /**
     * Set through setGroup; until then it is null, and the add and create methods dereference it.
     */
    private Group group;
    private Application application;

    public GroupMemberHelper(Application application) {
        this.application = application;
    }

    /**
     * The intent has no target class; the receiver of onGroupResult sets it, and CLEAR_TOP brings
     * an existing instance of that screen forward. userId is added only when the group has exactly
     * one participant.
     */
    private Intent createChatIntent(Group group) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isCreate", true);
        intent.putExtra("groupId", group.groupId);
        intent.putExtra("header", group);
        intent.putExtra("title", group.groupName);
        if (group.paticipant.size() == 1) {
            intent.putExtra("userId", group.paticipant.get(0).id);
        }
        return intent;
    }

    /**
     * Returns null rather than an empty set when the extra is absent, when it is an empty array,
     * or when every selected id is already a participant, and only the last case shows a toast.
     * For example, selecting {a, b} when the group has {b} returns {a}.
     */
    private Set<String> extractNewMemberIds(Intent data) {
        if (data.hasExtra("personId")) {
            String[] personIds = data.getStringArrayExtra("personId");
            if (personIds.length == 0) {
                return null;
            }
            Set<String> personIdHasContactSet = new HashSet<String>(Arrays.asList(personIds));
            personIdHasContactSet.removeAll(group.paticipantIds);
            if (CollectionUtils.isEmpty(personIdHasContactSet)) {
                ToastUtils2.showToast(application, R.string.cannot_add_repeat_im);
                return null;
            }
            return personIdHasContactSet;
        }
        return null;
    }

    /**
     * The write runs asynchronously and its result is ignored; a null or empty list does nothing.
     */
    private void saveMembersLocally(final List<PersonDetail> members) {
        if (CollectionUtils.isNotEmpty(members)) {
            ObservableOnSubscribe<String> source = new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    PersonCacheHelper.getInstance().saveGroupMembers(members, group);
                    Log.d("test", "subscribe: ");
                    emitter.onComplete();
                }
            };
            RxThreads.subscribeAsyncIgnoreResult(source);
        }
    }

    /**
     * Invite failures are reported as silent, so they produce no error toast; a null or empty list
     * sends no request.
     */
    private void sendOutContactInvites(ArrayList<String> personIdOutContact) {
        if (CollectionUtils.isNotEmpty(personIdOutContact)) {
            GroupMemberRequests.sendInviteMessage(group.groupId, personIdOutContact, new ShareFileErrorCallback<String>() {
                @Override
                public boolean isSilent(NetworkException ex) {
                    return true;
                }
            });
        }
    }

    void addMembers(Intent data, MemberAddCallback callback) {
        Set<String> personIds = extractNewMemberIds(data);
        if (CollectionUtils.isNotEmpty(personIds)) {
            ArrayList<String> personIdOutContact = (ArrayList<String>) data.getSerializableExtra("personIdOutContact");
            List<PersonDetail> persons;
            // Person details come from the result extra when present, otherwise from the shared
            // ObjectHolder2 slot. The slot is cleared in both cases so a later call cannot pick up
            // this selection.
            if (data.getSerializableExtra("intent_from_selectReplyContact_addGroupUsers") != null) {
                persons = (List<PersonDetail>) data.getSerializableExtra("intent_from_selectReplyContact_addGroupUsers");
            } else {
                persons = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
            }
            ObjectHolder2.getInstance().clear();
            GroupMemberRequests.addMembers(group.groupId, personIds, new ErrorToastCallback<UpdateGroupMemberCtoModel>() {
                @Override
                protected void onSuccess(UpdateGroupMemberCtoModel result) {
                    // On success the order is: toast, invites to outside contacts, local cache
                    // write, then onMembersAdded with the person details rather than the server
                    // result.
                    super.onSuccess(result);
                    ToastUtils2.showToast(application, R.string.add_succ);
                    sendOutContactInvites(personIdOutContact);
                    saveMembersLocally(persons);
                    if (callback != null) {
                        callback.onMembersAdded(persons);
                    }
                }

                @Override
                protected void onFail(NetworkException ex) {
                    super.onFail(ex);
                    // Only for error code 1302004, AccountCheck adds the members by another route
                    // that yields a new group. The caller then gets onGroupResult with a chat
                    // intent instead of onMembersAdded, and the local cache is not written.
                    if (1302004 == ex.getErrorCode()) {
                        AccountCheck.addMembersToGroup(group, personIds.toArray(new String[]{}), new AccountCheck.GroupAddCallback() {
                            @Override
                            public void onError(String errorMsg) {
                                ToastUtils2.showTextToast(application, errorMsg);
                            }

                            @Override
                            public void onSuccess(Group groupNew) {
                                sendOutContactInvites(personIdOutContact);
                                if (callback != null) {
                                    callback.onGroupResult(groupNew, createChatIntent(groupNew));
                                }
                            }
                        });
                    }
                }

                @Override
                public boolean isSilent(NetworkException ex) {
                    // Errors that isCreateExtGroup accepts are not toasted, which includes the
                    // code handled by the fallback above when it qualifies.
                    return ExceptionCodeMessage.isCreateExtGroup(ex.getErrorCode());
                }
            });
        }
    }

    void createGroupWithMembers(Intent data, GroupIntentCallback callback) {
        Set<String> personIds = extractNewMemberIds(data);
        if (CollectionUtils.isNotEmpty(personIds)) {
            // The selected set is widened to include every current participant, so the new group
            // holds the old members plus the new ones.
            personIds.addAll(group.paticipantIds);
            ArrayList<String> personIdOutContact = (ArrayList<String>) data.getSerializableExtra("personIdOutContact");
            List<PersonDetail> persons = (List<PersonDetail>) data.getSerializableExtra("intent_from_selectReplyContact_addGroupUsers");
            GroupMemberRequests.createGroup(personIds, new CreateGroupResponseHandler(personIds) {
                @Override
                protected void onSuccess(CreateGroupCtoModel result) {
                    super.onSuccess(result);
                    sendOutContactInvites(personIdOutContact);
                    if (callback != null) {
                        // The created group is read from the response handler, which was given the
                        // full id set, and passed together with a chat intent for it.
                        callback.onGroupResult(getGroup(), createChatIntent(getGroup()));
                    }
                }
            });
        }
    }

    void setGroup(Group group) {
        this.group = group;
    }

    public void removeMembers(final String groupId, final Collection<String> ids, final MemberDeleteCallback callback) {
        GroupMemberRequests.removeMembers(groupId, ids, new ErrorToastCallback<UpdateGroupMemberCtoModel>() {
            @Override
            protected void onSuccess(UpdateGroupMemberCtoModel result) {
                super.onSuccess(result);
                ToastUtils2.showToast(application, R.string.delete_succ);
                // Local participant rows are deleted only after the server confirms, using a copy
                // of the ids as a list.
                XTParticipantDataHelper.deleteParticipants(new ArrayList<>(ids), groupId);
                AnalyticsUtils.traceEvent("session_settings_cutdownuser");
                // The callback is invoked without a null check, so callers must supply one.
                callback.onMemberDeleted();
            }
        });
    }

    public interface MemberDeleteCallback {
        void onMemberDeleted();
    }

    public interface GroupIntentCallback {
        void onGroupResult(Group group, Intent chatIntent);
    }

    /**
     * Extends GroupIntentCallback so the add flow can report either outcome: members added to this
     * group, or a new group from the fallback path.
     */
    public interface MemberAddCallback extends GroupIntentCallback {
        void onMembersAdded(List<PersonDetail> persons);
    }
}
