/*
 * Lets the user confirm a phone number for trusting the current device, then opens a
 * verification-code screen. When the launching intent carries a phone, it is shown read-only and
 * submit is enabled at once; otherwise the user types a number, which is validated and formatted
 * with the country code from loginHelper. Submit sends a VerifyPhoneRequest with the user's
 * openId. On success it opens ECVerificationCodeActivity with request code 321, and an OK result
 * from that screen finishes this one. Leaving through back or the title bar clears stored customer
 * fields when the screen was launched from login.
 */
package com.galvonex.account.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.TextUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.CommonUtil;
import com.dornemex.eas.eclite.message.openserver.VerifyPhoneRequest;
import com.dornemex.eas.eclite.message.openserver.VerifyPhoneResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.eas.eclite.ui.utils.ToastUtils;
import com.dornemex.emp.prefs.EmpAccount;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.account.login.CountryCodeHelper;
import com.galvonex.account.login.view.LoginAnimator;

public class TrustedDevicePhoneActivity extends MelveNixFragmentActivity {

    private Activity mAct;
    private CountryCodeHelper loginHelper;

    /**
     * Starts true so typed text gets dashed formatting; after an OK result for request 118 it
     * takes loginHelper's return value and gates formatting in onTextChanged.
     */
    private boolean phoneInputFocused = true;
    /**
     * Set only by a successful validatePhoneInput, holding the number already formatted with the
     * country code.
     */
    private String phoneNumber;
    private EditText phoneInput;
    private ImageView circleLogo73;
    private ImageView circleLogo60;
    private ImageView circleLogo44;
    private ImageView circleLogo67;
    private View rootView;
    private Button submitButton;
    private TextView phoneNumberText;
    private View phoneLayout;
    /**
     * Null or empty selects manual entry mode everywhere: view visibility, the watcher and the
     * submit path.
     */
    private String trustedPhone;
    /**
     * Decides whether finishWithCleanup clears the stored customer name and number.
     */
    private boolean fromLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = this;
        setContentView(R.layout.act_trusted_device_phone);

        // Extras are read before initViews because initViews picks the visible mode from
        // trustedPhone.
        trustedPhone = getIntent().getStringExtra("extra_phone_trusted");
        fromLogin = getIntent().getBooleanExtra("intent_from_login", false);

        bindTitleBar(this);
        // Must run before bindListeners, which uses rootView, submitButton and phoneInput assigned
        // here.
        initViews();
        bindListeners();

        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setLeftBtnText(getString(R.string.nav_back));
        titleBar.setTopTitle("");
        titleBar.setActionBarBackgroundDrawableId(R.color.transparent);
        titleBar.setTitleDividelineVisible(View.GONE);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCleanup();
            }
        });
        titleBar.setFullScreenBar(this);
        StatusBarUtils.setStatusBarColorResWithLight(this, R.color.transparent, true);
        ActivityUtils.hideKeyboard(this);

        // Created after the views; its code is used in validatePhoneInput and its result handling
        // in onActivityResult.
        loginHelper = new CountryCodeHelper(this);
        loginHelper.setupViews(null);

        // The circle views are assigned at the end of initViews, so this must follow it.
        LoginAnimator.getInstance().animateTopCircles(circleLogo73, circleLogo60, circleLogo44, circleLogo67);
        LoginAnimator.getInstance().staggerFadeInFive(
                findViewById(R.id.tv_trust_device_phone_tips),
                phoneNumberText,
                phoneLayout,
                submitButton,
                findViewById(R.id.tv_trust_device_phone_tip2));
    }

    protected void initViews() {
        rootView = findViewById(R.id.root_view);
        submitButton = (Button) findViewById(R.id.loginSubmitBtn);
        // Stays disabled until text is typed, unless a trusted phone enables it below.
        submitButton.setEnabled(false);
        phoneInput = (EditText) findViewById(R.id.et_number);
        phoneLayout = findViewById(R.id.phone_layout);
        phoneNumberText = (TextView) findViewById(R.id.tv_phone_number);

        // Manual mode hides the read-only number and shows the input; trusted mode does the
        // reverse and needs no typing.
        if (TextUtils.isEmpty(trustedPhone)) {
            phoneNumberText.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
        } else {
            phoneNumberText.setVisibility(View.VISIBLE);
            phoneNumberText.setText(trustedPhone);
            submitButton.setEnabled(true);
            phoneLayout.setVisibility(View.GONE);
        }

        circleLogo73 = (ImageView) findViewById(R.id.contact_login_circle_73);
        circleLogo60 = (ImageView) findViewById(R.id.contact_login_circle_60);
        circleLogo44 = (ImageView) findViewById(R.id.contact_login_circle_44);
        circleLogo67 = (ImageView) findViewById(R.id.contact_login_circle_67);
    }

    protected void bindListeners() {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.hideKeyboard(TrustedDevicePhoneActivity.this);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone;
                if (TextUtils.isEmpty(trustedPhone)) {
                    // On failure validatePhoneInput has already shown a toast, so nothing is sent.
                    if (!validatePhoneInput()) {
                        return;
                    }
                    phone = phoneNumber;
                } else {
                    phone = trustedPhone;
                }
                sendTrustRequest(phone);
            }
        });

        // The watcher is attached only in manual mode, since the input is hidden otherwise.
        if (TextUtils.isEmpty(trustedPhone)) {
            phoneInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                }
                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                    if (phoneInputFocused) {
                        CommonUtil.formatDashedInput(phoneInput);
                    }
                }
                @Override
                public void afterTextChanged(Editable editable) {
                    // Any non-empty text enables submit, even spaces; for example "  " enables it,
                    // but isEmptyText trims it to "" and the empty-number toast appears on submit.
                    submitButton.setEnabled(editable.length() > 0);
                }
            });
        }
    }

    protected boolean isEmptyText(EditText editText) {
        String str = editText.getText().toString().trim();
        // Trimming makes whitespace-only input count as empty; the null check cannot be true after
        // toString.
        return str == null || str.length() <= 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // 321 is the code goToVerifyCode uses, so an OK result there means verification
            // finished and this screen closes.
            if (requestCode == 321) {
                finish();
                return;
            }
            // Results for 118 go to loginHelper, whose return value replaces phoneInputFocused
            // before the input is reformatted.
            if (requestCode == 118) {
                phoneInputFocused = loginHelper.onActivityResult(requestCode, resultCode, data);
                loginHelper.formatPhoneInput(phoneInput, phoneInputFocused);
            }
        }
        // Reached for every result except an OK 321, including non-OK results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        finishWithCleanup();
    }

    private void finishWithCleanup() {
        // Only a launch from login clears these; other launches just finish.
        if (fromLogin) {
            EmpAccount.getInstance().setCustomerName("");
            EmpAccount.getInstance().setCust3gNo("");
            EmpAccountManager.getInstance().setLatestCust3gNo("");
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static void start(Activity activity, String phone, boolean fromLogin) {
        Intent intent = new Intent(activity, TrustedDevicePhoneActivity.class);
        intent.putExtra("extra_phone_trusted", phone);
        intent.putExtra("intent_from_login", fromLogin);
        activity.startActivity(intent);
    }

    /**
     * Defaults fromLogin to false, so leaving keeps the stored account fields.
     */
    public static void start(Activity activity, String phone) {
        start(activity, phone, false);
    }

    /**
     * 校验手机号输入是否合法
     *
     * @return 手机号合法返回true，不合法返回false
     */
    private boolean validatePhoneInput() {
        // Cleared first so a failed check leaves no stale number from an earlier attempt.
        this.phoneNumber = null;
        // The number is read through CommonUtil.getPlainText, while the emptiness check looks at
        // the raw trimmed text.
        String number = CommonUtil.getPlainText(phoneInput);
        if (isEmptyText(phoneInput)) {
            ResourceUtils.showToast(ResourceUtils.getString2(R.string.toast_error_phone_number_can_not_empty));
            phoneInput.requestFocus();
            return false;
        } else if (!StringUtils2.isInvalidPhoneNumber(number)) {
            this.phoneNumber = number;
            this.phoneNumber = TextUtil.formatPhoneNumber(loginHelper.getCode(), this.phoneNumber);
            return true;
        } else {
            ResourceUtils.showToast(ResourceUtils.getString2(R.string.toast_error_phone_number_invalid));
            return false;
        }
    }

    private void sendTrustRequest(final String phone) {
        VerifyPhoneRequest request = new VerifyPhoneRequest();
        // Falls back to the stored account's openId when Me has none.
        request.openId = TextUtils.isEmpty(Me.get().openId) ? EmpAccount.getInstance().getOpenId() : Me.get().openId;
        request.phone = phone;
        NetClient.execute(request, new VerifyPhoneResponse(), new NetCallback() {
            public void handleResponse(NetResponse response) {
                // The response can arrive after the screen has closed, so no UI work is done then.
                if (ActivityUtils.isActivityGone(TrustedDevicePhoneActivity.this)) {
                    return;
                }
                if (response.isOk()) {
                    // The same phone sent in the request is passed on to the verification screen.
                    goToVerifyCode(phone);
                    return;
                }
                showError(response.getError());
            }

            @Override
            public void onResult(Object arg0) {
                // The callback result is cast to NetResponse and handled above.
                handleResponse((NetResponse) arg0);
            }
        });
    }

    protected void goToVerifyCode(String phone) {
        Bundle bundle = new Bundle();
        bundle.putString("mPhone", phone);
        bundle.putString("action", "trust");
        // Opened for result with 321, which onActivityResult matches to close this screen.
        ActivityIntentTools.openActivityWithBundleForResult(mAct, ECVerificationCodeActivity.class, bundle, 321);
        overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
    }

    protected void showError(String msg) {
        // Shows the server's error text from the failed response as a toast.
        ToastUtils.showToastText(mAct, msg);
    }
}
