/*
 * Administrator settings screen for one group, identified by the "group_id" extra that
 * createIntent adds. It serves as the view of GroupSettingContract: taps on switches and buttons
 * are forwarded to a GroupSettingController, which calls back through showGroupInfo, the
 * set...Checked methods, the dialogs, showToast and finishView. A separate LinkSpaceController is
 * built from the group id before initView, which calls its initView; showGroupInfo refreshes it
 * and finish releases it. onCreate reads the id, creates that helper, builds the views and then
 * binds the cached group. Returning from the manager-transfer screen reloads the group.
 */
package com.galvonex.ui.activity.chatSetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.galvonex.group.edit_manager.EditManagerActivity;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

public class AdminSettingActivity extends SwipeBackActivity implements GroupSettingContract.GroupSettingView {

    private SwitchCompat addMemberSwitch;
    private SwitchCompat addMemberApproveSwitch;
    private TextView changeManagerText;
    private SwitchCompat bannedSwitch;
    private SwitchCompat viewHistorySwitch;
    private SwitchCompat addExtFriendSwitch;
    private View addExtFriendLayout;
    private View addExtFriendTips;
    private View unbindGroupView;
    private SwitchCompat editGroupNameSwitch;
    private SwitchCompat exitNoticeSwitch;
    private View addExtFriendLine;
    private View exitNoticeLayout;
    private View exitNoticeTips;
    private SwitchCompat atSwitch;
    private View editGroupNameLayout;
    private View changeManagerLayout;

    /**
     * Passed to EditManagerActivity.start and matched in onActivityResult to trigger a reload.
     */
    public int managerRequestCode = 1;

    private String groupId;
    /**
     * Created in onCreate before initView, because initView ends by calling its initView.
     */
    private LinkSpaceController groupInfoPresenter;
    /**
     * Assigned only in loadGroupInfo, at the end of onCreate, after the click listeners are
     * already registered.
     */
    private GroupSettingContract.GroupSettingCallback presenter;
    private View dissolveButton;
    private View editGroupNameDivider;

    /**
     * The switches use click listeners rather than checked-change listeners, so only a user tap
     * asks the presenter to toggle a setting. The setChecked calls in showGroupInfo and the
     * set...Checked methods do not fire this listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.dissolveGroup:
                    presenter.dismissOrExitGroup();
                    break;
                case R.id.ll_change_manager:
                    openManagerTransfer();
                    break;
                case R.id.switch_open_addmember_by_manager:
                    presenter.toggleAddMemberPermission();
                    break;
                case R.id.switch_add_member_needs_prove:
                    presenter.toggleAdminAudit();
                    break;
                case R.id.switch_group_add_ext_friend:
                    presenter.toggleForbidCovertGroup();
                    break;
                case R.id.switch_only_manager_edit_group_name:
                    presenter.toggleForbidChangeName();
                    break;
                case R.id.switch_exit_group_notice:
                    AnalyticsUtils.onEvent("groupsettings_manage_fireleave");
                    presenter.toggleExitGroupNotice();
                    break;
                case R.id.switch_only_manager_at:
                    presenter.toggleMemberAtAll();
                    break;
                case R.id.switch_banned:
                    presenter.toggleGroupBanned();
                    break;
                case R.id.switch_new_view_history:
                    presenter.toggleHistoryMsg();
                    break;
                case R.id.unbind_group:
                    // Unbinding goes through a confirmation dialog; presenter.unbindDeptGroup runs
                    // only from its confirm button.
                    showDepartDialog();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * With an empty group id no cache lookup is made and bindGroup receives null; showGroupInfo
     * ignores a null group.
     */
    private void loadGroupInfo() {
        presenter = new GroupSettingController(this);
        Group group = null;
        if (!TextUtils.isEmpty(groupId)) {
            group = Cache.loadGroup(groupId);
        }
        presenter.bindGroup(group);
    }

    /**
     * Builds the launch intent with the id under "group_id", the key onCreate reads.
     */
    public static Intent createIntent(Context context, String groupId) {
        Intent intent = new Intent(context, AdminSettingActivity.class);
        intent.putExtra("group_id", groupId);
        return intent;
    }

    private void initView() {

        bannedSwitch = findViewById(R.id.switch_banned);
        bannedSwitch.setOnClickListener(clickListener);
        dissolveButton = findViewById(R.id.dissolveGroup);
        dissolveButton.setOnClickListener(clickListener);

        changeManagerLayout = findViewById(R.id.ll_change_manager);
        changeManagerText = findViewById(R.id.tv_change_manager);
        changeManagerLayout.setOnClickListener(clickListener);

        editGroupNameLayout = findViewById(R.id.ll_edit_groupname_only_managers);

        addMemberSwitch = findViewById(R.id.switch_open_addmember_by_manager);
        addMemberSwitch.setOnClickListener(clickListener);
        addMemberApproveSwitch = findViewById(R.id.switch_add_member_needs_prove);
        addMemberApproveSwitch.setOnClickListener(clickListener);

        editGroupNameDivider = findViewById(R.id.divider_edit_groupname);

        addExtFriendSwitch = findViewById(R.id.switch_group_add_ext_friend);
        addExtFriendSwitch.setOnClickListener(clickListener);
        addExtFriendLayout = findViewById(R.id.ll_group_add_ext_friend);//添加外部联系人


        addExtFriendLine = findViewById(R.id.group_add_ext_friend_line);
        addExtFriendTips = findViewById(R.id.group_add_ext_friend_tips);

        unbindGroupView = findViewById(R.id.unbind_group);
        unbindGroupView.setOnClickListener(clickListener);

        editGroupNameSwitch = findViewById(R.id.switch_only_manager_edit_group_name);
        editGroupNameSwitch.setOnClickListener(clickListener);

        exitNoticeSwitch = findViewById(R.id.switch_exit_group_notice);
        exitNoticeSwitch.setOnClickListener(clickListener);
        exitNoticeLayout = findViewById(R.id.exit_group_notice);
        exitNoticeTips = findViewById(R.id.exit_group_notice_tips);

        atSwitch = findViewById(R.id.switch_only_manager_at);
        atSwitch.setOnClickListener(clickListener);

        viewHistorySwitch = findViewById(R.id.switch_new_view_history);
        viewHistorySwitch.setOnClickListener(clickListener);
        // Called last, once every view of this screen has been found.
        groupInfoPresenter.initView();
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.admin_setting);
    }

    @Override
    public void showGroupInfo(Group mGroup) {
        // A null group leaves all views in their layout state.
        if (mGroup == null) {
            return;
        }
        // These rows are hidden for every group, so the add-external-contact and exit-notice
        // switches are updated below but never shown from here.
        addExtFriendTips.setVisibility(View.GONE);
        mGroup.isExtGroup();
        addExtFriendLayout.setVisibility(View.GONE);

        exitNoticeLayout.setVisibility(View.GONE);
        exitNoticeTips.setVisibility(View.GONE);

        if (mGroup.managerList != null) {
            // For example, three managers shows "3/" followed by Group.MAX_MANAGER_COUNT. When
            // managerList is null the text is left unchanged.
            changeManagerText.setText(String.format("%1$d/%2$d", mGroup.managerList.size(), Group.MAX_MANAGER_COUNT));
        }

        addMemberSwitch.setChecked(mGroup.isOnylManagerCanAddMember());
        addMemberApproveSwitch.setChecked(mGroup.isAddMemberNeedsManagerApprove());
        bannedSwitch.setChecked(mGroup.isGroupBanned());
        viewHistorySwitch.setChecked(mGroup.isNewMemberCanViewHistory());
        // Inverted, so a checked switch means adding external contacts is not allowed.
        addExtFriendSwitch.setChecked(!mGroup.isCanAddExt());
        editGroupNameSwitch.setChecked(mGroup.isOnlyManagerCanEditGroupName());
        exitNoticeSwitch.setChecked(mGroup.isExitGroupNotice());
        atSwitch.setChecked(mGroup.isOnlyManagerCanAtAll());
        //是部门群时候的UI显示
        if (mGroup.isDepartGroup()) {
            ((Button) dissolveButton).setText(R.string.navorg_deptgroup_dissolve);
            // Department groups relabel the dissolve button and hide this divider. The cast
            // assumes the dissolveGroup view is a Button.
            editGroupNameDivider.setVisibility(View.GONE);

        } else {
            ((Button) dissolveButton).setText(R.string.fag_xtchat_setting_footer_dissolveGroup_text);
            editGroupNameDivider.setVisibility(View.VISIBLE);
        }

        // The approval row is shown only when adding members is not restricted to managers.
        findViewById(R.id.vg_add_member_approve_container).setVisibility(mGroup.isOnlyManagerCanAddMember() ? View.GONE : View.VISIBLE);

        // The helper controller refreshes after this screen's own views are filled.
        groupInfoPresenter.refreshForGroup(mGroup);
    }


    @Override
    public boolean isFinishing2() {
        // Exposes isFinishing through the contract so the presenter can check it.
        return isFinishing();
    }

    @Override
    public void finishView() {
        finish();
    }

    public void openManagerTransfer() {
        // With no group id, a toast is shown and the transfer screen is not opened; both analytics
        // events fire only on the launch path.
        if (!TextUtils.isEmpty(groupId)) {
            AnalyticsUtils.onEvent("session_manager_transfer");
            EditManagerActivity.start(this, groupId, managerRequestCode);
            AnalyticsUtils.onEvent("session_settings_manager");
        } else {
            ToastUtils2.show(this, "群组数据异常");
        }

    }

    @Override
    public void showDismissDialog() {
        // presenter.dissolveGroup runs only from the confirm button; cancel just closes the
        // dialog.
        DialogUtils.showConfirmDialog(this, null, getString(R.string.ext_519),
                getString(R.string.cancel), null, getString(R.string.ext_520),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                        presenter.dissolveGroup();
                    }
                });
    }

    @Override
    public void onGroupDissolved() {
        // Sends the "light_app_share" broadcast once the presenter reports the group dissolved.
        sendBroadcast(new Intent("light_app_share"));
    }


    @Override
    public void showDepartDialog() {
        DialogUtils.showConfirmDialog(this, null, getString(R.string.navorg_dept_disbind_dept_group),
                getString(R.string.cancel), null, getString(R.string.navorg_deptgroup_dissolve),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                        presenter.unbindDeptGroup();
                    }
                });
    }

    /**
     * The null check covers finish being reached before onCreate has created the helper.
     */
    @Override
    public void finish() {
        super.finish();
        if (groupInfoPresenter != null) {
            groupInfoPresenter.release();
        }
    }


    @Override
    public void showToast(String s) {
        ToastUtils2.show(this, s);
    }

    @Override
    public void setForbidCovertGroupChecked(boolean checked) {
        // Inverted to match showGroupInfo: the presenter passes isCanAddExt(), and a forbidden
        // conversion shows as checked = true.
        addExtFriendSwitch.setChecked(!checked);
    }

    @Override
    public void setAddMemberChecked(boolean checked) {
        addMemberSwitch.setChecked(checked);
    }

    @Override
    public void setAdminAuditChecked(boolean checked) {
        addMemberApproveSwitch.setChecked(checked);
    }

    @Override
    public void setChangeNameChecked(boolean checked) {
        editGroupNameSwitch.setChecked(checked);
    }

    @Override
    public void setExitNoticeChecked(boolean checked) {
        exitNoticeSwitch.setChecked(checked);

    }

    @Override
    public void setGroupBannedChecked(boolean checked) {
        bannedSwitch.setChecked(checked);
    }

    @Override
    public void setMemberAtAllChecked(boolean checked) {
        atSwitch.setChecked(checked);
    }

    @Override
    public void setHistoryMsgChecked(boolean checked) {
        viewHistorySwitch.setChecked(checked);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any result code, including a cancelled transfer, whenever the request code
        // matches.
        if (requestCode == managerRequestCode) {
            presenter.reloadGroup();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: groupId must be read before LinkSpaceController is built, and that helper
        // must exist before initView. loadGroupInfo comes last so the presenter only calls back
        // into views that are already found.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_admin_setting);
        initTitleBar(this);
        groupId = getIntent().getStringExtra("group_id");
        groupInfoPresenter = new LinkSpaceController(groupId, this);
        initView();
        loadGroupInfo();
    }

}
