/*
 * Manages an empty-result area below a contact search box that can offer an invite action for the
 * current search text. The constructor finds the tip, the empty view and the invite button in the
 * given view or the activity, and binds the button to an action chosen by the search type passed
 * in. updateSearchTips decides, for each text change, whether the empty view, the tip text and the
 * button are shown. The invite action sends a phone invite request, opens the colleague invite
 * screens after an admin or permission check, or starts the external contact invite. A missing
 * bound phone number leads to a dialog that opens the phone binding screen.
 */
package com.melvenix.android.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.data.AppDataConfig;
import com.galvonex.contact2.ShareLinkInfo;
import com.melvenix.android.ui.activity.MobileBindInputActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.TextUtil;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.analytics.EventTracker;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.invites.InvitesPhoneNumberActivity;
import com.dornemex.emp.prefs.CurrentUser;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.log.Logger;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

public class InviteSearchPanel {
    private Activity mActivity;

    private View emptyView;
    private TextView inviteButton;
    private TextView tipsView;
    private EditText searchInput; // 搜索框

    /**
     * These type keys are resolved from string resources when the class is loaded and compared
     * with equals, so callers must pass one of these same values.
     */
    public static final String INVITE_CONTACT_SEARCH = ResourceUtils.getString2(R.string.invite_contact_search);// 电话号码查找
    public static final String INVITE_POSITION_SEARCH = ResourceUtils.getString2(R.string.invite_position_colleague_search);// 进入邀请同事页面
    public static final String GROUP_SEARCH_CREATE = ResourceUtils.getString2(R.string.group_search_create);
    public static final String CONTACT_EXT_FRIENDS = ResourceUtils.getString2(R.string.contact_extfriends);//邀请外部联系人

    /**
     * Set to the constructor argument at the end of the constructor; updateSearchTips reads this
     * field, while the click listener reads the constructor argument itself.
     */
    private String searchType = INVITE_CONTACT_SEARCH;

    private String groupId;
    private boolean needApprove = false;
    private boolean fromGroupCreate = false;
    /**
     * Overwritten from the current user's invite-approve setting each time goInvitePhoneList runs.
     */
    private String approveFlag = "1";
    /**
     * Once set true it is never reset on this instance.
     */
    private boolean fromCreate = false;


    public InviteSearchPanel(Activity activity, View view, final EditText searchInput, String searchType, boolean isFromGroupCreate) {
        mActivity = activity;
        this.searchInput = searchInput;
        fromGroupCreate = isFromGroupCreate;
        View invite = null;

        // A null view means the empty-result widgets sit directly in the activity layout.
        if (view == null) {
            emptyView = mActivity.findViewById(R.id.invite_local_contact_null);
            tipsView = mActivity.findViewById(R.id.invite_local_contact_search_null_tips);
            invite = mActivity.findViewById(R.id.invite_local_contact_search_null_btn_invite);
        } else {
            emptyView = view.findViewById(R.id.invite_local_contact_null);
            tipsView = view.findViewById(R.id.invite_local_contact_search_null_tips);
            invite = view.findViewById(R.id.invite_local_contact_search_null_btn_invite);
        }
        inviteButton = (TextView) invite;
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 执行搜索
                if (searchType.equals(INVITE_CONTACT_SEARCH)) {
                    if (searchInput == null) {
                        return;
                    }
                    // Sends an invite to the trimmed text, then falls through to clear the input
                    // below.
                    searchPhone(searchInput.getText().toString().trim());
                } else if (searchType.equals(INVITE_POSITION_SEARCH) || searchType.equals(GROUP_SEARCH_CREATE)) {
                    // 跳转邀请同事页面
                    if (ActivityIntentTools.showIfCompanyLocked(mActivity)) {
                        return;
                    }
                    // 非管理员且无邀请权限时弹框提示

                    boolean isAdmin = Me.get().isAdmin();
                    String invitationPermission = CurrentUser.getInstance().getInvitation();

                    if (isAdmin || "1".equals(invitationPermission)) {
                        // A valid phone number in the box opens the phone invite list; otherwise
                        // the generic colleague invite screen opens for this search type.
                        if (searchInput != null && ImageCaptureUtil.isValidPhoneNumber(searchInput.getText().toString())) {
                            goInvitePhoneList();
                        } else {
                            ActivityIntentTools.openInviteColleague(mActivity, searchType);
                        }
                        hideEmptyTip();
                    } else {
                        showNoPermission();
                    }
                    // Returns before the input is cleared, so the search text stays for this type.
                    return;
                } else if (searchType.equals(CONTACT_EXT_FRIENDS)) {
                    if (searchInput == null) {
                        return;
                    }
                    InvitesPhoneNumberActivity.start(mActivity, searchInput.getText().toString(),
                            groupId, needApprove, false, fromGroupCreate,
                            mActivity.getResources().getString(R.string.extraFriend));
                } else {
                    // Unknown search types do nothing and keep the input.
                    return;
                }
                searchInput.setText("");
            }
        });
        //初始化为不显示
        emptyView.setVisibility(View.GONE);

        this.searchType = searchType;
    }

    private void showNoPermission() {
        ActivityIntentTools.showAdminMessageDialog(mActivity);
    }

    /**
     * The pending-session flag is global and consumed once: the first call that sees it clears it
     * and marks this panel as from-create. This happens before the bound phone check, so the flag
     * is consumed even when the bind dialog is shown instead.
     */
    private void goInvitePhoneList() {
        String phone = AppDataConfig.getBindPhone();
        if (AppConfig2.hasPendingSession) {
            fromCreate = true;
            AppConfig2.hasPendingSession = false;
        }
        approveFlag = CurrentUser.getInstance().getInviteApprove();
        // Without a bound phone number no screen opens and only the bind dialog appears.
        if (TextUtils.isEmpty(phone)) {
            showBindPhoneDialog();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(mActivity, InvitesPhoneNumberActivity.class);
        intent.putExtra("key_isinvitation_approve", approveFlag);
        intent.putExtra("BUNDLE_FROMCREATE", fromCreate);
        if (null != searchInput) {
            intent.putExtra("extra_f_content", searchInput.getText().toString());
        }
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
    }


    /**
     * Blank input just hides the empty view. Any exception thrown while sending is caught and
     * logged.
     */
    private void searchPhone(String phone) {
        try {
            if (StringUtils2.isBlank(phone)) {
                emptyView.setVisibility(View.GONE);
                return;
            }
            String approve = CurrentUser.getInstance().getInviteApprove();
            // The result callbacks return early once the activity is gone.
            AccountCheck.getInstance().sendInviteRequestWithExtra(approve, "2", phone, null, new AccountCheck.InviteCallback() {
                @Override
                public void onSuccess(ShareLinkInfo shareLinkInfo) {
                    if (ActivityUtils.isActivityGone(mActivity)) {
                        return;
                    }
                    EventTracker.traceInviteSuccess("手机号");
                    int text;
                    // Error code 5018 selects one success message; any other code selects the 5019
                    // message.
                    if (shareLinkInfo.errorCode == 5018)
                        text = R.string.invite_colleague_errorCode5018;
                    else
                        text = R.string.invite_colleague_errorCode5019;

                    ToastUtils2.show(mActivity, mActivity.getResources().getString(text));
                    EventTracker.traceInviteSend(Me.get().isAdmin(), CurrentUser.getInstance().getInviteApprove(), mActivity.getResources().getString(R.string.invite_position_colleague_search), "手机号");
                    // The input is cleared only after a successful send.
                    if (null != searchInput) {
                        searchInput.setText("");
                    }
                }

                @Override
                public void onFailMessage(String errorStr) {
                    if (ActivityUtils.isActivityGone(mActivity)) {
                        return;
                    }
                    ToastUtils2.show(mActivity, errorStr);
                }

                @Override
                public void onError(String msg, String type) {

                }
            });
        } catch (Exception e) {
            Logger.e("InvitesPhone", "InvitesPhone:" + e.getMessage(), e);
        }
    }

    /**
     * 显示绑定手机号的对话框
     */
    public void showBindPhoneDialog() {
        // The later button has no listener; the bind button starts MobileBindInputActivity with
        // request code 108, so the result arrives in the hosting activity's onActivityResult.
        String title = ResourceUtils.getString2(R.string.personcontatselect_bindphone_title);
        DialogUtils.showConfirmDialog(mActivity,
                ResourceUtils.getString2(R.string.personcontactselect_bindphone),
                title,
                ResourceUtils.getString2(R.string.personcontactselect_bindphone_later), null,
                ResourceUtils.getString2(R.string.personcontactselect_bindphone_right_now),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        Intent intent = new Intent(mActivity, MobileBindInputActivity.class);
                        mActivity.startActivityForResult(intent, 108);
                    }
                });

    }

    public void hideEmptyTip() {
        if (emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void setNeedApprove(boolean needApprove) {
        this.needApprove = needApprove;
    }

    /**
     * Empty text hides the whole empty view. Otherwise the view is shown with the plain no-result
     * tip and no button, and the code below restores the invite tip and button only when the type
     * allows it.
     */
    public void updateSearchTips(String search) {
        // 变更提示信息及比较特殊的是否需要邀请提示
        if (TextUtil.isEmpty(search)) {
            emptyView.setVisibility(View.GONE);
            return;
        }
        emptyView.setVisibility(View.VISIBLE);
        tipsView.setText(R.string.invite_colleague_search_tips_null);
        inviteButton.setVisibility(View.GONE);
        if (searchType.equals(INVITE_CONTACT_SEARCH)) {
            // An 11-character numeric entry shows the invite button; "12345" keeps only the plain
            // tip.
            if (!TextUtil.isNumeric(search) || search.length() != 11) {// 长度为11才发送邀请。
                return;
            }
        } else if (searchType.equals(GROUP_SEARCH_CREATE)
                || searchType.equals(INVITE_POSITION_SEARCH)) {
            // A locked company keeps the button hidden for colleague and group search.
            if (ActivityIntentTools.isCompanyLocked()) {
                return;
            }
        } else if (searchType.equals(CONTACT_EXT_FRIENDS)) {
            // External contact search always shows the invite tip and a button with the add label,
            // then returns, so the label set here is not changed by the shared steps below.
            tipsView.setText(R.string.invite_colleague_search_tips_null_invite);
            inviteButton.setVisibility(View.VISIBLE);
            inviteButton.setText(R.string.invite_colleague_search_btn_add);
            return;
        } else {
            return;
        }

        tipsView.setText(R.string.invite_colleague_search_tips_null_invite);
        inviteButton.setVisibility(View.VISIBLE);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
