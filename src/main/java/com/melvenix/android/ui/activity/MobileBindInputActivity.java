/*
 * Collects a phone number for binding or changing the account's phone, then hands off to a
 * code-verification screen. The next button is enabled only while the field has text. A click
 * validates the number, prefixes it with the chosen country code and disables the button. In
 * change mode (fromWhere 2) it then asks the server whether the number may replace the current
 * one; in other modes it goes straight to the inherited showResendConfirm. The inherited callbacks
 * resume the flow: on success a third-party login opens ECVerificationCodeActivity with the saved
 * login extras and other sources open MobileBindVCodeActivity for result 108, while errors or a
 * cancel re-enable the button.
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
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.CommonUtil;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.TextUtil;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.account.login.CountryCodeHelper;
import com.galvonex.account.login.activity.ECVerificationCodeActivity;
import com.galvonex.account.login.view.LoginAnimator;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.CheckUpdatePhoneRequest;
import com.galvonex.web.ui.WebLauncher;

public class MobileBindInputActivity extends MobileBindFrameActivity {
    private TextView tipsTextView;
    private EditText phoneEditText;
    private Button nextButton;
    private TextView helpText;
    /**
     * Third-party login credentials copied from intent extras by readWechatExtras; they stay null
     * when the activity starts without extras, and unionId is still passed to showResendConfirm in
     * that case.
     */
    private String unionId,accessToken,wechatOpenId;
    private final String marketingUrl = "https://help.example/h5preview/bind-phone-help";

    private ImageView loginCircle60;
    private ImageView loginCircle73;
    private ImageView loginCircle44;
    private ImageView loginCircle67;
    private CountryCodeHelper countryCodeHelper;
    /**
     * Decides whether onTextChanged inserts dashes; starts true so formatting applies from the
     * first keystroke, and is replaced by the value the country helper returns after a country
     * pick in onActivityResult.
     */
    private boolean formatEnabled = true;

    /**
     * Saves the three credential extras so onBindSuccess can forward them later; onCreate calls it
     * during creation, before any click can reach onBindSuccess.
     */
    private void readWechatExtras() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            unionId = bundle.getString("intent_activity_3rd_wechat_unionid");
            accessToken = bundle.getString("intent_activity_3rd_wechat_accessToken");
            wechatOpenId = bundle.getString("intent_activity_3rd_wechat_wechatOpenId");
        }
    }

    /**
     * Change-mode path that asks the server whether the number may replace the current binding
     * before any code is sent. The phone is the already country-formatted value; an empty value
     * returns without a request, leaving the next button as the caller set it (disabled).
     */
    private void checkPhoneUpdate(final String phone) {
        if (StringUtils2.isEmpty(phone)) {
            return;
        }

        CheckUpdatePhoneRequest request = new CheckUpdatePhoneRequest(
                new Response.ResponseCallback<Void>() {
                    @Override
                    protected void onSuccess(Void data) {
                        // Allowed: continue exactly like the non-change path, so change mode only
                        // adds this server check in front of it.
                        showResendConfirm(Me.get().openId, phone, "0", false, unionId);
                    }

                    @Override
                    protected void onFail(NetworkException exception) {
                        ToastUtils2.showToast(MobileBindInputActivity.this,exception.getErrorMessage());
                        // On rejection show the server message, keep the help link visible and
                        // re-enable the button the click disabled, so the user can edit the number
                        // and retry.
                        helpText.setVisibility(View.VISIBLE);
                        nextButton.setEnabled(true);
                    }
                });
        // The request carries the current user's openId and the formatted phone.
        request.openId = Me.get().openId;
        request.phone = phone;
        NetworkManager.getInstance().enqueue(request);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setRightBtnStatus(View.INVISIBLE);
        // Title depends on where the screen was opened from: third-party login binds, fromWhere 2
        // changes, anything else just inputs a number; only the third-party case records an
        // analytics event.
        if ("activity_login_third".equals(sourceActivity)) {
            AnalyticsUtils.trackEvent("reg_login_WeChat_mobile");// 微信登录绑定手机号码
            titleBar.setTopTitle(R.string.mobile_bind_bind_phone_number);
        } else {
            if (fromWhere == 2) {// 2：更改手机号码
                titleBar.setTopTitle(R.string.mobile_bind_change_phone_number);
            } else {
                titleBar.setTopTitle(R.string.mobile_bind_input_phone_number);
            }
        }
        // Back arrow finishes the screen; for third-party login it first logs that the user
        // declined to bind.
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //微信登录绑定手机号码
                if ("activity_login_third".equals(sourceActivity)) {
                    AnalyticsUtils.trackEvent("reg_login_WeChat_mobile_no");
                }
                finish();
            }
        });
        titleBar.setTopTitle("");
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setActionBarBackgroundDrawableId(R.color.transparent);
        titleBar.setTitleDividelineVisible(View.GONE);
        titleBar.setFullScreenBar(this);
        StatusBarUtils.setStatusBarColorResWithLight(this,R.color.transparent,false);
    }

    /**
     * Continues the flow after the inherited send step reports success.
     */
    @Override
    protected void onBindSuccess() {
        //微信登录绑手机号
        if ("activity_login_third".equals(sourceActivity)) {
            // Third-party login: forward the phone, the from_3td action and the three saved
            // credentials to ECVerificationCodeActivity, sliding in from the right; the next
            // button stays disabled in this branch.
            AnalyticsUtils.trackEvent("reg_login_WeChat_mobile_ok");
            Bundle extras = new Bundle();
            extras.putString("mPhone", phoneNumber);
            extras.putString("action", "from_3td");
            extras.putString("intent_activity_3rd_wechat_unionid", unionId);
            extras.putString("intent_activity_3rd_wechat_accessToken", accessToken);
            extras.putString("intent_activity_3rd_wechat_wechatOpenId", wechatOpenId);
            ActivityIntentTools.openActivityWithBundle(mAct, ECVerificationCodeActivity.class, extras);
            overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
        } else {
            // Other sources: re-enable the button so it works on return, then open the code screen
            // for request 108 with the mode, source and formatted phone.
            super.onBindSuccess();
            nextButton.setEnabled(true);
            Bundle bundle = new Bundle();
            bundle.putInt("MobileBindFromWhere", fromWhere);
            bundle.putString("extra_activity_from", sourceActivity);
            bundle.putString("MobileBindPhoneNumber", phoneNumber);
            ActivityIntentTools.openActivityWithBundleForResult(mAct, MobileBindVCodeActivity.class, bundle,
                    108);
        }
    }

    @Override
    protected void onCodeDialogCancel() {
        // The flow stopped at the dialog, so the button disabled by the click is enabled again.
        super.onCodeDialogCancel();
        nextButton.setEnabled(true);
    }

    @Override
    protected void initViews() {
        super.initViews();
        phoneEditText = (EditText) findViewById(R.id.et_number);
        nextButton = (Button) findViewById(R.id.mobile_bind_btn_next);
        // Disabled until the field has text; the TextWatcher below keeps that rule afterwards.
        nextButton.setEnabled(false);
        tipsTextView = (TextView) findViewById(R.id.tv_third_bind_tips);
        helpText = (TextView) findViewById(R.id.tv_bindPhone_help);
        helpText.setVisibility(View.VISIBLE);
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Dashed formatting rewrites the field while typing; skipped once a country pick
                // has turned formatting off.
                if (formatEnabled) {
                    CommonUtil.formatDashedInput(phoneEditText);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: deleting the last digit gives length 0 and disables next, typing one
                // digit enables it. Only emptiness is checked here; validity is checked on click.
                if (s.length() <= 0) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
            }
        });
        loginCircle73 = (ImageView) findViewById(R.id.contact_login_circle_73);
        loginCircle60 = (ImageView) findViewById(R.id.contact_login_circle_60);
        loginCircle44 = (ImageView) findViewById(R.id.contact_login_circle_44);
        loginCircle67 = (ImageView) findViewById(R.id.contact_login_circle_67);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        // Help link opens a fixed help page through WebLauncher.
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebLauncher.openUrl(MobileBindInputActivity.this, marketingUrl);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation uses the text without the dashes added while typing.
                boolean isCheckedPhone = checkPhoneNumber(CommonUtil.getPlainText(phoneEditText));
                if (isCheckedPhone) {
                    // phoneNumber is the inherited field, rewritten here with the country code
                    // from the helper; the button is disabled so repeated taps cannot start a
                    // second request.
                    phoneNumber = TextUtil.formatPhoneNumber(countryCodeHelper.getCode(), phoneNumber);
                    nextButton.setEnabled(false);
                    // fromWhere 2 (change number) needs the server check first; other modes go
                    // straight to the confirm dialog.
                    if (fromWhere == 2) {
                        checkPhoneUpdate(phoneNumber);
                    } else {
                        showResendConfirm(Me.get().openId, phoneNumber, "0", false, unionId);
                    }
                }
            }
        });
    }

    @Override
    protected void onBindError(String msg) {
        super.onBindError(msg);
        nextButton.setEnabled(true);
        ToastUtils2.showToast(mAct, msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 118 is the country picker; the helper returns whether dashed formatting applies
        // and the current field text is reformatted to match. Every result, including this one, is
        // also passed to super.
        if(resultCode == RESULT_OK && requestCode == 118){
            formatEnabled = countryCodeHelper.onActivityResult(requestCode, resultCode, data);
            countryCodeHelper.formatPhoneInput(phoneEditText, formatEnabled);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initListeners uses helpText and nextButton found by initViews, and both
        // need the layout set first.
        setContentView(R.layout.fag_mobile_bind);
        initActionBar(this);
        initViews();
        initListeners();
        readWechatExtras();
        // The tip text follows the same three-way choice as the title.
        if ("activity_login_third".equals(sourceActivity)) {
            tipsTextView.setText(R.string.mobile_bind_bind_phone_number);
        } else {
            if (fromWhere == 2) {// 修改手机号
                tipsTextView.setText(R.string.mobile_bind_change_phone_number);
            } else {
                tipsTextView.setText(R.string.mobile_bind_input_phone_number);
            }
        }

        // Created after the views exist; the next-button click and onActivityResult both read it.
        countryCodeHelper = new CountryCodeHelper(this);
        countryCodeHelper.setupViews(null);

        // Entry animations for the background circles, then the tip, phone row and next button.
        LoginAnimator.getInstance().animateTopCircles(loginCircle73, loginCircle60, loginCircle44, loginCircle67);
        LoginAnimator.getInstance().animateFormWithLoginButton(tipsTextView,
                findViewById(R.id.phone_layout), null, nextButton);
    }
}
