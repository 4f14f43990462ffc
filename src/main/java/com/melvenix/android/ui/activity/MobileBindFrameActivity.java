/*
 * Serves as the base for phone-binding screens. It requests a voice verification code, unbinds a
 * phone, changes the phone account and runs a 61-second resend countdown. Every outcome is
 * reported through empty protected hooks that subclasses override. onCreate records the calling
 * screen in sourceActivity, and that value chooses between binding the phone to a third-party
 * login and verifying a changed number. Each network call shows a cancelable loading dialog and
 * dismisses it before calling the matching hook.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.analytics.EventTracker;
import com.dornemex.eas.eclite.message.openserver.AddOrgMembersResponse;
import com.dornemex.eas.eclite.message.openserver.BindThirdPhoneRequest;
import com.dornemex.eas.eclite.message.openserver.UnbindPhoneRequest;
import com.dornemex.eas.eclite.message.openserver.VerifyPhoneResponse;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.emp.common.DesCrypto;
import com.galvonex.account.login.auth.WechatLoginHelper;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.UpdatePhoneAccountAppKeyRequest;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

/**
 * 绑定手机号的基类<br>
 * 提供请求语音验证码、绑定/解绑手机号、更换手机号以及倒计时功能，
 * 结果通过可在子类复写的回调方法通知。
 */
public class MobileBindFrameActivity extends SwipeBackActivity {
    /**
     * Assigned in onCreate and used as the context for toasts, dialogs and loading dialogs, so the
     * public methods rely on onCreate having run.
     */
    protected Activity mAct = null;

    /**
     * Comes from the "MobileBindFromWhere" extra and stays 0 when that extra is missing.
     */
    protected int fromWhere = 0;
    /**
     * Overwritten by checkPhoneNumber when the number is valid and by requestVoiceCode with the
     * number being bound.
     */
    protected String phoneNumber;//手机号

    private CountDownTimer countDownTimer = null;//定时器

    //扩展出来，用于判断调用着
    protected String sourceActivity;

    /** Looks up the screen's views; each bind screen calls it after setting its layout. */
    protected void initViews() {
    }

    /** Wires the screen's views; called after {@link #initViews()}. */
    protected void initListeners() {
    }

    protected void onBindSuccess() { //已经绑定了
    }

    protected void onBindError(String err) {
    }

    protected void onUnbindError(String err) {
    }

    protected void onUpdateError(int errorCode, String message) {
    }

    protected void onCodeDialogCancel() {
    }

    /**
     * Receives the whole seconds left. Integer division truncates, so 60999 ms remaining is
     * reported as 60.
     */
    protected void onCountDownTick(long second) {
    }

    protected void onCountDownFinish() {
    }

    protected void onBindPrepare() {
    }

    protected void onBindFinish() {
    }

    protected void onUnbindSuccess() {

    }

    protected void onPhoneUpdateSuccess() {

    }


    //确保有定时器
    private void ensureCountDownTimer() {
        if (null == countDownTimer) {
            // The timer is built lazily once, runs 61 seconds and ticks every second. The same
            // instance is reused for each restart.
            countDownTimer = new CountDownTimer(61 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long sec = millisUntilFinished / 1000;
                    onCountDownTick(sec);
                }

                @Override
                public void onFinish() {

                    onCountDownFinish();
                }
            };
        }
    }

    //启动定时器
    public void startCountDown() {
        ensureCountDownTimer();
        // Cancelling before starting restarts a running countdown from the full 61 seconds instead
        // of leaving the old one going.
        countDownTimer.cancel();
        countDownTimer.start();
    }

    //取消定时器
    public void cancelCountDown() {
        // The timer may never have been created if startCountDown was never called.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
    }

    //解绑手机号
    public void unbindPhone() {
        LoadingDialogHelper.getInstance().showLoadingCancelable(mAct, ResourceUtils.getString2(R.string.dialog_msg_loading), true, false);

        UnbindPhoneRequest request = new UnbindPhoneRequest();

        // Used only as a result holder; the callback reads just isOk and getError from it.
        AddOrgMembersResponse response = new AddOrgMembersResponse();

        NetClient.execute(request, response, new NetCallback() {
            @Override
            public void onResult(Object object) {
                handleResponse((NetResponse) object);
            }

            private void handleResponse(NetResponse resp) {
                LoadingDialogHelper.getInstance().dismissLoading();
                if (!resp.isOk()) {
                    onUnbindError(resp.getError());
                } else {
                    onUnbindSuccess();
                }
            }
        });
    }

    protected void readIntentExtras(Intent i) {
        // A missing intent finishes the screen and leaves fromWhere and phoneNumber at their
        // defaults.
        if (i == null) {
            finish();
            return;
        }

        fromWhere = i.getIntExtra("MobileBindFromWhere", 0);
        phoneNumber = i.getStringExtra("MobileBindPhoneNumber");
    }

    /**
     * 检查手机号是否正确填写，有效时保存该号码
     *
     * @param phoneNumber 待检查的手机号
     * @return true - phone number is valid and false - invalid
     */
    public boolean checkPhoneNumber(String phoneNumber) {
        // An empty number and a non-numeric one each show their own toast and return false. For
        // example, "138abc" fails the numeric check, and only a number that passes both checks is
        // stored in the field.
        if (com.melvenix.android.util.TextUtil.isEmpty(phoneNumber)) {
            ToastUtils2.showToast(mAct,R.string.toast_error_phone_number_can_not_empty);
            return false;
        }

        if (!com.melvenix.android.util.TextUtil.isNumeric(phoneNumber)) {
            ToastUtils2.showToast(mAct,R.string.toast_error_phone_number_invalid);
            return false;
        }

        this.phoneNumber = phoneNumber;
        return true;
    }

    public boolean checkVerifyCode(String verifyCode) {
        if (com.melvenix.android.util.TextUtil.isEmpty(verifyCode)) {
            ToastUtils2.showToast(mAct,R.string.toast_error_verify_code_not_empty);
            return false;
        }

        return true;
    }

    /**
     * code 为 "1" 时直接请求语音验证码，否则先弹出确认框
     */
    public void showResendConfirm(final String openId, final String phone, final String code, final boolean isResend, final String unionId) {
        // A code of "1" requests immediately. Any other code first shows a confirm dialog with the
        // phone formatted into the message, and only its OK button sends the request.
        if ("1".equals(code)) {
            requestVoiceCode(openId, phone, code, isResend, unionId);
        } else {
            String message = String.format(getString(R.string.reg_code102_str_message), phone);
            Dialog codeDialog = DialogUtils.showConfirmDialog(mAct, getString(R.string.reg_code102_str_title), message, ResourceUtils.getString2(R.string.btn_dialog_cancel),
                    new MyDialogBase.ButtonClickListener() {

                        @Override
                        public void onBtnClick(View arg0) {
                            // The analytics event fires only on a first send from the third-party
                            // login screen; resends are not counted here.
                            if(!isResend&&"activity_login_third".equals(sourceActivity)){
                                AnalyticsUtils.traceEvent("reg_wechat_vcode_confirm", "\u53d6\u6d88");
                            }
                            onCodeDialogCancel();
                        }
                    }, ResourceUtils.getString2(R.string.btn_dialog_ok), new MyDialogBase.ButtonClickListener() {

                        @Override
                        public void onBtnClick(View arg0) {
                            if(!isResend&&"activity_login_third".equals(sourceActivity)){
                                AnalyticsUtils.traceEvent("reg_wechat_vcode_confirm", "\u786e\u5b9a");
                            }
                            requestVoiceCode(openId, phone, code, isResend, unionId);
                        }
                    });

            // Dismissing the dialog with back or an outside tap also calls onCodeDialogCancel, so
            // it behaves like the cancel button.
            if (null != codeDialog) {

                DialogInterface.OnCancelListener oncl = new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onCodeDialogCancel();
                    }
                };
                codeDialog.setOnCancelListener(oncl);
            }
        }
    }

    //请求语音验证码
    public void requestVoiceCode(final String openId, String phone, String code, boolean isResend, final String unionId) {
        final String from;
        // The tracking source is "from_3td" for the third-party login screen and "change_number"
        // otherwise. A resend adds a second "reg_vcode_resend" event with the same source.
        if ("activity_login_third".equals(sourceActivity)) {
            from = "from_3td";
            EventTracker.traceLoginType("reg_vcode_voice", "from_3td");
            if(isResend){
                EventTracker.traceLoginType("reg_vcode_resend", from);
            }
        } else {
            from = "change_number";
            EventTracker.traceLoginType("reg_vcode_voice", "change_number");
            if(isResend){
                EventTracker.traceLoginType("reg_vcode_resend", from);
            }
        }
        LoadingDialogHelper.getInstance().showLoadingCancelable(mAct, ResourceUtils.getString2(R.string.dialog_msg_loading), true, false);

        // The countdown starts before any reply arrives, so it keeps running even when the request
        // then fails.
        startCountDown();
        phoneNumber = phone;

        if ("activity_login_third".equals(sourceActivity)) {

            // The third-party branch takes the account identifiers from WechatLoginHelper's static
            // fields plus the unionId argument. openId is not sent in this branch.
            BindThirdPhoneRequest request3 = new BindThirdPhoneRequest();
            request3.wechatId = WechatLoginHelper.wechatUnionId;
            request3.phone = phoneNumber;
            request3.code = code;
            request3.userId = WechatLoginHelper.userId;
            request3.unionId = unionId;
            // Unlike the other calls here, this one goes through executeWithDialog with this
            // activity as the context.
            NetClient.executeWithDialog(this, request3, new AddOrgMembersResponse(), new NetCallback() {
                @Override
                public void onResult(Object object) {
                    handleResponse((NetResponse) object);
                }

                private void handleResponse(NetResponse resp) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (!resp.isOk()) {
                        onBindError(resp.getError());
                    } else {
                        onBindSuccess();
                    }
                }
            });
        } else {

            // Outside the third-party login flow, a phone-verification request carries openId, the
            // code and the number.
            com.dornemex.eas.eclite.message.openserver.VerifyPhoneRequest request2 = new com.dornemex.eas.eclite.message.openserver.VerifyPhoneRequest();
            request2.openId = openId;
            request2.code = code;// 验证码
            request2.phone = phoneNumber;

            NetClient.execute(request2, new VerifyPhoneResponse(), new NetCallback() {

                @Override
                public void onResult(Object object) {
                    handleResponse((NetResponse) object);
                }

                private void handleResponse(NetResponse resp) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (resp.isOk()) {
                        onBindSuccess();
                    } else {
                        onBindError(resp.getError());
                    }
                }
            });
        }
    }

    //更新手机号账号
    public void updatePhoneAccount(String openId, String newPhoneNum, String pwd, String bindType) {
        LoadingDialogHelper.getInstance().showLoadingCancelable(mAct, ResourceUtils.getString2(R.string.dialog_msg_loading), true, false);
        UpdatePhoneAccountAppKeyRequest req = new UpdatePhoneAccountAppKeyRequest(new Response.ResponseCallback<Void>() {

            @Override
            protected void onFail(NetworkException e) {
                LoadingDialogHelper.getInstance().dismissLoading();
                onUpdateError(e.getErrorCode(), e.getErrorMessage());
            }

            @Override
            protected void onSuccess(Void v) {
                LoadingDialogHelper.getInstance().dismissLoading();
                onPhoneUpdateSuccess();
            }
        });

        // The third parameter is DesCrypto.encryptDes applied to the new number and the password,
        // so the raw password is not passed here. The request is queued on the shared
        // NetworkManager and answered through the callback above.
        req.setParams(openId, newPhoneNum, DesCrypto.encryptDes(newPhoneNum, pwd), bindType);
        NetworkManager.getInstance().enqueue(req);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sourceActivity must be set before any request method runs, because it selects both the
        // request type and the analytics source.
        sourceActivity = getIntent().getStringExtra("extra_activity_from");
        mAct = this;

        // Subclasses may override readIntentExtras. A null intent makes the base version finish
        // the screen.
        readIntentExtras(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick or finish hook fires after the screen is destroyed.
        cancelCountDown();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored. For request code 108 the returned data is
        // passed on as this screen's result and the screen closes too.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 108:
                setResult(resultCode, data);
                finish();
                break;
            default:
        }
    }
}
