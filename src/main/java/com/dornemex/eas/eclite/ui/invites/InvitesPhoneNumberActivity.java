/*
 * Screen where the user types a phone number, and optionally a name, to invite or add a person.
 * onCreate reads launch flags from the intent, and the invite button picks one of four paths from
 * them. Department mode adds the person directly. Mobile-selector mode only hands the typed values
 * back. External-friend and light-app modes first ask the server whether the number may be added,
 * then invite or add it. Every other mode sends a plain invitation. Asynchronous outcomes reach
 * the UI through a Handler that drops messages once the activity is gone. Results go back to the
 * caller through setResult, in two cases with the list parked in ObjectHolder2.
 */
package com.dornemex.eas.eclite.ui.invites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.PhonePeople;
import com.galvonex.contact2.ShareLinkInfo;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.CommonUtil;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.analytics.EventTracker;
import com.dornemex.eas.eclite.message.openserver.ExtFriendInviteResp;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.dialog.DialogFactory;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.eas.eclite.ui.utils.ToastUtils;
import com.dornemex.emp.prefs.CurrentUser;
import com.dornemex.emp.prefs.EmpAccount;
import com.dornemex.emp.net.message.mcloud.PhoneAddRequest;
import com.dornemex.emp.net.message.mcloud.PhoneAddResponse;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.CanAddRequestNew;
import com.galvonex.utils.EventReporter;
import com.galvonex.utils.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class InvitesPhoneNumberActivity extends SwipeBackActivity {
    /**
     * Kept so anonymous callbacks can use the activity as a Context without writing the qualified
     * this.
     */
    private Activity hostActivity = this; // 当前界面
    private EditText phoneInput, nameInput;
    private TextView departmentNameView;
    private Button inviteButton;
    private View departmentSelectView;
    private TextView inviteTipsView;
    /**
     * Set together with departmentId from the department picker's result in onActivityResult
     * (request code 0).
     */
    private String departmentName = "";
    private String departmentId = "";
    private String fromWhere = "";
    private boolean fromCreate = false;
    /**
     * onCreate overwrites this with the key_isinvitation_approve extra, which is null when that
     * extra is absent. inviteByPhoneNumber sends it as the first argument of the invite request.
     */
    private String invitationApproveKey = "1";
    private EmpAccount contextHelper = EmpAccount.getInstance();
    private String selectedDepartment = null;
    private String inviteType = "1";
    private boolean fromExtFriend = false;
    private String extFriendContent = null;

    private String groupId;

    private boolean fromChatting = false;
    private boolean fromDeptAddPeople = false;
    private boolean fromLightApp = false;
    LinearLayout nameInputLayout;

    private Timer timer;

    private boolean fromMobileSelector = false;

    /**
     * Comes from the intent_invite_resource extra. inviteOrAddPhone passes it as the source
     * argument of inviteMembersFromWithTag.
     */
    private String inviteResource;

    /**
     * Message hub for callbacks. what 20 carries a toast string in obj, and what 18 reports a sent
     * invitation with the server's result code in arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Callbacks can arrive after the activity has finished, so touching views or showing
            // dialogs would then act on a dead window.
            if (ActivityUtils.isActivityGone(InvitesPhoneNumberActivity.this)) {
                return;
            }

            switch (msg.what) {
                case 20:
                    String message = (String) msg.obj;
                    ToastUtils.showToastText(hostActivity, message);
                    break;
                // Posted only by inviteByPhoneNumber's onSuccess. Both inputs are cleared for any
                // code, but only 5018 and 5019 also show a confirmation dialog; any other arg1
                // just clears and tracks.
                case 18:
                    trackInviteSent(ResourceUtils.getString2(R.string.invite_way_phone));
                    phoneInput.setText("");
                    nameInput.setText("");
                    switch (msg.arg1) {
                        case 5018:
                            DialogUtils.showConfirmDialog(InvitesPhoneNumberActivity.this, getResources().getString(R.string.invite_colleague_invite_send), getResources().getString(R.string.invite_colleague_errorCode5018), getResources().getString(R.string.invite_colleague_invite_iknow), null, true, false);
                            break;
                        case 5019:
                            DialogUtils.showConfirmDialog(InvitesPhoneNumberActivity.this, getResources().getString(R.string.invite_colleague_add_success), getResources().getString(R.string.invite_colleague_errorCode5019), getResources().getString(R.string.invite_colleague_invite_iknow), null, true, false);
                            break;
                    }
                    break;
            }
        }

        ;
    };

    /**
     * 以外部联系人模式打开本界面（输入手机号）
     */
    public static void start(Activity activity,
                             String fContent,
                             String groupId,
                             boolean fromChatting,
                             boolean showNameInput,
                             boolean fromLightApp,
                             String fromwhere) {
        // The extra keys must match those read in onCreate. Setting extra_is_from_extraf to true
        // routes the invite button through checkCanAddExtFriend. The caller receives the outcome
        // under request code 101.
        Intent intent = new Intent();
        intent.setClass(activity, InvitesPhoneNumberActivity.class);
        intent.putExtra("extra_is_from_extraf", true);
        intent.putExtra("intent_extra_groupid", groupId);
        intent.putExtra("intent_extra_from_chatting", fromChatting);
        intent.putExtra("BUNDLE_FROMCREATE", false);
        intent.putExtra("extra_f_content", fContent);
        intent.putExtra("show_et_name", showNameInput);
        intent.putExtra("intent_extra_from_lightapp", fromLightApp);
        intent.putExtra("fromwhere", fromwhere);
        activity.startActivityForResult(intent, 101);
        activity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
    }

    /**
     * Only acts when the response has at least one result, so with a null or empty list the screen
     * stays open. The first result's extId becomes the person id, the phone and name come from the
     * current inputs, and pinyin is set to AppConfig.extSuffix. The one-element list is handed
     * over through the ObjectHolder2 singleton, so the result intent itself is empty.
     * super.finish() then closes the screen.
     */
    private void finishWithPerson(ExtFriendInviteResp resp) {
        if (resp != null && resp.results != null &&
                resp.results.size() > 0) {
            PersonDetail detail = new PersonDetail();
            detail.id = resp.results.get(0).extId;
            detail.defaultPhone = phoneInput.getText().toString();
            detail.name = nameInput.getText().toString();
            detail.pinyin = AppConfig.extSuffix;
            List<PersonDetail> list = new ArrayList<PersonDetail>();
            list.add(detail);

            Intent data = new Intent();
            ObjectHolder2.getInstance().setObject(list);
            setResult(RESULT_OK, data);
            super.finish();
        }
    }

    /**
     * Used in department add-people mode. It opens the loading dialog only when none is showing
     * yet, so a second tap does not stack dialogs. It then posts a PhoneAddRequest tagged with
     * regSourceType "mc_mobile_add".
     */
    private void requestAddByPhone(String phone, final String name) {
        String msg = getResources().getString(R.string.invite_phone_number_loading);

        if (!LoadingDialogHelper.getInstance().isShowing()) {
            LoadingDialogHelper.getInstance().showLoadingMessage(this, msg);
        }

        PhoneAddRequest request = new PhoneAddRequest();
        request.phone = phone;
        request.name = name;
        request.regSourceType = "mc_mobile_add";
        NetClient.execute(this, request, new PhoneAddResponse(), new NetCallback<NetResponse>() {

            @Override
            public void onResult(NetResponse response) {
                if(response.isSuccess()){
                    if (LoadingDialogHelper.getInstance().isShowing()) {
                        LoadingDialogHelper.getInstance().dismissLoading();
                    }

                    // 统计邀请量
                    EventTracker.traceInviteSend(
                            Me.get().isAdmin(),
                            CurrentUser.getInstance().getInviteApprove(),
                            fromWhere, getResources().getString(R.string.invite_way_phone));

                    PhoneAddResponse bespEntity = (PhoneAddResponse)response;
                    String wbUserId = bespEntity.wbUserId;

                    // The returned id with its last four characters dropped is used as the
                    // person's wbUserId. For example, "abcdef1234" becomes "abcdef". This needs
                    // wbUserId to be non-null and at least four characters long.
                    String openId =  wbUserId.substring(0, wbUserId.length() - 4);

                    PersonDetail detail = new PersonDetail();
                    detail.wbUserId = openId;
                    detail.name = name;
                    detail.defaultPhone = phone;
                    detail.status = 1;

                    Intent intent = new Intent();
                    // The caller reads the new person from intent_selected_from, and the Finish
                    // flag set to true.
                    intent.putExtra("intent_selected_from", detail);
                    intent.putExtra("Finish", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }else {
                    if (LoadingDialogHelper.getInstance().isShowing()) {
                        LoadingDialogHelper.getInstance().dismissLoading();
                    }

                    // Falls back to the generic server-error text when the response carries no
                    // error message.
                    String messge = getString(R.string.contact_error_server);
                    if (!StringUtils2.isEmpty(response.getError())) {
                        messge = response.getError();
                    }

                    ToastUtils.showToastText(InvitesPhoneNumberActivity.this, messge);
                }
            }
        });
    }

    /**
     * Wires the invite button, the department row and the phone formatter. It runs after
     * initViews, so fields prefilled there are set before the dash watcher is attached.
     */
    private void bindListeners() {
        inviteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks the raw trimmed text. The branches below read the dash-free text through
                // CommonUtil.getPlainText instead.
                if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                    ToastUtils2.showToast(
                            InvitesPhoneNumberActivity.this,
                            getString(R.string.contact_error_invitenumber_input_empty));
                    return;
                }

                // The flags are tested in a fixed order. Department mode wins over mobile-selector
                // mode, which wins over the invite modes, so a launch with several flags set takes
                // the first matching path.
                if (fromDeptAddPeople){
                    requestAddByPhone(CommonUtil.getPlainText(phoneInput), nameInput.getText().toString());
                }else if (fromMobileSelector){
                    // Returns only the typed name (trimmed) and the plain phone text under
                    // result_name_back and result_phone_back. Nothing is sent to the server.
                    Intent data = new Intent();
                    data.putExtra("result_name_back", nameInput.getText().toString().trim());
                    data.putExtra("result_phone_back", CommonUtil.getPlainText(phoneInput));
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }else {
                    String label = "invite_colleague_phonenum_invite";

                    // Checking permission is asynchronous. Its success callback calls
                    // inviteOrAddPhone, so the actual add happens later, after the events below
                    // have already been reported.
                    if (fromExtFriend || fromLightApp){
                        // 邀请手机号--检查是否可以添加外部联系人
                        checkCanAddExtFriend();

                        label = "exfriend_invite_mobile";

                        AnalyticsUtils.traceEvent("ptner_add","phone");

                        EventReporter.reportEvent("exfriend_invite_Contacts");
                    }else {
                        inviteByPhoneNumber();
                    }

                    // 通过手机号邀请
                    EventReporter.reportEvent(label);
                }
            }
        });

        departmentSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 is what onActivityResult matches to read the department name and
                // id.
                ActivityIntentTools.openActivityForResult(hostActivity, DepartmentSelectActivity.class, 0);
            }
        });

        // 手机號自動以"-" 分割
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Reformats the number with dashes on each edit. Code that needs the digits reads
                // them back through CommonUtil.getPlainText.
                CommonUtil
                        .formatDashedInput(phoneInput);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    ;

    /**
     * Plain colleague invitation. An empty plain number only posts a what-20 toast. Otherwise a
     * cancelable loading dialog opens and AccountCheck sends the approve key, type "1", the number
     * and the trimmed name.
     */
    private void inviteByPhoneNumber() {
        String inputStr = CommonUtil.getPlainText(phoneInput);

        String inviteText = null;
        if (nameInput.getText() != null) {
            inviteText = nameInput.getText().toString().trim();
        }

        try {
            if (StringUtils2.isEmpty(inputStr)) {
                handler.obtainMessage(20, getString(R.string.contact_invite_not_input_inviter_numbers)).sendToTarget();
            } else {
                LoadingDialogHelper.getInstance().showLoadingResCancelable(this, R.string.ext_256, true, false);
                AccountCheck.getInstance().sendInviteRequestWithExtra(invitationApproveKey,
                        "1",
                        inputStr,
                        inviteText,
                        new AccountCheck.InviteCallback() {
                            @Override
                            public void onSuccess(ShareLinkInfo result) {
                                LoadingDialogHelper.getInstance().dismissLoading();
                                // The result is routed through the handler so clearing fields and
                                // showing dialogs go through the activity-gone check. errorCode
                                // selects the 5018 or 5019 dialog there.
                                Message msg = handler.obtainMessage();
                                msg.arg1 = result.errorCode;
                                msg.what = 18;
                                handler.sendMessage(msg);

                                EventTracker.traceInviteSend(
                                        Me.get().isAdmin(),
                                        CurrentUser.getInstance().getInviteApprove(),
                                        fromWhere, getResources().getString(R.string.invite_way_phone));
                            }

                            // Left empty, so on this callback neither the loading dialog is closed
                            // nor a message is shown.
                            @Override
                            public void onError(String messageCode, String message) {
                            }

                            @Override
                            public void onFailMessage(String failMessage) {
                                // The server's failure text is shown through handler message 20.
                                LoadingDialogHelper.getInstance().dismissLoading();
                                handler.obtainMessage(20, failMessage).sendToTarget();
                            }
                        });
            }
        } catch (Exception ex) {
            LoadingDialogHelper.getInstance().dismissLoading();
            Logger.e("InvitesPhone", "InvitesPhone:" + ex.getMessage(), ex);
        }
    }

    /**
     * Runs only after checkCanAddExtFriend succeeds, so the loading dialog opened there stays up
     * until one of the callbacks below closes it. In chatting mode it creates the contact
     * directly. Otherwise it sends an external invitation.
     */
    private void inviteOrAddPhone() {
        String phone = CommonUtil.getPlainText(phoneInput);
        String name = nameInput.getText().toString();

        if (StringUtils2.isEmpty(phone)) {
            handler.obtainMessage(20, getString(R.string.contact_invite_is_empty_phone_number_input)).sendToTarget();
        } else if (fromChatting) {

            // Unlike requestAddByPhone, no regSourceType is set on this request.
            PhoneAddRequest request = new PhoneAddRequest();
            request.phone = phone;
            request.name = name;
            NetClient.execute(this, request, new PhoneAddResponse(), new NetCallback<NetResponse>() {

                @Override
                public void onResult(NetResponse response) {
                    if (LoadingDialogHelper.getInstance().isShowing()) {
                        LoadingDialogHelper.getInstance().dismissLoading();
                    }
                    if (response.isSuccess()) {
                        PhoneAddResponse bespEntity = (PhoneAddResponse) response;
                        String wbUserId = bespEntity.wbUserId;
                        // A successful response without a wbUserId is treated like a server error.
                        if (!StringUtils2.isEmpty(wbUserId)) {

                            PersonDetail detail = new PersonDetail();
                            detail.id = wbUserId;
                            detail.defaultPhone = phone;
                            // With an empty name the phone string is stored as the display name,
                            // so the cached contact is never nameless.
                            detail.name = TextUtils.isEmpty(name) ? phone : name;
                            detail.status = 1;

                            List<PersonDetail> details = new ArrayList<PersonDetail>(1);
                            details.add(detail);
                            // Caches the new contact locally before returning, so the caller can
                            // look it up by the userid extra.
                            PersonCacheHelper.getInstance().bulkInsertOrUpdate(details, true, true);

                            Intent intent = new Intent();
                            intent.putExtra("userid", wbUserId);
                            intent.putExtra("phone", phone);
                            setResult(RESULT_OK, intent);
                            finish();

                        } else {
                            String message = getString(R.string.contact_error_server);
                            ToastUtils.showToastText(hostActivity, message);
                        }
                    } else {
                        String message = getString(R.string.contact_error_server);
                        if (!StringUtils2.isEmpty(response.getError())) {
                            message = response.getError();
                        }

                        ToastUtils.showToastText(hostActivity, message);
                    }
                }
            });
        } else {
            // The invite API takes a phone-to-name map. This screen always sends exactly one
            // entry, tagged "PHONE".
            Map<String, String> phoneMap = new HashMap<String, String>();
            phoneMap.put(phone, name);
            AccountCheck.inviteMembersFromWithTag(
                    this,
                    phoneMap,
                    null,
                    inviteResource,
                    "PHONE",
                    new NetCallback<NetResponse>() {
                        @Override
                        public void onResult(NetResponse response) {
                            if (LoadingDialogHelper.getInstance().isShowing()) {
                                LoadingDialogHelper.getInstance().dismissLoading();
                            }
                            if (response.isSuccess()) {

                                ExtFriendInviteResp resp = (ExtFriendInviteResp) response;

                                com.melvenix.android.util.ToastUtils.showNoticeDialog(
                                        hostActivity,
                                        getString(R.string.contact_have_invited),
                                        getResources().getString(R.string.invite_colleague_invite_havd_send));

                                // Light-app callers get the invited person back and the screen
                                // closes. Other callers are shown the invited-person list and the
                                // screen stays open with cleared inputs for another entry.
                                if (fromLightApp) {
                                    finishWithPerson(resp);
                                } else {
                                    ActivityIntentTools.openInvitedPersons(InvitesPhoneNumberActivity.this, resp.results);
                                    nameInput.setText("");
                                    phoneInput.setText("");
                                }

                                // This analytics event is recorded only when the screen was opened
                                // from the external-friends list.
                                if (!StringUtils2.isEmpty(fromWhere) && getString(R.string.contact_extfriends).equals(fromWhere)) {
                                    AnalyticsUtils.traceEventWithValue(getResources().getString(R.string.extfriend_invite_umengkey), "成功添加人次：" + getResources().getString(R.string.extrafriend_input_phone_invite), "exfriend_invite");
                                }
                            } else {
                                String message = getString(R.string.contact_error_server);
                                if (!StringUtils2.isEmpty(response.getError())) {
                                    message = response.getError();
                                }

                                ToastUtils.showToastText(hostActivity, message);
                            }
                        }
                    });
        }
    }

    /**
     * Asks the server whether the plain phone number may be added as an external contact. Success
     * continues in inviteOrAddPhone, which keeps this method's loading dialog open. Failures are
     * split by error code into an apply dialog prefilled with the phone (1001), a permission
     * dialog (1000), or a toast for any other code.
     */
    private void checkCanAddExtFriend() {
        LoadingDialogHelper.getInstance().showLoadingMessage(this, "");

        final String phone = CommonUtil.getPlainText(phoneInput);

        CanAddRequestNew request = new CanAddRequestNew(new Response.ResponseCallback<Void>() {
            @Override
            protected void onFail(NetworkException exception) {
                // 出错了啊
                LoadingDialogHelper.getInstance().dismissLoading();
                String errorMessage = exception.getErrorMessage();
                if (exception.getErrorCode() == 1001){ // 邀请手机号--已注册,发起申请
                    DialogFactory.createEditDialog(
                            InvitesPhoneNumberActivity.this,
                            null,
                            phone,
                            "",
                            ResourceUtils.getString2(R.string.dialog_extfriend_apply_cancel),
                            null,
                            ResourceUtils.getString2(R.string.dialog_extfriend_apply_send),
                            null,
                            false);
                }else if (exception.getErrorCode() == 1000) { // 邀请手机号--未开通
                    if (StringUtils2.isEmpty(errorMessage)) {
                        // The server message is preferred, with a fixed permission-error text as
                        // fallback.
                        errorMessage = ResourceUtils.getString2(R.string.contact_add_extfriend_permission_error);
                    }

                    DialogUtils.showConfirmDialog(
                            InvitesPhoneNumberActivity.this,
                            ResourceUtils.getString2(R.string.contact_add_extfriend_permission_error_title),
                            errorMessage,
                            ResourceUtils.getString2(R.string.contact_iknow),
                            null);
                } else{
                    if (StringUtils2.isEmpty(errorMessage)) {
                        // Any code other than 1000 or 1001 shows the server message, or the
                        // generic request-error text when that message is empty.
                        errorMessage = ResourceUtils.getString2(R.string.request_server_error);
                    }
                    ToastUtils.showToastText(InvitesPhoneNumberActivity.this, errorMessage);
                }
            }

            @Override
            protected void onSuccess(Void success) {
                inviteOrAddPhone();
            }
        });

        // The account field carries the phone number being checked.
        request.setAccount(phone);
        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * Depends on flags read in onCreate, which sets them before calling this.
     */
    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.input_phone);
        nameInput = (EditText) findViewById(R.id.input_name);
        inviteButton = (Button) findViewById(R.id.btn_invites);
        departmentSelectView = findViewById(R.id.rl_department_select);
        departmentNameView = (TextView) findViewById(R.id.tv_department_name);
        inviteTipsView = (TextView) findViewById(R.id.invite_btn_tips);
        nameInputLayout = (LinearLayout) findViewById(R.id.ll_input_name);

        // The external-friend tip text applies only when the screen was not opened from a chat.
        if (fromExtFriend && !fromChatting) {
            inviteTipsView.setText(R.string.invites_extraf_content);
        }

        // In personal space the tip line is hidden whatever text it holds.
        if (UserPrefs.isPersonalSpace()) {
            inviteTipsView.setVisibility(View.GONE);
        } else {
            inviteTipsView.setVisibility(View.VISIBLE);
        }

        // Prefilled content goes into the phone field when it passes the phone-number check, and
        // into the name field otherwise.
        if (!TextUtils.isEmpty(extFriendContent)) {

            if (ImageCaptureUtil.isValidPhoneNumber(extFriendContent)) {
                phoneInput.setText(extFriendContent);
            } else {
                nameInput.setText(extFriendContent);
            }

        }
    }

    /**
     * Logs invite_send with a single parameter, the invite channel passed in.
     */
    private void trackInviteSent(String inviteWay) {

        HashMap<String, String> newMap = new HashMap<String, String>();
        newMap.put(ResourceUtils.getString2(R.string.contact_invited_success_type), inviteWay);
        AnalyticsUtils.traceEventWithParams("invite_send", newMap);
    }

    /**
     * 配置标题栏
     */
    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();

        // The right title button is hidden but still takes space (INVISIBLE, not GONE).
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopTitle(getString(R.string.invite_item_mobile));
        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In department mode, backing out still reports RESULT_OK, with an empty intent.
                if (fromDeptAddPeople) {
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Request code 0 comes from the department row's picker.
            if (requestCode == 0) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    departmentName = data.getStringExtra("department_name");
                    departmentId = data.getStringExtra("department_id");
                    departmentNameView.setText(departmentName);
                }
            } else if (requestCode == 5) {
                if (resultCode == Activity.RESULT_OK) {
                    nameInput.setText("");
                    phoneInput.setText("");

                    if (fromLightApp) {
                        // A null data intent here throws inside the try. The blanket catch then
                        // drops it, and super.onActivityResult is skipped.
                        PhonePeople p = (PhonePeople) data.getSerializableExtra("EXTFRIEND_REMARK_PHONEPEOPLE");
                        String extId = data.getStringExtra("extfriend_extid");
                        String remarkName = data.getStringExtra("EXTFRIEND_REMARK_NAME");
                        String remarkCompanyname = data.getStringExtra("EXTFRIEND_REMARK_COMPANY");

                        if (p != null) {
                            if (fromLightApp) {
                                PersonDetail detail = new PersonDetail();
                                detail.id = extId;
                                detail.defaultPhone = p.getNumberFixed();
                                detail.name = p.getName();
                                detail.pinyin = AppConfig.extSuffix;
                                // Missing remark values are stored as empty strings rather than
                                // null.
                                detail.remark_name = (StringUtils2.isEmpty(remarkName)) ? "" : remarkName;
                                detail.remark_companyname = (StringUtils2.isEmpty(remarkCompanyname)) ? "" : remarkCompanyname;
                                List<PersonDetail> list = new ArrayList<PersonDetail>();

                                list.add(detail);

                                Intent finishIntent = new Intent();
                                // As in finishWithPerson, the person list travels through
                                // ObjectHolder2 and the result intent stays empty.
                                ObjectHolder2.getInstance().setObject(list);
                                setResult(RESULT_OK, finishIntent);
                                super.finish();
                            }
                        }
                    }
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every extra is read before setContentView and initViews, because initViews and the click
        // paths depend on these flags. Missing string extras leave the fields null.
        invitationApproveKey = getIntent().getStringExtra("key_isinvitation_approve");
        fromCreate = getIntent().getBooleanExtra("BUNDLE_FROMCREATE", false);
        fromExtFriend = getIntent().getBooleanExtra("extra_is_from_extraf", false);
        extFriendContent = getIntent().getStringExtra("extra_f_content");

        groupId = getIntent().getStringExtra("intent_extra_groupid");
        fromChatting = getIntent().getBooleanExtra("intent_extra_from_chatting", false);
        fromDeptAddPeople = getIntent().getBooleanExtra("IS_FROM_DEPT_ADD_PEOPLE", false);
        fromLightApp = getIntent().getBooleanExtra("intent_extra_from_lightapp", false);
        fromWhere = getIntent().getStringExtra("fromwhere");

        // Set by the mobile contact selector. When true, the invite button only returns the typed
        // name and phone.
        fromMobileSelector =
                getIntent().getBooleanExtra("intent_is_from_mobilecontactselector", false);

        inviteResource =
                getIntent().getStringExtra("intent_invite_resource");

        setContentView(R.layout.invites_phone_number);
        initActionBar(this);
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled and cleared so no scheduled task outlives the activity.
        super.onDestroy();
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }
}
