/*
 * Holds the group being edited and turns each settings action into a server request. It then
 * updates the in-memory group's status, the local database record and the screen through the
 * callback. bindGroup must run first: until a group is stored, reloadGroup and every toggle return
 * without doing anything. Toggles use one of two network paths, NetClient with
 * SetGroupStatusRequest2 or NetworkManager with SetGroupStatusRequest, each sending a key and a
 * 0/1 value. On success the server's status replaces group.status and is saved. On failure a toast
 * is shown and the matching switch is reset from the unchanged state.
 */
package com.galvonex.ui.activity.chatSetting;

import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.GroupStatusResponse;
import com.dornemex.eas.eclite.message.SetGroupStatusRequest2;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.contact.request.UbindDeptGroupRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.DissolveGroupRequest;
import com.galvonex.request.SetGroupStatusRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import com.dornemex.eas.eclite.ui.async.NetCallback;

public class GroupSettingPresenter {

    private static final String TAG = "a";
    /**
     * Shared by all actions and their async callbacks. It is replaced by bindGroup and by every
     * non-empty cache load, and successful toggles overwrite its status in place. The callbacks
     * read the field, not a captured copy, so a late response acts on whichever group is current
     * when it arrives.
     */
    private Group group;
    private GroupSettingContract.GroupSettingCallback callback;

    public GroupSettingPresenter(final GroupSettingContract.GroupSettingCallback callback) {
        this.callback = callback;
    }

    public void bindGroup(Group group) {
        // There is nothing to edit without a group, so the screen is closed instead.
        if (group == null) {
            callback.finishView();
            return;
        }
        this.group = group;
        // Shows the passed group immediately; loadGroup may then replace it with the cached copy.
        callback.showGroupInfo(group);
        loadGroup(group.groupId);
    }

    public void reloadGroup() {
        if (group == null) {
            return;
        }
        loadGroup(group.groupId);
    }

    public void toggleForbidCovertGroup() {
        if (group == null) {
            return;
        }
        // Unlike the other toggles, the value is the current isCanAddExt result as is: true sends
        // 1, false sends 0.
        final int value = group.isCanAddExt() ? 1 : 0;
        SetGroupStatusRequest2 request = new SetGroupStatusRequest2();
        GroupStatusResponse resp = new GroupStatusResponse();

        request.groupId = group.groupId;
        request.value = value;
        request.key = "forbidCovertGroup";

        // The callback casts the response to GroupStatusResponse to read the server's new status.
        NetClient.execute(request, resp, new NetCallback<NetResponse>() {
            @Override
            public void onResult(NetResponse response) {
                if (response.isSuccess()) {
                    GroupStatusResponse resp = (GroupStatusResponse) response;
                    // The server status replaces the whole status field, and the record is then
                    // written back to the local database.
                    group.status = resp.status;
                    XTMessageDataHelper xtHeleper = new XTMessageDataHelper(MelvenixApplication.getContext());
                    xtHeleper.updateGroupRecord(group);
                } else {
                    // 如果设置不生效，则还原状态
                    if (value == 1) {
                        callback.showToast(ResourceUtils.getString2(R.string.open_add_ext_premission_fail));
                    } else {
                        callback.showToast(ResourceUtils.getString2(R.string.close_add_ext_premission_fail));
                    }
                    // Sets the switch to the sent value's state: value 1 checks it, value 0
                    // unchecks it.
                    callback.setForbidCovertGroupChecked(value == 1);
                }
            }
        });
    }

    public void toggleExitGroupNotice() {
        if (group == null || TextUtils.isEmpty(group.groupId)) {
            return;
        }
        SetGroupStatusRequest request = new SetGroupStatusRequest(null);
        // Sends the inverse of the current state: notice on sends 0, notice off sends 1.
        request.setParams(group.groupId, "exitGroupSendMsg", (group.isExitGroupNotice() ? 0 : 1));
        // The result is observed on the main thread so the consumer can call into the view.
        NetworkManager.getInstance().rxRequest(request).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<SetGroupStatusRequest.Result>>() {
                    @Override
                    public void accept(Response<SetGroupStatusRequest.Result> response) throws Exception {
                        if (response.isSuccess()) {
                            group.status = response.getResult().status;
                            XTMessageDataHelper xtHeleper = new XTMessageDataHelper(MelvenixApplication.getContext());
                            xtHeleper.updateGroupRecord(group);
                        } else {
                            // On failure group.status is unchanged, so isExitGroupNotice still
                            // gives the old state. If the notice was on, the attempt was to close
                            // it, hence the close-failed text, and the switch is reset to that old
                            // state.
                            callback.showToast(ResourceUtils.getString2(group.isExitGroupNotice() ? R.string.close_failed : R.string.open_failed));
                            callback.setExitNoticeChecked(group.isExitGroupNotice());
                        }
                    }
                });
    }

    public void toggleMemberAtAll() {
        if (group == null || TextUtils.isEmpty(group.groupId)) {
            return;
        }
        SetGroupStatusRequest request = new SetGroupStatusRequest(null);
        // Unlike its neighbours, this sends 1 when only managers may mention all members and 0
        // otherwise.
        request.setParams(group.groupId, "memberAtAll", (group.isOnlyManagerCanAtAll() ? 1 : 0));
        NetworkManager.getInstance().rxRequest(request).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<SetGroupStatusRequest.Result>>() {
                    @Override
                    public void accept(Response<SetGroupStatusRequest.Result> response) throws Exception {
                        if (response.isSuccess()) {
                            group.status = response.getResult().status;
                            XTMessageDataHelper xtHeleper = new XTMessageDataHelper(MelvenixApplication.getContext());
                            xtHeleper.updateGroupRecord(group);
                        } else {
                            // Same reset rule as the exit notice toggle, based on
                            // isOnlyManagerCanAtAll.
                            callback.showToast(ResourceUtils.getString2(group.isOnlyManagerCanAtAll() ? R.string.close_failed : R.string.open_failed));
                            callback.setMemberAtAllChecked(group.isOnlyManagerCanAtAll());
                        }
                    }
                });
    }

    public void toggleForbidChangeName() {
        if (group == null || TextUtils.isEmpty(group.groupId)) {
            return;
        }
        SetGroupStatusRequest request = new SetGroupStatusRequest(null);
        // Sends 0 when renaming is already manager-only and 1 otherwise, the inverse of the
        // current state.
        request.setParams(group.groupId, "forbidChangeName", (group.isOnlyManagerCanEditGroupName() ? 0 : 1));
        NetworkManager.getInstance().rxRequest(request).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<SetGroupStatusRequest.Result>>() {
            @Override
            public void accept(Response<SetGroupStatusRequest.Result> response) throws Exception {
                if (response.isSuccess()) {
                    group.status = response.getResult().status;
                    XTMessageDataHelper xtHeleper = new XTMessageDataHelper(MelvenixApplication.getContext());
                    xtHeleper.updateGroupRecord(group);
                } else {
                    callback.showToast(ResourceUtils.getString2(group.isOnlyManagerCanEditGroupName() ? R.string.close_failed : R.string.open_failed));
                    callback.setChangeNameChecked(group.isOnlyManagerCanEditGroupName());
                }
            }
        });
    }

    public void toggleAddMemberPermission() {
        if (group == null) {
            return;
        }
        // Example: if only managers can add members, value is 0 and the request turns that off;
        // otherwise value is 1.
        final int value = group.isOnylManagerCanAddMember() ? 0 : 1;
        SetGroupStatusRequest2 request = new SetGroupStatusRequest2();
        GroupStatusResponse resp = new GroupStatusResponse();

        request.groupId = group.groupId;
        request.value = value;
        request.key = "addusermark";

        NetClient.execute(request, resp, new NetCallback<NetResponse>() {
            @Override
            public void onResult(NetResponse response) {
                if (response.isSuccess()) {
                    GroupStatusResponse resp = (GroupStatusResponse) response;
                    group.status = resp.status;
                    XTMessageDataHelper xtHeleper = new XTMessageDataHelper(MelvenixApplication.getContext());
                    xtHeleper.updateGroupRecord(group);
                    // Unlike the other toggles, a success also redraws the whole group. The
                    // analytics label is read after the new status is applied, so it reflects the
                    // resulting state.
                    callback.showGroupInfo(group);
                    AnalyticsUtils.traceEvent("event_session_manager_addusermarkopen", group.isOnylManagerCanAddMember() ? "已开启" : "已关闭");
                } else {
                    // 如果设置不生效，则还原状态
                    if (value == 1) {
                        callback.showToast(ResourceUtils.getString2(R.string.ext_505));
                    } else {
                        callback.showToast(ResourceUtils.getString2(R.string.ext_506));
                    }
                    // Value 1 means the switch was being turned on, so a failure unchecks it;
                    // value 0 rechecks it.
                    callback.setAddMemberChecked(!(value == 1));
                }
            }
        });
    }

    public void toggleAdminAudit() {
        if (group == null) {
            return;
        }
        // Inverse of the current approval rule: 0 turns approval off, 1 turns it on.
        final int value = group.isAddMemberNeedsManagerApprove() ? 0 : 1;
        SetGroupStatusRequest2 request = new SetGroupStatusRequest2();
        GroupStatusResponse resp = new GroupStatusResponse();

        request.groupId = group.groupId;
        request.value = value;
        request.key = "adminAudit";

        NetClient.execute(request, resp, new NetCallback<NetResponse>() {
            @Override
            public void onResult(NetResponse response) {
                if (response.isSuccess()) {
                    GroupStatusResponse resp = (GroupStatusResponse) response;
                    group.status = resp.status;
                    XTMessageDataHelper xtHeleper = new XTMessageDataHelper(MelvenixApplication.getContext());
                    xtHeleper.updateGroupRecord(group);
                } else {
                    // 如果设置不生效，则还原状态
                    if (value == 0) {
                        // Value 0 was an attempt to turn approval off, so a failure puts the
                        // switch back to checked with its own message; value 1 leaves it
                        // unchecked.
                        callback.setAdminAuditChecked(true);
                        callback.showToast(ResourceUtils.getString2(R.string.ext_563));
                    } else {
                        callback.setAdminAuditChecked(false);
                        callback.showToast(ResourceUtils.getString2(R.string.ext_564));
                    }
                }
            }
        });
    }

    public void dismissOrExitGroup() {
        if (group == null || TextUtils.isEmpty(group.groupId)) {
            return;
        }
        // Department groups get showDepartDialog; all others get the dismiss dialog plus an
        // analytics event.
        if (group.isDepartGroup()) {
            callback.showDepartDialog();
        } else {
            callback.showDismissDialog();
            AnalyticsUtils.logEvent("session_settings_dismiss");
        }
    }

    /**
     * Precondition: a group must be bound, because group.groupId is read directly.
     */
    public void dissolveGroup() {
        DissolveGroupRequest request = new DissolveGroupRequest(null);
        request.setParam(group.groupId);
        NetworkManager.getInstance().rxRequest(request).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response>() {
                    @Override
                    public void accept(Response response) throws Exception {
                        if (response != null && response.isSuccess()) {
                            callback.showToast(ResourceUtils.getString2(R.string.toast_67));
                            // The success toast shows before this check, so an empty id still
                            // reports success but skips local cleanup and closing.
                            if (TextUtils.isEmpty(group.groupId)) {
                                return;
                            }
                            // Deletes the group locally through two helpers, built with the
                            // arguments 0 and 4 in turn, before any screen work.
                            XTMessageDataHelper xtHelper = new XTMessageDataHelper(MelvenixApplication.getContext(), 0, null);
                            xtHelper.deleteGroupById(group.groupId);
                            xtHelper = new XTMessageDataHelper(MelvenixApplication.getContext(), 4, null);
                            xtHelper.deleteGroupById(group.groupId);
                            // A finishing screen gets neither callback; the local deletion above
                            // has already happened either way.
                            if (callback.isFinishing()) {
                                return;
                            }
                            callback.onGroupDissolved();
                            callback.finishView();
                        } else {
                            if (callback.isFinishing()) {
                                return;
                            }
                            callback.showToast(response.getError().getErrorMessage());
                        }
                    }
                });
    }

    public void unbindDeptGroup() {
        if (group == null || TextUtils.isEmpty(group.groupId)) {
            return;
        }
        // The anonymous callback handles the enqueued request's outcome. On success it empties
        // groupClass locally, redraws and saves the record, without reloading the group from the
        // server.
        UbindDeptGroupRequest request = new UbindDeptGroupRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onFail(NetworkException e) {
                callback.showToast(e.getErrorMessage());
            }

            @Override
            protected void onSuccess(Void aVoid) {
                callback.showToast(ResourceUtils.getString2(R.string.navorg_dept_group_unbind_success_tips));
                group.groupClass = "";
                callback.showGroupInfo(group);
                XTMessageDataHelper xtHeleper = new XTMessageDataHelper(MelvenixApplication.getContext());
                xtHeleper.updateGroupRecord(group);
            }
        });
        // The id is set after the callback is attached but before enqueue, which sends the
        // request.
        request.setGroupId(group.groupId);
        NetworkManager.getInstance().enqueue(request);
    }

    public void toggleGroupBanned() {
        if (group == null) {
            return;
        }
        SetGroupStatusRequest request = new SetGroupStatusRequest(null);
        // Inverse of the current ban: a banned group sends 0, an unbanned group sends 1.
        final int value = group.isGroupBanned() ? 0 : 1;
        request.setParams(group.groupId, "banned", value);

        NetworkManager.getInstance().rxRequest(request).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<SetGroupStatusRequest.Result>>() {
                    @Override
                    public void accept(Response<SetGroupStatusRequest.Result> response) throws Exception {
                        // Returns before any toast or switch update once the screen is finishing,
                        // so group.status then keeps its old value.
                        if (callback.isFinishing()) {
                            return;
                        }
                        if (response == null || !response.isSuccess()) {
                            callback.showToast(response.getError().getErrorMessage());
                        } else {
                            group.status = response.getResult().status;
                            callback.showToast(ResourceUtils.getString2(group.isGroupBanned() ? R.string.toast_62 : R.string.toast_63));
                            XTMessageDataHelper xtHeleper = new XTMessageDataHelper(MelvenixApplication.getContext());
                            xtHeleper.updateGroupRecord(group);
                        }
                        // Runs on both branches. After success the switch shows the server's new
                        // ban state; after failure it shows the unchanged old one.
                        callback.setGroupBannedChecked(group.isGroupBanned());
                    }
                });

    }

    public void toggleHistoryMsg() {
        if (group == null) {
            return;
        }
        SetGroupStatusRequest request = new SetGroupStatusRequest(null);
        // Inverse of the current history visibility: visible sends 0, hidden sends 1.
        final int value = group.isNewMemberCanViewHistory() ? 0 : 1;
        request.setParams(group.groupId, "historyMsg", value);

        NetworkManager.getInstance().rxRequest(request).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<SetGroupStatusRequest.Result>>() {
                    @Override
                    public void accept(Response<SetGroupStatusRequest.Result> response) throws Exception {
                        if (callback.isFinishing()) {
                            return;
                        }
                        if (response == null || !response.isSuccess()) {
                            callback.showToast(response.getError().getErrorMessage());
                        } else {
                            group.status = response.getResult().status;
                            callback.showToast(ResourceUtils.getString2(group.isNewMemberCanViewHistory() ? R.string.toast_91 : R.string.toast_92));
                            XTMessageDataHelper xtHeleper = new XTMessageDataHelper(MelvenixApplication.getContext());
                            xtHeleper.updateGroupRecord(group);
                        }
                        callback.setHistoryMsgChecked(group.isNewMemberCanViewHistory());
                    }
                });
    }

    public void loadGroup(final String groupId) {
        // An empty id closes the screen instead of loading.
        if (TextUtils.isEmpty(groupId)) {
            callback.finishView();
            return;
        }
        // The cache read runs on an IO thread, and the result is delivered on the main thread.
        Observable.create(new ObservableOnSubscribe<Group>() {
            @Override
            public void subscribe(ObservableEmitter<Group> emitter) throws Exception {
                // A cache miss emits nothing, so the view and the presenter keep their last
                // group.
                Group loaded = Cache.loadGroup(groupId);
                if (loaded != null) {
                    emitter.onNext(loaded);
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Group>() {
                    @Override
                    public void accept(Group group) throws Exception {
                        // Replaces the stored group with the cached copy, so later toggles read
                        // and write that object's status.
                        GroupSettingPresenter.this.group = group;
                        callback.showGroupInfo(group);
                    }
                });
    }
}
