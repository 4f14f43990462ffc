/*
 * Binds the group chat settings screen's views inside GroupSettingActivity, fills them from the
 * presenter's current Group, and routes clicks back to the presenter or straight to network
 * requests. bindViews must run first, because every view field stays null until it has looked the
 * view up and registered this object as the click listener. refresh then runs each refresh step in
 * turn, and most steps show or hide a row based on the group type and on whether the current user
 * manages the group. Push, favorite and top switch clicks call the presenter's requestGroupUpdate
 * with a string key. The presenter reports back through onSwitchResult with the same key, and that
 * call resyncs the switch from the group's stored state. Avatar upload, robot count and
 * special-attention changes run as direct network requests whose callbacks update the views
 * themselves.
 */
package com.galvonex.im.group.setting.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.Glide;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.client.channel.ChannelUtils;
import com.dornemex.eas.eclite.cache.ChatTopCacheItem;
import com.dornemex.eas.eclite.cache.GroupNicknameStore;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.melvenix.android.config.AppConfig;
import com.galvonex.contact.helper.PersonDetailLoader;
import com.galvonex.domain.ChatBannerBean;
import com.galvonex.domain.GroupClassifyEntity;
import com.galvonex.im.ConcernPersonApi;
import com.galvonex.log.Logger;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.CountAllGroupRobotRequest;
import com.galvonex.im.groupbot.GroupRobotListActivity;
import com.galvonex.request.SendShareLocalFileRequest;
import com.galvonex.request.UpdateGroupHeaderRequest;
import com.galvonex.ui.activity.announcement.AnnouncementDetailActivity;
import com.galvonex.ui.activity.announcement.AnnouncementEntity;
import com.galvonex.ui.activity.announcement.AnnouncementParams;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.utils.PathUtils;
import com.galvonex.utils.helper.AvatarPickHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import transformations.CenterCropTransformation;
import transformations.CropCircleTransformation;

/**
 * Reads and writes the presenter's Group without keeping its own copy, so each refresh step and
 * click handler sees whatever group the presenter holds at that moment.
 */
public class GroupMenuController implements View.OnClickListener{
    private GroupSettingActivity activity;
    private TextView groupNameText;
    private TextView groupIconText;
    private View groupNameRow;
    private View qrCodeRow;
    private CommonListItem classifyItem;
    private CommonListItem nicknameItem;
    private View searchRow;
    private SwitchCompat pushSwitch;
    private View collectRow;
    private SwitchCompat collectSwitch;
    private View concernRow;
    private SwitchCompat concernSwitch;
    private TextView topTitleText;
    private SwitchCompat topSwitch;
    private View adminRow;
    private View viewHistoryRow;
    private View viewHistoryTipsRow;
    private View logoutRow;
    private GroupSettingPresenter controller;
    private View announcementLayout;
    private View announcementTitleBar;
    private View latestAnnouncementView;
    private TextView announcementTitleText;
    private TextView announcementContentText;
    private TextView announcementEmptyText;
    private View groupNameArrow;
    private View groupAvatarArrow;
    private ImageView groupAvatarImage;
    /**
     * Holds -1 until CountAllGroupRobotRequest succeeds; updateRobotCount shows blank text for any
     * negative value, and the robot row click treats -1 the same as 0.
     */
    private int robotCount = -1;
    private View avatarRow;
    /**
     * Built once in the constructor and reused on every avatar row click, so any extra option set
     * on one click stays on the helper until the next click sets it again.
     */
    AvatarPickHelper avatarDialogHelper;
    private View complaintRow;

    public GroupMenuController(GroupSettingActivity activity, GroupSettingPresenter controller) {
        this.activity = activity;
        this.controller = controller;
        avatarDialogHelper = new AvatarPickHelper(activity);
    }

    /**
     * Reset to null at the start of every refreshAnnouncement and set again only by its
     * main-thread callback; the latest-announcement click opens nothing while it is null.
     */
    private AnnouncementEntity latestAnnouncement;

    /**
     * Gives the other person's id for a single chat: the group id when the group is fake,
     * otherwise the first participant id. A null or empty participant list throws inside the try
     * and yields null, and every non-single group also yields null.
     */
    private String getChatTargetId(Group group) {
        if (group.groupType == Group.SINGLE_GROUP) {
            if (group.isFake) {
                return group.groupId;
            } else {
                try {
                    return group.paticipantIds.get(0);
                } catch (Exception x) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Maps robotCount to three states. For -1 the text is cleared and the arrow hidden. For 0, a
     * manager sees the "not created" text with the arrow, and anyone else sees the other text
     * without it. For 3, the formatted count is shown with the arrow.
     */
    private void updateRobotCount(TextView tvRobotCount, View ivRobotArrow) {
        int countSum = robotCount;
        if (countSum < 0) {
            tvRobotCount.setText("");
            ivRobotArrow.setVisibility(View.GONE);
        } else if (countSum == 0) {
            tvRobotCount.setText(controller.getGroup().isGroupManagerIsMe() ? R.string.group_robot_not_created : R.string.group_robot_manager_havent_created);
            ivRobotArrow.setVisibility(controller.getGroup().isGroupManagerIsMe() ? View.VISIBLE : View.GONE);
        } else {
            tvRobotCount.setText(activity.getString(R.string.group_robot_number_of_robots, countSum));
            ivRobotArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The complaint row needs all three conditions at once: a loaded group, a normal chat state,
     * and a true result from the channel check in ChannelUtils.
     */
    private void refreshComplaintVisibility() {
        if (isActivityFinishing()) {
            return;
        }

        if (controller.getGroup() != null && controller.getGroup().isChatNormal()
                && ChannelUtils.isHuaweiChannel()) {
            complaintRow.setVisibility(View.VISIBLE);
        } else {
            complaintRow.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false when activity is null, so the refresh steps that guard with this still run in
     * that case.
     */
    private boolean isActivityFinishing() {
        return activity != null && activity.isFinishing();
    }

    /**
     * The second check runs after the first and can only hide the row, so a multi-member network
     * group ends up with its logout row hidden.
     */
    private void refreshLogoutVisibility() {
        if (isActivityFinishing()) {
            return;
        }

        if (controller.getGroup() != null
                && controller.getGroup().groupType == Group.MULTI_GROUP) {
            logoutRow.setVisibility(View.VISIBLE);
        } else {
            logoutRow.setVisibility(View.GONE);
        }

        if (controller.getGroup() != null && controller.getGroup().isNetworkGroup()) {
            logoutRow.setVisibility(View.GONE);
        }
    }

    /**
     * Returns early without the finishing check that most refresh steps have. The avatar arrow
     * follows the same isCanEditGroupName flag as the name arrow, and the avatar row is shown only
     * for multi-member groups.
     */
    private void refreshAvatar() {
        if (controller == null || controller.getGroup() == null) {
            return;
        }
        Group group = controller.getGroup();
        groupAvatarArrow.setVisibility(group.isCanEditGroupName() ? View.VISIBLE : View.GONE);
        // The URL is adjusted from the header URL, group type and tag before loading, so the raw
        // headerUrl field is never passed to the image loader directly.
        String avatarUrl = Group.getAdjustedAvatarUrl(group.headerUrl, group.groupType, group.tag);
        ImageLoaderUtils.displayPeopleImage(activity, avatarUrl, groupAvatarImage);
        avatarRow.setVisibility(controller.getGroup().groupType == Group.MULTI_GROUP ? View.VISIBLE : View.GONE);
    }

    private void refreshQrCodeVisibility() {
        if (isActivityFinishing()) {
            return;
        }

        // Example: in a multi-member group where only managers may add members, a non-manager gets
        // the row hidden and a manager sees it; when anyone may add members, everyone sees it.
        if (controller.getGroup() != null && controller.getGroup().groupType == Group.MULTI_GROUP
                && (controller.getGroup().isGroupManagerIsMe() || !controller.getGroup().isOnlyManagerCanAddMember())) {
            qrCodeRow.setVisibility(View.VISIBLE);
        } else {
            qrCodeRow.setVisibility(View.GONE);
        }
    }

    /**
     * Only ever makes the classify row visible and never hides it, so for other group types the
     * row keeps whatever visibility the layout gave it.
     */
    private void refreshClassify() {
        if (isActivityFinishing()) {
            return;
        }

        if (controller.getGroup() != null && controller.getGroup().groupType == Group.MULTI_GROUP) {
            classifyItem.setVisibility(View.VISIBLE);

            GroupClassifyEntity classify = controller.getClassify();
            // Falls back to the no_classify string when the presenter has no classify entity for
            // this group.
            String name = classify == null ? activity.getString(R.string.no_classify) : classify.name;
            classifyItem.getSingleHolder().setRightText(name);
        }
    }

    private void refreshPushSwitch() {
        if (isActivityFinishing()) {
            return;
        }

        // The switch is checked while push is disabled.
        pushSwitch.setChecked(!controller.getGroup().isEnablePush());
    }

    private void refreshTopSwitch() {
        if (isActivityFinishing() || controller == null || controller.getGroup() == null) {
            return;
        }
        // Picks the group or single-chat wording for the title, then checks the switch from isTop.
        topTitleText.setText(controller.getGroup().groupType == Group.MULTI_GROUP ? R.string.chat_setting_session_top : R.string.chat_setting_session_top_single);
        topSwitch.setChecked(controller.getGroup().isTop());
    }

    private void refreshCollectSwitch() {
        if (isActivityFinishing()) {
            return;
        }

        // The favorite row exists only for multi-member groups; single chats hide it and skip the
        // switch state.
        if (controller.getGroup() != null && controller.getGroup().groupType == Group.MULTI_GROUP) {
            collectRow.setVisibility(View.VISIBLE);
            collectSwitch.setChecked(controller.getGroup().isCollected());
        } else {
            collectRow.setVisibility(View.GONE);
        }
    }

    private void refreshAdminRow() {
        if (isActivityFinishing()) {
            return;
        }

        // The admin settings entry needs both a multi-member group and the current user as
        // manager.
        if (controller.getGroup() != null && controller.getGroup().groupType == Group.MULTI_GROUP
                && controller.getGroup().isGroupManagerIsMe()) {
            adminRow.setVisibility(View.VISIBLE);
        } else {
            adminRow.setVisibility(View.GONE);
        }
    }

    /**
     * Gates group name editing in onClick; it reads the same flag that shows the name arrow in
     * refreshHeader.
     */
    private boolean canEditGroupName() {
        return controller.getGroup() != null && controller.getGroup().isCanEditGroupName();
    }

    private boolean isSingleChat() {
        return controller.getGroup() != null && controller.getGroup().groupType == Group.SINGLE_GROUP;
    }

    /**
     * Resets the switch from the group's stored state even on failure, so a switch the user
     * toggled returns to the stored value when the update fails. On success the toast and the
     * analytics label both follow the new collected state.
     */
    private void onCollectResult(boolean isSuccess) {
        collectSwitch.setChecked(controller.getGroup().isCollected());
        if (isSuccess) {
            // One of two fixed labels, chosen by the collected flag, is sent with the analytics
            // event.
            String opType = controller.getGroup().isCollected() ? "已开启" : "已关闭";
            if (controller.getGroup().isCollected()) {
                ToastUtils2.showToast(activity, R.string.setting_succ);
            } else {
                ToastUtils2.showToast(activity, R.string.toast_65);
            }
            AnalyticsUtils.traceEvent("session_settings_favorite", opType);
        } else {
            ToastUtils2.showToast(activity, R.string.toast_66);
        }
    }

    /**
     * Uses the same inverted mapping as refreshPushSwitch, so after the result the switch is
     * checked exactly when push is disabled.
     */
    private void onPushResult(boolean isSuccess) {
        Logger.log("chatsetting", "pro: *SettingLayoutViewGroup* switchPushCallBack isSuccess:" + isSuccess);
        // Runs before the success branch, so both outcomes leave the switch matching the stored
        // push flag.
        pushSwitch.setChecked(!controller.getGroup().isEnablePush());
        if (isSuccess) {
            String opType = controller.getGroup().isEnablePush() ? "已开启" : "已关闭";
            if (controller.getGroup().isEnablePush()) {
                Logger.log("chatsetting", "pro: *SettingLayoutViewGroup* switchPushCallBack " + activity.getString(R.string.ext_512));
                ToastUtils2.showToast(activity, R.string.ext_512);
            } else {
                Logger.log("chatsetting", "pro: *SettingLayoutViewGroup* switchPushCallBack " + activity.getString(R.string.ext_513));
                ToastUtils2.showToast(activity, R.string.ext_513);
            }
            AnalyticsUtils.traceEvent("session_settings_alert", opType);
        } else {
            Logger.log("chatsetting", "pro: *SettingLayoutViewGroup* switchPushCallBack " + activity.getString(R.string.ext_514));
            ToastUtils2.showToast(activity, R.string.ext_514);
        }
    }

    /**
     * Resyncs the top switch first, then picks the pinned or unpinned toast from the stored state;
     * failure shares toast_66 with the favorite failure path.
     */
    private void onTopResult(boolean isSuccess) {
        topSwitch.setChecked(controller.getGroup().isTop());
        if (isSuccess) {
            int toastId = controller.getGroup().isTop() ? R.string.chat_setting_session_top_tip : R.string.chat_setting_session_untop_tip;
            ToastUtils2.showToast(activity, toastId);
        } else {
            ToastUtils2.showToast(activity, R.string.toast_66);
        }
    }

    private void openPersonProfile(String personId) {
        ActivityIntentTools.showPersonInfo(activity, personId);
    }

    /**
     * Called with the outcome of a quit or member removal. isQuitMe picks the analytics event, and
     * only when the user left the group is the presenter's handleIntent called with null.
     */
    public void onQuitResult(boolean isSuccess, boolean isQuitMe) {
        if (isSuccess) {
            ToastUtils2.showToast(activity, R.string.ext_509);
            if (isQuitMe) {
                AnalyticsUtils.trackEvent("session_settings_quit");
                controller.handleIntent(null);
            } else {
                AnalyticsUtils.trackEvent("session_settings_cutdownuser");
            }
        } else {
            ToastUtils2.showToast(activity, R.string.toast_66);
        }
    }

    /**
     * Shows a toast only; it does not stop anything the caller is doing.
     */
    public void showGroupIdNull() {
        ToastUtils2.showToast(activity, R.string.group_id_is_null);
    }

    /**
     * Both rows are shown or hidden together, and only when new members may view history and the
     * current user is not the manager.
     */
    void refreshViewHistoryRows() {
        if (isActivityFinishing()) {
            return;
        }

        if (controller.getGroup() != null && controller.getGroup().isNewMemberCanViewHistory() && !controller.getGroup().isGroupManagerIsMe()) {
            viewHistoryRow.setVisibility(View.VISIBLE);
            viewHistoryTipsRow.setVisibility(View.VISIBLE);
        } else {
            viewHistoryRow.setVisibility(View.GONE);
            viewHistoryTipsRow.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the robot views on each call instead of keeping fields. It first draws the last
     * known count, then asks the server again every time it runs.
     */
    void refreshRobotEntry() {
        if (isActivityFinishing()) {
            return;
        }

        if (controller.getGroup().groupType == Group.MULTI_GROUP) {
            activity.findViewById(R.id.ll_group_robot).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.tv_group_robot_usage_tip).setVisibility(View.VISIBLE);
            TextView tvRobotCount = activity.findViewById(R.id.tv_group_robot_num);
            View ivRobotArrow = activity.findViewById(R.id.iv_group_robot_arrow);
            // Drawing here shows the cached robotCount right away: blank on the first refresh, the
            // previous result on later ones.
            updateRobotCount(tvRobotCount, ivRobotArrow);
            NetworkManager.getInstance().sendRequest(new CountAllGroupRobotRequest(controller.getGroup().groupId, new Response.ResponseCallback<Integer>() {
                @Override
                protected void onFailure(NetworkException exception) {
                }

                @Override
                protected void onSuccess(Integer robotCount) {
                    // The callback captured the local views, so it updates the same TextView and
                    // arrow that were looked up for this request.
                    GroupMenuController.this.robotCount = robotCount;
                    updateRobotCount(tvRobotCount, ivRobotArrow);
                }
            }));
        } else {
            activity.findViewById(R.id.ll_group_robot).setVisibility(View.GONE);
            activity.findViewById(R.id.tv_group_robot_usage_tip).setVisibility(View.GONE);
        }
    }

    /**
     * Puts the empty-announcement placeholder in place before the asynchronous load, so a missing
     * or deleted cached banner leaves the placeholder showing.
     */
    protected void refreshAnnouncement() {
        if (isActivityFinishing()) {
            return;
        }

        boolean isTeamGroup = controller.getGroup() != null && controller.getGroup().groupType == Group.MULTI_GROUP;
        if (isTeamGroup) {
            announcementLayout.setVisibility(View.VISIBLE);
            announcementTitleText.setVisibility(View.GONE);
            announcementContentText.setVisibility(View.GONE);
            announcementEmptyText.setVisibility(View.VISIBLE);
            announcementEmptyText.setText(R.string.no_announcement);
            latestAnnouncement = null;
            // Load the cached announcement off the main thread and show it on the main thread.
            Observable.create(new ObservableOnSubscribe<ChatBannerBean>() {
                @Override
                public void subscribe(ObservableEmitter<ChatBannerBean> e) throws Exception {
                    // Runs on a new thread each time. When the cache has nothing, only onComplete
                    // is emitted and the Consumer is never called.
                    ChatBannerBean chatBanner = ChatTopCacheItem.getAnnouncement(controller.getGroup().groupId);
                    if (chatBanner != null) {
                        e.onNext(chatBanner);
                    }
                    e.onComplete();
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer() {
                @Override
                public void accept(Object chatBanner) throws Exception {
                    showBanner((ChatBannerBean) chatBanner);
                }

                public void showBanner(ChatBannerBean chatBanner) throws Exception {
                    // A deleted banner returns before any view changes, keeping the placeholder
                    // and leaving latestAnnouncement null.
                    if (chatBanner.isDeleted()) {
                        return;
                    }
                    // parseParam is invoked before the title, content and source id are read from
                    // the banner.
                    chatBanner.parseParam();
                    announcementTitleText.setVisibility(View.VISIBLE);
                    announcementContentText.setVisibility(View.VISIBLE);
                    announcementEmptyText.setVisibility(View.GONE);
                    announcementTitleText.setText(chatBanner.getTitle());
                    announcementContentText.setText(chatBanner.getContent());
                    // What the latest announcement view opens; the publisher is left to the detail
                    // page's time-only form.
                    AnnouncementEntity announcement = new AnnouncementEntity();
                    announcement.setId(chatBanner.getSourceId());
                    announcement.setTitle(chatBanner.getTitle());
                    announcement.setContent(chatBanner.getContent());
                    String createTime = chatBanner.getCreateTime();
                    // The empty check is needed because TextUtils.isDigitsOnly returns true for an
                    // empty string. Example: "12345" is parsed to 12345L, while "12:30" fails the
                    // digit test and the publish time stays unset.
                    if (!TextUtils.isEmpty(createTime) && TextUtils.isDigitsOnly(createTime)) {
                        announcement.setPublishTime(Long.parseLong(createTime));
                    }
                    // Assigned only after every field is filled, so a click never opens a
                    // half-built entity.
                    latestAnnouncement = announcement;
                }
            });
        } else {
            announcementLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the name, the edit arrow and the group badge. The name row itself is shown only for
     * multi-member groups.
     */
    public void refreshHeader() {
        if (controller == null || controller.getGroup() == null) {
            return;
        }
        groupNameText.setText(controller.getGroup().groupName);
        groupNameArrow.setVisibility(controller.getGroup().isCanEditGroupName() ? View.VISIBLE : View.GONE);
        // Link-space and business groups get both the badge text and the badge background set
        // here, and the check runs before the ext-group check, so they take this branch first. Ext
        // groups only show the badge with whatever text and background it already has.
        if (controller.getGroup().isLinkSpaceGroup() || controller.getGroup().isBusinessGroup()) {
            groupIconText.setVisibility(View.VISIBLE);
            groupIconText.setText(R.string.ext_588_2);
            groupIconText.setBackgroundResource(R.drawable.bg_linkspace_group_icon);
        } else if (controller.getGroup().isExtGroup()) {
            groupIconText.setVisibility(View.VISIBLE);
        } else {
            groupIconText.setVisibility(View.GONE);
        }
        groupNameRow.setVisibility(controller.getGroup().groupType == Group.MULTI_GROUP ? View.VISIBLE : View.GONE);
    }

    public void refreshNickname() {
        if (isActivityFinishing()) {
            return;
        }

        if (controller.getGroup() != null && controller.getGroup().groupType == Group.MULTI_GROUP) {
            nicknameItem.setVisibility(View.VISIBLE);

            Group group = controller.getGroup();
            // The stored nickname is keyed by group id and the current user's person id, or the
            // ext id when the group is external.
            String nickname = GroupNicknameStore.getNicknameByGroupIdPersonId(group.groupId, Me.get().getPersonIdOrExtId(group.isExtGroup()));
            if (TextUtils.isEmpty(nickname)) {
                // An empty or missing stored nickname falls back to the current user's own name
                // for that group kind.
                nickname = Me.get().getMeName(group.isExtGroup());
            }

            nicknameItem.getSingleHolder().setRightText(nickname);
        }
    }

    /**
     * Shows the special-attention switch only when TeamPrefs enables the feature and the chat is a
     * non-external single chat; each failed condition hides the row and stops.
     */
    public void refreshConcernSwitch() {
        if (isActivityFinishing()) {
            return;
        }

        if (!TeamPrefs.hasSpecialAttention()) {
            concernRow.setVisibility(View.GONE);
            return;
        }

        Group chatGroup = controller.getGroup();
        if (!(chatGroup != null && chatGroup.groupType == Group.SINGLE_GROUP && !chatGroup.isExtGroup())) {
            concernRow.setVisibility(View.GONE);
            return;
        }

        concernRow.setVisibility(View.VISIBLE);
        // The switch state comes from ConcernPersonApi.isExtConcernPerson for the other person's
        // id, which may be null if getChatTargetId found none.
        concernSwitch.setChecked(ConcernPersonApi.isExtConcernPerson(getChatTargetId(chatGroup)));
    }

    /**
     * Must run before refresh, any refresh step, setClassifyName or a result callback, since those
     * dereference the fields assigned here. Each clickable row and switch gets this object as its
     * listener.
     */
    public void bindViews() {
        groupNameText = activity.findViewById(R.id.tv_group_name);
        groupIconText = activity.findViewById(R.id.tv_group_icon);
        groupNameRow = activity.findViewById(R.id.ll_group_name);
        groupNameRow.setOnClickListener(this);
        qrCodeRow = activity.findViewById(R.id.ll_groupQRcode);
        classifyItem = activity.findViewById(R.id.group_classify);
        nicknameItem = activity.findViewById(R.id.group_nickname);
        TextView singleTv = nicknameItem.getSingleHolder().getRightTextView();
        // The cast assumes the right text view sits in a LinearLayout. Width 0 with weight 1 makes
        // it take the row's remaining width instead of wrapping its content.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) singleTv.getLayoutParams();
        lp.weight = 1;
        lp.width = 0;
        singleTv.setLayoutParams(lp);
        qrCodeRow.setOnClickListener(this);
        searchRow = activity.findViewById(R.id.group_search);
        TextView searchLeftText = searchRow.findViewById(R.id.left_text);
        // Keeps the current typeface family and only adds bold.
        searchLeftText.setTypeface(searchLeftText.getTypeface(), Typeface.BOLD);
        pushSwitch = activity.findViewById(R.id.switch_push);
        pushSwitch.setOnClickListener(this);
        collectRow = activity.findViewById(R.id.enable_collect);
        collectSwitch = activity.findViewById(R.id.switch_collect);
        collectSwitch.setOnClickListener(this);
        concernRow = activity.findViewById(R.id.ll_set_concern);
        concernSwitch = activity.findViewById(R.id.switch_set_concern);
        concernSwitch.setOnClickListener(this);
        topTitleText = activity.findViewById(R.id.tv_top);
        topSwitch = activity.findViewById(R.id.switch_top);
        topSwitch.setOnClickListener(this);
        adminRow = activity.findViewById(R.id.group_admin_setting);
        adminRow.setOnClickListener(this);
        viewHistoryRow = activity.findViewById(R.id.group_new_view_history);
        viewHistoryTipsRow = activity.findViewById(R.id.tv_group_new_member_view_history_tips);
        classifyItem.setOnClickListener(this);
        nicknameItem.setOnClickListener(this);
        CommonListItem deleteChatRecord = activity.findViewById(R.id.delGroupRecord);
        // Styles the clear-history row through the holder's numeric text style before attaching
        // the click listener.
        deleteChatRecord.getSingleHolder().setTextStyle(4);
        deleteChatRecord.setOnClickListener(this);
        logoutRow = activity.findViewById(R.id.logoutGroup);
        logoutRow.setOnClickListener(this);

        announcementLayout = activity.findViewById(R.id.ll_group_announcement);
        announcementTitleBar = announcementLayout.findViewById(R.id.announ_title_bar);
        latestAnnouncementView = announcementLayout.findViewById(R.id.latest_announ_view);
        announcementTitleText = announcementLayout.findViewById(R.id.announ_title);
        announcementContentText = announcementLayout.findViewById(R.id.announ_content);
        announcementEmptyText = announcementLayout.findViewById(R.id.announ_empty);

        announcementTitleBar.setOnClickListener(this);
        latestAnnouncementView.setOnClickListener(this);
        activity.findViewById(R.id.ll_group_robot).setOnClickListener(this);
        groupNameArrow = activity.findViewById(R.id.iv_group_name_arrow);
        groupAvatarArrow = activity.findViewById(R.id.iv_group_avatar_arrow);
        groupAvatarImage = activity.findViewById(R.id.iv_group_avatar);
        TextView avatarLabel = activity.findViewById(R.id.tv_group_avatar);
        // getDimensionPixelSize already gives pixels, so the size is applied with COMPLEX_UNIT_PX
        // to avoid scaling it a second time.
        float hintTextSize = activity.getResources().getDimensionPixelSize(R.dimen.common_font_fs4);
        avatarLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
        avatarRow = activity.findViewById(R.id.ll_group_avatar);
        avatarRow.setOnClickListener(this);
        complaintRow = activity.findViewById(R.id.makeComplaint);
        complaintRow.setOnClickListener(this);
    }

    /**
     * Reports the clear-history outcome, and tracks the analytics event only on success.
     */
    public void onClearHistoryResult(boolean isSuccess) {
        if (!isSuccess) {
            ToastUtils2.showToast(activity, R.string.ext_511);
        } else {
            ToastUtils2.showToast(activity, R.string.ext_510);
            AnalyticsUtils.trackEvent("session_settings_clear");
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. A switch click arrives after the widget has already
        // toggled, so isChecked here is the state the user just chose.
        switch (view.getId()) {
            case R.id.ll_group_avatar:
                // Avatar changes follow the same permission flag as name editing; without it the
                // click does nothing.
                if (controller == null || controller.getGroup() == null || !controller.getGroup().isCanEditGroupName()) {
                    break;
                }
                // A custom avatar adds an extra dialog option that asks the server to replace the
                // header. Otherwise the option is cleared so one set on an earlier click does not
                // remain on the reused helper.
                if (Group.isCustomAvatar(controller.getGroup().headerUrl)) {
                    avatarDialogHelper.setExtraOption(activity.getString(R.string.restore_default_group_avatar), new Runnable() {
                        @Override
                        public void run() {
                            String groupId = controller.getGroup().groupId;
                            // The loading dialog is dismissed in both callbacks, and the failure
                            // path also shows the server's error message.
                            LoadingDialogHelper.getInstance().showLoadingDelayed(activity, null, true, true);
                            NetworkManager.getInstance().sendRequest(new UpdateGroupHeaderRequest(groupId, "", new Response.ResponseCallback<JSONObject>() {
                                @Override
                                protected void onFailure(NetworkException exception) {
                                    LoadingDialogHelper.getInstance().dismissLoading();
                                    Toast.makeText(activity, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                protected void onSuccess(JSONObject result) {
                                    LoadingDialogHelper.getInstance().dismissLoading();
                                    if (result == null) {
                                        return;
                                    }
                                    // Only a non-empty headerUrl in the response replaces the
                                    // stored URL and redraws the avatar; a null response just
                                    // closes the loading dialog.
                                    String url = result.optString("headerUrl", "");
                                    if (!TextUtils.isEmpty(url)) {
                                        controller.getGroup().headerUrl = url;
                                        refreshAvatar();
                                    }
                                }
                            }));
                        }
                    });
                } else {
                    avatarDialogHelper.setExtraOption(null, null);
                }

                avatarDialogHelper.showPickerDialog(new AvatarPickHelper.PhotoCallback() {
                    @Override
                    public void onFileReady(final File file) {
                        // The picked file is shown at once as a circle-cropped preview, before any
                        // upload finishes; a failed upload leaves this preview in place.
                        Glide.with(activity)
                                .load(file)
                                .transform(new CenterCropTransformation(activity),
                                        new CropCircleTransformation(activity))
                                .into(groupAvatarImage);

                        String url = ImageUtils.getImageUrl(file.getAbsolutePath(), 300);
                        // The upload host is requested for the "gavatar" type, and the same type
                        // string is set on the request as its biz type.
                        String avatarUploadUrl = MixcloudManager.getInstance().getUploadHost(AppConfig.isMixed(), "gavatar");
                        SendShareLocalFileRequest request = new SendShareLocalFileRequest(new Response.ResponseCallback<List<KdFileInfo>>() {
                            @Override
                            protected void onFailure(NetworkException exception) {
                                Toast.makeText(activity, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            protected void onSuccess(List<KdFileInfo> result) {
                                // An empty or null upload result stops here, so the group header
                                // is not changed.
                                if (result == null || result.size() <= 0) {
                                    return;
                                }
                                if (!TextUtils.isEmpty(result.get(0).getFileId())) {
                                    try {
                                        // After a successful upload the local file is moved into
                                        // the image directory under a random UUID name; an
                                        // exception while moving is only printed.
                                        File dstFile = new File(PathUtils.getImageDir(), UUID.randomUUID().toString());
                                        file.renameTo(dstFile);
                                    } catch (Exception x) {
                                        x.printStackTrace();
                                    }

                                    String groupId = controller.getGroup().groupId;
                                    String fileId = result.get(0).getFileId();
                                    NetworkManager.getInstance().sendRequest(new UpdateGroupHeaderRequest(groupId, fileId, new Response.ResponseCallback<JSONObject>() {
                                        @Override
                                        protected void onFailure(NetworkException exception) {
                                            Toast.makeText(activity, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        protected void onSuccess(JSONObject result) {
                                            // Updates the stored header URL only; it does not
                                            // redraw, so the Glide preview stays on screen.
                                            String url = result.optString("headerUrl", "");
                                            if (!TextUtils.isEmpty(url)) {
                                                controller.getGroup().headerUrl = url;
                                            }
                                        }
                                    }));
                                }
                            }
                        }, avatarUploadUrl);
                        request.setFilePaths(Collections.singletonList(url));
                        request.setBizType("gavatar");
                        NetworkManager.getInstance().sendRequest(request);
                    }
                });
                break;
            case R.id.ll_group_name:
                // In a single chat the name row opens the other person's profile: the group id for
                // a fake group, otherwise the only participant. Any other participant count does
                // nothing.
                if (isSingleChat()) {
                    String personId;
                    if (controller.getGroup().isFake) {
                        personId = controller.getGroup().groupId;
                    } else if (controller.getGroup().paticipantIds != null
                            && controller.getGroup().paticipantIds.size() == 1) {
                        personId = controller.getGroup().paticipantIds.get(0);
                    } else {
                        break;
                    }
                    openPersonProfile(personId);
                } else if (canEditGroupName()) {
                    controller.openGroupNameEdit();
                }
                break;
            case R.id.ll_groupQRcode:
                controller.openQrCode();
                break;
            case R.id.group_classify:
                controller.openClassify(activity, controller.getClassify());
                break;
            case R.id.group_nickname:
                controller.openNicknameEdit();
                break;
            case R.id.group_admin_setting:
                controller.openAdminSetting();
                break;
            case R.id.switch_push:
                Logger.log("chatsetting", "pro: *SettingLayoutViewGroup* onClick switch_push");
                // Push passes the switch state as it is, while favorite and top pass the negation;
                // each result comes back through onSwitchResult under the same key.
                controller.requestGroupUpdate(pushSwitch.isChecked(), "push");
                break;
            case R.id.switch_collect:
                controller.requestGroupUpdate(!collectSwitch.isChecked(), "favorite");
                break;
            case R.id.switch_set_concern:
                // The special-attention change does not go through the presenter; it calls
                // ConcernPersonApi directly.
                handleConcernPersonChanged();
                break;
            case R.id.switch_top:
                controller.requestGroupUpdate(!topSwitch.isChecked(), "top");
                break;
            case R.id.delGroupRecord:
                controller.showClearRecordDialog();
                break;
            case R.id.logoutGroup:
                controller.showQuitGroupDialog();
                break;

            case R.id.announ_title_bar:
                controller.openAnnouncement(116);
                break;
            case R.id.latest_announ_view:
                // The detail page opens only once a cached, non-deleted announcement has been
                // loaded.
                if (latestAnnouncement != null) {
                    Intent announcementIntent = new Intent(activity, AnnouncementDetailActivity.class);
                    announcementIntent.putExtra("announcement_detail", latestAnnouncement);

                    AnnouncementParams params = new AnnouncementParams();
                    // A null group falls back to a non-admin flag and an empty group id instead of
                    // failing.
                    params.setAdmin(controller.getGroup() == null ? false : controller.getGroup().isGroupManagerIsMe());
                    params.setGroupId(controller.getGroup() == null ? "" : controller.getGroup().groupId);
                    params.setNoticeId(latestAnnouncement.getId());
                    announcementIntent.putExtra(AnnouncementParams.class.getName(), params);
                    // Started for a result with request code 117, so the outcome comes back to the
                    // activity.
                    activity.startActivityForResult(announcementIntent, 117);
                }
                break;
            case R.id.ll_group_robot:
                // The robot list opens when at least one robot exists or the user is the manager.
                // The return here ends onClick, the same as a break would.
                if (robotCount <= 0 && !controller.getGroup().isGroupManagerIsMe()) {
                    return;
                }
                activity.startActivity(new Intent(activity, GroupRobotListActivity.class).putExtra("groupId", controller.getGroup().groupId));
                break;
            case R.id.makeComplaint:
                PersonDetailLoader personDetailLoader = new PersonDetailLoader();
                // Loads details for a fixed person id, opens the detail page when details come
                // back, and otherwise opens the profile by that id.
                personDetailLoader.loadPersonDetail("XT-10000", new PersonDetailLoader.PersonDetailCallback() {
                    @Override
                    public void onResult(PersonDetail personDetail) {
                        if (personDetail != null) {
                            ActivityIntentTools.showPersonDetail(activity, personDetail);
                        } else {
                            ActivityIntentTools.showPersonById(activity, "XT-10000");
                        }
                    }
                });
                break;
        }
    }

    /**
     * Applies the same non-external single-chat guard as refreshConcernSwitch and skips the call
     * when no target id can be found.
     */
    private void handleConcernPersonChanged() {
        Group chatGroup = controller.getGroup();
        if (!(chatGroup != null && chatGroup.groupType == Group.SINGLE_GROUP && !chatGroup.isExtGroup())) {
            return;
        }

        String chatTargetId = getChatTargetId(chatGroup);
        if (TextUtils.isEmpty(chatTargetId)) {
            return;
        }

        // The click has already toggled the switch, so its checked state is the requested action:
        // checked adds, unchecked removes.
        boolean isConcernAdd = concernSwitch.isChecked();
        // The switch stays disabled until ConcernCallback re-enables it, which blocks a second
        // toggle while a request is in flight.
        concernSwitch.setEnabled(false);
        if (isConcernAdd) {
            ConcernPersonApi.addPerson(chatTargetId, new ConcernCallback(concernSwitch, true));
        } else {
            ConcernPersonApi.delPerson(chatTargetId, new ConcernCallback(concernSwitch, false));
        }
    }

    /**
     * Runs every refresh step in a fixed order. Each call also reloads the announcement on a new
     * thread and sends a new robot count request.
     */
    public void refresh() {
        refreshHeader();
        refreshAvatar();
        refreshQrCodeVisibility();
        refreshClassify();
        refreshNickname();
        refreshCollectSwitch();
        refreshConcernSwitch();
        refreshAdminRow();
        refreshTopSwitch();
        refreshPushSwitch();
        refreshLogoutVisibility();
        refreshAnnouncement();
        refreshRobotEntry();
        refreshViewHistoryRows();
        refreshComplaintVisibility();
    }

    /**
     * Keys match the strings passed to requestGroupUpdate in onClick. Any other key is ignored without
     * a log.
     */
    public void onSwitchResult(boolean isSuccess, String key) {
        // An empty or null key is logged and ignored; any other key that matches no case falls
        // through with no effect.
        if (TextUtils.isEmpty(key)) {
            Logger.log("chatsetting", "error: *SettingLayoutViewGroup* switchSettingCallBack key is null");
            return;
        }
        switch (key) {
            case "favorite":
                onCollectResult(isSuccess);
                break;
            case "push":
                onPushResult(isSuccess);
                break;
            case "top":
                onTopResult(isSuccess);
                break;
        }
    }

    /**
     * An inner class, so it can use the enclosing activity; it keeps the switch and the requested
     * action for the single request it serves.
     */
    class ConcernCallback extends Response.ResponseCallback<String> {
        SwitchCompat concernSwitch;
        boolean isConcernAdd;

        public ConcernCallback(SwitchCompat concernSwitch, boolean isConcernAdd) {
            this.concernSwitch = concernSwitch;
            this.isConcernAdd = isConcernAdd;
        }

        @Override
        protected void onFailure(NetworkException exception) {
            // Re-enable the switch and revert it to its previous state.
            concernSwitch.setEnabled(true);
            concernSwitch.toggle();
            // The failure toast uses the application context, while the success toast uses the
            // activity.
            Toast.makeText(MelvenixApplication.getContext(), exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onSuccess(String result) {
            // Success re-enables the switch and keeps the user's toggle, then shows the added or
            // cancelled message chosen by isConcernAdd.
            concernSwitch.setEnabled(true);
            Toast.makeText(activity,
                    activity.getString(isConcernAdd ? R.string.special_attention_added : R.string.special_attention_canceled),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the classify text directly without changing the row's visibility or touching the
     * presenter's classify.
     */
    public void setClassifyName(String name) {
        classifyItem.getSingleHolder().setRightText(name);
    }
}
