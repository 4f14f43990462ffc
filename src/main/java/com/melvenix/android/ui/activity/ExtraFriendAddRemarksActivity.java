/*
 * Lets the user give an external contact, built from a phone entry, a name and a company remark,
 * then registers that contact with the server and saves the remark. There are two flows, chosen by
 * the fromLightApp intent flag. With the flag set, queryExtFriend runs at startup to store extId
 * and prefill the fields, and the add button then calls submitRemark directly. Without it, the add
 * button runs queryExtFriend, which logs an invite event and chains into submitRemark.
 * submitRemark ends the screen with RESULT_OK, while the title-bar back button ends it with code
 * 5.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.InvitePhone;
import com.melvenix.android.domain.PhonePeople;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.analytics.EventTracker;
import com.dornemex.eas.eclite.message.openserver.AddOrgMembersResponse;
import com.dornemex.eas.eclite.message.openserver.ExtFriendInviteResp;
import com.dornemex.eas.eclite.message.openserver.RemarkEditReq;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.emp.prefs.CurrentUser;
import com.galvonex.account.register.AccountCheck;

import java.util.HashMap;
import java.util.Map;

public class ExtraFriendAddRemarksActivity extends SwipeBackActivity {

    /**
     * Entry passed in by the caller. The add button overwrites its name with the trimmed name
     * field, and it travels back in both result intents.
     */
    private PhonePeople phonePeople;
    private EditText nameEdit;
    private EditText remarkEdit;
    private Button addButton;
    /**
     * Forwarded unchanged to inviteMembers; it is null when the caller sent no "groupId" extra.
     */
    private String groupId;

    private boolean fromLightApp = false;

    /**
     * Set only in the fromLightApp branch of queryExtFriend, and read by the add button in that
     * mode; it stays null until that query succeeds.
     */
    private String extId;
    /**
     * loadIntentExtras replaces the "" default with whatever the intent holds, which may be null,
     * and the value is then passed to EventTracker.
     */
    private String fromWhere = "";

    /**
     * Must run before initView, because initView reads fromLightApp, phonePeople and groupId to
     * decide whether to query at startup.
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        phonePeople = (PhonePeople) intent.getSerializableExtra("intent_phone_people");
        groupId = intent.getStringExtra("groupId");
        fromLightApp = intent.getBooleanExtra("intent_extra_from_lightapp", false);
        fromWhere = getIntent().getStringExtra("fromwhere");
    }

    //查询外部联系人
    private void queryExtFriend(final PhonePeople person, String groupId) {
        if (person == null) return;

        // The invite call takes a map of fixed number to display name; here it always holds
        // exactly one entry.
        Map<String, String> phones = new HashMap<String, String>();
        phones.put(person.getNumberFixed(), person.getName());

        AccountCheck.inviteMembers(this, phones, null, groupId, new NetCallback<NetResponse>() {
            @Override
            public void onResult(NetResponse response) {

                String msg = null;
                //响应数据正常且查询到好友信息
                if (response.isSuccess()) {
                    ExtFriendInviteResp resp = (ExtFriendInviteResp) response;
                    // Only the first result is examined. It must report success and carry a
                    // non-blank extId, otherwise control falls to the server-error toast below.
                    if (resp.results != null && resp.results.size() > 0 && resp.results.get(0).success && !StringUtils2.isBlank(resp.results.get(0).extId)) {
                        //如果是从轻应用进来的查询操作,要设置信息
                        final InvitePhone invitePhone = resp.results.get(0);
                        if (fromLightApp) {
                            // Kept whether or not personInfo came back; the add button submits it.
                            extId = resp.results.get(0).extId;
                            // Name comes from personInfo.name. The remark prefers company_name,
                            // then remarkBean.companyName (or "" if that is blank), and is left
                            // untouched when neither source exists.
                            if (invitePhone.personInfo != null) {

                                nameEdit.setText(invitePhone.personInfo.name);
                                if (!StringUtils2.isBlank(invitePhone.personInfo.company_name)) {
                                    remarkEdit.setText(invitePhone.personInfo.company_name);
                                } else if (invitePhone.personInfo.remarkBean != null) {
                                    remarkEdit.setText(StringUtils2.isBlank(invitePhone.personInfo.remarkBean.companyName) ? "" : invitePhone.personInfo.remarkBean.companyName);
                                }
                            }
                            // Returning here skips both the event and the remark save; in this
                            // mode the save waits for the user to press the add button.
                            return;
                        }

                        // The invite event is logged before the remark request, so it is recorded
                        // even if submitRemark later fails.
                        boolean isAdmin = Me.get().isAdmin();
                        String isFree = CurrentUser.getInstance().getInviteApprove();
                        String fromwhere = fromWhere;
                        EventTracker.traceInviteSend(isAdmin, isFree, fromwhere, getResources().getString(R.string.invite_way_phone));
                        //数据提交成功,保存外部联系人的id
                        String extId = resp.results.get(0).extId;
                        submitRemark(person, extId);
                        return;
                    } else {//数据响应异常
                        // A non-blank server error text replaces the generic message; the same
                        // rule applies in the outer failure branch.
                        msg = getString(R.string.contact_error_server);
                        if (!StringUtils2.isBlank(response.getError())) msg = response.getError();
                    }
                } else {
                    msg = getString(R.string.contact_error_server);
                    if (!StringUtils2.isBlank(response.getError())) msg = response.getError();
                }
                // Reached only on the failure paths, because both success branches return first,
                // so msg is always set here.
                com.dornemex.eas.eclite.ui.utils.ToastUtils.showToastText(ExtraFriendAddRemarksActivity.this, msg);
            }
        });
    }

    /**
     * Saves the trimmed name and company as the remark for extId, with an empty job title. On
     * success it ends the activity; on failure it toasts the error and keeps the screen open for a
     * retry.
     */
    private void submitRemark(final PhonePeople phonePeople, final String extId) {
        RemarkEditReq req = new RemarkEditReq();
        req.extContactId = extId;
        req.jobTitle = "";
        //设置备注信息
        req.name = nameEdit.getText().toString().trim();
        req.companyName = remarkEdit.getText().toString().trim();
        //存储备注关系
        NetClient.execute(req, new AddOrgMembersResponse(), new NetCallback<NetResponse>() {
            @Override
            public void onResult(NetResponse response) {

                //数据提交成功
                if (response.isSuccess()) {
                    // Every success result carries the phone entry and extId. The typed name and
                    // company are added only in fromLightApp mode, read again from the fields at
                    // the moment the response arrives.
                    Intent intent = new Intent();
                    intent.putExtra("EXTFRIEND_REMARK_PHONEPEOPLE", phonePeople);
                    intent.putExtra("extfriend_extid", extId);
                    if (fromLightApp) {
                        intent.putExtra("EXTFRIEND_REMARK_NAME", nameEdit.getText().toString().trim());
                        intent.putExtra("EXTFRIEND_REMARK_COMPANY", remarkEdit.getText().toString().trim());
                    }
                    ToastUtils.showToast(ExtraFriendAddRemarksActivity.this, getString(R.string.extfriend_recommend_have_add), "");

                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    //数据提交失败
                } else {
                    String msg = getString(R.string.contact_error_server);
                    if (!StringUtils2.isBlank(response.getError())) msg = response.getError();
                    com.dornemex.eas.eclite.ui.utils.ToastUtils.showToastText(ExtraFriendAddRemarksActivity.this, msg);
                }
            }
        });
    }

    /**
     * Needs setContentView to have run first for the lookups, and loadIntentExtras for the
     * fromLightApp check.
     */
    private void initView() {
        nameEdit = (EditText) findViewById(R.id.et_extfriend_name);
        remarkEdit = (EditText) findViewById(R.id.et_extfriend_remark);
        addButton = (Button) findViewById(R.id.btn_extfriend_add);

        //如果来自轻应用,则需要向服务器查询信息
        if (fromLightApp) {
            // The fields are filled when this response arrives, so any text the user typed before
            // then can be overwritten.
            queryExtFriend(phonePeople, groupId);
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //姓名和备注都不能为空
                if (StringUtils2.isEmpty(nameEdit.getText().toString()) || StringUtils2.isEmpty(remarkEdit.getText().toString())) {
                    ToastUtils2.showToast(ExtraFriendAddRemarksActivity.this, getString(R.string.contact_extfriend_company_and_name_isempty));
                } else {
                    //设置昵称
                    phonePeople.setName(nameEdit.getText().toString().trim());
                    //如果是轻应用查询自己填写昵称备注。不需要查询外部用户信息
                    if (fromLightApp) {
                        submitRemark(phonePeople, extId);
                    } else {
                        queryExtFriend(phonePeople, groupId);
                    }
                }
            }
        });
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.contact_please_input_information);
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        // The back button returns result code 5 rather than RESULT_CANCELED, passing back the
        // phone entry, which may already have been renamed by an earlier press of the add button.
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("intent_phone_people", phonePeople);
                setResult(5, intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_extfriend_addremark);
        setupTitleBar(this);
        loadIntentExtras();
        initView();
    }

}
