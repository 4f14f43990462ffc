/*
 * Resets the password of the account with a bound phone, using an SMS code and a new password. The
 * bound phone and login user name are read on creation; without a bound phone a toast is shown and
 * the screen is asked to finish. The presenter sends the SMS code and then calls setLoading(true),
 * which starts a 60-second countdown. The countdown posts updates to the label through the
 * handler, and the label text also decides what a tap on it does. On submit, the code and new
 * password are DES-encrypted with the phone and sent in ChangePwdByVerifyCodeRequest; on success
 * the new password is saved to CredentialStore and the screen closes.
 */
package com.galvonex.account.login.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.base.BaseEvent;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.data.prefs.CredentialStore;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.ui.utils.ToastUtils;
import com.dornemex.emp.common.DesCrypto;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.account.login.LoginContracts;
import com.galvonex.account.login.RegisterVerifyPresenter;
import com.galvonex.account.login.presenter.LoginView2;
import com.galvonex.account.login.view.PwdEditTextComponent;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.ChangePwdByVerifyCodeRequest;

public class ModifyPwdActivity extends SwipeBackActivity implements LoginContracts.LoginView, LoginView2 {

    private RegisterVerifyPresenter loginPresenter;

    private PwdEditTextComponent passwordInput;
    private Button nextButton;
    private EditText codeInput;
    private TextView getCodeText;

    private CountDownTimer countDownTimer = null;
    //倒计时的时长(秒)
    private static final long CHECK_CODE_INTERVAL = 60;
    private String phone = "";
    private String userName = "";
    private String newPassword = "";
    private String verifyCode = "";

    /**
     * Message codes: 19 shows the label and restarts the countdown, 16 shows the remaining seconds
     * carried as a Long, 17 shows the resend text, and 20 toasts a String.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 19:
                    getCodeText.setVisibility(View.VISIBLE);
                    ModifyPwdActivity.this.startCountdown();
                    break;
                case 16:
                    final long count = (Long)msg.obj;
                    getCodeText.setText(ResourceUtils.getFormattedString(
                            R.string.reg_heavy_texting, count));
                    break;
                case 17:
                    // 倒计时结束，可以点击重新发送了
                    getCodeText.setText(R.string.login_resend_sms);
                    break;
                case 20:
                    ResourceUtils.showToast((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    private void initCountdownTimer() {
        if (countDownTimer == null) {
            // Runs for 61000 ms, ticking every 1000 ms; the extra second keeps 60 in view at the
            // start, since the seconds are truncated.
            countDownTimer = new CountDownTimer((CHECK_CODE_INTERVAL + 1) * 1000, 1000) {
                @Override
                public void onFinish() {
                    handler.obtainMessage(17)
                            .sendToTarget();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, e.g. 59400 ms left shows 59.
                    long leftTime = millisUntilFinished / 1000;
                    handler.obtainMessage(16, leftTime).sendToTarget();
                }
            };
        }
    }

    //开始或者重新倒计时
    public void startCountdown() {
        initCountdownTimer();
        // Cancelling before start turns a second call into a restart from the full time rather
        // than a second timer.
        countDownTimer.cancel();
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Drops queued tick and finish messages so none update views after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_xt_edit_pwd);
        // The activity is registered with the presenter as both its LoginView2 view and its
        // LoginContracts.LoginView callback.
        loginPresenter = new RegisterVerifyPresenter(this);
        loginPresenter.setView((LoginView2) this);
        loginPresenter.start();
        loginPresenter.setForgotPasswordMode(true);
        loginPresenter.prefetchDeviceStatus();
        loginPresenter.setCallback((LoginContracts.LoginView) this);
        bindTitleBar(this);
        initViews();
        bindListeners();
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopTitle(ResourceUtils.getString2(R.string.act_accountandsafe_rl_set_pwd_left_text));
    }

    private void onGetCodeClick(View view) {
        String getSMS = ModifyPwdActivity.this.getResources().getString(R.string.login_resend_sms);
        // Chooses the action by the label text: the resend text asks for an SMS directly, and the
        // initial "get code" text goes through verifyPictureThenSend. While the countdown shows
        // seconds, neither matches and the tap does nothing.
        if (getSMS.equals(getCodeText.getText().toString())) {
            codeInput.setText("");
            codeInput.requestFocus();
            loginPresenter.requestRegisterCode("0", phone);
        } else if (getResources().getString(R.string.login_register_get_code).equals(getCodeText.getText().toString())) {
            codeInput.setText("");
            loginPresenter.verifyPictureThenSend(phone, "");
        }
    }

    private void bindListeners() {
        nextButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityUtils.hideKeyboard(ModifyPwdActivity.this);
            }
        }, 100);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isInputValid()) {
                    submitNewPassword();
                }
            }
        });
        getCodeText.setOnClickListener(view -> {
            onGetCodeClick(view);
        });
    }

    private boolean isInputValid() {
        String input = passwordInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (StringUtils2.isEmpty(input)) {
            ToastUtils.showToast(this, R.string.account_17);
            passwordInput.requestFocus();
            return false;
        } else if (input.length() > 18 || input.length() < 8) {
            ToastUtils.showToast(this, R.string.account_18);
            passwordInput.requestFocus();
            return false;
        }
        if (StringUtils2.isEmpty(code)) {
            ResourceUtils.showToast(ResourceUtils.getString2(R.string.account_35));
            codeInput.requestFocus();
            return false;
        }
        newPassword = input;
        // Only the encrypted form of the code is kept; the plain code is not stored.
        verifyCode = DesCrypto.encryptDes(phone, code);
        return true;
    }

    private void submitNewPassword() {
        ChangePwdByVerifyCodeRequest request = new ChangePwdByVerifyCodeRequest(userName, phone, verifyCode, "",
                DesCrypto.encryptDes(phone, newPassword), new Response.ResponseCallback<Void>() {
            @Override
            protected void onFailure(NetworkException e) {
                ToastUtils.showToastText(ModifyPwdActivity.this, e.getErrorMessage());
            }

            @Override
            protected void onSuccess(Void data) {
                CredentialStore.setPassword(newPassword);
                ToastUtils.showToast(ModifyPwdActivity.this, R.string.account_14);
                ModifyPwdActivity.this.finish();
            }
        });
        NetworkManager.getInstance().sendRequest(request);
    }

    @Override
    public void onLoginError(String message) {

    }

    private void initViews() {
        nextButton = findViewById(R.id.btn_next);
        TextView text = findViewById(R.id.reset_pwd_message);
        phone = UserPrefs.getBindPhone().trim();
        // finish() only asks the screen to close, so the rest of initViews still runs with the
        // empty phone.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils2.showShortToast(this, R.string.personcontatselect_bindphone_title);
            finish();
        }
        userName = EmpAccountManager.getInstance().getString("login_user_name");

        text.setText(phone);

        passwordInput = findViewById(R.id.pwd_et_component);
        passwordInput.setHint(R.string.act_xt_edit_pwd_et_hint);

        codeInput = (EditText) findViewById(R.id.et_code);

        getCodeText = (TextView) findViewById(R.id.reg_phone_number_txt);
        // Sets the initial label text, which onGetCodeClick matches to send the first code.
        getCodeText.setText(R.string.login_register_get_code);
    }

    public void onEvent(BaseEvent event) {
    }

    @Override
    public void setPresenter(BaseEvent event) {
        onEvent(event);
    }

    @Override
    public void onPhoneSubmitted(String phone) {

    }

    @Override
    public void onVerifyCodeSent() {

    }

    @Override
    public void onLoginComplete() {

    }

    @Override
    public void setLoading(boolean state) {
        // Only true triggers anything: message 19 starts the countdown, and focus moves to the
        // code field for typing.
        if (state) { // 请求验证码成功
            handler.obtainMessage(19)
                    .sendToTarget();
            codeInput.requestFocus();
        }
    }
}
