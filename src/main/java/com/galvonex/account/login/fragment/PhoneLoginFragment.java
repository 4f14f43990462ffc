/*
 * Runs the phone-number-and-password login screen. onCreateView builds the title bar, views,
 * listeners and a CountryCodeHelper, and onViewCreated attaches a presenter that reports back
 * through callbacks such as onLoginComplete, onLoginError and onVerifyCodeSent. The login button,
 * the keyboard's next action and the launch-time auto-click all lead into doLogin. doLogin
 * validates the input and refreshes the network host; loginWithPassword then stores the account
 * and password and either hands them to a VPN service or calls presenter.login(). Inherited fields
 * such as phoneNumber, pageArgs, action and activeToken carry state between these steps and into
 * the next activity.
 */
package com.galvonex.account.login.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.data.prefs.CredentialStore;
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.CommonUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.TextUtil;
import com.dornemex.eas.eclite.support.dialog.CommonDialogs;
import com.dornemex.emp.prefs.EmpAccount;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.dornemex.xuntong.lightapp.runtime.sa.model.KeyboardHelper;
import com.melvenix.android.config.AppConfig;
import com.galvonex.account.login.CountryCodeHelper;
import com.galvonex.account.login.activity.ECRegisterRealActivity;
import com.galvonex.account.login.activity.ECVerificationCodeActivity;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.account.login.presenter2.WechatLoginAuthPresenter;
import com.galvonex.account.login.view.LoginAnimator;
import com.galvonex.language.ChangeLanguageActivity;
import com.galvonex.module.ServiceLoaderHelper;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.okhttp.NetworkConfig;
import com.galvonex.utils.DeviceIdManager;
import com.galvonex.utils.EventReporter;
import com.galvonex.vpn.base.IVpn;
import com.galvonex.vpn.base.VpnCallback;

public class PhoneLoginFragment extends LoginBaseFragment implements TextView.OnEditorActionListener {
    /**
     * Request code that onActivityResult matches to route a result to countryCodeSelector instead
     * of the base class.
     */
    private static final int REQUEST_CODE_COUNTRY_CODE_SELECTOR = 118;
    private EditText phoneEditText;
    private ImageView passwordToggleButton;
    private EditText passwordEditText;
    /**
     * Tracks which transformation the password field currently uses, so the eye button can flip
     * between masked and plain text and pick the matching icon.
     */
    private boolean passwordVisible = false;
    private TextView forgotPasswordView;
    private Button loginButton;
    private LinearLayout accountLayout;
    private LinearLayout passwordLayout;
    private LinearLayout loginShowLayout;
    private LinearLayout contactLoginRoot;
    private View imageContainer;
    private RelativeLayout bottomLayout;
    private ImageView circleImage73;
    private ImageView circleImage60;
    private ImageView circleImage44;
    private ImageView circleImage67;
    private CountryCodeHelper countryCodeSelector;
    /**
     * Starts true, so dash formatting applies until a country code is restored in
     * onActivityCreated or returned by the selector in onActivityResult; only then can it turn
     * false.
     */
    private boolean isMainlandCode = true;
    private View rootView;
    private TitleBar titleBar = null;

    public PhoneLoginFragment() {
        super();
    }

    private void initViews(View view) {
        // Uses the activity's root_view when it has one and falls back to the fragment's own
        // layout. initListeners needs this view for keyboard tracking and for the tap that hides
        // the keyboard.
        rootView = mActivity.findViewById(R.id.root_view);
        if (rootView == null) {
            rootView = view.findViewById(R.id.root_view);
        }
        loginButton = (Button) view.findViewById(R.id.btn_login_next);
        phoneEditText = (EditText) view.findViewById(R.id.et_number);
        imageContainer = view.findViewById(R.id.view_image);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.login_bottom);

        passwordEditText = (EditText) view.findViewById(R.id.password);
        passwordEditText.setSingleLine(true);
        passwordEditText.setSelectAllOnFocus(true);
        // Starts masked, which matches passwordVisible being false and the toggle logic below.
        passwordEditText.setTransformationMethod(
                PasswordTransformationMethod.getInstance());

        forgotPasswordView = (TextView) view.findViewById(R.id.trouble_logging_click);
        forgotPasswordView.setText(R.string.forget_password);

        circleImage73 = (ImageView) view.findViewById(R.id.contact_login_circle_73);
        circleImage60 = (ImageView) view.findViewById(R.id.contact_login_circle_60);
        circleImage44 = (ImageView) view.findViewById(R.id.contact_login_circle_44);
        circleImage67 = (ImageView) view.findViewById(R.id.contact_login_circle_67);

        contactLoginRoot = (LinearLayout) view.findViewById(R.id.contact_login_main_enter_root);
        passwordLayout = (LinearLayout) view.findViewById(R.id.password_layout);
        loginShowLayout = (LinearLayout) view.findViewById(R.id.login_show_lay);

        accountLayout = (LinearLayout) view.findViewById(R.id.ll_account_layout);
        accountLayout.setVisibility(View.VISIBLE);

        passwordToggleButton = (ImageView) view.findViewById(R.id.psw_visiable);
        passwordToggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    passwordVisible = false;
                    passwordEditText.setTransformationMethod(
                            PasswordTransformationMethod.getInstance());
                    // Changing the transformation method resets the cursor, so it is moved back to
                    // the end of the text in both branches.
                    passwordEditText.setSelection(passwordEditText.length());
                    passwordToggleButton.setImageResource(R.drawable.login_btn_eye_bukejian);
                } else {
                    passwordVisible = true;
                    passwordEditText.setTransformationMethod(
                            HideReturnsTransformationMethod.getInstance());
                    passwordEditText.setSelection(passwordEditText.length());
                    passwordToggleButton.setImageResource(R.drawable.login_btn_eye_kejie);
                }

            }
        });

        initThirdLogin(false, view);
        setLoginType(LoginType.PHONE);

        // Both fields start empty, so the button starts disabled. The two watchers below re-enable
        // it only when the field being edited and the other field both hold at least one
        // character.
        loginButton.setEnabled(false);

        passwordEditText.setOnEditorActionListener(this);
        // 手机号和密码都不为空时才可点击登录
        passwordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length is not trimmed, so a password of only spaces still enables the button;
                // validateInput's trimmed check then rejects it with a toast.
                int len = s.length();
                if (len > 0) {
                    String user = phoneEditText.getText().toString();
                    if (user != null && user.length() > 0) {
                        loginButton.setEnabled(true);
                    } else {
                        loginButton.setEnabled(false);
                    }

                } else {
                    loginButton.setEnabled(false);
                }

            }
        });

        // 输入手机号时添加空格、破折号
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Formatting runs only for the mainland code. For other codes the number is left
                // exactly as typed.
                if (isMainlandCode) {
                    CommonUtil.formatDashedInput(phoneEditText);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.length();
                if (len > 0) {
                    String pw = passwordEditText.getText().toString();
                    if (pw != null && pw.length() > 0) {
                        loginButton.setEnabled(true);
                    } else {
                        loginButton.setEnabled(false);
                    }

                } else {
                    loginButton.setEnabled(false);
                }

            }
        });
    }

    private void initOthers(View view) {
    }

    private void doLogin() {
        // The host is refreshed only after validation passes, so NetworkManager points at the
        // current configured host before the login request goes out.
        if (validateInput(true)) {
            NetworkConfig.refreshHost();
            NetworkManager.getInstance().setHost(NetworkConfig.getHost());
            loginWithPassword();
        }
    }

    private boolean isEmpty(EditText et) {
        // Trims before testing, so a field that holds only whitespace counts as empty.
        String str = et.getText().toString().trim();
        return str == null || str.length() <= 0;
    }

    private boolean validateInput(boolean needPassword) {
        // Cleared first, so any failed check leaves phoneNumber null; it is set to the digits text
        // only when every check passes.
        phoneNumber = null;
        String phone = CommonUtil.getDigitsText(phoneEditText);
        if (isEmpty(phoneEditText)) {
            ResourceUtils.showToast(ResourceUtils
                    .getString(R.string.toast_error_phone_number_can_not_empty));
            phoneEditText.requestFocus();
            return false;
        } else if (needPassword && isEmpty(passwordEditText)) {
            ResourceUtils.showToast(ResourceUtils
                    .getString(R.string.account_toast_2));
            return false;
        } else if (StringUtils2.isEmpty(phone)) {
            ResourceUtils.showToast(ResourceUtils
                    .getString(R.string.toast_error_phone_number_invalid));
            return false;
        } else {
            phoneNumber = phone;
            return true;
        }

    }

    private void showErrorFromIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String msg = intent.getStringExtra("ErrorMsg_Phone");
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        // Shows the error message carried by the launching intent under "ErrorMsg_Phone". The
        // button listener does nothing extra, so confirming just closes the dialog.
        CommonDialogs.showConfirmDialog(mActivity, msg,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    protected void initTitleBar(View view) {
        titleBar = (TitleBar) view.findViewById(R.id.titlebar);
        titleBar.setTopTitle("");
        titleBar.setActionBarBackgroundDrawableId(R.color.transparent);
        titleBar.setTitleDividelineVisible(View.GONE);
        // The left title-bar button is reused as a language switch. Its click opens
        // ChangeLanguageActivity with the same slide-in animation the other screens here use.
        titleBar.setLeftBtnText(R.string.change_language_title);
        titleBar.setLeftTextSize(14);
        titleBar.getTopLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转语言选择页面
                AnalyticsUtils.trackEvent("login_screen_language_button_click");
                Intent intent = new Intent(mActivity, ChangeLanguageActivity.class);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
            }
        });
        titleBar.setLeftBtnTextColor(R.color.fc2);
        titleBar.setFullScreenBar(getActivity());
        StatusBarUtils.setStatusBarColorResWithLight(getActivity(), R.color.transparent, true);
    }

    protected void initListeners(View view) {
        ((LoginActivity)mActivity).addChangeEnvironment(view.findViewById(R.id.tv_galvonex));
        // Sets the phone field's listener here; the password field's was set in initViews.
        // onEditorAction therefore handles the next action from both fields.
        phoneEditText.setOnEditorActionListener(this);

        if (rootView != null) {
            KeyboardHelper.getInstance().observeKeyboard(rootView, new KeyboardHelper.KeyboardListener() {

                @Override
                public void onKeyboardHidden() {
                    //隐藏
                    if (null != contactLoginRoot && !isHidden()) {
                        LoginAnimator.getInstance().resetMarginsAndFadeIn(contactLoginRoot,
                                titleBar.getTopLeftBtn(),
                                titleBar.getBtnRightRegister());
                    }
                }

                @Override
                public void onKeyboardShown(int keyboardHeight) {
                    //显示
                    if (null != contactLoginRoot && !isHidden()) {
                        LoginAnimator.getInstance().slideIn(contactLoginRoot,
                                titleBar.getTopLeftBtn(),
                                titleBar.getBtnRightRegister());
                    }
                }

                @Override
                public void onLayoutUnchanged() {
                }

            });
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.hideInputMethod(mActivity);
                }
            });

        }

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ActivityUtils.hideInputMethod(mActivity);
                doLogin();
            }
        });
        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pageArgs is an inherited bundle that gathers extras for each navigation. The
                // keys put here mark the registration screen as a forgot-password flow with no
                // prefilled phone.
                pageArgs.putBoolean("isLoginForget", true);
                pageArgs.putString("fromWhere", "PWDERROR");
                pageArgs.putString("extra_phone_no", null);
                ActivityIntentTools.gotoActivity(mActivity,
                        ECRegisterRealActivity.class, pageArgs);
                EventReporter.ReportCounters.retryCount = 4;
                AnalyticsUtils.trackEvent(
                        "[G_forgot_password]login_screen_forgot_password_click");
                mActivity.overridePendingTransition(
                        R.anim.activity_in_from_right,
                        R.anim.hold);
            }
        });
    }

    @Override
    public void onVerifyCodeSent() {

        // The presenter calls back asynchronously, so the fragment may already be detached when
        // this runs.
        if (mActivity == null) {
            return;
        }
        // Sends the entered number, the action "active" and the activeToken held by the fragment
        // to the verification-code screen.
        action = "active";
        pageArgs.putString("mPhone", phoneNumber);
        pageArgs.putString("action", action);
        pageArgs.putString("extra_send_flag", null);
        pageArgs.putString("extra_login_activetoken", activeToken);
        ActivityIntentTools.gotoActivity(mActivity,
                ECVerificationCodeActivity.class, pageArgs);
        mActivity.overridePendingTransition(R.anim.activity_in_from_right,
                R.anim.hold);
    }

    @Override
    public void onLoginComplete() {
        // After some login paths phoneNumber may be blank, so the bound phone from UserPrefs is
        // used as the name to remember.
        if (StringUtils2.isBlank(phoneNumber)) {
            phoneNumber = UserPrefs.getBindPhone();
        }
        EmpAccountManager.getInstance()
                .putString("login_user_name",
                        AppPrefs.stripTestPrefix(phoneNumber));
        // Other components learn of a successful login only through this broadcast; the fragment
        // does not navigate itself.
        mActivity.sendBroadcast(new Intent("com.dornemex.xt.login_succeed"));
        AppPrefs.setLoginAccountType("");
    }

    public void loginWithPassword() {
        ActivityUtils.hideInputMethod(mActivity);

        // The value validateInput stored is read again and then combined with the selected country
        // code. All the storage calls below therefore see the formatted number.
        phoneNumber = CommonUtil.getDigitsText(phoneEditText);
        phoneNumber = TextUtil.formatPhoneNumber(countryCodeSelector.getCode(), phoneNumber);

        UserPrefs.saveCurrentInputUserName(phoneNumber);
        com.melvenix.android.config.AccountConfig.saveUserName(mActivity, phoneNumber);
        password = passwordEditText.getText().toString();
        UserPrefs.saveLoginAccount(phoneNumber);
        UserPrefs.saveFieldLoginAccount(phoneNumber);
        CredentialStore.setPassword(password);
        // Clears any earlier token so the login that follows does not run with a stale one.
        EmpAccount.getInstance().setToken("");

        if (AppConfig.isMixed()) {
            IVpn iVpn = ServiceLoaderHelper.loadService(IVpn.class, mActivity.getClassLoader());
            if (null != iVpn) {
                iVpn.connect(mActivity, UserPrefs.getLoginAccount(),
                        CredentialStore.getPassword(), new VpnCallback() {
                        });
                // When the mixed config is on and a VPN service is found, the method returns here
                // and presenter.login() is not called on this path. The VPN receives the account
                // and password just stored above.
                return;
            }
        }

        presenter.login();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores a number saved with a dash separator. For example, "+86-13800000000" splits at
        // the first dash: the code becomes "+86", which turns mainland formatting on, and the
        // field gets "13800000000". A value without a dash goes into the field unchanged.
        // countryCodeSelector already exists because onCreateView runs before this method.
        if (!StringUtils2.isEmpty(phoneNumber)) {
            int index = phoneNumber.indexOf("-");
            if (index >= 0) {
                String phone = phoneNumber.substring(index + 1);
                countryCodeSelector.setCountryCode(phoneNumber.substring(0, index));
                isMainlandCode = "+86".equals(countryCodeSelector.getCode());
                phoneEditText.setText(phone);
            } else {
                phoneEditText.setText(phoneNumber);
            }
        }

        if (!StringUtils2.isEmpty(countryName)) {
            countryCodeSelector.setCountryName(countryName);
        }
        showErrorFromIntent(mActivity.getIntent());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 with RESULT_OK relaunches LoginActivity showing EmailLoginFragment and
        // prefilled with the returned "extra_email".
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            String account = data.getStringExtra("extra_email");
            pageArgs.putString("extra_email", account);
            pageArgs.putString("extra_show_fagment",
                    EmailLoginFragment.class.getSimpleName());
            ActivityIntentTools
                    .startActivityOrFinish(mActivity, LoginActivity.class, pageArgs);
            mActivity.overridePendingTransition(R.anim.activity_in_from_right,
                    R.anim.hold);
        } else if (resultCode == Activity.RESULT_OK
                && requestCode == REQUEST_CODE_COUNTRY_CODE_SELECTOR) {
            // The helper reports whether the chosen code is the mainland one, and the phone field
            // is reformatted to match right away.
            isMainlandCode = countryCodeSelector.onActivityResult(requestCode, resultCode, data);
            countryCodeSelector.formatPhoneInput(phoneEditText, isMainlandCode);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.act_contact_login_phonefragment, container, false);
        ((LoginActivity)mActivity).setMenuEnabled(true);
        // Order matters: initViews needs no helpers, initListeners uses the views and titleBar set
        // before it, and countryCodeSelector is created after the watchers, which do not use it.
        initTitleBar(contentView);
        initViews(contentView);
        initListeners(contentView);

        countryCodeSelector = new CountryCodeHelper(mActivity);
        countryCodeSelector.setupViews(contentView);
        countryCodeSelector.setFragment(this);

        LoginAnimator.getInstance().animateTopCircles(circleImage73, circleImage60, circleImage44, circleImage67);
        LoginAnimator.getInstance().animateFormWithButton((TextView) contentView.findViewById(R.id.tv_galvonex),
                (LinearLayout) contentView.findViewById(R.id.fl_phone),
                (LinearLayout) contentView.findViewById(R.id.ll_pwd_root),
                loginShowLayout,
                loginButton);
        initOthers(contentView);

        // bootstrap devid
        DeviceIdManager.getInstance().revalidateDeviceId();

        // 启动参数带账号和密码时自动登录
        if (mActivity.getIntent() != null && mActivity.getIntent().hasExtra("account") && mActivity.getIntent().hasExtra("password")) {
            // Filling both fields fires the text watchers, which enable the button before the
            // delayed click. The click then goes through the normal listener, so it hides the
            // keyboard and runs the same validation in doLogin.
            phoneEditText.setText(mActivity.getIntent().getStringExtra("account"));
            passwordEditText.setText(mActivity.getIntent().getStringExtra("password"));
            // The 200 ms delay lets the views settle before the click fires.
            loginButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginButton.performClick();
                }
            }, 200L);
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != authTask) {
            // authTask is inherited and may never have been created, hence the null check.
            authTask.release();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_NEXT starts a login. Returning false lets the system still apply its
        // default handling for the action.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            doLogin();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((WechatLoginAuthPresenter) presenter).onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created here, after onCreateView. Nothing in onCreateView can use it,
        // except the auto-login click, which runs after its delay.
        presenter = new WechatLoginAuthPresenter(mActivity);
        presenter.setView(this);
        presenter.start();
    }

    @Override
    public void onLoginError(String msg) {
        // The attempted number is still remembered on failure, using the same stripped form that
        // onLoginComplete stores.
        EmpAccountManager.getInstance()
                .putString("login_user_name",
                        AppPrefs.stripTestPrefix(phoneNumber));
    }

    @Override
    public void onPhoneSubmitted(String phoneNumber) {
        if (mActivity == null) {
            return;
        }
        action = "active";
        // Prefers the number the presenter passes in and falls back to the fragment's own
        // phoneNumber when that is empty. Everything else matches onVerifyCodeSent.
        if (!TextUtils.isEmpty(phoneNumber)) {
            pageArgs.putString("mPhone", phoneNumber);
        } else {
            pageArgs.putString("mPhone", this.phoneNumber);
        }
        pageArgs.putString("action", action);
        pageArgs.putString("extra_send_flag",
                null);
        pageArgs.putString("extra_login_activetoken",
                activeToken);
        ActivityIntentTools.gotoActivity(mActivity,
                ECVerificationCodeActivity.class, pageArgs);
        mActivity.overridePendingTransition(R.anim.activity_in_from_right,
                R.anim.hold);
    }

}
