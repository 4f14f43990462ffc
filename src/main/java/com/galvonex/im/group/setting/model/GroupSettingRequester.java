/*
 * Sends the group settings page's server requests: renaming a group, removing one member,
 * switching a named setting and clearing chat history. Each method returns early on missing input,
 * observes its request through NetworkManager, and reports success or failure to one
 * GroupRequestCallback. All but clearChatRecord deliver their callback on the main thread.
 * clearChatRecord also removes local message data when the server call succeeds.
 */
package com.galvonex.im.group.setting.model;

import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.request.DelGroupRecordRequest;
import com.galvonex.request.DelGroupUserRequest;
import com.galvonex.request.SetGroupStatusRequest;
import com.galvonex.request.UpdateGroupNameRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GroupSettingRequester {
    public interface GroupRequestCallback{
        void onGroupIdMissing();
        void onGroupNameUpdated(boolean isSuccess, String groupName);
        void onMemberRemoved(boolean isSuccess, String personId);
        void onSwitchSettingResult(boolean isSuccess, String groupSettingKey, int status);
        void onChatRecordCleared(boolean isSuccess);
    }

    private GroupRequestCallback callback;

    public GroupSettingRequester(GroupRequestCallback callback) {
        this.callback = callback;
    }

    /**
     * The callback gets the name that was sent, whether or not the server accepted it; an empty
     * groupId sends nothing and gives no callback.
     */
    public void updateGroupName(String groupId, final String name) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        UpdateGroupNameRequest req = new UpdateGroupNameRequest(null);
        req.setParam(groupId, name);
        NetworkManager.getInstance().observe(req)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<UpdateGroupNameRequest.UpdateGroupNameResult>>() {
                    @Override
                    public void accept(Response<UpdateGroupNameRequest.UpdateGroupNameResult> result) throws Exception {
                        callback.onGroupNameUpdated(result.isSuccess(), name);
                    }
                });
    }

    public void removeMember(final String personId, String groupId) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(personId)) {
            return;
        }
        // The request takes a list, here holding just the one person, and the callback echoes that
        // person's id.
        DelGroupUserRequest delGroupUserRequest = new DelGroupUserRequest(null);
        List<String> personIdList = new ArrayList<>();
        personIdList.add(personId);
        delGroupUserRequest.setParam(groupId, personIdList);
        NetworkManager.getInstance().observe(delGroupUserRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<DelGroupUserRequest.DelGroupUserResult>>() {
                    @Override
                    public void accept(Response<DelGroupUserRequest.DelGroupUserResult> result) throws Exception {
                        callback.onMemberRemoved(result.isSuccess(), personId);
                    }
                });
    }

    /**
     * A missing key is only logged, but a missing groupId also notifies onGroupIdMissing. The
     * request sends 0 for enabled and 1 for disabled.
     */
    public void switchSetting(final boolean enabled, final String key, String groupId) {
        if (TextUtils.isEmpty(key)) {
            Logger.f("chatsetting", "error: *RequestModel* switchSetting key is null");
            return;
        }
        if (TextUtils.isEmpty(groupId)) {
            Logger.f("chatsetting", "error: *RequestModel* switchSetting groupId is null");
            callback.onGroupIdMissing();
            return;
        }

        SetGroupStatusRequest setGroupStatusRequest = new SetGroupStatusRequest(null);
        setGroupStatusRequest.setParams(groupId, key, enabled ? 0 : 1);
        NetworkManager.getInstance().observe(setGroupStatusRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<SetGroupStatusRequest.Result>>() {
                    @Override
                    public void accept(Response<SetGroupStatusRequest.Result> result) throws Exception {
                        // If the call fails, the reported status is 1 for enabled and 0 for
                        // disabled. On success the server's status is reported instead; e.g. a
                        // successful call returning status 0 reports 0.
                        int resultNumber = enabled ?  1 : 0;
                        if (result.isSuccess()) {
                            resultNumber = result.getResult().status;
                        }
                        Logger.f("chatsetting", "pro: *RequestModel* switchSetting network finish");
                        callback.onSwitchSettingResult(result.isSuccess(), key, resultNumber);
                    }
                });
    }

    public void clearChatRecord(final String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        DelGroupRecordRequest delGroupRecordRequest = new DelGroupRecordRequest(null);
        delGroupRecordRequest.setParam(groupId);
        NetworkManager.getInstance().observe(delGroupRecordRequest)
                .map(new Function<Response<DelGroupRecordRequest.DelGroupRecordResult>, Boolean>() {
                    @Override
                    public Boolean apply(Response<DelGroupRecordRequest.DelGroupRecordResult> result) throws Exception {
                        return result.isSuccess();
                    }
                })
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean isSuccess) throws Exception {
                        // The local last message and cached messages are removed only after the
                        // server reports success, so a failed call leaves local history in place.
                        if (isSuccess) {
                            XTMessageDataHelper messageDataHelper = new XTMessageDataHelper(MelvenixApplication.getContext(), 0, null);
                            messageDataHelper.clearLastMsg(groupId);
                            MsgCacheItem.delMessage(groupId);
                        }
                        return isSuccess;
                    }
                })
                .observeOn(Schedulers.newThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        // This runs on a new thread rather than the main thread, so any view work
                        // in onChatRecordCleared needs its own switch to the UI thread.
                        callback.onChatRecordCleared(result);
                    }
                });
    }

}
