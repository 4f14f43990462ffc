/*
 * Runs third-party login: loginWithCredentials optionally shows a loading dialog and hands the
 * credentials to AccountCheck. On failure it routes to phone binding, the no-enterprise flow or
 * the listener. On success it stores the last login name and runs a background callback that saves
 * the user, reinitializes AppConfig2 and refreshes the saved login person. A lazily created
 * singleton keeps the last WeChat SendAuth response, and its inner WechatAuthTask registers with
 * the WeChat SDK, sends the authorization request and clears that response on release.
 */
package com.galvonex.account.login.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.task.ApiCallback;
import com.melvenix.android.domain.User;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.activity.MobileBindInputActivity;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.TextUtil;
import com.dornemex.emp.prefs.EmpAccount;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.galvonex.account.domain.LoginPersonTemp;
import com.galvonex.account.login.dao.LoginPersonStore;
import com.galvonex.account.login.request.BaseLoginRequest;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.networksdk.network.Response;

/**
 * 微信登录管理类
 */
public class WechatLoginHelper {

    /**
     * Public, mutable and process-wide; reset() nulls all six together.
     */
    public static String userId;
    public static String name;
    public static String photoUrl;
    public static String wechatToken;
    public static String wechatOpenId;
    public static String wechatUnionId;

    private static WechatLoginHelper sharedInstance;
    /**
     * Last SendAuth.Resp given to onWechatResponse; null after reset() or
     * WechatAuthTask.release().
     */
    private SendAuth.Resp wechatAuthResp;

    /**
     * 第三方账号 登录
     */
    public static void loginWithCredentials(final Activity hostActivity, String accountType, String name, String photourl, String unionId, String openId, String accessToken,
                                            final LoginListener listener, final boolean showProgress) {

        // 显示登录 进度悬浮框
        if (showProgress) {
            // Every dismiss below checks the same flag, so a call with showProgress false never
            // touches the dialog.
            LoadingDialogHelper.getInstance().showLoading(hostActivity, hostActivity.getString(R.string.ext_453));
        }

        // The name parameter shadows the static name field, so the argument is what gets sent and
        // the field stays unchanged.
        AccountCheck.getInstance().loginAndReset(hostActivity, accountType, name, photourl, unionId, openId, accessToken, new AccountCheck.AccountLoginListener() {
            @Override
            public void onFailure(Response response) {

                if (showProgress) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                }

                // 需要绑定手机号
                if (response.getError().getErrorCode() == ExceptionCodeMessage.ERR_CODE_THIRD_BIND_PHONE) {
                    // The server's LoginResult carries the WeChat unionId, accessToken and openId;
                    // when it is null the bind screen still opens, only without those extras.
                    BaseLoginRequest.LoginResult result = (BaseLoginRequest.LoginResult) response.getResult();
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_activity_from", "activity_login_third");
                    if (result != null) {
                        bundle.putString("intent_activity_3rd_wechat_unionid", result.unionId);
                        bundle.putString("intent_activity_3rd_wechat_accessToken", result.accessToken);
                        bundle.putString("intent_activity_3rd_wechat_wechatOpenId", result.wechatOpenId);
                    }
                    ActivityIntentTools.openActivityWithBundle(hostActivity, MobileBindInputActivity.class, bundle);

                    // Finishing StartActivity drops it from the back stack behind the bind screen;
                    // any other host activity stays open.
                    if (hostActivity instanceof StartActivity) {
                        hostActivity.finish();
                    }

                } else if (response.getError().getErrorCode() == ExceptionCodeMessage.ERR_CODE_NO_ENTERPRISE) {
                    // 用户尚未加入企业
                    hostActivity.sendBroadcast(new Intent("com.dornemex.xt.login_succeed"));
                    // No-enterprise is not passed to the listener: a login-succeeded broadcast
                    // goes out first, then enterCompanyIfJoined runs.
                    ActivityIntentTools.enterCompanyIfJoined(hostActivity);
                } else {
                    if (listener != null) {
                        listener.onAuthResponseError(response);
                    }
                }
            }

            @Override
            public void onLoginSuccess() {

                // Takes the bound phone, or the bound email when no phone is bound; the result may
                // still be empty if neither is set.
                String loginPhone = null;

                if (TextUtils.isEmpty(loginPhone)) {
                    loginPhone = UserPrefs.getBindPhone();
                    if (TextUtils.isEmpty(loginPhone)) {
                        loginPhone = UserPrefs.getBindEmail();
                    }
                }

                // Stored before the person-detail call runs, so it is saved even if that call
                // fails.
                EmpAccountManager.getInstance().putString("login_user_name", AppPrefs.stripTestPrefix(loginPhone));

                // Failure and cancel dismiss the dialog and notify the listener; success only
                // persists user data.
                final ApiCallback getPersonDetailCallback = new ApiCallback<Object>(null) {
                    @Override
                    public void onFailed(int errorCode, Object reason, AbsException e) {
                        if (showProgress) {
                            LoadingDialogHelper.getInstance().dismissLoading();
                        }
                        if (listener != null) {
                            listener.onAuthError();
                        }
                    }

                    @Override
                    public void onSuccess(Object data, Context context) throws AbsException {
                        // Order matters: the user is built from current EmpAccount state and saved
                        // before AppConfig2 is reinitialized and pointed at it.
                        User user = new User(EmpAccount.getInstance());
                        // 保存当前登录用户对象
                        UserPrefs.saveUser(user);
                        AppConfig2.init();
                        AppConfig2.setCurrentUser(user);

                        // Only users with an email get a login person, keyed by id and email; an
                        // existing match is deleted first, so one record remains with the current
                        // profile image.
                        if (!TextUtil.isEmpty(user.email)) {
                            LoginPersonTemp temp = new LoginPersonTemp();
                            temp.id = user.id;
                            temp.name = user.email;
                            temp.profile = user.profileImageUrl;
                            if (!StringUtils2.isEmpty(temp.name)) {
                                LoginPersonStore store = new LoginPersonStore();
                                LoginPersonTemp loginPersonTemp = store.findPersonByIdAndName(temp.id, temp.name);
                                if (loginPersonTemp != null) {
                                    store.deletePerson(temp.id, temp.name);
                                }
                                store.savePerson(temp);
                            }
                        }
                    }

                    @Override
                    public void onCancel(int errorCode, Object reason) {
                        if (showProgress) {
                            LoadingDialogHelper.getInstance().dismissLoading();
                        }
                        if (listener != null) {
                            listener.onAuthCancel();
                        }
                        // Cancel also clears the static profile fields and the stored WeChat
                        // response, so a later attempt starts empty.
                        WechatLoginHelper.reset();
                    }
                };
                // 获取个人详情接口
                BackgroundTask.getInstance().getExecutor().execute(getPersonDetailCallback, hostActivity);
            }
        });

    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public synchronized static WechatLoginHelper getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new WechatLoginHelper();
        }
        return sharedInstance;
    }

    /**
     * Clears the six static fields, then the singleton's stored response via
     * onWechatResponse(null), creating the singleton if none exists yet.
     */
    private static void reset() {
        userId = null;
        name = null;
        photoUrl = null;
        wechatToken = null;
        wechatOpenId = null;
        wechatUnionId = null;

        WechatLoginHelper.getInstance().onWechatResponse(null);
    }

    /**
     * Null clears the stored response; a SendAuth.Resp replaces it; any other BaseResp subtype is
     * ignored and the previous value kept.
     */
    public void onWechatResponse(BaseResp baseResp) {
        if (baseResp == null) {
            wechatAuthResp = null;
        } else if (baseResp instanceof SendAuth.Resp) {
            wechatAuthResp = (SendAuth.Resp) baseResp;
        }
    }

    public SendAuth.Resp getWechatAuthResp() {
        return wechatAuthResp;
    }

    /**
     * Only channel 1 (WeChat) yields a task; any other value returns null, so callers must check
     * before calling register.
     */
    public AuthTask createAuthTask(int channel) {
        // 渠道 1 为微信
        if (channel == 1) {
            return new WechatAuthTask();
        }

        return null;
    }

    /**
     * An inner class, so each task belongs to the singleton that created it; register must run
     * before getResult, otherwise wxApi is null and no request is sent.
     */
    private class WechatAuthTask extends WechatLoginHelper.AuthTask {

        private IWXAPI wxApi;

        @Override
        public Object getResult() {
            return sendAuthRequest();
        }

        @Override
        public boolean release() {
            // Null only when register was never called.
            if (wxApi != null) {
                wxApi.unregisterApp();
            }

            WechatLoginHelper.getInstance().onWechatResponse(null);

            return true;
        }

        public SendAuth.Resp sendAuthRequest() {

            SendAuth.Resp respParam = null;

            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "melvenix_wechat_account";

            // sendReq only dispatches to the WeChat app; its boolean result is ignored and the
            // authorization answer is not returned by this method.
            if (wxApi != null) {
                wxApi.sendReq(req);
            }

            return respParam;
        }

        @Override
        public boolean register(Context context) {

            // Created before the install check, so wxApi is set even when this method returns
            // false.
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");

            // Without the WeChat app installed, a toast is shown, false is returned and the app id
            // is never registered.
            if (!wxApi.isWXAppInstalled()) {
                ToastUtils2.showToast(context, context.getString(R.string.toast_56));
                return false;
            }

            wxApi.registerApp("YOUR_WECHAT_APP_ID");

            return true;
        }
    }

    /**
     * Failure callbacks only: server errors other than bind-phone and no-enterprise, person-detail
     * failure, and cancellation.
     */
    public interface LoginListener {
        void onAuthResponseError(Response response);

        void onAuthError();

        void onAuthCancel();
    }

    public abstract class AuthTask<T> {
        public abstract T getResult();

        public abstract boolean release();

        public abstract boolean register(Context context);
    }
}
