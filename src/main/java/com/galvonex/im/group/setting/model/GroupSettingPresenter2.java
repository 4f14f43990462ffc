/*
 * Coordinates the group settings screen. The constructor reads the launch extras, builds a
 * GroupSettingModel for group data, and builds a GroupSettingRequester whose callbacks apply
 * successful results to the current Group, persist it and pass outcomes to the view. A second
 * helper, the model-package GroupSettingPresenter, handles member selection and activity results
 * and reports back through refresh and openChat. The group field is shared state set by setGroup,
 * updateGroup and refreshGroupFromCache. clearMessages, exitGroup and setNotifyEnabled return
 * early while it is null. The flags collected during the session are packed into the result Intent
 * by finishWithResult.
 */
package com.galvonex.im.group.setting.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.StringResolver;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.domain.GroupClassifyEntity;
import com.galvonex.im.group.setting.ui.GroupSettingPresenter;
import com.galvonex.log.Logger;
import com.galvonex.search.route.SearchRouter;

public class GroupSettingPresenter2 {

    private Activity mActivity;
    private GroupSettingPresenter view;  // MVP：页面
    private GroupSettingModel groupModel; // MVP：数据模型
    private GroupSettingRequester settingModel; //支持部分接口的请求
    private com.galvonex.im.group.setting.model.GroupSettingPresenter chatSearch;

    private Group group;
    private GroupClassifyEntity classifyEntity;

    /**
     * Set from the IsSetName extra; when true, any rename result, success or failure, ends the
     * screen through finishWithResult.
     */
    private boolean setNameMode = false;
    private String groupId;
    private String userId;
    private String userName;
    private String groupHeader;

    boolean markAllAsRead = false;
    boolean deleteAll = false;
    private boolean quitGroup = false;
    /**
     * Returned as SearchType in the result Intent; starts at -1.
     */
    private int searchType = -1;
    /**
     * Ensures refreshGroupFromServer is requested at most once for each presenter instance.
     */
    private boolean participantsFetched = false;


    /**
     * Order matters here: view must be assigned before loadIntentExtras, which reads
     * view.getIntent(), and the extras must be loaded before initGroup, which receives groupId,
     * userId, userName and groupHeader.
     */
    public GroupSettingPresenter2(Activity activity, GroupSettingPresenter view) {
        this.view = view;
        this.mActivity = activity;

        // 1，读取页面相关参数
        loadIntentExtras();

        // 2, 初始化数据模型
        this.groupModel = new GroupSettingModel(this);
        this.groupModel.initGroup(groupId, userId, userName, groupHeader);

        // 3, 数据模型相关回调
        this.settingModel = new GroupSettingRequester(new GroupSettingRequester.GroupRequestCallback() {
            @Override
            public void onSwitchSettingResult(boolean z, String str, int next) {
                // The new status is stored and saved only when the switch succeeded and a group is
                // loaded; the view is told the outcome and message in every case.
                if (z && group != null) {
                    group.status = next;
                    new XTMessageDataHelper(MelvenixApplication.getContext()).updateGroupRecord(group);
                }
                GroupSettingPresenter2.this.view.onGroupUpdated(z, str);
            }

            @Override
            public void onGroupIdMissing() {
                GroupSettingPresenter2.this.view.onPause();
            }

            @Override
            public void onChatRecordCleared(boolean z) {
                deleteAll = z;
                GroupSettingPresenter2.this.view.onGroupStateChanged(z);
            }

            @Override
            public void onGroupNameUpdated(boolean z, String text) {
                if (z) {
                    // On success the new name goes into the in-memory Group, and the Group is
                    // upserted into the store chosen by isExtGroup before view.onStop is called.
                    group.groupName = text;
                    XTMessageDataHelper yZJMessageDBHelper = new XTMessageDataHelper(MelvenixApplication.getContext());
                    yZJMessageDBHelper.setUseGlobalStore(group.isExtGroup());
                    yZJMessageDBHelper.upsertGroup(group);
                    GroupSettingPresenter2.this.view.onStop();
                    AnalyticsUtils.trackEvent("session_settings_namemodify_ok");
                } else {
                    GroupSettingPresenter2.this.view.showToast(StringResolver.getString(R.string.ext_515));
                }
                // In set-name mode the screen closes after either outcome, so the caller gets the
                // result Intent even when the rename failed.
                if (setNameMode) {
                    finishWithResult(null);
                }
            }

            @Override
            public void onMemberRemoved(boolean z, String personId) {
                // isMe is true only for a successful removal of the current user; it then clears
                // local messages and sets quitGroup, so finishWithResult reports QuitGroup as
                // true.
                boolean isMe = z && Me.get().isCurrentMe(personId);
                if (isMe) {
                    groupModel.clearGroupMessages(group != null ? group.groupId : "");
                    quitGroup = true;
                }

                GroupSettingPresenter2.this.view.onMemberRemoved(z, isMe, personId);
            }
        });

        // These callbacks forward helper events to the view: group info refresh, a conditional
        // refresh after members are added, and openChat with the changed flag.
        this.chatSearch = new com.galvonex.im.group.setting.model.GroupSettingPresenter(activity, this, new com.galvonex.im.group.setting.model.GroupSettingPresenter.GroupSettingCallback() {
            @Override
            public void refreshGroupInfo() {
                GroupSettingPresenter2.this.view.refresh();
            }

            @Override
            public void onMembersAdded() {
                GroupSettingPresenter2.this.view.refreshIfAlive();
            }

            @Override
            public void setGroupChanged(boolean changed) {
                GroupSettingPresenter2.this.view.openChat(changed);
            }
        });
    }

    /**
     * 1,解析参数
     */
    private void loadIntentExtras() {
        // If an extra is absent, its string field stays null and IsSetName defaults to false.
        Bundle extras = view.getIntent().getExtras();
        setNameMode = extras.getBoolean("IsSetName", false);
        groupId = extras.getString("groupId");
        userId = extras.getString("userId");
        userName = extras.getString("title");
        groupHeader = extras.getString("header");
    }


    public void onActivityResult(int requestCode, Intent data) {
        this.chatSearch.onActivityResult(requestCode, data);
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public Group getGroup() {
        return this.group;
    }

    /**
     * A null result is replaced by a new Intent. groupId is added only when a group is loaded,
     * while the four flags are always added before the Intent goes to view.handleIntent.
     */
    public void finishWithResult(Intent result) {
        if (result == null) {
            result = new Intent();
        }
        if (this.group != null) {
            result.putExtra("groupId", this.group.groupId);
        }
        result.putExtra("MarkAllAsRead", this.markAllAsRead);
        result.putExtra("DeleteAll", this.deleteAll);
        result.putExtra("QuitGroup", this.quitGroup);
        result.putExtra("SearchType", this.searchType);
        this.view.handleIntent(result);
    }

    public void startSearch(Intent data, int requestCode, boolean isCurrentMemberSent) {
        this.chatSearch.onSelectPersons(data, this.group, requestCode, this.userId, isCurrentMemberSent);
    }

    /**
     * Replaces the group and redraws. A multi-member group that arrives without participant ids
     * triggers one server refresh. The flag is set before the request, so a later update that is
     * still empty does not ask again.
     */
    public void updateGroup(Group group) {
        this.group = group;
        view.refresh();

        if (!participantsFetched
                && this.group != null
                && this.group.groupType == Group.MULTI_GROUP
                && (this.group.paticipantIds == null || this.group.paticipantIds.size() == 0)) {
            participantsFetched = true;
            groupModel.refreshGroupFromServer(this.group.groupId);
        }
    }

    /**
     * A cancelled edit only closes the screen in set-name mode. Otherwise the rename is sent only
     * if the group allows name edits and the data carries groupname, and the result arrives in
     * onGroupNameUpdated.
     */
    public void handleNameResult(boolean ok, Intent data) {
        if (!ok) {
            if (setNameMode) {
                finishWithResult(null);
            }
            return;
        }

        if (this.group != null && this.group.isCanEditGroupName() && data.hasExtra("groupname")) {
            String aGroupName = data.getStringExtra("groupname");
            settingModel.updateGroupName(this.group.groupId, aGroupName);
        }
    }


    public void hideLoading() {
        view.hideLoading();
    }

    public boolean isSpaceMainUser() {
        return groupModel.isSpaceMainUser();
    }

    public void openMessageSearch() {
        if (mActivity != null) {

            // With no loaded group, isOwner is false and the groupId extra is used for the search.
            boolean isOwner = this.group != null && this.group.isGroupManagerIsMe();
            SearchRouter.openGroupSearch(mActivity, this.group != null ? this.group.groupId : groupId, null, null, isOwner, false);

            mActivity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
            AnalyticsUtils.trackEventWithParams("group_search_click", null, null);
        }
    }

    public void refreshGroupFromCache() {
        // Reloads the group from Cache. run fills the callback's loadedGroup field, and success
        // then adopts it if it is non-null and refreshes the view, as long as some group is
        // present.
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            Group loadedGroup;

            @Override
            public void fail(Object obj, AbsException absException) {
                Logger.e(absException.getMessage());
            }

            @Override
            public void success(Object obj) {
                if (this.loadedGroup != null) {
                    group = this.loadedGroup;
                }
                if (group == null) {
                    return;
                }

                view.refresh();
            }

            @Override
            public void run(Object obj) throws AbsException {
                if (group == null) {
                    return;
                }
                this.loadedGroup = Cache.loadGroup(group.groupId);
            }
        });
    }

    public void clearMessages() {
        if (this.group == null) {
            return;
        }
        settingModel.clearChatRecord(this.group.groupId);
    }

    public void exitGroup() {
        if (this.group == null) {
            return;
        }
        // External groups identify the current user by the external id rather than the regular id.
        String personId = this.group.isExtGroup() ? Me.get().getExtId() : Me.get().id;
        settingModel.removeMember(personId, this.group.groupId);
    }

    public GroupClassifyEntity getClassifyEntity() {
        return this.classifyEntity;
    }

    public void setClassifyEntity(GroupClassifyEntity entity) {
        this.classifyEntity = entity;
    }

    public String getUserId() {
        return this.userId;
    }

    public void showToast(String msg) {
        view.showToast(msg);
    }

    public void setQuitGroup(boolean b) {
        this.quitGroup = b;
    }

    /**
     * The outcome comes back through onSwitchSettingResult, which stores the new status on the
     * group and saves it.
     */
    public void setNotifyEnabled(boolean checked, String type) {
        if (group == null) {
            return;
        }
        settingModel.switchSetting(checked, type, group.groupId);
    }

    public void showLoading(String msg) {
        view.showLoadingMessage(msg);
    }

    /**
     * Marks the chat as read when the screen closes: finishWithResult hands MarkAllAsRead back
     * to the chat, which clears the unread count.
     */
    public void clearUnread() {
        markAllAsRead = true;
    }

}
