/*
 * Collects a new enterprise's name, industry and type, scale, area, free-service choice and
 * members, then creates it on the server and logs the user into it. onCreate registers a receiver
 * for the login-succeeded broadcast, reads the intent extras, binds the views and loads the
 * industry list. The complete button validates the form and calls submitCreate, whose success
 * stores mID and goes through enterNewEnterprise into loginExistingAccount. The type, scale and
 * member pickers report back through onActivityResult under request codes 15, 11 and 14. The
 * experience link takes another path and creates a default team instead.
 */
package com.galvonex.account.login.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.config.CustomerServiceConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.data.prefs.CredentialStore;
import com.melvenix.android.domain.IndustryBean;
import com.melvenix.android.domain.User;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.fragment.LoginFlow;
import com.melvenix.android.ui.view.UrlClickableSpan.SpanClickListener;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.analytics.EventTracker;
import com.dornemex.eas.eclite.commons.PhoneDialer;
import com.dornemex.eas.eclite.message.openserver.CreateCompanyReq;
import com.dornemex.eas.eclite.message.openserver.CreateCompanyResponse;
import com.dornemex.eas.eclite.message.openserver.IndustryListRequest;
import com.dornemex.eas.eclite.message.openserver.IndustryListResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.eas.eclite.ui.utils.CacheCleaner;
import com.dornemex.eas.eclite.ui.utils.ToastHelper;
import com.dornemex.emp.auth.AutoLoginHelper;
import com.dornemex.emp.prefs.EmpAccount;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.account.login.fragment.PhoneLoginFragment;
import com.galvonex.account.register.RegisterFlowUtil;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.contact.MobileContactSelectorActivity;
import com.galvonex.im.client.ImClientManager;
import com.galvonex.contact2.CompanyInfo;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.CreateDefaultTeamRequestNew;
import com.galvonex.ui.activity.ChoseTeamTypeAndIndustryActivity;
import com.galvonex.ui.adapter.CreateCompanyAddMembersAdapter;
import com.galvonex.ui.view.cn.qqtheme.framework.entity.City;
import com.galvonex.ui.view.cn.qqtheme.framework.entity.County;
import com.galvonex.ui.view.cn.qqtheme.framework.entity.Province;
import com.galvonex.utils.AreaPickerTask;
import com.galvonex.utils.EventReporter;
import com.galvonex.utils.PersonDbMigration;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.web.core.WebManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 创建企业页面
 *
 */
public class CreateEnterpriseActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Bundle from the launching intent, set only when the intent carried extras and null
     * otherwise.
     */
    private Bundle extras;
    /**
     * Account phone from the extras, passed through AppPrefs.stripTestPrefix. submitCreate
     * replaces an empty value with the bound phone, and the value is later saved as the login
     * account and login user name.
     */
    private String phone;
    /**
     * Password from the extras; startLogin uses it when no token is stored, and saveLoginInfo
     * stores it.
     */
    private String password;
    /**
     * Only whether this is null matters: it picks the label of the analytics event sent after a
     * successful create.
     */
    private String isFirstCreate;
    /**
     * Prefilled into the name input by initView, replaced by the trimmed input when complete is
     * tapped, and sent as the company name in the create request.
     */
    private String companyName = null;
    /**
     * industry and type are both set from one result of the type chooser (request code 15), and
     * both stay empty strings until then.
     */
    private String industry = "";
    private String type = "";
    private Button btnComplete;
    private EditText inputCompany;
    private TextView tvAlreadyHaveCompany;
    /**
     * Account store used by saveLoginInfo to keep the new enterprise id before logging in.
     */
    private EmpAccount empManager;
    private TextView tvExperience;//立即体验
    private RelativeLayout rlType;
    private TextView tvIndustry;
    private RelativeLayout rlScale;
    private TextView tvScale;
    /**
     * Filled from the server by loadIndustries. loadExtras creates it empty so that addAll always
     * has a list.
     */
    List<IndustryBean> industries;
    /**
     * Members shown in the horizontal list and sent with the create request. Index 0 is the
     * current user, whom the delete handler never removes; the complete button needs at least 3
     * entries.
     */
    private List<PersonDetail> members;
    /**
     * Set together by the area picker. submitCreate sends an area only when both province and city
     * are non-null.
     */
    public Province province;
    public City city;
    private ArrayList<Province> provinces = new ArrayList<>();
    /**
     * Enterprise id returned by a successful create. saveLoginInfo stores it, and
     * loginExistingAccount passes it as the eid for token login.
     */
    private String mID;
    /**
     * Static reference to the live instance, set in onCreate and cleared in onDestroy;
     * getCurrentActivity returns null when no instance exists.
     */
    private static Activity currentActivity;

    /**
     * Launch source from the extras. The value IS_FROM_EMPTY_COMPANY shows the experience link,
     * and it is the one non-blank value that is not forwarded on the create request.
     */
    private String fromWhere;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Must run before initView, which reads companyName and fromWhere. When there are no extras,
     * the string fields keep their defaults and companyName stays null.
     */
    private void loadExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.extras = extras;
            phone = extras.getString("mPhone");
            phone = AppPrefs.stripTestPrefix(phone);
            password = extras.getString("password");
            isFirstCreate = extras.getString("is_first_create");
            fromWhere = extras.getString("INTENT_FROMWHERE");
            companyName = extras.getString("BUNDLE_CREATE_COMPANY_NAME");
        }
        // Created outside the extras check so the industry list exists even when the intent has no
        // extras.
        industries = new ArrayList<>();
    }

    /**
     * 显示客服电话框
     */
    private void showCustomerServiceDialog() {
        // The first configured customer-service number becomes the dialog message. Cancel clears
        // and refocuses the name input so a new name can be typed, and the positive button dials
        // that same number. The dialog is reached from the duplicate-name dialog in submitCreate.
        String phone = CustomerServiceConfig.phones[0];
        String negative = ResourceUtils.getString(R.string.cancel);
        MyDialogBase.ButtonClickListener negativeListener = new MyDialogBase.ButtonClickListener() {
            @Override
            public void onBtnClick(View tag) {
                inputCompany.setText("");
                inputCompany.requestFocus();
            }
        };
        String positive = ResourceUtils.getString(R.string.contact_login_checkconde_dail);
        MyDialogBase.ButtonClickListener positiveListener = new MyDialogBase.ButtonClickListener() {
            @Override
            public void onBtnClick(View tag) {
                PhoneDialer.dial(CreateEnterpriseActivity.this, CustomerServiceConfig.phones[0]);
            }
        };
        DialogUtils.showTwoButtonDialog(this, null, phone, negative,
                negativeListener, positive, positiveListener);
    }

    /**
     * Opens ShowIndustryAndTypesActivity for a result, with flags that choose which list it shows.
     * The only caller asks for scale alone under code 11, and onActivityResult reads that result
     * back as an IndustryBean.
     */
    private void startShowIndustryAndTypes(Context context, String get_industry_id, int requestCode,
            boolean needGetScale, boolean needGetIndustry, boolean needGetType) {
        Intent intent = new Intent();
        intent.setClass(CreateEnterpriseActivity.this, ShowIndustryAndTypesActivity.class);
        intent.putExtra("intent_get_industry",
                needGetIndustry);
        intent.putExtra("intent_get_scale", needGetScale);
        intent.putExtra("intent_get_type", needGetType);
        intent.putExtra("intent_get_industry_id", get_industry_id);
        startActivityForResult(intent, requestCode);

    }

    /**
     * Returns the validateInput result unchanged; type is the field label that is put in front of
     * the empty-input toast.
     */
    private boolean checkInput(EditText input, String type) {
        if (!validateInput(input, type)) {
            return false;
        }
        return true;
    }


    /**
     * Shared by both login paths in startLogin. Either outcome calls saveLoginState, whose
     * broadcast also finishes this activity through loginReceiver. On failure, enterHomeIfOffline
     * is called with false as well.
     */
    private RegisterFlowUtil.LoginCallback loginCallback = new RegisterFlowUtil.LoginCallback() {
        @Override
        public void onUserLoggedIn(User user) {
            saveLoginState();
        }

        @Override
        public void onLoginFailed(int errorCode, String errorMsg) {
            saveLoginState();
            RegisterFlowUtil.getInstance().enterHomeIfOffline(CreateEnterpriseActivity.this, false);
        }
    };

    /**
     * 登录账号
     */
    private void loginExistingAccount() {
        // The IM connection is dropped before logging into the newly created enterprise.
        ImClientManager.getInstance().disconnect();

        // Two paths. With a stored token, the user logs in by token into the enterprise mID.
        // Without one, the code falls back to the account and password that saveLoginInfo just
        // stored, and does nothing if either is empty.
        String token = UserPrefs.getToken();
        String eid = mID;
        String extId = UserPrefs.getTokenSecret();
        if (!TextUtils.isEmpty(token)) {
            // The person database is rebuilt before token login whenever PersonDbMigration reports
            // that it is needed.
            if (PersonDbMigration.needsDbMigration()) {
                PersonDbMigration.rebuildPersonDatabase();
            }
            // The loading dialog shown by submitCreate is dismissed before the token login starts.
            LoadingDialogHelper.getInstance().dismissLoading();
            SchemeRouter.loginWithToken(this, token, extId, eid, null, new SchemeRouter.TokenLoginCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onCancel() {
                    // In the cancel case, this starts home after auth. Its callback resets
                    // loginStep, closes any existing home instance, re-enables event reporting,
                    // enters home, broadcasts login success and finishes. WebManager is cleared as
                    // soon as this call returns, without waiting for the callback.
                    ActivityIntentTools.startHomeAfterAuth(CreateEnterpriseActivity.this, null,
                            new SchemeRouter.AfterAuthCallback() {
                        @Override
                        public void onAfterAuth() {
                            AppConfig2.loginStep = 0;
                            HomeMainFragmentActivity.finishInstance();
                            EventReporter.ReportFlags.enabled = true;
                            RegisterFlowUtil.getInstance().enterHome(CreateEnterpriseActivity.this);
                            sendBroadcast(new Intent("com.dornemex.xt.login_succeed"));
                            finish();
                        }
                    }, false, true);
                    WebManager.getInstance().clear();
                }

                @Override
                public void onFailure(String content) {
                    // The failure message is shown, then LoginActivity opens with an extra that
                    // asks for the phone login fragment. The cache is cleared only when the
                    // environment for the current input user name is not the online one.
                    ToastUtils2.showToast(CreateEnterpriseActivity.this, content);
                    Bundle bundle = new Bundle();
                    //跳转登录页面,并默认显示手机输入页
                    bundle.putString("extra_show_fagment", PhoneLoginFragment.class.getSimpleName());
                    ActivityIntentTools.startActivityOrFinish(CreateEnterpriseActivity.this, LoginActivity.class, bundle);
                    if (!AppPrefs.isOnlineEnv(UserPrefs.getCurrentInputUserName())) {
                        CacheCleaner.clearCache(CreateEnterpriseActivity.this);
                    }
                }
            }, false);
        } else {
            String userName = UserPrefs.getLoginAccount();
            String pwd = CredentialStore.getPassword();
            if (!TextUtils.isEmpty(userName)
                    && !TextUtils.isEmpty(pwd)) {
                // A successful login continues into startLogin. An unsuccessful response clears
                // loginAfterCreate, shows the error, dismisses the loading dialog and re-enables
                // the submit button so the user can try again.
                AutoLoginHelper.login(this,
                        new AutoLoginHelper.LoginListener() {

                            @Override
                            public boolean onLoginSuccess() {
                                startLogin();
                                return true;
                            }

                            @Override
                            public boolean onResponse(Response response) {
                                super.onResponse(response);
                                if (!response.isSuccess()) {
                                    AppConfig2.loginAfterCreate = false;
                                    showToast(response.getError().getErrorMessage());
                                    LoadingDialogHelper.getInstance().dismissLoading();
                                    setSubmitEnabled(true);
                                }
                                return true;
                            }
                        });
            }
        }
    }

    /**
     * 用户登录
     */
    private void startLogin() {
        // Any existing home instance is closed and loginStarted is set. Then either a password
        // login with phone and password runs (when no token is stored) or a stored-token login;
        // both report to loginCallback.
        HomeMainFragmentActivity.finishInstance();
        String token = UserPrefs.getToken();
        AppConfig2.loginStarted = true;
        if (StringUtils2.isEmpty(token)) {
            RegisterFlowUtil.getInstance().loginWithPassword(this,
                    phone, password, loginCallback, true);
        } else {
            RegisterFlowUtil.getInstance().loginWithStoredToken(this,
                    loginCallback, true);
        }
    }

    /**
     * The broadcast also reaches this activity's own loginReceiver, which finishes it. Login mode
     * 0 and the phone are stored as the login user name.
     */
    private void saveLoginState() {
        sendBroadcast(new Intent("com.dornemex.xt.login_succeed"));
        EmpAccountManager.getInstance().putInt("login_mode", 0);
        EmpAccountManager.getInstance().putString("login_user_name", phone);

    }

    /**
     * 保存信息
     */
    private void saveLoginInfo() {
        // Must run before loginExistingAccount, because its fallback path reads the login account
        // and password back from UserPrefs and CredentialStore, and token login uses mID.
        empManager.saveEid(mID);
        UserPrefs.saveLoginAccount(phone);
        CredentialStore.setPassword(password);
    }

    /**
     * Called from validateInput when the industry text is blank. The null guard covers calls made
     * before initView has bound the row.
     */
    private void showTypeEmptyHint() {
        if (rlType == null) {
            return;
        }
        ToastUtils2.showToast(this, getResources().getString(R.string.enterprise_input_leixing_tips));
        // The row switches to the empty-state drawable while it flashes, and onAnimationEnd
        // restores the normal item drawable.
        rlType.setBackgroundResource(R.drawable.selector_create_enterprise_leixing_empty);

        AlphaAnimation alpha = new AlphaAnimation(1, 0.3f);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                rlType.setBackgroundResource(R.drawable.selector_listview_item);
            }
        });
        // Repeat count 5 gives 6 passes of 300 ms, reversing between alpha 1 and 0.3, so the flash
        // lasts about 1.8 seconds.
        alpha.setRepeatCount(5);
        alpha.setDuration(300);
        alpha.setRepeatMode(Animation.REVERSE);

        rlType.startAnimation(alpha);
    }

    /**
     * 立即体验
     */
    private void setupExperienceLink() {
        // The whole later-tip string is the span text. Only the experience substring inside it is
        // made clickable, in color fc5.
        String tipStr = ResourceUtils.getString(R.string.create_team_later);
        String hintStr = tipStr;
        String clickStr = ResourceUtils.getString(R.string.experience_immediately);
        SpannableString spanString = new SpannableString(hintStr);
        ActivityUtils.setSpanClickable(this, tvExperience, spanString, clickStr, new SpanClickListener() {

            @Override
            public void onClick(String linkStr) {
                AnalyticsUtils.traceEvent("reg_guide", ResourceUtils.getString(R.string.experience_immediately));
                //EV 立即体验点击
                if (EventReporter.ReportCounters.retryCount == 1 || EventReporter.ReportCounters.retryCount == 2) {
                    EventTracker.trackRegister("[G_register]experience_button_click");
                } else if (EventReporter.ReportCounters.retryCount == 3 || EventReporter.ReportCounters.retryCount == 4) {
                    EventTracker.trackForgotPassword("[G_forgot_password]experience_button_click");
                }
                createDefaultTeam();// 创建默认工作圈，进入体验模式
            }

        }, R.color.fc5);
    }

    /**
     * 创建默认工作圈
     */
    private void createDefaultTeam() {
        // Returns silently when there is no user id; otherwise a loading dialog is shown while the
        // request is queued.
        if (StringUtils2.isBlank(Me.get().userId)) {
            return;
        }

        LoadingDialogHelper.getInstance().showLoading(CreateEnterpriseActivity.this, "");
        CreateDefaultTeamRequestNew request = new CreateDefaultTeamRequestNew(
                new Response.ResponseCallback<CompanyInfo>() {

                    @Override
                    protected void onSuccess(CompanyInfo data) {
                        onTeamCreated(data);
                    }

                    @Override
                    protected void onFail(NetworkException e) {
                        // On failure, the loading dialog is dismissed and the experience link gets
                        // back its fc5 color and clickable state. The toast shows the server
                        // message, or the generic server-error text when that message is blank.
                        LoadingDialogHelper.getInstance().dismissLoading();
                        tvExperience.setTextColor(getResources().getColor(R.color.fc5));
                        tvExperience.setClickable(true);
                        tvExperience.setEnabled(true);

                        String errorMessage = e.getErrorMessage();
                        if (StringUtils2.isBlank(errorMessage)) {
                            errorMessage = ResourceUtils.getString(R.string.request_server_error);
                        }
                        ToastHelper.showMessage(CreateEnterpriseActivity.this, errorMessage);
                    }

                    // With data present, a LoginFlow for the returned eid is kept in
                    // companyFragment and its login is started.
                    protected void onTeamCreated(CompanyInfo data) {
                        if (data != null) {
                            String eid = data.getEid();
                            companyFragment = new LoginFlow(CreateEnterpriseActivity.this, eid);
                            companyFragment.login();
                        }
                    }

                }
        );
        // The request carries the current user id and the stored login account.
        request.setUserId(Me.get().userId);
        request.setUserName(UserPrefs.getLoginAccount());
        NetworkManager.getInstance().enqueue(request);
    }

    //填充成员
    private CreateCompanyAddMembersAdapter membersAdapter;
    RecyclerView recyclerMembers;
    ImageView ivAddPeople;
    TextView tvAreaValue;
    RelativeLayout rlArea;
    /**
     * The free-service row and its tips become visible only after an area has been picked, but the
     * switch state is sent on every create request.
     */
    RelativeLayout rlFreeService;
    TextView tvFreeServiceTips;
    SwitchCompat switchFreeService;

    /**
     * Needs recyclerMembers, so initView calls it only after the views are bound. It builds the
     * list with the current user at index 0.
     */
    private void initMembers() {
        members = new ArrayList<PersonDetail>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerMembers.setLayoutManager(linearLayoutManager);
        membersAdapter = new CreateCompanyAddMembersAdapter(this, members);
        membersAdapter.setOnItemDeleteListener(new CreateCompanyAddMembersAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDelete(int position) {
                // The position > 0 check keeps index 0, the current user, in the list.
                if (position > 0 && members != null && members.size() > 0) {
                    members.remove(position);
                    membersAdapter.notifyDataSetChanged();
                }
            }
        });
        recyclerMembers.setAdapter(membersAdapter);
        // Me's person is reused when its phone is blank or the typed user name equals Me's phone.
        // Its userName is preferred as the name, falling back to the typed user name. If Me's
        // phone differs from the typed name, a new entry uses the typed name as both name and
        // phone.
        PersonDetail person = Me.get().getMe();
        if (person == null) {
            person = new PersonDetail();
            person.name = UserPrefs.getCurrentInputUserName();
            person.defaultPhone = UserPrefs.getCurrentInputUserName();
        } else {
            if (StringUtils2.isBlank(person.defaultPhone)
                    || UserPrefs.getCurrentInputUserName().equals(Me.get().defaultPhone)) {
                if (!StringUtils2.isBlank(person.userName)) {
                    person.name = person.userName;
                } else if (StringUtils2.isBlank(person.name)) {
                    person.name = UserPrefs.getCurrentInputUserName();
                }
                if (StringUtils2.isBlank(person.defaultPhone)) {
                    person.defaultPhone = UserPrefs.getCurrentInputUserName();
                }
            } else {
                person = new PersonDetail();
                person.name = UserPrefs.getCurrentInputUserName();
                person.defaultPhone = UserPrefs.getCurrentInputUserName();
            }

        }
        members.add(person);
        membersAdapter.notifyDataSetChanged();

    }

    /**
     * 进入新创建的企业
     */
    private void enterNewEnterprise() {
        // loginAfterCreate is set here and cleared only on the auto-login failure path. The
        // credentials and eid are saved first, because loginExistingAccount reads them back.
        AppConfig2.loginAfterCreate = true;
        saveLoginInfo();
        loginExistingAccount();
    }

    @Override
    public void finish() {
        // The shared loading dialog is dismissed before the activity finishes, on every exit path.
        // The slide-out-to-right animation is applied after super.finish.
        LoadingDialogHelper.getInstance().dismissLoading();
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.activity_out_to_right);
    }

    /**
     * 提交创建，成功之后的处理
     */
    private void submitCreate() {
        // The loading dialog is shown and the button disabled so that a second tap cannot send a
        // second request. The onFail path and the not-ok result path undo both.
        LoadingDialogHelper.getInstance().showLoading(CreateEnterpriseActivity.this, "");
        //防止重复点击
        setSubmitEnabled(false);
        final CreateCompanyReq request = new CreateCompanyReq();
        // Without a phone from the extras, the account falls back to the phone bound in UserPrefs.
        if (TextUtils.isEmpty(phone)) {
            phone = UserPrefs.getBindPhone();
        }

        request.account = phone;
        request.companyName = companyName;
        request.industry = industry;
        // Scale is read from the label text that the scale picker set, not from a separate field.
        request.scale = tvScale.getText().toString().trim();
        request.type = type;
        request.freeService = switchFreeService.isChecked();
        if (!StringUtils2.isBlank(fromWhere) && !fromWhere.equals("IS_FROM_EMPTY_COMPANY"))
            request.fromWhere = fromWhere;
        // The area is sent as JSON that joins province and city with "!". For example, ids A and B
        // give the code "A!B", and names are joined the same way. A JSON error leaves area unset.
        if (province != null && city != null) {
            try {
                JSONObject areaJson = new JSONObject();
                areaJson.put("code", province.getAreaId() + "!" + city.getAreaId());
                areaJson.put("name", province.getAreaName() + "!" + city.getAreaName());
                request.area = areaJson.toString();
            } catch (Exception e) {

            }
        }

        // Each member becomes a phone and name object, in list order with the current user first.
        // An exception leaves persons unset.
        if (members != null && !members.isEmpty()) {
            JSONArray membersAry = new JSONArray();
            try {
                for (int i = 0; i < members.size(); i++) {
                    JSONObject membersJson = new JSONObject();
                    membersJson.put("phone", members.get(i).defaultPhone);
                    membersJson.put("name", members.get(i).name);
                    membersAry.put(membersJson);
                }
                request.persons = membersAry;
            } catch (Exception e) {

            }
        }

        // run fills this response on the background thread. onSuccess only means the send did not
        // throw, so isOk is checked there.
        final CreateCompanyResponse result = new CreateCompanyResponse();
        BackgroundTask.runTask(null, new BackgroundTask.NetworkTaskCallback<Object>() {

            @Override
            public void onFail(Object param1, AbsException e) {
                LoadingDialogHelper.getInstance().dismissLoading();
                setSubmitEnabled(true);
            }

            @Override
            public void onSuccess(Object param1) {
                // Nothing is touched if the activity was destroyed while the request was running.
                if (ActivityUtils.isActivityDestroyed(CreateEnterpriseActivity.this)) {
                    return;
                }
                if (!result.isOk()) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    setSubmitEnabled(true);
                    // Either existing-enterprise error code opens a dialog. Its first button
                    // clears the name for a new attempt, and the second opens the customer-service
                    // dialog. Other errors show the server text as a toast.
                    if (result.getErrorCode() == ExceptionCodeMessage.ERR_CODE_ENTERPRISE_EXISTED
                            || result.getErrorCode() == ExceptionCodeMessage.ERR_CODE_ENTERPRISE_EXISTED_YZJ) {
                        String message = getString(R.string.create_company_error_tips_same, companyName);

                        DialogUtils.showTwoButtonDialog(CreateEnterpriseActivity.this, null, message,
                                ResourceUtils.getString(R.string.account_11), new MyDialogBase.ButtonClickListener() {
                                    @Override
                                    public void onBtnClick(View v) {
                                        inputCompany.setText("");
                                        inputCompany.requestFocus();
                                    }
                                }, ResourceUtils.getString(R.string.act_app_details_layout_tv_customer_service_text),
                                new MyDialogBase.ButtonClickListener() {
                                    @Override
                                    public void onBtnClick(View v) {
                                        showCustomerServiceDialog();
                                    }
                                });
                    } else {
                        showToast(result.getError());
                    }
                    return;
                }
                // mID must be set before enterNewEnterprise, because saveLoginInfo and the token
                // login both read it.
                mID = result.eid;

                AnalyticsUtils.traceEvent("band_create_open", isFirstCreate == null ? "创建其他工作圈" : "创建首个工作圈");

                //EV 创建成功
                if (EventReporter.ReportCounters.retryCount == 1 || EventReporter.ReportCounters.retryCount == 2) {
                    EventTracker.trackRegister("[G_register]create_team+_successfully");
                } else if (EventReporter.ReportCounters.retryCount == 3 || EventReporter.ReportCounters.retryCount == 4) {
                    EventTracker.trackForgotPassword("[G_forgot_password]create_team_successfully");
                }
                enterNewEnterprise();
                AnalyticsUtils.onEvent("band_create_ok");
            }

            @Override
            public void run(Object param1) throws AbsException {
                NetRequestSender.sendRequest(request, result);
            }
        });
    }

    //获取行业列表
    private void loadIndustries() {
        // Asks the server for the "industry" code list and appends any non-empty result to
        // industries. On error, a toast shows the server message or the fallback text.
        IndustryListRequest request = new IndustryListRequest();
        request.code = "industry";
        NetClient.send(this, request, new IndustryListResponse(), new NetCallback() {

            @Override
            public void onResponse(Object object) {
                NetResponse response = (NetResponse) object;
                if (response.isSuccess()) {
                    IndustryListResponse industryResponse = (IndustryListResponse) response;
                    if (industryResponse != null) {
                        if (!CollectionUtils2.isEmpty(industryResponse.industries)) {
                            industries.addAll(industryResponse.industries);
                        }
                    }
                } else {
                    String defaultMessage = ResourceUtils.getString(R.string.get_industry_type);
                    String errorMessage = response.getError();
                    if (!StringUtils2.isBlank(errorMessage)) {
                        defaultMessage = errorMessage;
                    }
                    ToastUtils2.showToast(CreateEnterpriseActivity.this, defaultMessage);
                }
            }
        });
    }

    /**
     * Checks run in order and only the first failure is reported. The name must be non-empty and
     * differ from its hint, its width must be at most 120, and the industry and then the scale
     * labels must be non-blank. For width, 60 wide characters (120) pass, while 61 (122) open the
     * length dialog.
     */
    private boolean validateInput(EditText view, String hint) {
        String strInput = view.getText().toString().trim();
        if (StringUtils2.isEmpty(strInput) || strInput.equals(view.getHint())) {
            showToast(hint + getString(R.string.account_toast_4));
            return false;
        } else {
            int length = getStringWidth(strInput);
            if (length > 120) {
                DialogUtils.showConfirmDialog(this, null,
                        getString(R.string.create_enterprise_error_length), getString(R.string.contact_makesure), null);
                return false;
            } else if (StringUtils2.isBlank(tvIndustry.getText().toString().trim())) {
                showTypeEmptyHint();
                return false;
            } else if (StringUtils2.isBlank(tvScale.getText().toString().trim())) {
                showToast(getString(R.string.account_toast_5));
                return false;
            } else
                return true;
        }
    }

    /**
     * A blank value leaves the view's previous text in place.
     */
    private void setTextIfNotEmpty(TextView textView, String string) {
        if (StringUtils2.isBlank(string)) {
            return;
        }
        textView.setText(string);
    }

    /**
     * Clickable, enabled and focusable are always switched together.
     */
    private void setSubmitEnabled(boolean enable) {
        btnComplete.setClickable(enable);
        btnComplete.setEnabled(enable);
        btnComplete.setFocusable(enable);
    }

    private void showToast(String msg) {
        ToastUtils2.showToastWithDuration(CreateEnterpriseActivity.this, msg, 0);
    }

    /**
     * The saved name is prefilled before the listeners are attached, and initMembers runs only
     * after recyclerMembers is bound. The experience link is shown only when fromWhere is
     * IS_FROM_EMPTY_COMPANY.
     */
    private void initView() {
        inputCompany = (EditText) findViewById(R.id.input_company);
        if (!StringUtils2.isBlank(companyName)) {
            inputCompany.setText(companyName);
        }
        btnComplete = (Button) findViewById(R.id.input_complete);
        tvAlreadyHaveCompany = (TextView) findViewById(R.id.tv_already_have_commany);
        tvExperience = (TextView) findViewById(R.id.btn_experence_company);

        rlType = (RelativeLayout) findViewById(R.id.rl_leixing);
        tvIndustry = (TextView) findViewById(R.id.tv_leixing);
        tvIndustry.setHint(R.string.account_8);
        rlScale = (RelativeLayout) findViewById(R.id.rl_guimo);
        tvScale = (TextView) findViewById(R.id.tv_guimo);
        tvType = (TextView) findViewById(R.id.tv_type);
        recyclerMembers = (RecyclerView) findViewById(R.id.lv_add_members);
        ivAddPeople = (ImageView) findViewById(R.id.iv_to_addpeoples);
        tvAreaValue = (TextView) findViewById(R.id.tv_area_value);
        rlArea = (RelativeLayout) findViewById(R.id.rl_area);
        rlFreeService = (RelativeLayout) findViewById(R.id.rl_free_service);
        switchFreeService = (SwitchCompat) findViewById(R.id.switch_free_service);
        tvFreeServiceTips = (TextView) findViewById(R.id.tv_free_service_tips);
        initMembers();

        btnComplete.setOnClickListener(this);
        tvAlreadyHaveCompany.setOnClickListener(this);
        rlType.setOnClickListener(this);
        rlScale.setOnClickListener(this);
        ivAddPeople.setOnClickListener(this);
        rlArea.setOnClickListener(this);
        setupExperienceLink();

        tvExperience.setVisibility(
                !TextUtils.isEmpty(fromWhere) && fromWhere.equals("IS_FROM_EMPTY_COMPANY") ? View.VISIBLE : View.GONE);
    }

    TextView tvType;

    /**
     * ChoseTeamTypeAndIndustryActivity returns its pick as an "Industry" extra in the form
     * name##type, which the code-15 case of onActivityResult splits.
     */
    private void startChooseTeamType(int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, ChoseTeamTypeAndIndustryActivity.class);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopTitle(getResources().getString(R.string.enterprise_name_title_txt));
        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CreateEnterpriseActivity.this.finish();
            }
        });
    }

    /**
     * Characters from 0x0391 to 0xFFE5 count 2, those from 0x0000 to 0x00FF count 1, and all
     * others count 0. For example, "ab" followed by one wide character gives 1+1+2 = 4, which
     * validateInput compares with 120.
     */
    public int getStringWidth(String s) {// 获取字符串真实长度
        int length = 0;
        char[] ch1 = s.toCharArray();
        for (int i = 0; i < ch1.length; i++) {
            if (ch1[i] >= 0x0391 && ch1[i] <= 0xFFE5) {
                length += 2;
            } else if (ch1[i] >= 0x0000 && ch1[i] <= 0x00FF) {
                length++;
            }
        }
        return length;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no data or not RESULT_OK are ignored, so cancelling a picker keeps the
        // current values.
        if (data == null) {
            return;
        } else if (resultCode != RESULT_OK) {
            return;
        } else {
            switch (requestCode) {
                case 14: {
                    // The member selector returns its list through ObjectHolder2, which is cleared
                    // after reading. The current user, whom onClick left out of the list handed to
                    // the selector, is rebuilt by the same rules as initMembers and put back at
                    // position 0.
                    List<PersonDetail> addMembers = new ArrayList<>();
                    List<PersonDetail> getAddMembers = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
                    if (getAddMembers != null) {
                        addMembers.addAll(getAddMembers);
                    }
                    ObjectHolder2.getInstance().setObject(null);
                    members.clear();
                    members.addAll(addMembers);
                    PersonDetail person = Me.get().getMe();
                    if (person == null) {
                        person = new PersonDetail();
                        person.name = UserPrefs.getCurrentInputUserName();
                        person.defaultPhone = UserPrefs.getCurrentInputUserName();
                    } else {
                        if (StringUtils2.isBlank(person.defaultPhone)
                                || UserPrefs.getCurrentInputUserName().equals(Me.get().defaultPhone)) {
                            if (!StringUtils2.isBlank(person.userName)) {
                                person.name = person.userName;
                            } else if (StringUtils2.isBlank(person.name)) {
                                person.name = UserPrefs.getCurrentInputUserName();
                            }
                            if (StringUtils2.isBlank(person.defaultPhone)) {
                                person.defaultPhone = UserPrefs.getCurrentInputUserName();
                            }
                        } else {
                            person = new PersonDetail();
                            person.name = UserPrefs.getCurrentInputUserName();
                            person.defaultPhone = UserPrefs.getCurrentInputUserName();
                        }
                    }
                    members.add(0, person);
                    membersAdapter.notifyDataSetChanged();
                    break;
                }
                // The scale bean's name is put into tvScale, which submitCreate reads back; a
                // blank name keeps the earlier choice.
                case 11: {
                    IndustryBean scale = (IndustryBean) data
                            .getSerializableExtra("intent_get_industry_bean");
                    if (scale != null) {
                        setTextIfNotEmpty(tvScale, scale.name);
                    }
                    break;
                }
                case 15: {
                    // The extra is split on "##": the first part is shown and stored as industry,
                    // and the second is stored as type. For example, "X##Y" gives industry X and
                    // type Y.
                    String[] industry = (data.getStringExtra("Industry")).split("##");
                    if (industry != null) {
                        setTextIfNotEmpty(tvIndustry, industry[0]);
                        this.industry = industry[0];
                        type = industry[1];
                    }
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Ends by calling this class's finish, which dismisses the loading dialog and plays the
        // slide-out animation.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id for the type row, scale row, complete button, already-have-company
        // text, add-people icon and area row.
        int id = v.getId();
        if (id == R.id.rl_leixing) {
            startChooseTeamType(15);
        } else if (id == R.id.rl_guimo) {
            startShowIndustryAndTypes(CreateEnterpriseActivity.this, "", 11, true,
                    false, false);
        } else if (id == R.id.input_complete) {
            AnalyticsUtils.onEvent("invite_company_create_click");
            String hint = ResourceUtils.getString(R.string.menu_left_team);
            // Validation must pass before the trimmed name overwrites companyName.
            if (!checkInput(inputCompany, hint)) {
                return;
            }
            companyName = inputCompany.getText().toString().trim();

            // Fewer than 3 members, counting the current user, shows a dialog and sends nothing.
            // For example, the user plus one added member is 2.
            if (members == null || members.isEmpty() || members.size() < 3) {
                DialogUtils.showConfirmDialog(this, "", ResourceUtils
                        .getString(R.string.account_9), ResourceUtils.getString(R.string.account_10), null);
                return;
            }
            //EV 创建视点击
            if (EventReporter.ReportCounters.retryCount == 1 || EventReporter.ReportCounters.retryCount == 2) {
                EventTracker.trackRegister("[G_register]create_team_button_click");
            } else if (EventReporter.ReportCounters.retryCount == 3 || EventReporter.ReportCounters.retryCount == 4) {
                EventTracker.trackForgotPassword("[G_forgot_password]create_team_button_click");
            }
            submitCreate();

        } else if (id == R.id.tv_already_have_commany) {
            // The already-have-company text starts the SETCOMPANY action.
            ActivityIntentTools.startByAction(CreateEnterpriseActivity.this, "SETCOMPANY");

        } else if (id == R.id.iv_to_addpeoples) {
            Intent intent = new Intent();
            intent.setClass(CreateEnterpriseActivity.this, MobileContactSelectorActivity.class);
            intent.putExtra("intent_isfrom_create_company", true);
            intent.putExtra("intent_isfrom_personcontactselect", true);
            // Hands the selector a copy of the list without the current user, so it shows only
            // the other members. The entry is matched by object first, then by the phone equal to
            // the user name typed last, and only the first match is removed.
            List<PersonDetail> selected = members != null ? new ArrayList<PersonDetail>(members) : null;
            if (selected != null && Me.get().getMe() != null && selected.contains(Me.get().getMe())) {
                selected.remove(Me.get().getMe());
            } else if (selected != null && selected.size() > 0) {
                for (int i = 0; i < selected.size(); i++) {
                    if (selected.get(i).defaultPhone.equals(UserPrefs.getCurrentInputUserName())) {
                        selected.remove(i);
                        break;
                    }
                }
            }
            // The copy goes to the selector through ObjectHolder2, and the selector's answer comes
            // back under request code 14.
            ObjectHolder2.getInstance().setObject(selected);
            startActivityForResult(intent, 14);
        } else if (id == R.id.rl_area) {
            // The picker starts from the two default place strings. A pick shows province and city
            // joined by a \b character, stores both for submitCreate, and reveals the free-service
            // row and its tips.
            AreaPickerTask task = new AreaPickerTask(this, true, new AreaPickerTask.OnAreaPickedListener() {
                @Override
                public void onAreaPicked(Province province, City city, County county) {
                    tvAreaValue.setText(province.getAreaName() + "\b" + city.getAreaName());
                    CreateEnterpriseActivity.this.province = province;
                    CreateEnterpriseActivity.this.city = city;
                    rlFreeService.setVisibility(View.VISIBLE);
                    tvFreeServiceTips.setVisibility(View.VISIBLE);
                }
            });
            task.execute(ResourceUtils.getString(R.string.beijing),
                    ResourceUtils.getString(R.string.beijing_province));
        }
    }

    /**
     * Finishes this activity when any login-succeeded broadcast arrives, including the ones this
     * activity sends itself, unless it is already finishing.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.dornemex.xt.login_succeed")) {
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    };
    /**
     * Holds the LoginFlow started for the default team created from the experience link.
     */
    LoginFlow companyFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // currentActivity is set first, and the receiver is registered before any code here can
        // send the login broadcast. Extras are read before initView, which needs them, and the
        // industry list loads last.
        super.onCreate(savedInstanceState);
        currentActivity = this;
        setContentView(R.layout.enterprise_organize_create);
        initTitleBar(this);
        empManager = EmpAccount.getInstance();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dornemex.xt.login_succeed");
        registerReceiver(loginReceiver, filter);
        loadExtras();
        initView();
        loadIndustries();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate and clears the static reference so
        // getCurrentActivity returns null.
        unregisterReceiver(loginReceiver);
        currentActivity = null;
        super.onDestroy();
    }

}
