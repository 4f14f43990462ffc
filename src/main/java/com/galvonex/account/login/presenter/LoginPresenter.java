/*
 * Runs the login screen's account flows. login() signs in with stored credentials and, on failure,
 * branches on the server error code to show dialogs or move to another screen. loginWithPassword()
 * signs in through WechatLoginHelper and can fall back to a saved "account|password" string.
 * Unactivated-account and domain-authentication errors go through handleRegisterError, whose
 * dialogs call back into the activation, verification and phone-bind requests; each request
 * reports success to the LoginView2 given to setView and shows a toast on failure. The phone field
 * is shared: start() reads it from the launching intent, and login() and doLogin() replace or
 * refill it from UserPrefs.
 */
package com.galvonex.account.login.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.base.BaseEvent;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.MelvenixDbBuilder;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.data.prefs.CredentialStore;
import com.melvenix.android.domain.User;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.melvenix.android.ui.activity.MobileBindInputActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.TextUtil;
import com.dornemex.eas.eclite.message.openserver.AddOrgMembersResponse;
import com.dornemex.eas.eclite.message.openserver.ActivateAccountRequest;
import com.dornemex.eas.eclite.message.openserver.PhoneBindRequest;
import com.dornemex.eas.eclite.support.dialog.CommonDialogs;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.eas.eclite.ui.utils.CacheCleaner;
import com.dornemex.eas.eclite.ui.utils.ToastHelper;
import com.dornemex.emp.login.LoginHelper;
import com.dornemex.emp.net.message.mcloud.EmailVerifyRequest;
import com.galvonex.account.login.activity.ECRegisterRealActivity;
import com.galvonex.account.login.auth.WechatLoginHelper;
import com.galvonex.account.login.request.BaseLoginRequest;
import com.galvonex.account.register.RegisterFlowUtil;
import com.galvonex.contact.helper.ContactManager;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.network.Response;
import com.galvonex.utils.PersonDbMigration;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.web.ui.WebLauncher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LoginPresenter — login flow controller (activation, password errors, domain authentication).
 */
public abstract class LoginPresenter implements BaseEvent
{

    /**
     * Host screen, used as the context for every dialog, request and navigation; onAuthCancel
     * finishes it once the password login completes.
     */
    protected Activity activity;
    /**
     * Account being logged in. start() sets it from the "mPhone" extra, login() replaces it with
     * the saved login account, and doLogin() refills it when it is empty. traceLoginSuccess labels
     * the login by whether it is numeric.
     */
    protected String phone;
    /**
     * Passed to the stored-credential login in login(); it stays empty until setAccountType is
     * called.
     */
    private String accountType = "";
    /**
     * Receiver of request and login results. It is null until setView is called, and the network
     * callbacks call it without a null check, so setView must come before any reply arrives.
     */
    protected LoginView2 view;

    /**
     * Sets no view; callers must follow this with setView.
     */
    public LoginPresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Used when the server requires a password change and sends a forceUrl. The message is the
     * server's error text, and the button text comes from forceButtonMsg.
     */
    private void showModifyPwdDialog(final String url, String message,String btnText) {
        DialogUtils.showConfirmDialog(activity, null, message, btnText, new MyDialogBase.ButtonClickListener() {
            @Override
            public void onBtnClick(View view) {
              WebLauncher.openUrl(activity,url);
            }
        },false,false);
    }

    /**
     * Asks the user to confirm domain authentication for phoneStr, and shows nothing when phoneStr
     * is empty. Confirming sends an activation request when the server returned an original
     * password, and a phone-bind request otherwise.
     */
    private void showDomainAuthDialog(final String phoneStr, String email, final String originPwd){
        if (TextUtils.isEmpty(phoneStr)){
            return;
        }
        String message = activity.getString(R.string.contact_login_domain_authentication_tips1) +
                phoneStr + activity.getString(R.string.contact_login_domain_authentication_tips2);
        String ok = ResourceUtils.getString(R.string.confirm);
        DialogUtils.showConfirmDialog(activity, "", message,
                ResourceUtils.getString(R.string.btn_dialog_cancel),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        // Cancel only records an analytics click under a fixed label.
                        AnalyticsUtils.logClick("\u53d6\u6d88");
                    }
                }, ok, new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        AnalyticsUtils.logEvent("reg_ok");
                        AnalyticsUtils.logClick("\u786e\u5b9a");
                        if (!StringUtils2.isBlank(originPwd)) {
                            requestActivationCode(phoneStr, originPwd,false, null,email);
                        } else {
                            requestPhoneBind(phoneStr,email);
                        }
                    }
                });
    }

    /**
     * Handles an unactivated-account or domain-authentication failure for phoneStr. The
     * domain-authentication code goes straight to showDomainAuthDialog. Otherwise, an email-shaped
     * account gets a verification email, and any other account gets a confirm dialog that requests
     * a verification code or a phone verification.
     */
    private void handleRegisterError(final String phoneStr, String email, final String originPwd, int code) {
        if (TextUtils.isEmpty(phoneStr)){
            return;
        }
        if (code == ExceptionCodeMessage.ERR_CODE_DOMAIN_AUTHENTICATION_BIND_PHONE){
            showDomainAuthDialog(phoneStr,email,originPwd);
            return;
        }

        // 判断是否为邮箱格式
        Pattern pattern = Pattern.compile( "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*" );
        Matcher matcher = pattern.matcher(phoneStr);
        if (matcher.matches()) {
            // 邮箱：发送邮箱验证
            EmailVerifyRequest request = new EmailVerifyRequest();
            // The account string itself is sent as the address to verify.
            request.email = phoneStr;

            // On success an information dialog is shown, and on failure a toast shows the server
            // error; no view callback is made on either path.
            NetClient.sendRequest(activity, request, new AddOrgMembersResponse(), new NetCallback() {
                @Override
                public void onResult(Object o) {
                    NetResponse response = (NetResponse) o;
                    if (!response.isOk()) {
                        ToastHelper.showToast(MelvenixApplication.getContext(), response.getError());
                    } else {
                        DialogUtils.showConfirmDialog(activity, ResourceUtils.getString(R.string.account_40),
                                ResourceUtils.getString(R.string.account_53),
                                ResourceUtils.getString(R.string.btn_dialog_ok), null);
                    }
                }
            });
            return;
        } else {
            // Adds a dash after the characters at index 2 and 6 for display. "13812345678" becomes
            // "138-1234-5678", and a three-character input becomes "abc-" with a trailing dash.
            String newStr = "";
            for (int i = 0; i < phoneStr.length(); i++) {
                newStr = newStr + phoneStr.charAt(i);
                if (i == 2 || i == 6) {
                    newStr = newStr + "-";
                }
            }
            // The dashed account is inserted into the message template from resources.
            String message = String.format(activity.getString(R.string.reg_code102_str_message), newStr);
            String ok = ResourceUtils.getString(R.string.account_54);
            String title = ResourceUtils.getString(R.string.account_52);
            if (code == ExceptionCodeMessage.ERR_CODE_DOMAIN_AUTHENTICATION_BIND_PHONE) {
                message = activity.getString(R.string.contact_login_domain_authentication_tips1) +
                        phoneStr + activity.getString(R.string.contact_login_domain_authentication_tips2);
                ok = ResourceUtils.getString(R.string.confirm);
                title = "";
            }

            DialogUtils.showConfirmDialog(activity, title, message,
                    ResourceUtils.getString(R.string.btn_dialog_cancel),
                    new MyDialogBase.ButtonClickListener() {
                        @Override
                        public void onBtnClick(View view) {
                            AnalyticsUtils.logClick("\u53d6\u6d88");
                        }
                    }, ok, new MyDialogBase.ButtonClickListener() {
                        @Override
                        public void onBtnClick(View view) {
                            AnalyticsUtils.logEvent("reg_ok");
                            AnalyticsUtils.logClick("\u786e\u5b9a");
                            // This branch follows the same rule as the domain-authentication
                            // dialog, but its two requests report onVerifyCodeSent instead of
                            // onPhoneSubmitted.
                            if (!StringUtils2.isBlank(originPwd)) {
                                requestVerificationCode(phoneStr, originPwd,false, null,email);
                            } else {
                                requestPhoneVerify(phoneStr,email);
                            }
                        }
                    });
        }
    }

    @Override
    public void start() {
        // getStringExtra returns null when the extra is absent, so phone can be null until login()
        // replaces it.
        Intent intent = activity.getIntent();
        phone = intent.getStringExtra("mPhone");
    }
    /**
     * Must be called before any request or login, since every success and failure callback goes
     * through view.
     */
    public void setView(LoginView2 view){
        this.view = view;
    }

    /**
     * 请求激活帐号
     */
    public void requestActivationCode(final String phone, String code, boolean ignoreName,
                                       String userId, String email){
        // The code argument is sent in the password field, and phone and email are copied into the
        // request unchanged.
        ActivateAccountRequest request = new ActivateAccountRequest();
        request.password = code;
        request.phone = phone;
        request.email = email;

        // A non-empty userId takes precedence: type stays unset even when ignoreName is false. The
        // type is left unset as well when ignoreName is true and there is no userId.
        if (!TextUtils.isEmpty(userId)) {
            request.userId = userId;
        }else if (!ignoreName){
            request.type = "ACTIVE";
        }

        NetClient.sendRequest(activity, request, new AddOrgMembersResponse(), new NetCallback() {

            @Override
            public void onResult(Object o) {
                NetResponse response = (NetResponse) o;
                if (!response.isOk()) {
                    ToastHelper.showToast(MelvenixApplication.getContext(), response.getError());
                } else {
                    // Reports the phone passed to this call, not the phone field.
                    view.onPhoneSubmitted(phone);
                }
            }

        });
    }

    /**
     * Optionally wipes caches, clears temporary tables, then logs in with the stored credentials
     * and dispatches on the error code of a failed result.
     */
    public void login(){
        // The environment check uses the user name currently typed. The cache wipe runs on its own
        // thread, and the login below does not wait for it.
        if (!AppPrefs.isOnlineEnv(UserPrefs.getCurrentInputUserName())){
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Gives this worker thread its own Looper before the cache cleaner is
                    // initialised.
                    Looper.prepare();
                    CacheCleaner.init(activity);
                    CacheCleaner.clearAll();
                }
            }).start();
        }

        // From here on, the saved login account replaces whatever start() read. traceLoginSuccess
        // and the not-activated branch use this value.
        phone = UserPrefs.getLoginAccount();
        MelvenixDbBuilder.clearTmpTables();
        LoginHelper.loginWithStoredCredentials(activity, accountType,

                new LoginHelper.LoginCallback() {

                    @Override
                    public boolean onLoginResult(Response response) {
                        // Every path through this callback returns true, including the early
                        // returns on a missing result.
                        if (response.isSuccess()){
                            // 登录埋点
                            traceLoginSuccess();
                            // The login passed (and the device is trusted), so the session is
                            // started and the home screen opened.
                            doLogin();
                        } else {
                            // 开始处理验证失败的情况
                            if (response.getError().getErrorCode() == ExceptionCodeMessage.ERR_CODE_ACCOUNT_NOTACTIVATED){
                                // 手机号没激活
                                BaseLoginRequest.LoginResult result = (BaseLoginRequest.LoginResult) response.getResult();
                                // Without a LoginResult there is no original password to pass on,
                                // so the failure ends here with no message.
                                if (result == null) {
                                    return true;
                                }
                                // The account comes from the local phone field, and "0" is passed
                                // as the email.
                                handleRegisterError(phone, "0", result.originPassword,
                                        ExceptionCodeMessage.ERR_CODE_ACCOUNT_NOTACTIVATED);
                            } else if (response.getError().getErrorCode() == ExceptionCodeMessage.ERR_CODE_NO_ENTERPRISE){
                                // The login-succeeded broadcast goes out before the no-enterprise
                                // screen opens; loginWithPassword does the same for this code.
                                activity.sendBroadcast(new Intent("com.dornemex.xt.login_succeed"));
                                ActivityIntentTools.gotoNoEnterprise(activity);
                            } else if (response.getError().getErrorCode() == ExceptionCodeMessage.ERR_CODE_INVALID_PWD){
                                // 非法用户，密码错误
                                showWrongPasswordDialog(phone, response.getError().getErrorMessage());
                            } else if (response.getError().getErrorCode() == ExceptionCodeMessage.ERR_CODE_ACCOUNT_NOTEXIST) {
                                DialogUtils.showConfirmDialog(activity, ResourceUtils.getString(R.string.account_51),
                                        ResourceUtils.getString(R.string.account_64),
                                        ResourceUtils.getString(R.string.btn_dialog_ok), null);
                            } else if (response.getError().getErrorCode() == ExceptionCodeMessage.ERR_CODE_JDY_PHONE_NOT_BIND) {
                                // 手机号未绑定
                                if(view instanceof LoginView){
                                    ((LoginView) view).goToBindMobile();
                                }
                            }  else if (response.getError().getErrorCode() == ExceptionCodeMessage.ERR_CODE_DOMAIN_AUTHENTICATION_BIND_PHONE) {
                                //域内验证
                                BaseLoginRequest.LoginResult result = (BaseLoginRequest.LoginResult) response.getResult();
                                if (result == null) {
                                    return true;
                                }
                                // Unlike the not-activated branch, the phone here comes from the
                                // server result.
                                handleRegisterError(result.phone, "0", result.originPassword,
                                        ExceptionCodeMessage.ERR_CODE_DOMAIN_AUTHENTICATION_BIND_PHONE);
                            } else if (response.getError().getErrorCode() == ExceptionCodeMessage.ERR_CODE_DOMAIN_AUTHENTICATION_NEED_MODIFY_PWD) {
                                //域密码验证   修改密码
                                boolean showPwdDialog = false;
                                // A server forceUrl leads to the change-password dialog. With no
                                // result or an empty URL, the plain error message is shown
                                // instead.
                                BaseLoginRequest.LoginResult result = (BaseLoginRequest.LoginResult) response.getResult();
                                if (result != null && !TextUtils.isEmpty(result.forceUrl)) {
                                    showPwdDialog = true;
                                    showModifyPwdDialog(result.forceUrl, response.getError().getErrorMessage(), result.forceButtonMsg);
                                }
                                if (!showPwdDialog) {
                                    DialogUtils.showConfirmDialog(activity, ResourceUtils.getString(R.string.account_51),
                                            response.getError().getErrorMessage(),
                                            ResourceUtils.getString(R.string.btn_dialog_ok), null);
                                }
                            } else {
                                // Any other error code shows the server message in a one-button
                                // dialog.
                                DialogUtils.showConfirmDialog(activity, ResourceUtils.getString(R.string.account_51),
                                        response.getError().getErrorMessage(),
                                        ResourceUtils.getString(R.string.btn_dialog_ok), null);
                            }
                        }

                        return true;
                    }
                });
    }

    /**
     * 请求获得验证码
     */
    public void requestVerificationCode(final String phone, String password, boolean ignoreName,
                                         String userId, String email) {
        // Builds the same request as requestActivationCode, with the same userId and type rule.
        // Only the success callback differs: it reports onVerifyCodeSent.
        ActivateAccountRequest request = new ActivateAccountRequest();
        request.password = password;
        request.phone = phone;
        request.email = email;

        if (!TextUtils.isEmpty(userId)) {
            request.userId = userId;
        }else if (!ignoreName){
            request.type = "ACTIVE";
        }

        NetClient.sendRequest(activity, request, new AddOrgMembersResponse(), new NetCallback() {

            @Override
            public void onResult(Object o) {
                NetResponse response = (NetResponse) o;
                if (!response.isOk()) {
                    ToastHelper.showToast(MelvenixApplication.getContext(), response.getError());
                } else {
                    view.onVerifyCodeSent();
                }
            }

        });
    }

    /**
     * 请求绑定手机号码
     */
    public void requestPhoneBind(final String phone, String email) {
        // Success reports the phone passed to this call through onPhoneSubmitted.
        PhoneBindRequest request = new PhoneBindRequest();
        request.setPhone(phone);
        request.email = email;

        NetClient.sendRequest(activity, request, new AddOrgMembersResponse(), new NetCallback() {
            @Override
            public void onResult(Object o) {
                NetResponse response = (NetResponse) o;

                if (!response.isOk()) {
                    ToastHelper.showToast(MelvenixApplication.getContext(), response.getError());
                } else {
                    view.onPhoneSubmitted(phone);
                }
            }

        });
    }

    /**
     * 请求发送验证码
     */
    public void requestPhoneVerify(final String phone, String email) {

        // Sends the same request as requestPhoneBind, but success reports onVerifyCodeSent
        // instead.
        PhoneBindRequest request = new PhoneBindRequest();
        request.setPhone(phone);
        request.email = email;

        NetClient.sendRequest(activity, request, new AddOrgMembersResponse(), new NetCallback() {

            @Override
            public void onResult(Object o) {
                NetResponse response = (NetResponse) o;

                if (!response.isOk()) {
                    ToastHelper.showToast(MelvenixApplication.getContext(), response.getError());
                } else {
                    view.onVerifyCodeSent();
                }
            }

        });
    }

    /**
     * 密码登录
     */
    public void loginWithPassword(String phone, String passWord, String authCode, String accountType,
                                  String domain, String currentInputUserName) {
        // The typed user name is saved as the login account before the login starts, so a later
        // login() uses it.
        if (!TextUtils.isEmpty(currentInputUserName)) {
            UserPrefs.saveLoginAccount(currentInputUserName);
        }
        String schemePwd = null;
        // When either the account or the password is empty, the saved token secret is used.
        // "acct|pwd" gives the phone "acct" and the password "pwd". With no "|", or a "|" at index
        // 0, the whole string becomes the phone and the typed password is kept. With nothing
        // saved, phone becomes null.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(passWord)) {
            // 账号或密码为空时，使用保存的 "账号|密码" 信息
            String schemeTokenSecret = AppPrefs.getSchemeTokenSecret();
            phone = schemeTokenSecret;
            if (schemeTokenSecret != null) {
                int tokenSecretSepIndex = schemeTokenSecret.indexOf("|");
                if (tokenSecretSepIndex > 0) {
                    phone = schemeTokenSecret.substring(0, tokenSecretSepIndex);
                    schemePwd = schemeTokenSecret.substring(tokenSecretSepIndex + 1);
                }
            }
        }

        // The password split from the saved string wins over the typed one whenever a split
        // happened.
        WechatLoginHelper.loginWithCredentials(activity, phone, schemePwd != null ? schemePwd : passWord,
                authCode, accountType, domain, null, new WechatLoginHelper.LoginListener() {
                    @Override
                    public void onAuthError() {
                        // The helper's error text is not shown; only a fixed resource message
                        // appears.
                        CommonDialogs.showMessageDialog(activity,
                                ResourceUtils.getString(R.string.account_51));
                    }

                    @Override
                    public void onAuthCancel() {
                        // This callback runs the post-login sequence: migrate the person database
                        // if needed, sync contacts, run afterLogin, then enter home, notify the
                        // view and finish the activity. The sync's success flag is ignored, so
                        // home is entered either way.
                        if (PersonDbMigration.needsDbMigration())
                            PersonDbMigration.rebuildPersonDatabase();
                        ContactManager.getInstance().syncContacts(new ContactManager.ContactListener() {
                            @Override
                            public void onSyncFinished(boolean success) {
                                ActivityIntentTools.afterLogin(activity, null, new SchemeRouter.AfterAuthCallback() {
                                    @Override
                                    public void onAfterAuth() {
                                        RegisterFlowUtil.getInstance().enterHome(activity);
                                        view.onLoginComplete();
                                        activity.finish();
                                    }
                                }, false, true);
                            }
                        });
                    }

                    @Override
                    public void onAuthResponseError(Response response) {
                        // A third-party account without a bound phone is sent to the phone input
                        // screen, tagged with its origin.
                        if (response.getError().getErrorCode() == ExceptionCodeMessage.ERR_CODE_THIRD_BIND_PHONE){
                            Bundle bundle = new Bundle();
                            bundle.putString("extra_activity_from", "activity_login_third");
                            ActivityIntentTools.gotoActivity(activity, MobileBindInputActivity.class, bundle);
                        } else if (response.getError().getErrorCode() == ExceptionCodeMessage.ERR_CODE_NO_ENTERPRISE) {
                            activity.sendBroadcast(new Intent("com.dornemex.xt.login_succeed"));
                            ActivityIntentTools.gotoNoEnterprise(activity);
                        } else {
                            CommonDialogs.showMessageDialog(activity, response.getError().getErrorMessage());
                        }
                    }
                }, true);
    }

    /**
     * Completes a successful stored-credential login. A blocking loading dialog is shown, then
     * RegisterFlowUtil logs in with the saved token if one exists, or else with the account and
     * the stored password. Both callbacks dismiss the loading dialog before notifying the view.
     */
    private void doLogin(){
        RegisterFlowUtil.LoginCallback callback = new RegisterFlowUtil.LoginCallback() {
            @Override
            public void onUserLoggedIn(User user) {
                LoadingDialogHelper.getInstance().dismissLoading();
                view.onLoginComplete();
            }

            @Override
            public void onLoginFailed(int errorCode, String message) {
                LoadingDialogHelper.getInstance().dismissLoading();
                view.onLoginError(message);
                // After the error reaches the view, enterHomeIfOffline is still called with false.
                RegisterFlowUtil.getInstance().enterHomeIfOffline(activity, false);
            }
        };

        LoadingDialogHelper.getInstance().showLoading(activity, "", true, false);
        String token = AppConfig2.getToken();
        // The flag is set before either branch runs, whichever login path follows.
        AppConfig2.loginStarted =true;
        if (!StringUtils2.isEmpty(token)){
            RegisterFlowUtil.getInstance().loginWithStoredToken(activity, callback, true);
        }else {
            Logger.i("HttpRemoter", "token is null");
            // Refills phone from the saved login account when start() or login() left it empty.
            if(StringUtils2.isEmpty(phone)){
                phone = UserPrefs.getLoginAccount();
            }
            // stripTestPrefix is applied to the account before the password login.
            RegisterFlowUtil.getInstance().loginWithPassword(activity, AppPrefs.stripTestPrefix(phone),
                    CredentialStore.getPassword(), callback, true);
        }
    }

    /**
     * Tags the login-success event with one label for a numeric account and another label for any
     * other account.
     */
    private void traceLoginSuccess() {
        AnalyticsUtils.traceEvent("login_ok", TextUtil.isNumeric(phone)?"\u624b\u673a\u53f7":"\u90ae\u7bb1");
    }

    /**
     * The re-input button has no listener. The other button opens the register screen in
     * forgotten-password mode with this phone prefilled, sliding in from the right.
     */
    private void showWrongPasswordDialog(String phone, String msg) {
        DialogUtils.showConfirmDialog(activity, ResourceUtils.getString(R.string.account_55), msg,
                ResourceUtils.getString(R.string.btn_dialog_reInput), null,
                ResourceUtils.getString(R.string.account_3), new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isLoginForget", true);
                        bundle.putString("mPhone", phone);
                        bundle.putString("fromWhere", "PWDERROR");
                        ActivityIntentTools.gotoActivity(activity, ECRegisterRealActivity.class, bundle);
                        activity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
                    }
                });
    }

    /**
     * Takes effect on the next login() call.
     */
    public void setAccountType(String type) { this.accountType = type;}
}
