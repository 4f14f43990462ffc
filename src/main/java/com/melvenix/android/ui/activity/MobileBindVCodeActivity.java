/*
 * Collects the SMS verification code for a phone bind or change and submits it with the inherited
 * updatePhoneAccount. onCreate shows the number and starts the inherited countdown. Each tick
 * shows the remaining time on resendText, and when the countdown finishes it shows the resend
 * label instead, which is what lets a tap on it resend. On success the number is stored locally
 * and a confirmation dialog returns it to the caller as RESULT_OK; an update error offers a retry
 * dialog that resubmits only for code 20510.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.SensitiveInfoStore;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.analytics.EventTracker;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.account.login.view.LoginAnimator;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

public class MobileBindVCodeActivity extends MobileBindFrameActivity {
    private TextView resendText;
    private TextView phoneText;
    private EditText codeEditText;
    private Button nextButton;

    private ImageView loginCircle60;
    private ImageView loginCircle73;
    private ImageView loginCircle44;
    private ImageView loginCircle67;

    /**
     * Confirm-button handler; it checks the view id, so it acts only for btn_next.
     */
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_next) {
                String code = codeEditText.getText().toString().trim();
                // Submits only when checkVerifyCode accepts the trimmed code: traces the source
                // (third-party or change), disables the button against double submits and sends
                // mode "1".
                if (checkVerifyCode(code)) {
                    EventTracker.traceLoginType("reg_vcode_click",
                            "activity_login_third".equals(sourceActivity) ? "from_3td" : "change_number");
                    nextButton.setEnabled(false);
                    updatePhoneAccount(Me.get().openId, phoneNumber, code, "1");
                }
            }
        }
    };

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setRightBtnStatus(View.INVISIBLE);
        // fromWhere 2 is the change-number flow and gets its own title; binding shows the verify
        // hint.
        if (fromWhere == 2) {
            titleBar.setTopTitle(R.string.ext_122);
        } else {
            titleBar.setTopTitle(getResources().getString(R.string.mobile_verify_hint));
        }
        titleBar.setActionBarBackgroundDrawableId(R.color.transparent);
        titleBar.setTitleDividelineVisible(View.GONE);
        titleBar.setRightBtnStatus(View.INVISIBLE);
        // Back logs a cancelled-registration event and closes the screen without setting a result.
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEvent("reg_register_no");
                finish();
            }
        });
        titleBar.setFullScreenBar(this);
        StatusBarUtils.setStatusBarColorResWithLight(this, R.color.transparent, false);
    }

    @Override
    protected void onCountDownFinish() {
        super.onCountDownFinish();
        // Showing the resend label is what unlocks the resend handler, which compares against this
        // exact text.
        resendText.setText(R.string.login_resend_sms);
    }

    @Override
    protected void onBindSuccess() {
        super.onBindSuccess();
    }

    @Override
    protected void onCodeDialogCancel() {
        super.onCodeDialogCancel();
    }

    /**
     * Runs after the code is accepted: stores the number as bind_phone in the sensitive store and
     * as the saved login account, then shows the confirmation.
     */
    @Override
    protected void onPhoneUpdateSuccess() {
        super.onPhoneUpdateSuccess();
        SensitiveInfoStore.getSensitiveStore().encode("bind_phone", phoneNumber);
        UserPrefs.saveLoginAccount(phoneNumber);
        nextButton.setEnabled(true);
        String text;
        if (fromWhere == 2) {// 更改
            text = getString(R.string.account_mobile_bind_vcode_change_success);
        } else {// 绑定
            text = getString(R.string.account_mobile_bind_vcode_bind_success);
        }
        // Compares the chosen message instead of fromWhere, so the change event fires when
        // fromWhere is 2, or in either mode if both strings were identical.
        if (getString(R.string.account_mobile_bind_vcode_change_success).equals(text)) {
            AnalyticsUtils.trackEvent("settings_personals_mobile_ok");
        }

        // The result is set only when the user taps OK, so the caller receives
        // MobileBindPhoneNumber once the dialog is confirmed.
        DialogUtils.showConfirmDialog(mAct, null, text, ResourceUtils.getString2(R.string.btn_dialog_ok), new MyDialogBase.ButtonClickListener() {
            @Override
            public void onBtnClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("MobileBindPhoneNumber", phoneNumber);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(nextClickListener);
        resendText = (TextView) findViewById(R.id.reg_phone_number_txt);
        phoneText = (TextView) findViewById(R.id.reg_phone_code_txt);
        codeEditText = (EditText) findViewById(R.id.et_code);

        loginCircle73 = (ImageView) findViewById(R.id.contact_login_circle_73);
        loginCircle60 = (ImageView) findViewById(R.id.contact_login_circle_60);
        loginCircle44 = (ImageView) findViewById(R.id.contact_login_circle_44);
        loginCircle67 = (ImageView) findViewById(R.id.contact_login_circle_67);


        // Focus goes straight to the code field; afterwards the button follows the field, disabled
        // when empty and enabled with any text.
        nextButton.setText(R.string.account_confirm);
        codeEditText.requestFocus();
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() <= 0) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String resendString = getResources().getString(R.string.login_resend_sms);
                // Acts only after the countdown finished, since during it the text is the
                // remaining-time string and taps are ignored; clears the old code and reopens the
                // inherited send confirmation with the resend flag true.
                if (resendString.equals(resendText.getText().toString())) {// 重新发送
                    codeEditText.setText("");
                    showResendConfirm(Me.get().openId, phoneNumber, "0", true, null);
                }
            }
        });
    }

    @Override
    protected void onCountDownTick(long time) {
        // Example: a tick with time 42 shows reg_heavy_texting formatted with 42, which no longer
        // matches the resend label.
        super.onCountDownTick(time);
        resendText.setVisibility(View.VISIBLE);
        resendText.setText(ResourceUtils.getFormattedString(R.string.reg_heavy_texting, time));
    }

    @Override
    protected void onBindError(String msg) {
        super.onBindError(msg);
        // A bind error stops the countdown and shows the message.
        cancelCountDown();
        ToastUtils2.showToast(mAct, msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_verification_code);
        initActionBar(this);
        initViews();
        initListeners();

        // Shows the inherited phoneNumber and starts the countdown right away, so resend stays
        // locked until it finishes.
        phoneText.setText(phoneNumber);
        startCountDown();

        LoginAnimator.getInstance().animateTopCircles(loginCircle73, loginCircle60, loginCircle44, loginCircle67);
        LoginAnimator.getInstance().staggerFadeInFive(
                findViewById(R.id.tv_send_checkcode_tips), phoneText, null,
                findViewById(R.id.layout_password_layout), nextButton);
    }

    /**
     * Re-enables the button so the code can be corrected, and offers a retry dialog; OK resubmits
     * the current code with mode "3" only when the error code is 20510, and otherwise does nothing
     * more.
     */
    @Override
    protected void onUpdateError(final int bindCodeSuccess, final String msg) {
        super.onUpdateError(bindCodeSuccess, msg);
        nextButton.setEnabled(true);
        DialogUtils.showTwoButtonDialog(mAct, null, msg,
                ResourceUtils.getString2(R.string.btn_dialog_cancel), null,
                ResourceUtils.getString2(R.string.btn_dialog_ok), new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                        // The retry disables the button again and still requires checkVerifyCode
                        // to accept the typed code.
                        if (bindCodeSuccess == 20510) {
                            String code = codeEditText.getText().toString().trim();
                            if (checkVerifyCode(code)) {
                                nextButton.setEnabled(false);
                                updatePhoneAccount(Me.get().openId, phoneNumber, code, "3");
                            }
                        }
                    }
                });
    }
}
