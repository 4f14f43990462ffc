/*
 * Presenter behind a picker of external friends. start resets the lists and reads the Intent given
 * to setIntent; in edit mode it loads group participants and leader ids on a background task, then
 * hands both to the bound FriendsView, and those two lists decide isSelectable. select sends a
 * delete request for an external friend and, on success, removes them from the local list and
 * clears their external status in the person cache and content provider. setGroup marks a group
 * deleted locally and asks the server to delete it, showEmpty fetches sort letters, and
 * showLoading cancels the tracked background tasks. bindView and setIntent should come before
 * start, because the background callbacks read view and intent.
 */
package com.galvonex.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.dao.XTPersonDataContentProviderHelper;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.SharedUtil;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.DeleteGroupRequest;
import com.dornemex.eas.eclite.message.EmptyResponse2;
import com.dornemex.eas.eclite.message.openserver.AddOrgMembersResponse;
import com.dornemex.eas.eclite.message.openserver.ExtFriendDeleteRequest;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.galvonex.domain.RecommendPartnerInfo;
import com.galvonex.log.Logger;
import com.galvonex.ui.contract.PersonPickerContract;
import com.galvonex.ui.view2.FriendsView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class OutSideFriendPresenter implements PersonPickerContract {
    Context context;
    FriendsView view;
    /**
     * extFriends is created empty by initLists, and in this class it is only ever shrunk, by a
     * successful delete.
     */
    List<PersonDetail> personList = null, extFriends;
    List<RecommendPartnerInfo> recommendPartners;
    /**
     * These hold ids returned by BackgroundTask.execute so that showLoading can cancel the tasks;
     * each showEmpty call overwrites requestId, so only the latest such task can be cancelled.
     */
    private int friendsPageId = -1, requestId = 1;

    /**
     * fromChatting and isEditMode are read from intent extras; fromChatting decides whether group
     * participants are loaded.
     */
    private boolean fromChatting = false, isFromAssignLeader = false;
    private String groupId;
    private List<PersonDetail> groupMembers;
    /**
     * Leader ids come from the intent, and isSelectable consults them only when there are no group
     * members.
     */
    ArrayList<String> leaderIds;

    private SharedUtil sharedUtil = null;
    private boolean isEditMode = false;
    /**
     * This helper is created lazily inside the delete task's run the first time it is needed, then
     * reused.
     */
    XTPersonDataContentProviderHelper personProvider = null;
    private AtomicBoolean loading = new AtomicBoolean(false);
    private Intent intent;
    /**
     * The context has to be an Activity, because select casts it to one when running the delete
     * request.
     */
    public OutSideFriendPresenter(Context context) {
        this.context = context;
    }

    private void initLists() {
        extFriends = new ArrayList<>();
        recommendPartners = new ArrayList<>();
        sharedUtil = new SharedUtil(context);
    }

    /**
     * Without an intent no flags are read and no group data is loaded, so isSelectable returns
     * false for everyone.
     */
    private void readIntent(){
        if (intent == null) {
            return;
        } else {
            fromChatting = intent.getBooleanExtra("intent_extra_from_chatting", false);
            isEditMode = intent.getBooleanExtra("isEditModle", false);
            // This call comes after both flags are set, because loadGroupData returns early unless
            // isEditMode is true and reads fromChatting inside its task.
            loadGroupData();
        }
    }

    /**
     * This runs only after the server has accepted the delete. The list and cache updates happen
     * in run, and the loading dialog opened by select is closed on both success and failure.
     */
    private void deleteExtFriend(final PersonDetail person){
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            @Override
            public void onFailure(Object object, AbsException exception) {
                if (LoadingDialogHelper.getInstance().isShowing()) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                }
            }

            @Override
            public void onSuccess(Object object) {
                LoadingDialogHelper.getInstance().dismissLoading();
                ToastUtils2.showToast(context,context.getString(R.string.userinfo_delete_extfriend_success));
            }

            @Override
            public void run(Object object) throws AbsException {
                extFriends.remove(person);
                PersonDetail pd = Cache.getPersonDetail(person.id);
                // Clears extstatus on the cached copy, then saves it to both the person cache and
                // the content provider so that the two stores agree.
                pd.extstatus = 0;
                PersonCacheHelper.getInstance().save(pd);
                if (personProvider == null) {
                    personProvider = new XTPersonDataContentProviderHelper(context, true);
                }
                personProvider.updatePerson(pd);
            }
        });
    }

    /**
     * 加载群成员数据
     */
    private void loadGroupData() {
        // Group data is used only in edit mode; outside it, groupMembers and leaderIds stay null.
        if (!isEditMode) {
            return;
        }
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            @Override
            public void onFailure(Object object, AbsException exception) {
            }

            @Override
            public void onSuccess(Object object) {
                // Both lists are posted to the view even when fromChatting was false and
                // groupMembers is still null.
                view.onMembersChosen(groupMembers,leaderIds);
            }

            @Override
            public void run(Object object) throws AbsException {
                // Participants are read from the cache only for a chat launch, keyed by the group
                // id from the intent.
                if (fromChatting) {
                    groupId = intent
                            .getStringExtra("intent_extra_groupid");
                    groupMembers = Cache.getGroupParticipants(groupId);
                }

                isFromAssignLeader = intent.getBooleanExtra("intent_is_from_assign_leader", false);
                // The cast expects an ArrayList of strings; when the extra is absent,
                // getSerializableExtra returns null and leaderIds stays null.
                leaderIds = (ArrayList<String>) intent.getSerializableExtra("intent_leaderid_list");
            }
        });
    }

    @Override
    public boolean isSelectable(PersonDetail person) {
        // Group members take precedence: when that list is non-empty, leaderIds is never checked.
        // For example, with members [A] and leaders [B], A gives true and B gives false.
        // Membership uses PersonDetail equality, while leaders are matched by id.
        if (groupMembers != null && groupMembers.size() > 0) {
            if (groupMembers.contains(person)) {
                return true;
            }
        } else if (leaderIds != null && leaderIds.size() > 0) {
            if (leaderIds.contains(person.id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void select(PersonDetail person) {
        // A null person returns before any dialog is shown.
        if(person == null){
            return;
        }
        LoadingDialogHelper.getInstance().showLoadingMessage(context, context.getString(R.string.userinfo_delete_extfriend));
        String personId = person.id;
        ExtFriendDeleteRequest request = new ExtFriendDeleteRequest();
        request.personId = personId;
        NetClient.executeWithDialog((Activity) context,request,new AddOrgMembersResponse(),new NetCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((NetResponse) result);
            }

            private void handleResponse(NetResponse result) {
                // On success the dialog stays up until deleteExtFriend's task finishes; on failure
                // it is closed here.
                if(result.isSuccess()){
                    deleteExtFriend(person);
                }else {
                    LoadingDialogHelper.getInstance().dismissLoading();
                }
            }
        });
    }

    @Override
    public void bindView(FriendsView view) {
        this.view = view;
    }

    @Override
    public void setGroup(boolean fromChatting, Group group) {
        // With no bound view nothing happens, because the view is cast to an Activity and is also
        // notified at the end.
        if(view == null){
            return;
        }
        // Only a group chosen outside a chat, and not null, is deleted; every other case just
        // clears the selection.
        if (!fromChatting && group != null) {
            Activity activity = (Activity) view;
            // The group is marked deleted with helper type 0, and for external groups also with
            // type 4.
            XTMessageDataHelper msgDataHelper = new XTMessageDataHelper(
                    activity, 0, null);
            msgDataHelper.markGroupDeleted(group);
            if (group.isExtGroup()) {
                XTMessageDataHelper msgDataHelper2 = new XTMessageDataHelper(
                        activity, 4, null);
                msgDataHelper2.markGroupDeleted(group);
            }

            // Only the first participant has its last-use time cleared.
            if (group.paticipant != null && group.paticipant.size() > 0) {
                PersonCacheHelper.getInstance().clearLastUseTime(group.paticipant.get(0).id);
            }
            activity.sendBroadcast(new Intent("com.dornemex.xt.recent_contacts"));
            DeleteGroupRequest deleteGroupRequest = new DeleteGroupRequest();
            deleteGroupRequest.setGroupId(group.groupId);
            // The view receives onGroupChosen(null) for any response, whether or not the delete
            // succeeded.
            NetClient.execute(deleteGroupRequest, new EmptyResponse2(), new NetCallback() {
                @Override
                public void onResult(Object result) {
                    handleResponse((NetResponse) result);
                }

                private void handleResponse(NetResponse netResponse) {
                    view.onGroupChosen(null);
                }
            });
        }else{
            view.clearSelection();
        }
    }

    @Override
    public void showEmpty() {
        // The task id is kept so showLoading can cancel it. Sort letters are read in run and, if
        // non-empty, passed to showSelectError when the task completes; failures are only logged.
        requestId = BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            String sortLetters;
            @Override
            public void onFailure(Object object, AbsException exception) {
                Logger.d("outsidefriendAcivity error==",exception.getMessage());
            }
            @Override
            public void onSuccess(Object object) {
                if (!TextUtils.isEmpty(sortLetters)) {
                    view.showSelectError(sortLetters);
                }
            }
            @Override
            public void run(Object object) throws AbsException {
                sortLetters = PersonCacheHelper.getInstance().getSortLetters(true);
            }
        });
    }

    @Override
    public void showLoading() {
        // Cancels both tracked tasks by id, passing true to cancelTask.
        BackgroundTask.getInstance().getExecutor().cancelTask(friendsPageId, true);
        BackgroundTask.getInstance().getExecutor().cancelTask(requestId, true);
    }

    @Override
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    @Override
    public void start() {
        // initLists runs first so the lists and sharedUtil exist before any intent-driven work
        // begins.
        initLists();
        readIntent();
    }
}
