/*
 * Builds one of several login requests and runs it through a RequestChain, with the shared
 * post-login work kept in one response handler. The request can use a stored password or verify
 * code, a yzy code, a token or a third-party token. Each login entry point builds its request with
 * a private factory that fills in the device id and model, then hands it to executeLogin.
 * executeLogin owns the loading dialog and both the success and the failure handling. Stored
 * credentials come from UserPrefs and CredentialStore, and the company number comes from the
 * shared EmpAccount singleton. A LoginCallback subclass tunes the flow by overriding its three
 * flags and receives the results.
 */
package com.dornemex.emp.login;

import android.app.Activity;
import android.text.TextUtils;

import com.melvenix.android.config.AppConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.data.prefs.CredentialStore;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.CommonUtil;
import com.melvenix.android.util.LoadingHelper;
import com.melvenix.android.util.ResourceUtils.NetworkUtils;
import com.melvenix.android.util.ScreenShotUploader;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.client.channel.ChannelUtils;
import com.dornemex.eas.eclite.support.dialog.CommonDialogs;
import com.dornemex.eas.eclite.support.net.RequestChain;
import com.dornemex.eas.eclite.support.net.ResponseCallback;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.async.LoadingCallback;
import com.dornemex.eas.eclite.ui.utils.GlobalState;
import com.dornemex.emp.common.DesCrypto;
import com.dornemex.emp.prefs.CurrentUser;
import com.dornemex.emp.prefs.EmpAccount;
import com.galvonex.account.login.activity.TrustedDevicePhoneActivity;
import com.galvonex.account.login.request.BaseLoginRequest;
import com.galvonex.account.login.request.LoginByThirdTokenRequest;
import com.galvonex.account.login.request.LoginByTokenRequest;
import com.galvonex.account.login.request.LoginByVerifyCodeRequest;
import com.galvonex.account.login.request.LoginByYzyCodeRequest;
import com.galvonex.account.login.request.LoginRequest;
import com.galvonex.contact.account.LoginInfoSaver;
import com.galvonex.mixcloud.params.MixcloudParams;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;
import com.galvonex.utils.DeviceIdManager;

public class LoginHelper {
    /**
     * Both singletons are fetched once when the class loads; saveAccountInfo writes into both, and
     * getValidEid reads the company number from accountInfo.
     */
    private static EmpAccount accountInfo = EmpAccount.getInstance();
    private static CurrentUser userPrefs = CurrentUser.getInstance();

    /**
     * 使用已存储的账号信息登录。
     */
    public static RequestChain login(Activity activity, LoginCallback loginCallback) {
        // Passes an empty account type, so requests from this path carry accountType "".
        return loginWithStoredCredentials(activity, "", loginCallback);
    }

    // ---- 底层登录引擎 ----

    /**
     * 统一的登录执行流程，收敛了所有登录入口的共同逻辑：
     * <ol>
     *   <li>按需创建加载框</li>
     *   <li>创建响应回调：成功时保存登录信息并刷新相关配置，失败时通知回调</li>
     *   <li>执行 RequestChain</li>
     * </ol>
     *
     * @param activity    当前 Activity
     * @param callback    登录结果回调
     * @param request     已构建好的登录请求
     * @return RequestChain 可用于后续请求，或 null（request 为 null 时）
     */
    private static RequestChain executeLogin(final Activity activity, final LoginCallback callback,
            BaseLoginRequest request) {
        // With no request, nothing is shown or sent and the callback never fires; the caller gets
        // null instead of a chain.
        if (null == request) {
            return null;
        }

        // The dialog exists only when the callback asks for progress. It is handed to the chain
        // through setCallbacks, and this class dismisses it only on the full-success path below.
        final LoadingCallback loading = callback.shouldShowProgress()
                ? new LoadingCallback.DialogLoadingHandler(activity)
                : null;

        @SuppressWarnings("unchecked")
        ResponseCallback<Response> rc = new ResponseCallback<Response>() {
            @SuppressWarnings("synthetic-access")
            @Override
            public boolean onResponse(Request req, Response response) {
                // Login responses take the branches below, and each of them returns before the
                // generic handling at the end; any other request in the chain falls through to
                // that handling.
                if (req instanceof BaseLoginRequest) {
                    if (response.isSuccess()) {
                        // The result is persisted before the trusted-device check: login info,
                        // device trust, application state, token and company. Even a login that is
                        // sent on to phone verification therefore has all of it stored.
                        BaseLoginRequest.LoginResult b = (BaseLoginRequest.LoginResult) response
                                .getResult();
                        // 保存登录信息
                        LoginInfoSaver.getInstance().saveLoginInfo(b);
                        UserPrefs.setKdDeviceReliable(b.trustedDevice);

                        EContactApplication apk = (EContactApplication) activity
                                .getApplication();

                        apk.handleLogin(b);
                        LoginInfoSaver.getInstance().saveToken(b);
                        LoginInfoSaver.getInstance().saveCompanyInfo(b);

                        // Device verification happens only when the app doesn't skip it, the
                        // server sent the trusted-device flag and the device is untrusted. In that
                        // case the phone screen opens and false is returned; this handler neither
                        // dismisses the loading dialog nor calls the callback.
                        if (!AppPrefs.isLoginSkipAuthDevice()
                                && b.hasTrustedDeviceFlag && b.trustedDevice == false) {

                            TrustedDevicePhoneActivity.start(activity, b.bindedPhone, true);
                            return false;
                        } else {
                            // 启动预加载广告
                            LoadingHelper.loadAds("index");
                            // The common-ads timestamp is zeroed after the index ads are requested
                            // and before all application ads are loaded.
                            TeamPrefs.setCommonAdsLastUpdateTime(0L);
                            LoadingHelper
                                    .loadAllAds("application");
                            LoginInfoSaver.getInstance().fetchCompanyPhoto();
                            AppPrefs.getInstance()
                                    .putBoolean("fetch_group_filter", true);
                            TeamPrefs.openPrefs(b.getEid());
                            UserPrefs.saveMCloudParamLastUpdateTime("");
                            ActivityIntentTools.syncMCloudParams();
                            ActivityIntentTools.refreshSyncState();
                            ScreenShotUploader.init();
                            // 将定时器置为0
                            TeamPrefs.setWatermarkCheckTime(0L);

                            // 关闭加载框
                            if (loading != null) {
                                loading.dismiss();
                            }

                            // A callback that turns off success notification still gets the full
                            // post-login work; only onLoginResult is skipped, and the handler
                            // returns true either way.
                            if (!callback.shouldNotifyOnSuccess()) {
                                return true;
                            }
                            callback.onLoginResult(response);
                            return true;
                        }
                    } else {
                        // Every failed login sets lastSelectedEnabled to true before notifying.
                        // Both branches below call back and return false, so the skip-error-toast
                        // flag changes nothing here, and no dialog is shown for a failed login.
                        GlobalState.lastSelectedEnabled = true;
                        if (callback.shouldSkipErrorToast()) {
                            callback.onLoginResult(response);
                            return false;
                        }
                        callback.onLoginResult(response);
                        return false;
                    }
                }
                // 非登录请求：回调后提示错误信息
                callback.onLoginResult(response);
                // Non-login responses are always reported to the callback first, whether or not
                // they succeeded. Then a message dialog shows the response's error unless the
                // callback skips error toasts; false is returned in both cases.
                if (callback.shouldSkipErrorToast()) {
                    return false;
                }

                CommonDialogs.showMessageDialog(activity,
                        response.getError().getErrorMessage());
                return false;
            }
        };

        // The chain is started here with execute2 before it is returned, so callers do not start
        // it themselves.
        return new RequestChain().setCallbacks(rc, loading).add(request)
                .execute2();
    }

    // ---- 便捷方法 ----

    public static RequestChain loginWithStoredCredentials(Activity activity, String loginAccount,
            LoginCallback callback) {
        // Company number comes from the EmpAccount singleton, user name from UserPrefs, and
        // password and verify code from CredentialStore.
        return loginWithAccount(activity, loginAccount, callback, accountInfo.getCust3gNo(),
                UserPrefs.getLoginAccount(),
                CredentialStore.getPassword(),
                CredentialStore.getLoginVerifyCode());
    }

    public static RequestChain loginWithAccount(Activity activity, String loginAccount,
            LoginCallback callback, String cust3gNo, String userName, String password,
            String verifyCode) {
        BaseLoginRequest request;
        // A stored verify code wins over the password and is cleared from CredentialStore before
        // the request is built, so it is used for one attempt only. For example, code "1234" with
        // password "pw" sends a verify-code request, and the next call falls back to the password.
        if (!TextUtils.isEmpty(verifyCode)) {
            CredentialStore.setLoginVerifyCode("");
            request = createVerifyCodeRequest(cust3gNo, userName, verifyCode, loginAccount);
        } else {
            request = createLoginRequest(cust3gNo, userName, password, loginAccount);
        }
        return executeLogin(activity, callback, request);
    }

    public static void saveAccountInfo(MixcloudParams mixcloudParams) {
        // Null params leave both stores untouched. Otherwise invitation, integration mode and
        // contact style go to the in-memory EmpAccount. Those three, plus invite approval and the
        // watermark flag, also go to the persisted CurrentUser prefs under keys tied to the
        // current company number.
        if (mixcloudParams == null) {
            return;
        }
        accountInfo.setContactStyle(mixcloudParams.contactStyle);
        accountInfo.setInvitation(mixcloudParams.invitationEnabled);
        accountInfo.setIntegrationMode(mixcloudParams.integrationMode);
        userPrefs.setInvitation(mixcloudParams.invitationEnabled);
        userPrefs.setIntegrationMode(mixcloudParams.integrationMode);
        userPrefs.setInviteApprove(mixcloudParams.inviteApprove);
        userPrefs.setContactStyle(mixcloudParams.contactStyle);
        userPrefs.setWaterMarkEnabled(mixcloudParams.waterMarkEnabled);
    }

    // ---- yzy_code 登录 ----

    private static BaseLoginRequest createYzyCodeRequest(final String code, final String eid) {
        // Account type is always empty for this login.
        LoginByYzyCodeRequest request = new LoginByYzyCodeRequest(null);
        request.setCode(code);
        request.setAccountType("");
        request.setDeviceId(DeviceIdManager.getInstance().getDeviceId());
        request.setDeviceType(NetworkUtils.getDeviceModel());
        request.setClientId(AppConfig.CLIENT_ID);
        request.setClientId(eid);
        return request;
    }

    public static RequestChain loginByYzyCode(final Activity activity, final LoginCallback callback,
            final String code, final String eid) {
        BaseLoginRequest request = createYzyCodeRequest(code, eid);
        return executeLogin(activity, callback, request);
    }

    // ---- Token 登录 ----

    /**
     * Token 登录入口。
     *
     * @param activity    当前 Activity（用于加载框）
     * @param callback    登录结果回调
     * @param token       token
     * @param tokenSecret tokenSecret
     * @param networkId   网络标识
     * @param appId       应用标识
     * @return RequestChain
     */
    public static RequestChain loginByToken(final Activity activity, final LoginCallback callback,
                                            final String token, final String tokenSecret,
                                            final String networkId, final String appId) {
        BaseLoginRequest request = createTokenRequest(token, tokenSecret, networkId, appId);
        return executeLogin(activity, callback, request);
    }

    public static RequestChain loginByThirdToken(final Activity activity, final LoginCallback callback,
                                                 final String token, final String refreshToken,
                                                 final String thirdType, final String thirdCode,
                                                 final String checkBindPhone, final String eid) {
        // The refresh token is sent as the token secret and eid as the network id; the
        // registration source is the app's channel.
        BaseLoginRequest request = createThirdTokenRequest(token, refreshToken, thirdType, thirdCode,
                checkBindPhone, eid);
        return executeLogin(activity, callback, request);
    }

    private static String getValidEid() {
        // Reads the company number again from EmpAccount rather than taking a caller's value;
        // blank text or the literal text "null" both give "", so "null" → "" and "100" → "100".
        if (StringUtils2.isBlank(accountInfo.getCust3gNo()) || "null".equals(accountInfo.getCust3gNo())) {
            return "";
        }
        return accountInfo.getCust3gNo();
    }

    private static BaseLoginRequest createThirdTokenRequest(String token, String refreshToken,
                                                            String thirdType, String thirdCode,
                                                            String checkBindPhone, String eid) {
        LoginByThirdTokenRequest req = new LoginByThirdTokenRequest(null);
        req.setToken(token);
        req.setTokenSecret(refreshToken);
        req.setThirdType(thirdType);
        req.setThirdCode(thirdCode);
        req.setCheckBindPhone(checkBindPhone);

        req.setAppClientId(AppConfig.CLIENT_ID);
        req.setDeviceId(DeviceIdManager.getInstance().getDeviceId());
        req.setDeviceType(NetworkUtils.getDeviceModel());
        req.setRegSource(ChannelUtils.getChannel());
        req.setVersion(NetworkUtils.getVersionName());
        req.setNetworkId(eid);
        return req;
    }

    private static BaseLoginRequest createLoginRequest(String cust3gNo, String userName,
                                                       String password, String loginAccount) {
        LoginRequest loginRequest = new LoginRequest(null);
        String eid = "";
        // The cust3gNo argument only decides whether an eid is sent at all: "" gives an empty eid,
        // and any other value, even a null reference, uses getValidEid's result.
        if (!"".equals(cust3gNo)) {
            eid = getValidEid();
        }
        loginRequest.setEid(eid);
        loginRequest.setAppClientId(AppConfig.CLIENT_ID);
        loginRequest.setDeviceId(DeviceIdManager.getInstance().getDeviceId());
        loginRequest.setDeviceType(NetworkUtils.getDeviceModel());
        // The stripped user name is both the DES key and the user name sent, so the name the
        // server receives matches the one that keyed the encryption. If encryption fails, the
        // password sent is "".
        String uname = AppPrefs.stripTestPrefix(userName);
        String edesc = DesCrypto.encryptDes(uname, password);
        loginRequest.setUserName(uname);
        loginRequest.setPassword(edesc);
        loginRequest.setAccountType(loginAccount);
        return loginRequest;
    }

    private static BaseLoginRequest createVerifyCodeRequest(String cust3gNo, String userName,
                                                            String verifyCode, String loginAccount) {
        LoginByVerifyCodeRequest loginRequest = new LoginByVerifyCodeRequest(null);
        String eid = "";
        if (!"".equals(cust3gNo)) {
            eid = getValidEid();
        }
        loginRequest.setEid(eid);
        loginRequest.setAppClientId(AppConfig.CLIENT_ID);
        loginRequest.setDeviceId(DeviceIdManager.getInstance().getDeviceId());
        loginRequest.setDeviceType(NetworkUtils.getDeviceModel());
        String uname = AppPrefs.stripTestPrefix(userName);
        // Same key rule as the password path: the verify code is encrypted with the stripped user
        // name.
        String edesc = DesCrypto.encryptDes(uname, verifyCode);
        loginRequest.setUserName(uname);
        loginRequest.setVerifyCode(edesc);
        loginRequest.setAccountType(loginAccount);
        return loginRequest;
    }

    private static BaseLoginRequest createTokenRequest(String token, String tokenSecret,
            String networkId, String appId) {
        // Unlike the password and verify-code requests, this one also carries the app version and
        // the Android version.
        LoginByTokenRequest request = new LoginByTokenRequest(null);
        request.setToken(token);
        request.setTokenSecret(tokenSecret);
        request.setNetworkId(networkId);
        request.setAppClientId(AppConfig.CLIENT_ID);
        request.setDeviceId(DeviceIdManager.getInstance().getDeviceId());
        request.setDeviceType(NetworkUtils.getDeviceModel());
        request.setVersion(NetworkUtils.getVersionName());
        request.setOsVersion(CommonUtil.getAndroidVersion());
        request.setAppId(appId);
        return request;
    }

    /**
     * Defaults are no loading dialog, error dialogs for non-login responses, and onLoginResult
     * called on success; subclasses override these flags.
     */
    public static class LoginCallback {

        public boolean shouldShowProgress() {
            return false;
        }

        public boolean shouldSkipErrorToast() {
            return false;
        }

        public boolean shouldNotifyOnSuccess() {
            return true;
        }

        /**
         * 登录结果回调。
         * <p>
         * 登录成功后的通用处理（保存登录信息等）已由 {@link LoginHelper} 统一完成。此回调在以下场景触发：
         * <ul>
         *   <li>登录<b>失败</b></li>
         *   <li>登录<b>成功</b>且 {@link #shouldNotifyOnSuccess()} 返回 true</li>
         *   <li>非登录请求返回：随后除非 {@link #shouldSkipErrorToast()} 返回 true，否则提示错误信息</li>
         * </ul>
         *
         * @param response 请求结果
         */

        public boolean onLoginResult(Response response) {
            // executeLogin ignores the returned boolean; only the call itself matters there.
            return true;
        }
    }
}
