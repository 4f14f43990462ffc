/*
 * Shows one company's profile from a CompanyContact passed in the launching intent and lets the
 * user apply to join it, re-send a reminder for a pending application, or cancel that application.
 * onCreate runs parseIntent, initViews (which ends in updateJoinState to pick buttons and hint for
 * the contact's unstatus), fillCompanyInfo (which creates the member adapter) and then
 * loadIntroduceData, whose async result feeds that adapter, so this order must hold. Joining sends
 * a JoinCompanyRequest, records the new status through MyCompanyDataHelper, and then either leaves
 * through exitAfterJoin or shows a dialog naming the managers. A null contact makes the screen
 * finish.
 */
package com.galvonex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.MyCompanyDataHelper;
import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.CommonUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.message.openserver.CompanyContactResp;
import com.dornemex.eas.eclite.message.openserver.EmptyResp;
import com.dornemex.eas.eclite.message.openserver.JoinCompanyRequest;
import com.dornemex.eas.eclite.message.openserver.JoinRequestRemindReq;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.galvonex.account.login.activity.CreateEnterpriseActivity;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.contact2.GroupMember;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.CompanyIntroduceRequest;
import com.galvonex.ui.adapter.CompanyIntroduceRecycleAdapter;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 公司介绍
 */
public class CompanyIntroduceActivity extends SwipeBackActivity {

    /**
     * Stays -1 only if the intent is null; parseIntent otherwise stores the extra, defaulting to
     * 0, and joinCompany maps 2 to "SEARCH", 1 to "CONTACT" and leaves the request type unset for
     * any other value.
     */
    private int fromType = -1;
    /**
     * Only the value "SETCOMPANY" changes behaviour, making exitAfterJoin return to
     * CreateEnterpriseActivity first.
     */
    private String fromWhere = null;
    /**
     * Shared by the click listeners, which read this field at click time; joinCompany also
     * rewrites its unstatus after a successful request.
     */
    private CompanyContact companyContact = null;
    /**
     * Created in onCreate before any listener can fire, and used only by joinCompany to persist
     * the new status.
     */
    private MyCompanyDataHelper dataHelper = null;
    private List<GroupMember> introduceItems = new ArrayList<>();
    private ImageView companyImageView;
    private TextView companyNameView;
    private TextView companyNumberView;
    private TextView companyTimeView;
    private EditText descriptionEdit;
    private RecyclerView recycleView;
    private Button joinButton;
    private TextView statusHintView;
    private Button rejoinButton;
    private TextView cancelApplyView;
    private CompanyIntroduceRecycleAdapter introduceAdapter;
    private ScrollView scrollView;

    private void initViews() {
        companyImageView = findViewById(R.id.company_introduce_image);
        companyNameView = findViewById(R.id.company_introduce_name);
        companyNumberView = findViewById(R.id.company_introduce_number);
        companyTimeView = findViewById(R.id.company_introduce_time);
        descriptionEdit = findViewById(R.id.company_introduce_edit_description);
        recycleView = findViewById(R.id.company_introduce_recycleview);
        recycleView.setEnabled(false);
        joinButton = findViewById(R.id.company_introduce_btn_join);
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field at click time, so the contact loaded by parseIntent is used.
                joinCompany(companyContact);
            }
        });
        statusHintView = findViewById(R.id.company_status_hint);

        cancelApplyView = findViewById(R.id.company_cancle_apply);
        rejoinButton = findViewById(R.id.company_introduce_btn_rejoin);
        // Runs last because updateJoinState touches the hint, rejoin and cancel views found just
        // above.
        updateJoinState(companyContact);
    }

    private void exitAfterJoin() {
        AnalyticsUtils.traceEvent("\u5de5\u4f5c\u570f\u8be6\u60c5");
        //回到创建企业页，并从该页打开我的企业
        if ("SETCOMPANY".equals(fromWhere)) {
            Intent intent = new Intent(this, CreateEnterpriseActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            Activity activity = CreateEnterpriseActivity.getCurrentActivity();
            if (activity != null) {
                ActivityIntentTools.openMyCompany(activity, true, true);
                return;
            }
        }
        ActivityIntentTools.openMyCompany(this, true, true);
    }

    /**
     * Chooses the managers or the users list by managerState, joins the names with SPLIT_STRING
     * and formats them into the matching string resource; a null contact fills the template with
     * an empty string.
     */
    private String getValidateTips(boolean managerState, CompanyContact companyContact) {
        int msgKey = managerState ? R.string.company_validate_dialog_tips_manager : R.string.company_validate_dialog_tips_colleague;
        if (companyContact == null) {
            return getString(msgKey, "");
        }

        String userStr = CompanyContact.getManagersOrUsersStrs(managerState ? companyContact.managers : companyContact.users,
                CompanyContact.SPLIT_STRING);
        return getString(msgKey, userStr);
    }

    /**
     * Nothing is shown for a null contact; confirming the dialog leaves the screen through
     * exitAfterJoin.
     */
    private void showValidateDialog(boolean managerState, CompanyContact companyContact) {
        if (companyContact == null) {
            return;
        }
        DialogUtils.showHighDialog(this,
                getString(R.string.company_validate_dialog_title),
                getValidateTips(managerState, companyContact),
                ResourceUtils.getString2(R.string.confirm), new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                        exitAfterJoin();
                    }
                });
    }

    private void loadIntroduceData() {
        if (companyContact == null) {
            return;
        }
        // The callback fills the horizontal member strip; a failure is ignored, leaving the strip
        // empty.
        CompanyIntroduceRequest companyIntroduceRequest = new CompanyIntroduceRequest(new Response.ResponseCallback<List<GroupMember>>() {

            @Override
            protected void onSuccess(List<GroupMember> members) {
                // Depends on fillCompanyInfo having created introduceAdapter before this request
                // was queued.
                introduceAdapter.setMembers(members);
            }

            @Override
            protected boolean isCanceled() {
                // Reports the request as canceled once the activity is finishing, tying the
                // callback to this screen's lifetime.
                return isFinishing();
            }

            @Override
            protected void onFail(NetworkException e) {

            }
        });
        // The network id is attached only when present; otherwise the request goes out with
        // whatever default it holds.
        if (companyContact.networkId != null) {
            companyIntroduceRequest.setNetWorkId(companyContact.networkId);
        }
        NetworkManager.getInstance().enqueue(companyIntroduceRequest);
    }

    private void fillCompanyInfo(CompanyContact contact) {
        // A missing contact leaves nothing to show, so the screen closes.
        if (contact == null) {
            finish();
            return;
        }
        ImageLoaderUtils.displayRoundedDefault(this, contact.networkPhotoUrl, companyImageView,
                R.drawable.changeteam_tip_placeholder);
        companyNameView.setText(contact.networkName);
        // Both text fields format a value of the contact into a string-resource template, the
        // registration date here and the member count below.
        companyTimeView.setText(String.format(getString(R.string.ext_244), contact.regdate));
        companyNumberView.setText(String.format(getString(R.string.ext_245), contact.usercount));
        introduceAdapter = new CompanyIntroduceRecycleAdapter(this);
        // Members scroll horizontally in a single row.
        recycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recycleView.setAdapter(introduceAdapter);
    }

    /**
     * 更新按钮状态
     */
    private void updateJoinState(final CompanyContact companyContact) {
        // Guards against touching views after the activity is gone.
        if (ActivityUtils.isActivityGone(this)) {
            return;
        }
        if (companyContact == null) {
            finish();
            return;
        }
        // Three cases by unstatus: "JOINED" hides the join button and the description, "APPLYED"
        // swaps in the rejoin and cancel controls, and any other value keeps the join button, only
        // disabling it when the company is not joinable.
        if ("JOINED".equals(companyContact.unstatus)) {
            joinButton.setVisibility(View.GONE);
            // INVISIBLE keeps the description's layout space here, while the other branches use
            // GONE and collapse it.
            descriptionEdit.setVisibility(View.INVISIBLE);
            statusHintView.setVisibility(View.VISIBLE);
        } else if ("APPLYED".equals(companyContact.unstatus)) {
            joinButton.setVisibility(View.GONE);
            descriptionEdit.setVisibility(View.GONE);
            statusHintView.setText(R.string.ext_247);
            statusHintView.setVisibility(View.VISIBLE);
            rejoinButton.setVisibility(View.VISIBLE);
            cancelApplyView.setVisibility(View.VISIBLE);
            rejoinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rejoinApply(CompanyIntroduceActivity.this.companyContact);
                }
            });
            cancelApplyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands the pending application to AccountCheck.leaveCompany for this contact.
                    AccountCheck.getInstance().leaveCompany(CompanyIntroduceActivity.this,
                            CompanyIntroduceActivity.this.companyContact, true);
                }
            });
        } else {
            if (!companyContact.joinable) {
                descriptionEdit.setVisibility(View.GONE);
                statusHintView.setVisibility(View.VISIBLE);
                statusHintView.setText(R.string.find_company_details_tips_unjoinable);
                joinButton.setEnabled(false);
            }
        }
    }

    /**
     * Sends a JoinRequestRemindReq for the contact's network; on success a dialog lists the
     * managers through getRemindTips with no button action, otherwise the server error is toasted.
     */
    private void rejoinApply(final CompanyContact contact) {
        if (contact == null) {
            return;
        }
        JoinRequestRemindReq req = new JoinRequestRemindReq();
        req.networkId = contact.networkId;
        NetClient.send(this, req, new EmptyResp(), new NetCallback<NetResponse>() {

            @Override
            public void onResult(NetResponse response) {
                // The response can arrive after the user has left, so a gone activity drops it.
                if (ActivityUtils.isActivityGone(CompanyIntroduceActivity.this)) {
                    return;
                }
                if (response.isOk()) {
                    DialogUtils.showHighDialog(CompanyIntroduceActivity.this,
                            getString(R.string.company_remind_dialog_title),
                            getRemindTips(contact),
                            ResourceUtils.getString2(R.string.confirm),
                            null);
                } else {
                    ToastUtils2.show(CompanyIntroduceActivity.this, response.getError());
                }
            }


        });
    }

    /**
     * Builds a JoinCompanyRequest from the network id, the entry type taken from fromType and the
     * trimmed description text, then updates the local status from the reply.
     */
    private void joinCompany(final CompanyContact companyContact) {
        if (companyContact == null) {
            return;
        }

        JoinCompanyRequest joinRequest = new JoinCompanyRequest();
        joinRequest.networkId = companyContact.networkId;
        if (fromType == 2) {
            //搜索加入
            joinRequest.type = "SEARCH";
        } else if (fromType == 1) {
            //通讯录加入
            joinRequest.type = "CONTACT";
        }
        joinRequest.msg = descriptionEdit.getText().toString().trim();

        NetClient.send(this, joinRequest, new CompanyContactResp(), new NetCallback<NetResponse>() {
            @Override
            public void onResult(NetResponse response) {
                if (response.isOk()) {
                    // An ok reply carrying code 100031 is treated as a direct join: status becomes
                    // "JOINED", the stored contact is updated, a toast shows and the screen exits;
                    // any other ok reply marks "APPLYED", saves the contact and shows the dialog
                    // listing managers.
                    if (response.getErrorCode() == 100031) {
                        //直接加入公司的话，退出界面并通知界面刷新
                        companyContact.unstatus = "JOINED";
                        dataHelper.updateContact(companyContact);
                        ToastUtils2.show(CompanyIntroduceActivity.this, getString(R.string.ext_246));
                        exitAfterJoin();
                    } else {
                        //已提交申请，弹出提示信息
                        companyContact.unstatus = "APPLYED";
                        dataHelper.saveContact(companyContact);
                        showValidateDialog(true, companyContact);
                    }
                } else {
                    // A failed reply only shows the error and leaves unstatus unchanged.
                    ToastUtils2.show(CompanyIntroduceActivity.this, response.getError());
                }

            }
        });
    }

    /**
     * Same formatting as getValidateTips but always lists the managers; a null contact gives the
     * template with an empty name list.
     */
    private String getRemindTips(CompanyContact companyContact) {
        if (companyContact == null) {
            return getString(R.string.company_validate_dialog_tips_remind, "");
        }
        String adminstr = CompanyContact.getManagersOrUsersStrs(companyContact.managers, CompanyContact.SPLIT_STRING);
        return getString(R.string.company_validate_dialog_tips_remind, adminstr);
    }

    /**
     * 解析intent数据
     */
    private void parseIntent(Intent intent) {
        // A null intent leaves companyContact null, so fillCompanyInfo later closes the screen.
        if (intent == null) {
            return;
        }
        fromType = intent.getIntExtra("BUNDLE_FROM_TYPE", 0);
        fromWhere = intent.getStringExtra("BUNDLE_COMPANY_DETAILS_FROMWHERE");
        // The contact arrives as a Serializable extra; without it the activity finishes, though
        // onCreate still runs the later steps, each of which checks for null.
        companyContact = (CompanyContact) intent.getSerializableExtra("BUNDLE_COMPANYCONTACT");
        if (companyContact == null) {
            finish();
            return;
        }
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        // Hides the right button and ellipsizes long company names at the end of the title.
        titleBar.setTopTitle(R.string.find_company_details_title);
        titleBar.setRightBtnStatus(View.INVISIBLE);
        TextView titleView = titleBar.getTopTitleView();
        if (titleView != null) {
            titleView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_company_introduce);
        initActionBar(this);
        dataHelper = new MyCompanyDataHelper(this);
        parseIntent(getIntent());
        initViews();
        fillCompanyInfo(companyContact);
        loadIntroduceData();

        // Lets the scroll view move when the keyboard opens over the description field.
        scrollView = findViewById(R.id.company_introduce_scroll);
        CommonUtil.autoScrollOnKeyboard(scrollView);
    }
}
