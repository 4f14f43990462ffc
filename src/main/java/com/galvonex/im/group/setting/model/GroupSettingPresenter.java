/*
 * Handles the results of the member picker and the group creation screen for the group settings
 * page, acting on the group held by a GroupSettingPresenter2 view. onSelectPersons filters the
 * picked ids. It then either adds them to the current group through a network request, or opens
 * group creation with request code 118, seeded with the current members. onActivityResult takes
 * that screen's answer and either creates a group on the server from the returned extras or adopts
 * a returned group, then updates the view. Outcomes reach the host through GroupSettingCallback,
 * with local list updates run on the IM executor and view changes posted back to the UI thread.
 */
package com.galvonex.im.group.setting.model;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ObjectHolder2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.AddGroupUserRequest;
import com.dornemex.eas.eclite.message.AddGroupUserResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.im.group.CreateGroupActivity;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.request.CreateGroupRequestV3;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class GroupSettingPresenter {
    /**
     * Receives outcomes. setGroupChanged fires when the page now shows another group,
     * refreshGroupInfo when the same group was updated, and onMembersAdded after the local
     * participant lists have grown.
     */
    public interface GroupSettingCallback {
        void setGroupChanged(boolean isNeedFinish);

        void refreshGroupInfo();
        void onMembersAdded();
    }

    private Activity mActivity;
    private GroupSettingPresenter2 settingView;
    private GroupSettingCallback callback;

    public GroupSettingPresenter(Activity mActivity, GroupSettingPresenter2 settingView, GroupSettingCallback callback) {
        this.mActivity = mActivity;
        this.settingView = settingView;
        this.callback = callback;
    }

    /**
     * Seeds the picked ids with the current group's participants, or with personId when there is
     * no group, so the new group contains both; the HashSet drops duplicates. The answer from the
     * started screen comes back through onActivityResult.
     */
    private void openCreateGroup(Group group, String personId, Set<String> personIdsSet, final ArrayList<String> personIdOutContact, final List<PersonDetail> members) {
        if (group != null) {
            if (group.paticipant != null) {
                for (PersonDetail person : group.paticipant) {
                    personIdsSet.add(person.id);
                }
            }
        } else if (!StringUtils2.isEmpty(personId)) {
            personIdsSet.add(personId);
        }
        Intent intent = CreateGroupActivity.createIntent(mActivity, new ArrayList<>(personIdsSet), members);
        mActivity.startActivityForResult(intent, 118);
    }

    /**
     * Sends one request adding every id to the view's current group; nothing is sent when the view
     * holds no group. onSelectPersons passes ids already filtered to people who are not the
     * current user and not yet members.
     */
    private void addMembers(final String[] personIds, final List<String> personIdOutContact, final List<PersonDetail> members) {
        Group group = settingView.getGroup();
        if (group == null) {
            return;
        }
        AddGroupUserRequest request = new AddGroupUserRequest();
        request.setGroupId(group.groupId);
        for (String personId : personIds) {
            request.addUserId(personId);
        }
        NetClient.sendAsync(mActivity, request, new AddGroupUserResponse(), new NetCallback<NetResponse>() {
            @Override
            public void handleResult(NetResponse response) {
                // The response may arrive after the page has closed; it is then dropped without
                // touching the view.
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                if (response.isSuccess()) {
                    settingView.showToast(ResourceUtils.getString(R.string.ext_215));
                    LoadingDialogHelper.getInstance().showLoading(mActivity, null, true, true);
                    // Local lists are updated on the IM executor behind a loading dialog. Each
                    // added id uses the cached person or, failing that, a PersonDetail holding
                    // only the id. That person is appended to both paticipant and paticipantIds,
                    // creating either list when null.
                    IMExecutors.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (members != null && members.size() > 0) {
                                PersonCacheHelper.getInstance().saveGroupMembers(members, settingView.getGroup());
                            }
                            for (String personId : personIds) {
                                PersonDetail person = Cache.getPersonDetail(personId);
                                if (person == null) {
                                    person = new PersonDetail();
                                    person.id = personId;
                                }
                                if (settingView.getGroup().paticipant == null) {
                                    settingView.getGroup().paticipant = new ArrayList<>();
                                }
                                settingView.getGroup().paticipant.add(person);
                                if (settingView.getGroup().paticipantIds == null) {
                                    settingView.getGroup().paticipantIds = new ArrayList<>();
                                }
                                settingView.getGroup().paticipantIds.add(person.id);
                            }
                            // The dialog dismissal and the callback go back to the UI thread
                            // because they touch the screen.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialogHelper.getInstance().dismissLoading();
                                    callback.onMembersAdded();
                                }
                            });
                        }
                    });
                } else {
                    // This error code routes to AccountCheck, which yields another group. On
                    // success, out-of-contact ids are invited into it, the view switches to it and
                    // setGroupChanged(true) is reported. Any other failure shows the server's
                    // error text in a dialog.
                    if (ExceptionCodeMessage.isCreateExtGroup(response.getErrorCode())) {
                        AccountCheck.addMembersToGroup(settingView.getGroup(), personIds, new AccountCheck.GroupAddCallback() {
                            @Override
                            public void onError(String msg) {
                                settingView.showToast(msg);
                            }

                            @Override
                            public void onSuccess(Group group2) {
                                if (personIdOutContact != null && !personIdOutContact.isEmpty()) {
                                    AccountCheck.inviteMembers(mActivity, null, personIdOutContact, group2.groupId, null);
                                }
                                settingView.setGroup(group2);
                                callback.setGroupChanged(true);
                            }
                        });
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle(R.string.tip);
                        builder.setMessage(response.getError());
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.create().show();
                    }
                }
            }
        });
    }

    /**
     * Only RESULT_OK with data is handled. Types 3 and 4 create a group on the server from the
     * returned extras, type 2 carries a ready Group, and any other type is ignored.
     */
    public void onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                int resultType = data.getIntExtra("resultType", -1);
                if (resultType == 4 || resultType == 3) {
                    ArrayList<String> personIdTmp1 = data.getStringArrayListExtra("personIds");
                    String groupName1 = data.getStringExtra("groupName");
                    String groupClassifyId = data.getStringExtra("groupClassifyId");
                    String header = data.getStringExtra("customHeaderId");
                    // Both flags default to true when the extra is absent.
                    boolean onlyManagerAtAll = data.getBooleanExtra("onlyManagerAtAll", true);
                    boolean allowNewMemberViewHistory = data.getBooleanExtra("allowNewMemberViewHistory", true);
                    NetworkManager.getInstance().enqueue(new CreateGroupRequestV3(groupName1, personIdTmp1, groupClassifyId, header, onlyManagerAtAll, allowNewMemberViewHistory, null, new Response.ResponseCallback<JSONObject>() {
                        @Override
                        protected void onError(NetworkException error) {
                            // The failure text is the ext_217 string formatted with the network
                            // message; a null success body below uses an empty message instead.
                            settingView.showToast(String.format(ResourceUtils.getString(R.string.ext_217), error.getErrorMessage()));
                        }

                        @Override
                        protected void onSuccess(JSONObject response) {
                            if (response == null) {
                                settingView.showToast(String.format(ResourceUtils.getString(R.string.ext_217), ""));
                                return;
                            }
                            IMExecutors.getExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Parsing and member loading run on the IM executor, and only
                                    // the view update is posted back to the UI thread.
                                    final Group newGroup = CreateGroupRequestV3.parseAndCacheResponse(response);
                                    // with its members, as stored with it, which the page counts
                                    newGroup.paticipant = XTMessageDataHelper.loadPaticipant(newGroup.groupId);
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Compares the view's group id before and after
                                            // updateGroup. If it changed, e.g. from "a" to "b",
                                            // setGroupChanged gets true for type 3 and false for
                                            // type 4. If the id is unchanged, or the view holds no
                                            // group, refreshGroupInfo is called instead.
                                            String oldGroupId = null;
                                            if (settingView.getGroup() != null) {
                                                oldGroupId = settingView.getGroup().groupId;
                                            }
                                            settingView.updateGroup(newGroup);
                                            if (settingView.getGroup() != null && !settingView.getGroup().groupId.equals(oldGroupId)) {
                                                callback.setGroupChanged(resultType == 3);
                                            } else {
                                                callback.refreshGroupInfo();
                                            }
                                        }
                                    });
                                }
                            });

                        }
                    }));
                } else if (resultType == 2) {
                    Group group = (Group) data.getSerializableExtra("group");
                    settingView.updateGroup(group);
                    // A returned group is always reported as a change, with false passed to
                    // setGroupChanged.
                    callback.setGroupChanged(false);
                }
            }
        }
    }

    /**
     * Keeps picked ids that are neither the current user nor already in group.paticipant. For
     * example, picks {me, x, y} with y already a member leave {x}.
     */
    public void onSelectPersons(Intent data, Group group, int resultType, String personId, boolean onlyInnerContact) {
        String[] personIdsTmp = new String[]{};
        Set<String> personIdsSet = new HashSet<>();
        if (data.hasExtra("personId")) {
            personIdsTmp = data.getStringArrayExtra("personId");
            for (int i = 0; i < personIdsTmp.length; i++) {
                if (!Me.get().isCurrentMe(personIdsTmp[i])) {
                    boolean append = true;
                    if (group != null && group.paticipant != null) {
                        for (PersonDetail person : group.paticipant) {
                            if (personIdsTmp[i].equals(person.id)) {
                                append = false;
                                break;
                            }
                        }
                    }

                    if (append) {
                        personIdsSet.add(personIdsTmp[i]);
                    }
                }
            }
        }
        // The member list is handed over through the shared holder, which is cleared right after
        // reading.
        ArrayList<String> personIdOutContact = (ArrayList<String>) data.getSerializableExtra("personIdOutContact");
        List<PersonDetail> members = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
        ObjectHolder2.getInstance().clear();
        //所选人员均为自己或已在群中时提示
        if (personIdsSet.size() == 0 && personIdsTmp.length > 0) {
            settingView.showToast(ResourceUtils.getString(R.string.ext_214));
            return;
        }

        // With no personId extra, nothing was picked, so the toast above is skipped and this check
        // ends the method without action.
        if (personIdsSet.size() > 0) {
            // Type 2 adds to this group unless the intent asks for a new group; type 1 always
            // opens group creation; other types do nothing.
            if (resultType == 2) {
                if (data.hasExtra("intent_from_group_setting_need_create_group")
                        && data.getBooleanExtra("intent_from_group_setting_need_create_group", false)) {
                    openCreateGroup(group, personId, personIdsSet, personIdOutContact, members);
                } else {
                    addMembers(personIdsSet.toArray(new String[]{}), personIdOutContact, members);
                }
            } else if (resultType == 1) {
                openCreateGroup(group, personId, personIdsSet, personIdOutContact, members);
            }
        }
    }
}
