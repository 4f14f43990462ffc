/*
 * Runs a group chat's settings screen: the activity forwards its lifecycle calls and screen
 * results here, and the presenter passes them on to three view controllers, a dialog helper and
 * the GroupSettingPresenter2 model, which holds the Group and reloads it from cache. The open and
 * show methods launch other screens or confirm dialogs, mostly with fixed request codes, and
 * onActivityResult maps each code back to a model update or a controller refresh. The model is
 * handed this presenter and reports back through public callbacks that dismiss the loading dialog
 * and pass the outcome to GroupMenuController. init must run once after construction to bind views
 * and register on EventBus; onDestroy unregisters.
 */
package com.galvonex.im.group.setting.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.ChatSettingGroupNameModifyActivity;
import com.dornemex.eas.eclite.ui.GroupQRCodeActivity;
import com.galvonex.chatfile.ui.GroupFileMainActivity;
import com.galvonex.contact.domain.PersonContactResultBackType;
import com.galvonex.contact.domain.PersonContactUIInfo;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.domain.GroupClassifyEntity;
import com.galvonex.im.event.ImEvent;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.group.setting.model.GroupSettingPresenter2;
import com.galvonex.ui.activity.GroupClassifyActivity;
import com.galvonex.ui.activity.SearchAppMsgActivity;
import com.galvonex.ui.activity.announcement.AnnouncementListActivity;
import com.galvonex.ui.activity.announcement.AnnouncementParams;
import com.galvonex.ui.activity.chatSetting.AdminSettingActivity;
import com.galvonex.utils.ChatIdUtils;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GroupSettingPresenter {
    /**
     * Built last in the constructor and given this presenter, so it can call the callbacks below;
     * getGroup, getUserId and getClassify all read from it.
     */
    private GroupSettingPresenter2 model;
    private GroupSettingActivity activity;
    private ParticipantsPanel memberController;
    private GroupSettingClickHandler noticeController;
    private GroupMenuController menuController;
    /**
     * Holds the loading dialog and toasts; a dialog opened by showLoadingMessage is closed by
     * hideLoading in the result callbacks, or by onDestroy.
     */
    private GroupSettingDialogs loadingController;

    public GroupSettingPresenter(GroupSettingActivity activity) {
        this.activity = activity;
        noticeController = new GroupSettingClickHandler(activity, this);
        memberController = new ParticipantsPanel(this.activity, this);
        menuController = new GroupMenuController(this.activity, this);

        loadingController = new GroupSettingDialogs(this.activity);
        model = new GroupSettingPresenter2(this.activity, this);
    }

    public Group getGroup() {
        return model.getGroup();
    }

    /**
     * Call once per presenter: greenrobot EventBus rejects registering the same subscriber twice,
     * and this registration is balanced only by the unregister in onDestroy.
     */
    public void init() {
        memberController.bindViews();
        noticeController.bindClicks();
        menuController.bindViews();

        EventBus.getDefault().register(this);
    }

    public void refresh() {
        // Skips work once the activity is gone or finishing, since the controllers touch its
        // views.
        if (this.activity == null || this.activity.isFinishing()) {
            return;
        }
        memberController.refresh();
        menuController.refresh();
        noticeController.refresh();
    }


    void onResume() {
        if (this.activity == null || this.activity.isFinishing()) {
            return;
        }
        menuController.refreshRobotEntry();
    }

    /**
     * The model calls this when a setting switch is sent without a group id.
     */
    public void onPause() {
        hideLoading();
        menuController.showGroupIdNull();
    }

    public void onStop() {
        if (this.activity == null || this.activity.isFinishing()){
            return;
        }
        menuController.refreshHeader();
    }


    /**
     * Opens the contact picker to add members; code 2 is sent as "add" and any other code, such as
     * 1, as "creates", and onActivityResult routes both 1 and 2 to model.startSearch.
     */
    public void openAddMembers(int requestCode) {
        if (getGroup() == null)
            return;
        Intent intent = new Intent();
        intent.setClass(this.activity, PersonContactsSelectActivity.class);
        if (getGroup().groupId != null) {
            if (getGroup().isExtGroup()) {
                intent.putExtra("intent_extra_extfriend", true);
            }
        } else {
            if (ChatIdUtils.isExtUserId(getUserId())) {
                intent.putExtra("intent_extra_extfriend", true);
            }
        }

        // The current Group reaches the picker through the ObjectHolder2 singleton instead of as
        // an intent extra.
        ObjectHolder2.getInstance().setObject(getGroup());
        // putExtra replaces an earlier value under the same key, so this branch decides the
        // external-friend flag set above, unless the plain multi group branch below writes it
        // last.
        if (getGroup().isLinkSpaceGroup()) {
            intent.putExtra("intent_extra_extfriend", false);
        } else {
            intent.putExtra("intent_extra_extfriend", true);
        }
        intent.putExtra("is_from_chatsetting_and_ext_group", getGroup().isExtGroup());
        intent.putExtra("intent_extra_groupid", getGroup().groupId);
        intent.putExtra("intent_extra_from_chatting", true);
        intent.putExtra("intent_is_org_hidden_mode", true);

        Bundle bundle = new Bundle();

        PersonContactUIInfo uiInfo = new PersonContactUIInfo();

        // External groups and any group type other than MULTI_GROUP get all four picker views; a
        // plain multi group shows them only if it allows external members or the current user is a
        // manager, e.g. a non-manager in a multi group with isCanAddExt false sees none.
        if (getGroup().isExtGroup() || getGroup().groupType != Group.MULTI_GROUP) {
            uiInfo.setShowMobileContactSelector(true);
            uiInfo.setShowExtraFriendView(true);
            uiInfo.setShowOrganizationView(true);
            uiInfo.setShowGroupView(true);
        } else {
            intent.putExtra("CREATE_EXT_GROUP_REMIND", true);
            intent.putExtra("intent_extra_extfriend", getGroup().isCanAddExt() || getGroup().isManager(Me.get().id));

            if (getGroup().isCanAddExt()) {
                uiInfo.setShowMobileContactSelector(true);
                uiInfo.setShowExtraFriendView(true);
                uiInfo.setShowOrganizationView(true);
                uiInfo.setShowGroupView(true);
            } else if (getGroup().isManager(Me.get().id)) {
                uiInfo.setShowMobileContactSelector(true);
                uiInfo.setShowExtraFriendView(true);
                uiInfo.setShowOrganizationView(true);
                uiInfo.setShowGroupView(true);
            } else {
                uiInfo.setShowMobileContactSelector(false);
                uiInfo.setShowExtraFriendView(false);
                uiInfo.setShowOrganizationView(false);
                uiInfo.setShowGroupView(false);
            }
        }

        uiInfo.setShowGroupSelectAllBigger100(false);
        uiInfo.setBottomBtnText(ResourceUtils.getString(R.string.personcontactselect_btnText_confirm));
        uiInfo.setShowHeaderCompanyRoleTags(false);
        uiInfo.setShowLinkSpace(true);

        bundle.putSerializable(
                "intent_personcontact_select_personcontactuiinfo",
                uiInfo);
        String extra = "";
        if (requestCode == 2) {
            intent.putExtra("is_show_ext_recent_list_without_me", true);
            extra = "add";
        } else {
            intent.putExtra("is_show_ext_recent_list", true);
            extra = "creates";
        }
        intent.putExtra("grouplist", extra);
        intent.putExtra("is_from_create_groupchat", true);
        intent.putExtra("is_from_group_add_persons", true);
        if (getGroup().isCanAddExt()) {
            PersonContactUIInfo uiInfo2 = new PersonContactUIInfo();
            uiInfo2.setShowMobileContactSelector(false);
            uiInfo2.setShowExtraFriendView(false);
            intent.putExtra(
                    "intent_personcontact_select_personcontactuiinfo",
                    uiInfo2);
        }

        // Asks the picker to return the selected person ids, which come back to onActivityResult
        // as the data for model.startSearch.
        PersonContactResultBackType back = new PersonContactResultBackType();
        back.setNeedSelectPersonId(true);
        bundle.putSerializable("personcontactselect_needresult_type", back);
        intent.putExtras(bundle);
        this.activity.startActivityForResult(intent, requestCode);
        this.activity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
    }

    /**
     * Refreshes only the participant list, behind the same liveness guard as refresh.
     */
    public void refreshIfAlive() {
        if (this.activity == null || this.activity.isFinishing())
            return;

        memberController.refreshParticipants();
    }

    public void onRequestFinished() {
        hideLoading();
        menuController.refresh();
    }

    /**
     * Rereads the group from cache; used after screens that may change it elsewhere, under codes
     * 112, 113 and 5.
     */
    public void reloadGroup() {
        model.refreshGroupFromCache();
    }

    public void openAnnouncement(int requestCode) {
        Intent allAnnouncementIntent = new Intent(activity,
                AnnouncementListActivity.class);
        AnnouncementParams announcementArg = new AnnouncementParams();
        // With no group loaded the announcement screen still opens, as non-admin and with an empty
        // group id, rather than returning early.
        boolean isAdmin = getGroup() != null && getGroup().isGroupManagerIsMe();
        announcementArg.setAdmin(isAdmin);
        String groupId = getGroup() != null ? getGroup().groupId : "";
        announcementArg.setGroupId(groupId);
        allAnnouncementIntent.putExtra(AnnouncementParams.class.getName(), announcementArg);
        this.activity.startActivityForResult(allAnnouncementIntent, requestCode);
        AnalyticsUtils.trackEvent("session_settings_groupnotice");
    }

    public void openGroupFiles(int requestCode) {
        Group group = getGroup();
        // Does nothing when no group is loaded; the file screen's result is handled in
        // onActivityResult under code 4.
        if (group != null)
            GroupFileMainActivity.startForResult(activity, group.groupId, group.isGroupManagerIsMe(), requestCode, 4);
    }

    public void clearUnread() {
        model.clearUnread();
    }

    public void showQuitGroupDialog() {
        DialogUtils.showDialog(activity, "",
                this.activity.getString(R.string.ext_518),
                this.activity.getString(R.string.cancel),
                null,
                this.activity.getString(R.string.sure),
                new MyDialogBase.ButtonClickListener() {

                    @Override
                    public void onBtnClick(View v) {
                        // The loading dialog goes up before model.exitGroup so it covers the
                        // request; result callbacks such as onMemberRemoved take it down.
                        showLoadingMessage(activity.getString(R.string.quit_group_loading));
                        model.exitGroup();
                    }
                });
    }

    public void showClearRecordDialog() {
        DialogUtils.showDialog(activity,
                this.activity.getString(R.string.tip),
                this.activity.getString(R.string.ext_521),
                this.activity.getString(R.string.cancel), null,
                this.activity.getString(R.string.sure),
                new MyDialogBase.ButtonClickListener() {

                    @Override
                    public void onBtnClick(View v) {
                        // Same pattern as quitting: the dialog stays up until a result callback
                        // calls hideLoading.
                        showLoadingMessage(
                                activity.getString(R.string.clear_chat_record));
                        model.clearMessages();
                    }
                });
    }

    public void openSearchMessages() {
        if (getGroup() == null)
            return;
        Intent searchintent = new Intent();
        searchintent.setClass(this.activity,
                SearchAppMsgActivity.class);
        searchintent.putExtra("groupId",
                getGroup().groupId);
        this.activity.startActivity(searchintent);

    }

    /**
     * Shares the name-editor screen with openGroupNameEdit; the "nickname" biz extra and code 119
     * set it apart, and only an OK 119 result refreshes the nickname row. A loaded group is
     * required, since getGroup() is dereferenced unchecked.
     */
    public void openNicknameEdit() {
        Intent nickname_edit_intent = new Intent();
        nickname_edit_intent.putExtra("biz", "nickname");
        nickname_edit_intent.putExtra("groupId", getGroup().groupId);
        nickname_edit_intent.setClass(this.activity,
                ChatSettingGroupNameModifyActivity.class);
        this.activity.startActivityForResult(nickname_edit_intent, 119);
        this.activity.overridePendingTransition(R.anim.activity_in_from_right,
                R.anim.hold);
    }

    /**
     * Code 3 returns to model.handleNameResult whether or not the edit was confirmed, with the OK
     * state passed as a flag.
     */
    public void openGroupNameEdit() {
        Intent name_edit_intent = new Intent();
        name_edit_intent.putExtra("groupname", getGroup().groupName);
        name_edit_intent.setClass(activity,
                ChatSettingGroupNameModifyActivity.class);
        activity.startActivityForResult(name_edit_intent, 3);
        activity.overridePendingTransition(R.anim.activity_in_from_right,
                R.anim.hold);
    }

    public void openQrCode() {
        Intent intent = new Intent();
        // Needs a loaded group, as its id is read without a null check.
        intent.putExtra("intent_groupId", getGroup().groupId);
        intent.setClass(this.activity, GroupQRCodeActivity.class);
        this.activity.startActivity(intent);
        AnalyticsUtils.trackEvent("session_businesschat_code");
    }

    /**
     * For any request code, an OK result goes to the avatar helper first, before the request-code
     * branches below.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != menuController.avatarDialogHelper && resultCode == Activity.RESULT_OK) {
            menuController.avatarDialogHelper.onActivityResult(requestCode, data);
        }

        if (requestCode == 3) {//3 name editor view result
            // The model gets both the OK flag and data, so a cancelled edit is also reported to
            // it.
            model.handleNameResult(Activity.RESULT_OK == resultCode, data);
        } else if (requestCode == 2 || requestCode == 1) {
            // 添加聊天成员
            if (Activity.RESULT_OK != resultCode) {
                return;
            }
            // Both add-member codes reach the model with the picker's data; cancelled picks return
            // above.
            model.startSearch(data, requestCode, false);

        } else if (requestCode == 112) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The member screen under code 112 reports either a quit, which closes settings
                // through the model, or a removed member, whose group is loaded by id from Cache
                // and pushed to the model before the reload.
                boolean isQuitGroup = data.getBooleanExtra("isQuitGroup", false);
                boolean isDeleteMember = data.getBooleanExtra("isDeleteMember", false);
                if (isQuitGroup) {
                    model.setQuitGroup(true);
                    model.finishWithResult(null);
                } else if (isDeleteMember) {
                    String groupId = data.getStringExtra("groupChangeId");
                    Group g = Cache.loadGroup(groupId);
                    if (g != null) {
                        model.updateGroup(g);
                    }
                    reloadGroup();
                }
            }
        } else if (requestCode == 113) {
            // Codes 113 and 5 only reread the group, whatever the result code.
            reloadGroup();
        } else if (requestCode == 5) {
            // 管理群(管理员设置界面)操作后回调
            reloadGroup();
        } else if (requestCode == 114) {
            //分类刷新
            if (Activity.RESULT_OK == resultCode) {
                // An OK result reads data without a null check, so the classify screen must return
                // an intent; a missing entity or empty name shows the none string, e.g. an entity
                // named "" displays R.string.none while the entity itself is still stored.
                GroupClassifyEntity entity = (GroupClassifyEntity) data.getSerializableExtra("tag_change_classify");
                Object classifyName = null;
                if (entity != null && !StringUtils2.isEmpty(entity.name)) {
                    classifyName = entity.name;
                } else {
                    classifyName = this.activity.getString(R.string.none);
                }

                menuController.setClassifyName((String) classifyName);
                model.setClassifyEntity(entity);
                return;
            }

        } else if (requestCode == 116) {
            // Codes 116 and 117 both refresh the announcement row regardless of the result code.
            menuController.refreshAnnouncement();
        } else if (requestCode == 117) {
            menuController.refreshAnnouncement();
        } else if (requestCode == 118) {
            // Code 118 is passed to the model untouched, cancelled results included.
            model.onActivityResult(resultCode, data);
        } else if (requestCode == 119 && resultCode == Activity.RESULT_OK) {
            menuController.refreshNickname();
        } else if (requestCode == 4) {// group files

            if (Activity.RESULT_OK != resultCode) {//取消
                return;
            }

            // The red point follows AppPrefs.isFirstUseGroupFileMultiSelect and is updated only
            // after an OK file result, even when data is null.
            View view = this.activity.findViewById(R.id.iv_red_point);
            view.setVisibility(AppPrefs.isFirstUseGroupFileMultiSelect() ? View.VISIBLE : View.GONE);

            if (data == null) {
                return;
            } else {
                // The hasChatFiles flag is added before the data is passed on, and settings then
                // close with a slide-out transition.
                data.putExtra("hasChatFiles", true);
            }

            model.finishWithResult(data);
            this.activity.overridePendingTransition(R.anim.hold, R.anim.activity_out_to_right);

        }
    }

    /**
     * Runs for each ImEvent posted on the default bus while registered and refreshes only the
     * concern switch.
     */
    @Subscribe
    public void onConcernRuleChangeEvent(ImEvent imEvent) {
        menuController.refreshConcernSwitch();
    }

    public void onDestroy() {
        // Unregistering here pairs with init; the loading dialog is dismissed so it does not
        // outlive the activity.
        EventBus.getDefault().unregister(this);
        loadingController.dismissLoading();
    }

    /**
     * A null intent closes through the model; any other intent is handed straight to the
     * activity's own finishWithResult.
     */
    public void handleIntent(Intent intent) {
        if (intent == null) {
            model.finishWithResult(null);
        } else {
            this.activity.finishWithResult(intent);
        }
    }

    public void openAdminSetting() {
        Intent adminIntent = AdminSettingActivity.createIntent(activity, getGroup().groupId);
        activity.startActivityForResult(adminIntent, 5);
    }

    public Intent getIntent() {
        return this.activity.getIntent();
    }

    public void showLoadingMessage(String msg) {
        loadingController.showLoading(msg);
    }

    public String getUserId() {
        return model.getUserId();
    }

    public void hideLoading() {
        loadingController.dismissLoading();
    }

    public void showToast(String msg) {
        loadingController.showToast(msg);
    }

    public GroupSettingPresenter2 getModel() {
        return model;
    }

    /**
     * Needs a loaded group. CLEAR_TOP clears activities above an existing chat screen in the task,
     * and settings finish after the launch; userId is added only for a single participant, e.g. a
     * paticipant list with one entry passes that person's id.
     */
    public void openChat(boolean isCreate) {
        Group group = model.getGroup();
        Intent intent = new Intent();
        intent.setClass(this.activity, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isCreate", isCreate);
        intent.putExtra("groupId", group.groupId);
        intent.putExtra("header", group);
        intent.putExtra("title", group.groupName);
        if (group.paticipant.size() == 1) {
            intent.putExtra("userId", group.paticipant.get(0).id);
        }
        this.activity.startActivity(intent);
        this.activity.finish();
    }

    /**
     * impcode must be non-null. The removed member is dropped from the cached list only when exit
     * is false, and the break right after remove stops the for-each loop before it steps past the
     * changed list.
     */
    public void onMemberRemoved(boolean exit, boolean isMember, String impcode) {
        hideLoading();
        menuController.onQuitResult(exit, isMember);
        if (!exit && getGroup() != null && getGroup().paticipant != null) {
            for (PersonDetail personDetail : getGroup().paticipant) {
                if (impcode.equals(personDetail.id)) {
                    getGroup().paticipant.remove(personDetail);
                    break;
                }
            }
            memberController.refresh();
        }
    }

    /**
     * Shows a loading dialog with an empty message while model.setNotifyEnabled runs;
     * onGroupUpdated hides it and passes the outcome to the menu controller.
     */
    public void requestGroupUpdate(boolean flag, String value) {
        showLoadingMessage("");
        model.setNotifyEnabled(flag, value);
    }

    public void onGroupUpdated(boolean isSuccess, String error) {
        hideLoading();
        menuController.onSwitchResult(isSuccess, error);
    }

    /**
     * Hides loading and passes the apply flag to the menu controller's clear-history handler.
     */
    public void onGroupStateChanged(boolean isSendApply) {
        hideLoading();
        menuController.onClearHistoryResult(isSendApply);
    }

    /**
     * Launches from the activity passed in rather than the field; the chosen classify returns
     * under code 114 and needs a loaded group.
     */
    public void openClassify(GroupSettingActivity activity, GroupClassifyEntity classifyEntity) {
        //修改群分类
        GroupClassifyActivity.startForResult(activity, classifyEntity, model.getGroup().groupId, 114);
    }

    public GroupClassifyEntity getClassify() {
        return model.getClassifyEntity();
    }
}
