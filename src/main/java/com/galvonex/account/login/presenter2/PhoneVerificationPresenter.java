/*
 * Drives the verification-code screen: it checks codes, resends them by SMS or voice, and routes
 * each result to the next step according to an action string such as "register", "forget",
 * "trust", "active" or "from_3td". Requests use the inherited phone field, and codes are usually
 * passed through DesCrypto.encryptDes together with that phone before sending. Results go to two
 * listeners. view2, the VerificationView set by setView, receives errors and check outcomes, while
 * the inherited view receives onVerifyCodeSent and onLoginComplete. For the "forget" resend,
 * loadCaptchaImage stores a captchaToken that submitCaptchaCode later sends along with the typed
 * captcha text.
 */
package com.galvonex.account.login.presenter2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.attosoft.imagechoose.compat.ImageLoadListener;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.analytics.EventTracker;
import com.dornemex.eas.eclite.message.openserver.AddOrgMembersResponse;
import com.dornemex.eas.eclite.message.openserver.BindThirdPartyRequest;
import com.dornemex.eas.eclite.message.openserver.BindThirdPartyResponse;
import com.dornemex.eas.eclite.message.openserver.CaptchaVerifyRequest;
import com.dornemex.eas.eclite.message.openserver.CheckCodeRequest;
import com.dornemex.eas.eclite.message.openserver.ImageCodeRequest;
import com.dornemex.eas.eclite.message.openserver.ImageCodeResponse;
import com.dornemex.eas.eclite.message.openserver.TrustRequest;
import com.dornemex.eas.eclite.message.openserver.TrustResponse;
import com.dornemex.eas.eclite.message.openserver.UnionCodeRequest;
import com.dornemex.eas.eclite.support.dialog.DialogFactory;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.emp.prefs.EmpAccount;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.dornemex.emp.common.DesCrypto;
import com.galvonex.account.login.activity.ECVerificationCodeActivity;
import com.galvonex.account.login.auth.WechatLoginHelper;
import com.galvonex.account.login.presenter.LoginPresenter;
import com.galvonex.account.login.request.BaseLoginRequest;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.account.register.RegisterFlowUtil;
import com.galvonex.contact.helper.ContactManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.PhoneSMSCheckCodeRequest;
import com.galvonex.request.UpdatePhoneAccountRequest;
import com.galvonex.request.VerifyCheckCodeAndActiveUserRequest;
import com.galvonex.utils.PersonDbMigration;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.utils.dialog.MyDialogBtnEdit;

/**
 * 手机验证处理器
 */
public class PhoneVerificationPresenter extends LoginPresenter {

    /**
     * Holds the same activity that is passed to the superclass; it is used here for image loading,
     * string lookups and the ECVerificationCodeActivity check.
     */
    private Activity mActivity;

    /**
     * Set by setView. It must be non-null before any request completes, because most callbacks
     * call it directly.
     */
    private PhoneVerificationPresenter.VerificationView view2;
    /**
     * Token from the last successful image-captcha response. It stays null until loadCaptchaImage
     * succeeds once and is replaced on each reload, so the submitted code pairs with the image
     * shown last.
     */
    private String captchaToken;

    public PhoneVerificationPresenter(Activity activity) {
        super(activity);
        this.mActivity = activity;
    }

    /**
     * 加载验证码图片
     */
    private void loadCaptchaImage(final MyDialogBtnEdit captchaDialog) {
        // Shows the dialog's loading view and hides the image while a new captcha is fetched.
        // Every branch below hides the loading view and shows the image view again, except when
        // the activity has already become invalid.
        ImageCodeRequest request = new ImageCodeRequest();
        captchaDialog.getLoadingView().setVisibility(View.VISIBLE);
        captchaDialog.getCaptchaImageView().setVisibility(View.INVISIBLE);
        NetClient.sendRequest(request, new ImageCodeResponse(), new NetCallback() {
            @Override
            public void onResult(Object object) {
                handleResponse((NetResponse) object);
            }

            public void handleResponse(NetResponse response) {
                if (response.isOk()) {
                    if (ActivityUtils.isActivityInvalid(activity)) {
                        return;
                    }
                    String token = ((ImageCodeResponse) response).captchaToken;
                    captchaToken = ((ImageCodeResponse) response).captchaToken;
                    // The image URL is base URL 3 from NetRequestSender followed by the
                    // getcode_image_url string formatted with the token.
                    String imageUrl = NetRequestSender.getBaseUrl(3)
                            + activity.getResources().getString(R.string.getcode_image_url, token);
                    // A failed image load still shows the image view, so the user can tap it to
                    // request a new captcha through the click listener set for the "forget"
                    // resend.
                    ImageLoaderUtils.displayImageWithListener(mActivity, imageUrl, captchaDialog.getCaptchaImageView(),
                            R.drawable.login_tip_refresh, new ImageLoadListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    captchaDialog.getLoadingView().setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    captchaDialog.getLoadingView().setVisibility(View.GONE);
                                    captchaDialog.getCaptchaImageView().setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view) {
                                    captchaDialog.getLoadingView().setVisibility(View.GONE);
                                    captchaDialog.getCaptchaImageView().setVisibility(View.VISIBLE);
                                }
                            });
                } else {
                    captchaDialog.getLoadingView().setVisibility(View.GONE);
                    captchaDialog.getCaptchaImageView().setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void completeLogin() {
        // Starts SchemeRouter.loginAndNavigate with the app id, org id and scene from AppConfig2;
        // the steps into the home screen follow in onCancel below.
        SchemeRouter.loginAndNavigate(activity, AppConfig2.getAppId(), AppConfig2.getOrgId(), AppConfig2.getScene(), null, new SchemeRouter.LoginCallback() {
            @Override
            public void onSuccess() {
                view2.showError(ResourceUtils.getString(R.string.login_fail));
            }

            @Override
            public void onCancel() {
                // The rebuild, when it is needed, runs before the contact sync starts.
                if (PersonDbMigration.needsDbMigration()) {
                    PersonDbMigration.rebuildPersonDatabase();
                }
                ContactManager.getInstance().syncContacts(new ContactManager.ContactListener() {
                    @Override
                    public void onSyncFinished(boolean success) {
                        // 无论联系人加载成功或失败都进首页
                        // 登录完成后直接进首页
                        ActivityIntentTools.openHomeWithAfterAuth(activity, null, new SchemeRouter.AfterAuthCallback() {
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
            public void onFailure(String error) {
                view2.showError(error);
            }
        }, false);
    }

    /**
     * 提交验证码
     */
    private void submitCaptchaCode(String captchaCode, final String verifyType) {
        // Sends the typed captcha text together with the resend type and the captchaToken from the
        // last loadCaptchaImage. captchaToken is still null if no captcha image response has
        // arrived yet.
        CaptchaVerifyRequest captchaVerifyRequest = new CaptchaVerifyRequest();
        captchaVerifyRequest.phone = phone;
        captchaVerifyRequest.captchaToken = captchaToken;
        captchaVerifyRequest.code = captchaCode;
        captchaVerifyRequest.verifyType = verifyType;
        NetClient.sendRequest(activity, captchaVerifyRequest, new AddOrgMembersResponse(), new NetCallback() {
            @Override
            public void onResult(Object object) {
                handleResponse((NetResponse) object);
            }

            public void handleResponse(NetResponse response) {
                if (!response.isOk()) {
                    view2.showError(response.getError());
                    return;
                }
                // Success is reported to the inherited view, not to view2, as a code having been
                // sent.
                view.onVerifyCodeSent();
            }
        });
    }

    /**
     * 微信绑定完成登录
     */
    private void bindThirdPartyAccount(final String action, final String code, final String unionId, final String tokenId, final String wechatOpenId) {
        // Binds the phone to the third-party account identified by unionId, tokenId and
        // wechatOpenId, using the user id held in WechatLoginHelper and the code encrypted with
        // the phone.
        BindThirdPartyRequest request = new BindThirdPartyRequest();
        request.userId = WechatLoginHelper.userId;
        request.account = phone;
        request.appClientId = AppConfig.appClientId;
        request.checkCode = DesCrypto.encryptDes(phone, code);
        request.unionId = unionId;
        request.accessToken = tokenId;
        request.wechatOpenId = wechatOpenId;
        NetClient.sendRequest(activity, request, new BindThirdPartyResponse(), new NetCallback() {
            @Override
            public void onResult(Object object) {
                handleResponse((NetResponse) object);
            }

            public void handleResponse(NetResponse response) {
                // The loading dialog is dismissed on both outcomes before the result is checked.
                LoadingDialogHelper.getInstance().dismiss();
                if (response.isOk()) {
                    // Only the "from_3td" action logs in afterwards, and it reuses the token and
                    // open id stored in WechatLoginHelper rather than the tokenId and wechatOpenId
                    // passed to this method. For any other action, a successful bind ends here.
                    if ("from_3td".equals(action)) {
                        loginWithPassword(WechatLoginHelper.wechatToken, WechatLoginHelper.wechatOpenId, "WECHAT", null, "0", phone);
                    }
                } else {
                    view2.onRequestError(response.getErrorCode(), response.getError());
                }
            }
        });

    }


    /**
     * Verifies the encrypted code and activates the user. On success it records the
     * "reg_register_ok" event and calls the inherited login(); errors go to view2.onRequestError
     * with their code and message.
     */
    private void verifyAndActivate(String checkCode) {
        String encryptedCode = DesCrypto.encryptDes(phone, checkCode);
        VerifyCheckCodeAndActiveUserRequest request = new VerifyCheckCodeAndActiveUserRequest(false,
                new Response.ResponseCallback<BaseLoginRequest.LoginResult>() {
                    @Override
                    protected void onError(NetworkException error) {
                        view2.onRequestError(error.getErrorCode(), error.getErrorMessage());
                    }

                    @Override
                    protected void onSuccess(BaseLoginRequest.LoginResult data) {
                        handleLoginResult(data);
                    }

                    protected void handleLoginResult(BaseLoginRequest.LoginResult result) {
                        AnalyticsUtils.trackEvent("reg_register_ok");
                        login();
                    }
                });
        request.setParams(phone, encryptedCode);
        NetworkManager.getInstance().send(request);
    }

    /**
     * Checks the SMS code as typed, without encrypting it, and passes the server's check code to
     * view2 when the code is valid. A response that arrives after the activity has become invalid
     * is treated as canceled through isCanceled. If isCheckSuccess is false, the account_58 string
     * is reported, and isBindPhone is passed back unchanged on both failure paths.
     */
    public void checkSmsCode(String checkCode, final boolean isBindPhone) {
        PhoneSMSCheckCodeRequest request = new PhoneSMSCheckCodeRequest(phone, checkCode,
                new Response.ResponseCallback<PhoneSMSCheckCodeRequest.ValiCheckCodeResult>() {

                    @Override
                    protected void onError(NetworkException error) {
                        view2.onCheckCodeFailed(error.getErrorMessage(), isBindPhone);
                    }

                    @Override
                    protected void onSuccess(PhoneSMSCheckCodeRequest.ValiCheckCodeResult data) {
                        handleCheckResult(data);
                    }

                    @Override
                    protected boolean isCanceled() {
                        return ActivityUtils.isActivityInvalid(activity);
                    }

                    protected void handleCheckResult(PhoneSMSCheckCodeRequest.ValiCheckCodeResult result) {
                        if (!result.isCheckSuccess()) {
                            view2.onCheckCodeFailed(ResourceUtils.getString(R.string.account_58), isBindPhone);
                            return;
                        }
                        view2.onCheckCodeValid(result.getCheckCode());
                    }
                });
        NetworkManager.getInstance().send(request);
    }

    /**
     * Binds the verified phone to the account identified by the open token from EmpAccountManager.
     * bindType is "2" when isBindPhone is true and "3" otherwise, so the "trust" action always
     * sends "2".
     */
    public void updatePhoneAccount(String checkCode, boolean isBindPhone) {
        UpdatePhoneAccountRequest request = new UpdatePhoneAccountRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onError(NetworkException error) {
                view2.onRequestError(error.getErrorCode(), error.getErrorMessage());
            }

            @Override
            protected void onSuccess(Void data) {
                // For an already logged-in user, this only marks the device reliable and closes
                // the activity with RESULT_OK; otherwise the full login flow in completeLogin
                // runs.
                if (AccountCheck.isLoggedIn()) {
                    ToastUtils2.showToast(activity, mActivity.getString(R.string.toast_82));
                    UserPrefs.setKdDeviceReliable(true);
                    activity.setResult(Activity.RESULT_OK, null);
                    activity.finish();
                    return;
                }
                completeLogin();

            }
        });
        String encryptedCode = DesCrypto.encryptDes(phone, checkCode);
        String bindType = isBindPhone ? "2" : "3";
        request.setParams(EmpAccountManager.getInstance().getOpenToken(), phone, encryptedCode, bindType);
        NetworkManager.getInstance().send(request);
    }

    /**
     * 设置视图
     */
    public void setView(VerificationView view) {
        this.view2 = view;
    }

    /**
     * Handles the Next button by action. "from_3td" checks the encrypted code and then binds the
     * third-party account; "register" and "active" both verify and activate; "forget" checks the
     * code and then opens the set-password page; "trust" updates the phone account as a bind. Any
     * other action, including null, opens the set-password page at once without checking the code,
     * and does so only when the activity is an ECVerificationCodeActivity.
     */
    public void onVerificationCodeNext(final String action, final String code, final String unionId, final String tokenId, final String wechatOpenId) {
        AnalyticsUtils.trackEvent("invite_vcode_next");
        EventTracker.traceLoginType("reg_vcode_click", action);
        if ("from_3td".equals(action)) {
            String encryptedCode = DesCrypto.encryptDes(phone, code);
            CheckCodeRequest request = new CheckCodeRequest();
            request.phone = phone;
            request.checkCode = encryptedCode;
            NetClient.sendRequest(activity, request, new AddOrgMembersResponse(), new NetCallback() {
                @Override
                public void onResult(Object object) {
                    handleResponse((NetResponse) object);
                }

                public void handleResponse(NetResponse response) {
                    if (!response.isOk()) {
                        view2.onRequestError(response.getErrorCode(), response.getError());
                        return;
                    }
                    bindThirdPartyAccount(action, code, unionId, tokenId, wechatOpenId);
                }
            });
        } else if ("register".equals(action)) {
            verifyAndActivate(code);
        } else if ("forget".equals(action)) {
            String encryptedCode = DesCrypto.encryptDes(phone, code);
            CheckCodeRequest request = new CheckCodeRequest();
            request.phone = phone;
            request.checkCode = encryptedCode;
            NetClient.sendRequest(activity, request, new AddOrgMembersResponse(), new NetCallback() {
                @Override
                public void onResult(Object object) {
                    handleResponse((NetResponse) object);
                }

                public void handleResponse(NetResponse response) {
                    if (!response.isOk()) {
                        view2.onRequestError(response.getErrorCode(), response.getError());
                    } else {
                        // 导航到设置密码页面
                        if (mActivity instanceof ECVerificationCodeActivity) {
                            ((ECVerificationCodeActivity) mActivity).navigateToSetPwd();
                        }
                    }
                }
            });
        } else if ("trust".equals(action)) {
            updatePhoneAccount(code, true);
        } else if ("active".equals(action)) {
            verifyAndActivate(code);
        } else {
            // 导航到设置密码页面
            if (mActivity instanceof ECVerificationCodeActivity) {
                ((ECVerificationCodeActivity) mActivity).navigateToSetPwd();
            }
        }
    }

    /**
     * Resends a code or starts the captcha step, depending on the action. type is compared with
     * "1" before anything else, so it must not be null, and "1" also traces the voice event. The
     * phone parameter is not the inherited phone field: the field is used as the target number,
     * and the parameter matters only for "active". An action outside the five handled ones sends
     * nothing beyond the tracking events.
     */
    public void onVerificationCodeResend(final String type, final String action, final String code, final String phone) {
        EventTracker.traceLoginType("reg_vcode_resend", action);
        if (type.equals("1")) {
            EventTracker.traceLoginType("reg_vcode_voice", action);
        }
        if ("from_3td".equals(action)) {
            AnalyticsUtils.trackEvent("reg_ok");
            AnalyticsUtils.trackEventLabel(ResourceUtils.getString(R.string.btn_dialog_ok));
            // Requests a new code for the third-party bind, keyed by the union id and user id held
            // in WechatLoginHelper.
            UnionCodeRequest request = new UnionCodeRequest();
            request.unionId = WechatLoginHelper.wechatUnionId;
            request.phone = this.phone;
            request.verifyType = type;
            request.userId = WechatLoginHelper.userId;
            NetClient.sendRequest(activity, request, new AddOrgMembersResponse(), new NetCallback() {
                @Override
                public void onResult(Object object) {
                    handleResponse((NetResponse) object);
                }

                public void handleResponse(NetResponse response) {
                    if (!response.isOk()) {
                        view2.showError(response.getError());
                        return;
                    }
                    view.onVerifyCodeSent();
                }
            });
            return;
        }
        // For "forget", an image captcha dialog is shown instead of a direct resend. Its confirm
        // button submits the captcha text, read from the clicked view's tag, together with the
        // resend type, and tapping the image fetches a fresh captcha.
        if ("forget".equals(action)) {
            // 加载验证码图片
            final MyDialogBtnEdit captchaDialog = DialogFactory.createEditDialog(activity, null,
                    ResourceUtils.getString(R.string.input_pic_check_code), "",
                    ResourceUtils.getString(R.string.cancel), null,
                    ResourceUtils.getString(R.string.contact_makesure),
                    new MyDialogBase.ButtonClickListener() {
                        @Override
                        public void onBtnClick(View view) {
                            String captchaCode = (String) view.getTag();
                            submitCaptchaCode(captchaCode, type);
                        }
                    }, false);
            captchaDialog.getCaptchaImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCaptchaImage(captchaDialog);
                }
            });
            // The first captcha loads right away; later taps on the image reload it.
            loadCaptchaImage(captchaDialog);
        } else if ("trust".equals(action)) {
            TrustRequest trustRequest = new TrustRequest();
            trustRequest.openId = EmpAccount.getInstance().getOpenId();
            trustRequest.phone = this.phone;
            trustRequest.verifyType = type;
            // The trust resend uses the open id of the current EmpAccount and the inherited phone.
            NetClient.sendRequest(trustRequest, new TrustResponse(), new NetCallback() {
                @Override
                public void onResult(Object object) {
                    handleResponse((NetResponse) object);
                }

                public void handleResponse(NetResponse response) {
                    if (response.isOk()) {
                        view.onVerifyCodeSent();
                    } else {
                        view2.showError(response.getError());
                    }
                }
            });
        } else if ("register".equals(action)) {
            AnalyticsUtils.trackEventLabel(ResourceUtils.getString(R.string.btn_dialog_ok));
            requestVerificationCode(this.phone, code, true, null, type);
        } else if ("active".equals(action)) {
            // A blank phone argument falls back to requestPhoneVerify with the inherited phone, so
            // an empty "" goes there. Otherwise the argument becomes the second value passed to
            // requestVerificationCode, with false.
            if (StringUtils2.isBlank(phone)) {
                requestPhoneVerify(this.phone, type);
            } else {
                requestVerificationCode(this.phone, phone, false, null, type);
            }
        }
    }

    /**
     * 视图回调接口
     */
    public interface VerificationView {
        /**
         * Receives the check code that the server returns after checkSmsCode succeeds.
         */
        void onCheckCodeValid(String checkCode);

        /**
         * Called with either a server message or the account_58 string, together with the
         * isBindPhone flag that was given to checkSmsCode.
         */
        void onCheckCodeFailed(String message, boolean isBindPhone);

        /**
         * Receives the server error code and message from the activate, bind, phone-update and
         * code-check requests.
         */
        void onRequestError(int errorCode, String message);

        /**
         * Shows plain error text from captcha, resend and login failures.
         */
        void showError(String message);

    }
}
