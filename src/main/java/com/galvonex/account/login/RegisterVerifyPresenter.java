/*
 * Drives the SMS verification step for both registration and forgotten-password login.
 * `prefetchDeviceStatus` first records whether this device may request codes.
 * `verifyPictureThenSend` then shows a picture-code dialog and, on a background task, rechecks the
 * device, fetches a code key and sends the code request, keeping the returned `registerToken`.
 * `requestRegisterCode` resends with that token. `activateAccountWithCode` and `verifyCheckCode`
 * check the entered SMS code and, on success, open the set-password screen with the stored phone
 * and code. `isLoginForget` picks the request type, the messages and the analytics names
 * throughout.
 */
package com.galvonex.account.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.analytics.EventTracker;
import com.dornemex.eas.eclite.message.openserver.AddOrgMembersResponse;
import com.dornemex.eas.eclite.message.openserver.ActivateAccountRequest;
import com.dornemex.eas.eclite.message.openserver.CodeKeyRequest;
import com.dornemex.eas.eclite.message.openserver.CodeKeyResponse;
import com.dornemex.eas.eclite.message.openserver.DeviceInfoRequest;
import com.dornemex.eas.eclite.message.openserver.RegisterCodeRequest;
import com.dornemex.eas.eclite.message.openserver.RegisterResponse;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetRequest;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.emp.common.DesCrypto;
import com.galvonex.account.login.activity.ECRegisterRealActivity;
import com.galvonex.account.login.activity.ECSetPwdActivity;
import com.galvonex.account.login.presenter.LoginPresenter;
import com.galvonex.account.login.request.BaseLoginRequest;
import com.galvonex.account.login.request.SendCodeLoginRequest;
import com.galvonex.account.login.view.VerifyByPictureCodeDialog;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.PhoneSMSCheckCodeRequest;
import com.galvonex.request.VerifyCheckCodeAndActiveUserRequest;
import com.galvonex.utils.DeviceIdManager;
import com.galvonex.utils.EventReporter;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 注册--短信验证码
 */
public class RegisterVerifyPresenter extends LoginPresenter {
    private FragmentActivity activity;
    private LoginContracts.LoginView callback;
    private String phone;
    private int requestId;
    /**
     * Filled only by a successful code send in `verifyPictureThenSend`, and sent back by
     * `requestRegisterCode`; until then it is null.
     */
    private String registerToken;
    /**
     * Holds the code the user typed, but `verifyCheckCode` replaces it with the code the server
     * returns, and `openSetPasswordPage` forwards whichever was stored last.
     */
    private String checkCode;
    /**
     * `isAllow2Get` becomes true only when the prefetched device check succeeded;
     * `isAllow2GetDone` marks that the prefetch answer has arrived. The background task reads both
     * across threads, hence the atomics.
     */
    private AtomicBoolean isAllow2Get = new AtomicBoolean(false);
    private AtomicBoolean isAllow2GetDone = new AtomicBoolean(false);
    private String etContent;
    /**
     * Read when callbacks run rather than captured at send time, so `setForgotPasswordMode`
     * affects requests already in flight.
     */
    private boolean isLoginForget = false;

    public RegisterVerifyPresenter(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setCallback(LoginContracts.LoginView callback) {
        this.callback = callback;
    }

    @Override
    public void start() {

    }

    /**
     * 获取设备信息接口，检测是否允许请求短信
     */
    public void prefetchDeviceStatus() {
        DeviceInfoRequest deviceInfoRequest = new DeviceInfoRequest();
        deviceInfoRequest.uuid = DeviceIdManager.getInstance().getDeviceId();
        NetClient.send(deviceInfoRequest, new AddOrgMembersResponse(), new NetCallback() {
            @Override
            public void onResult(Object o) {
                handleResponse((NetResponse) o);
            }

            public void handleResponse(NetResponse response) {
                // If the activity is gone, neither flag is set, which leaves
                // `verifyPictureThenSend`'s background wait unfinished.
                if (ActivityUtils.isActivityInvalid(activity)) {
                    return;
                }
                isAllow2GetDone.set(true);
                if (response.isOk())
                    isAllow2Get.set(true);
            }
        });
    }

    /**
     * `code_type` must be non-null; the value "1" additionally logs the voice event.
     */
    public void requestRegisterCode(final String code_type, final String phone) {
        this.phone = phone;
        EventTracker.traceLoginType("reg_vcode_resend", "register");
        if (code_type.equals("1")) {
            EventTracker.traceLoginType("reg_vcode_voice", "register");
        }
        AnalyticsUtils.trackClick("确定");
        //请求短信验证码
        RegisterCodeRequest registerCodeRequest = new RegisterCodeRequest();
        // Uses the token stored by the last successful picture-code send; it is null if none
        // succeeded yet.
        registerCodeRequest.registerToken = this.registerToken;
        registerCodeRequest.phone = phone;
        registerCodeRequest.codeType = code_type;
        NetClient.send(activity, registerCodeRequest, new AddOrgMembersResponse(), new NetCallback() {
            @Override
            public void onResult(Object o) {
                handleResponse((NetResponse) o);
            }

            public void handleResponse(NetResponse response) {
                if (!response.isOk()) {
                    ResourceUtils.showToast(response.getError());
                } else {
                    // Success is reported to the view the same way as in the picture-code flow.
                    callback.setLoading(true);
                }
            }
        });
    }


    /**
     * `countryName` is used only when the account already exists, to prefill the code-login
     * screen.
     */
    public void verifyPictureThenSend(final String phoneNumber, final String countryName) {
        VerifyByPictureCodeDialog dialog = VerifyByPictureCodeDialog.newInstance().setOnVerifyListener(new VerifyByPictureCodeDialog.OnVerifyListener() {
            @Override
            public void onVerify(final VerifyByPictureCodeDialog dialog, final String codeId, final String pictureCode) {
                // The loading dialog is dismissed in `onSuccess` or `onError`, whichever the task
                // ends with.
                LoadingDialogHelper.getInstance().showLoading(activity, ResourceUtils.getString(R.string.dialog_msg_loading), true, false);
                requestId = BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback() {
                    // Shared between the background `run` and `onSuccess`: it holds the last
                    // response sent, so `onSuccess` reports on the step where the chain stopped.
                    // That is the device recheck, the code-key request or the code send; for
                    // example, a failed code-key call leaves a `CodeKeyResponse` whose error is
                    // shown.
                    NetResponse response;

                    @Override
                    public void run(Object o) throws AbsException {
                        performBackgroundRequest((String) o);
                    }

                    public void performBackgroundRequest(String s) throws AbsException {
                        // 等待设备信息请求结束
                        while (!isAllow2GetDone.get()) {
                        }
                        //如果设备被限制了
                        if (!isAllow2Get.get()) {
                            //请求获取设备消息
                            DeviceInfoRequest deviceInfoRequest = new DeviceInfoRequest();
                            deviceInfoRequest.uuid = DeviceIdManager.getInstance().getDeviceId();
                            response = new AddOrgMembersResponse();
                            NetRequestSender.send(deviceInfoRequest, response);
                            if (!response.isOk()) {
                                response.setError(ResourceUtils.getString(isLoginForget ? R.string.account_1 : R.string.account_2));
                                return;
                            }
                        }
                        //请求摘要key
                        String uuid = DeviceIdManager.getInstance().getDeviceId();
                        CodeKeyRequest codeKeyRequest = new CodeKeyRequest();
                        codeKeyRequest.uuid = uuid;
                        codeKeyRequest.phone = phoneNumber;
                        // Sends the stored update time; the answer supplies a possibly empty key,
                        // a token and a new update time, which is saved before anything else.
                        codeKeyRequest.codeKeyUpdateTime = AppPrefs.getCodeKeyUpdateTime();
                        response = new CodeKeyResponse();
                        NetRequestSender.send(codeKeyRequest, response);
                        NetRequest codeRequest;
                        RegisterResponse codeResponse;
                        if (response.isOk()) {
                            String key = ((CodeKeyResponse) response).key;
                            String token = ((CodeKeyResponse) response).token;
                            AppPrefs.setCodeKeyUpdateTime(((CodeKeyResponse) response).codeKeyUpdateTime);
                            // An empty key keeps the previously stored one; the code requests
                            // below fall back to that stored key the same way.
                            if (!StringUtils2.isEmpty(key)) {
                                AppPrefs.setCodeKeyUpdateKey(key);
                            }
                            //请求获取短信验证码
                            if (isLoginForget) {
                                SendCodeLoginRequest request = new SendCodeLoginRequest();

                                codeRequest = request;
                                codeResponse = new RegisterResponse();
                                request.key = TextUtils.isEmpty(key) ? AppPrefs.getCodeKeyUpdateKey() : key;
                                request.phone = phoneNumber;
                                request.token = token;
                                request.uuid = uuid;
                                request.codeId = codeId;
                                request.code = pictureCode;
                            } else {
                                ActivateAccountRequest request = new ActivateAccountRequest();
                                codeRequest = request;
                                codeResponse = new RegisterResponse();
                                request.key = TextUtils.isEmpty(key) ? AppPrefs.getCodeKeyUpdateKey() : key;
                                request.phone = phoneNumber;
                                request.token = token;
                                request.uuid = uuid;
                                request.codeId = codeId;
                                request.code = pictureCode;
                            }
                            // Reassigned before sending so that `onSuccess` inspects the code
                            // response, not the key response.
                            response = codeResponse;
                            NetRequestSender.send(codeRequest, codeResponse);
                            // The token is stored only when the send succeeded, so a failed send
                            // keeps the previously stored token.
                            if (response.isOk()) {
                                registerToken = ((RegisterResponse) response).registerToken;
                            }
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleVerifyResult((String) o);
                    }

                    public void handleVerifyResult(String s) {
                        LoadingDialogHelper.getInstance().dismiss();
                        // Tracking runs before the ok check, so the counted outcomes (100, 2020,
                        // 2029) are logged whether or not the response counts as ok.
                        int errorCode = response.getErrorCode();
                        trackVerifyCodeSource(errorCode);
                        if (!response.isOk()) {
                            String error = response.getError();
                            if (TextUtils.isEmpty(error)) {
                                error = ResourceUtils.getString(isLoginForget ? R.string.account_1 : R.string.account_2);
                            }
                            // 2029 and 2020 mean the account already exists. The picture dialog
                            // closes and a confirm dialog offers switching to code login; choosing
                            // it opens `ECRegisterRealActivity` in forgot mode with the phone and
                            // country, and sets the retry counter to 3.
                            if (errorCode == 2029 || errorCode == 2020) {
                                //用户已存在，去登陆
                                dialog.dismiss();
                                //登录
                                DialogUtils.showConfirmDialog(activity, "", activity.getString(R.string.mydialog_content_register_exist), ResourceUtils.getString(R.string.btn_dialog_cancel), new MyDialogBase.ButtonClickListener() {
                                    @Override
                                    public void onBtnClick(View v) {
                                        //直接退出
                                        AnalyticsUtils.trackEvent("[G_register]cancel_verification_code_login_click");
                                    }
                                }, ResourceUtils.getString(R.string.account_3), new MyDialogBase.ButtonClickListener() {

                                    @Override
                                    public void onBtnClick(View v) {
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("isLoginForget", true);
                                        bundle.putString("fromWhere", "PWDERROR");
                                        bundle.putString("extra_phone_no", phoneNumber);
                                        bundle.putString("extra_country_name", countryName);
                                        //直接定向到验证码登录页面
                                        ActivityIntentTools.openActivityWithBundle(activity, ECRegisterRealActivity.class, bundle);
                                        EventReporter.counters.retryCount = 3;
                                        AnalyticsUtils.trackEvent("[G_register]verification_code_login_click");

                                        activity.overridePendingTransition(R.anim.activity_in_from_right,
                                                R.anim.hold);
                                    }
                                });
                            } else {
                                // Any other failure keeps the dialog open with a new picture so
                                // the user can retry, and shows the server error or the mode's
                                // fallback text.
                                dialog.refreshPicture();
                                //未知错误，弹出提示，刷新图形验证码
                                ToastUtils2.showToast(activity, error);
                            }
                            return;
                        }
                        // Only a successful send closes the dialog and switches the view to its
                        // loading state.
                        dialog.dismiss();
                        callback.setLoading(true);
                    }

                    @Override
                    public void onError(Object o, AbsException exception) {
                        showVerifyError((String) o, exception);
                    }

                    // Called when the task throws; the picture dialog stays open and only a
                    // generic mode-specific toast is shown.
                    public void showVerifyError(String s, AbsException exception) {
                        LoadingDialogHelper.getInstance().dismiss();
                        //未知错误，弹出提示
                        ToastUtils2.showToast(activity, isLoginForget ? activity.getString(R.string.toast_80) : activity.getString(R.string.toast_81));
                    }
                });
            }
        });
        // `showNow` attaches the dialog immediately rather than queuing the transaction.
        dialog.showNow(activity.getSupportFragmentManager(), VerifyByPictureCodeDialog.TAG);
    }

    /**
     * 验证码来源埋点
     */
    private void trackVerifyCodeSource(int errorCode) {
        // Maps the outcome to the sent counter, 100 → 1, 2029 → 2, 2020 → 3, and logs the
        // forgot-password or register event by mode. Any other code, for example 500, changes
        // nothing.
        switch (errorCode) {
            case 100:
                EventReporter.counters.sentCount = 1;
                if (isLoginForget) {
                    EventTracker.traceRegisterStatus("[G_forgot_password]verification_code_click");
                    break;
                }
                EventTracker.traceRegisterStatus("[G_register]verification_code_click");
                break;
            case 2020:
                EventReporter.counters.sentCount = 3;
                if (isLoginForget) {
                    EventTracker.traceRegisterStatus("[G_forgot_password]verification_code_click");
                    break;
                }
                EventTracker.traceRegisterStatus("[G_register]verification_code_click");
                break;
            case 2029:
                EventReporter.counters.sentCount = 2;
                if (isLoginForget) {
                    EventTracker.traceRegisterStatus("[G_forgot_password]verification_code_click");
                    break;
                }
                EventTracker.traceRegisterStatus("[G_register]verification_code_click");
                break;
            default:
                break;
        }
    }

    public void setForgotPasswordMode(boolean isForgetMode) {
        isLoginForget = isForgetMode;
    }

    /**
     * The `isLoginForget` parameter shadows the field and only decides whether the
     * registration-success event is logged. Both outcomes dismiss the loading dialog.
     */
    public void activateAccountWithCode(String phone, String smsFeedback,
                                        final boolean isLoginForget) {
        LoadingDialogHelper.getInstance().showLoading(activity,
                activity.getString(R.string.contact_please_wait));
        this.phone = phone;
        this.checkCode = smsFeedback;
        ActivityUtils.hideSoftInput(activity);
        // The value sent is built from the phone and the code by `DesCrypto.encryptDes`, not the
        // raw code.
        String md5CheckCode = DesCrypto.encryptDes(phone, this.checkCode);
        VerifyCheckCodeAndActiveUserRequest request = new VerifyCheckCodeAndActiveUserRequest(true,
                new Response.ResponseCallback<BaseLoginRequest.LoginResult>() {
                    @Override
                    protected void onSuccess(final BaseLoginRequest.LoginResult result) {
                        onLoginResult(result);
                    }

                    protected void onLoginResult(BaseLoginRequest.LoginResult result) {
                        LoadingDialogHelper.getInstance().dismiss();
                        if (!isLoginForget) {
                            AnalyticsUtils.trackEvent("reg_register_ok");
                        }
                        // `phone` and `checkCode` were stored above, so the set-password screen
                        // receives exactly what was verified.
                        openSetPasswordPage("set");
                    }

                    @Override
                    protected void onError(NetworkException e) {
                        LoadingDialogHelper.getInstance().dismiss();
                        ResourceUtils.showToast(e.getErrorMessage());
                    }
                });
        request.setParams(phone, md5CheckCode);
        NetworkManager.getInstance().sendRequest(request);
    }

    /**
     * Only request code 1 is handled. Both dialog buttons run `verifyCheckCode` with `etContent`;
     * only OK shows a loading dialog first.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            try {
                MyDialogBase.ButtonClickListener btnCancel = new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                        verifyCheckCode(etContent);
                    }

                };
                MyDialogBase.ButtonClickListener btnOKListener = new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                        LoadingDialogHelper.getInstance().showLoading(activity,
                                ResourceUtils.getString(R.string.account_5), true,
                                false);
                        verifyCheckCode(etContent);
                    }
                };
                DialogUtils.showConfirmDialog(activity, null,
                        ResourceUtils.getString(R.string.account_4),
                        ResourceUtils.getString(R.string.btn_dialog_cancel), btnCancel,
                        ResourceUtils.getString(R.string.btn_dialog_ok), btnOKListener);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 检测不跳转页面，检测完后返回结果
     */
    private void verifyCheckCode(String checkCode) {
        // Checks the code for the stored `phone` without changing screens; the result decides
        // whether the set-password page opens.
        PhoneSMSCheckCodeRequest requestCheckCode = new PhoneSMSCheckCodeRequest(phone, checkCode,
                new Response.ResponseCallback<PhoneSMSCheckCodeRequest.ValiCheckCodeResult>() {
                    @Override
                    protected void onSuccess(PhoneSMSCheckCodeRequest.ValiCheckCodeResult result) {
                        onCheckCodeResult(result);
                    }

                    protected void onCheckCodeResult(PhoneSMSCheckCodeRequest.ValiCheckCodeResult result) {
                        LoadingDialogHelper.getInstance().dismiss();
                        if (result.isCheckSuccess()) {
                            // The server's version of the code replaces the typed one before it is
                            // forwarded.
                            RegisterVerifyPresenter.this.checkCode = result.getCheckCode();
                            openSetPasswordPage("set");
                        } else {
                            ResourceUtils.showToast(ResourceUtils
                                    .getString(R.string.unknow_error_retry));
                        }
                    }

                    @Override
                    protected void onError(NetworkException e) {
                        LoadingDialogHelper.getInstance().dismiss();
                        ResourceUtils.showToast(e.getErrorMessage());
                    }

                    @Override
                    protected boolean isCanceled() {
                        return ActivityUtils.isActivityInvalid(activity);
                    }
                });

        NetworkManager.getInstance().sendRequest(requestCheckCode);

    }

    /**
     * Forwards the stored phone and code; `action` is "register" in both modes, and `lname` is
     * "set" from every caller shown.
     */
    private void openSetPasswordPage(String lname) {
        Bundle bundle = new Bundle();
        bundle.putString("lname", lname);
        bundle.putString("mPhone", phone);
        bundle.putString("mCheckCode", checkCode);
        bundle.putString("action", "register");
        ActivityIntentTools.openActivityWithBundle(activity, ECSetPwdActivity.class, bundle);
        activity.overridePendingTransition(R.anim.activity_in_from_right,
                R.anim.hold);
    }
}
