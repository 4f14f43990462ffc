/*
 * Account-and-password login screen: initViews finds and configures the fields, initListeners adds
 * keyboard and button handlers, and onViewCreated creates a WechatLoginHandler presenter for this
 * LoginView. Pressing Next, from the button or the keyboard action, validates the input; doLogin
 * then saves the account and password and calls presenter.login(). The LoginView callbacks such as
 * onLoginComplete, onVerifyCodeSent and goToBindMobile continue the flow. Inherited phoneNumber,
 * password, pageArgs and presenter are shared between these steps, and initViews must run before
 * initListeners because the listeners use the fields it assigns.
 */
package com.galvonex.account.login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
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
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.data.prefs.CredentialStore;
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.ui.activity.MobileBindInputActivity;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.CommonUtil;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.emp.prefs.EmpAccount;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.dornemex.xuntong.lightapp.runtime.sa.model.KeyboardHelper;
import com.galvonex.account.login.activity.ECVerificationCodeActivity;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.account.login.presenter.LoginView;
import com.galvonex.account.login.presenter2.WechatLoginHandler;
import com.galvonex.account.login.view.LoginAnimator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 账号密码登录页
 */
public class CirrusCloudLoginFragment extends LoginBaseFragment implements TextView.OnEditorActionListener, LoginView {

    private Button nextButton;
    private EditText phoneInput;
    private EditText passwordInput;
    private TextView problemText;
    /**
     * Whether the password is shown in plain text; starts false to match the hidden transformation
     * set in initViews.
     */
    private boolean passwordVisible = false;
    private TextView troubleLoggingText;
    private ImageView passwordVisibleToggle;
    private RelativeLayout bottomLayout;
    private View viewImage;
    private LinearLayout loginShowLayout;
    private LinearLayout accountLayout;
    private LinearLayout passwordLayout;
    private View rootView;
    /**
     * The four circles are only handed to LoginAnimator.animateTopCircles in onCreateView.
     */
    private ImageView circleImage44;
    private ImageView circleImage60;
    private ImageView circleImage67;
    private ImageView circleImage73;

    /**
     * Its top margin is reset when the keyboard hides, and it slides in when the keyboard shows.
     */
    private LinearLayout mainEnterRoot;

    private void initViews(View view) {
        rootView = view.findViewById(R.id.root_view);
        nextButton = ((Button) view.findViewById(R.id.btn_login_next));
        phoneInput = ((EditText) view.findViewById(R.id.et_number));
        phoneInput.setHint(R.string.xtlogin_input_jdy_hint_txt);
        // Plain text rather than phone input: validateInput accepts any 4 to 40 characters outside
        // a blocked set, not only digits.
        phoneInput.setInputType(InputType.TYPE_CLASS_TEXT);
        viewImage = view.findViewById(R.id.view_image);
        passwordInput = ((EditText) view.findViewById(R.id.password));
        passwordInput.setSingleLine(true);
        passwordInput.setSelectAllOnFocus(true);
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        troubleLoggingText = ((TextView) view.findViewById(R.id.trouble_logging_click));
        troubleLoggingText.setText(R.string.forget_password);
        troubleLoggingText.setVisibility(View.GONE);

        this.circleImage73 = view.findViewById(R.id.contact_login_circle_73);
        this.circleImage60 = view.findViewById(R.id.contact_login_circle_60);
        this.circleImage44 = view.findViewById(R.id.contact_login_circle_44);
        this.circleImage67 = view.findViewById(R.id.contact_login_circle_67);

        mainEnterRoot = ((LinearLayout) view.findViewById(R.id.contact_login_main_enter_root));
        passwordLayout = view.findViewById(R.id.password_layout);
        loginShowLayout = (LinearLayout) view.findViewById(R.id.login_show_lay);
        accountLayout = view.findViewById(R.id.ll_account_layout);
        problemText = ((TextView) view.findViewById(R.id.tv_problem));
        problemText.setVisibility(View.GONE);

        passwordVisibleToggle = view.findViewById(R.id.psw_visiable);
        // Changing the transformation method can move the cursor, so it is put back at the end
        // each time; the eye icon follows the new state.
        passwordVisibleToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    passwordVisible = false;
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordInput.setSelection(passwordInput.length());
                    passwordVisibleToggle.setImageResource(R.drawable.login_btn_eye_bukejian);
                } else {
                    passwordVisible = true;
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordInput.setSelection(passwordInput.length());
                    passwordVisibleToggle.setImageResource(R.drawable.login_btn_eye_kejie);
                }
            }
        });

        bottomLayout = ((RelativeLayout) view.findViewById(R.id.login_bottom));
        initThirdLogin(false, view);
        setLoginType(LoginType.JIND_DOU_YUN);
        // Disabled until both fields have text; each watcher below checks its own field and the
        // other one, so editing either re-evaluates the button. Example: account "abcd" with an
        // empty password keeps it disabled. Spaces count here, though validateInput later trims
        // them away.
        nextButton.setEnabled(false);
        // The same listener is set on phoneInput in initListeners, so the keyboard action from
        // either field can start a login.
        passwordInput.setOnEditorActionListener(this);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                nextButton.setEnabled(s.length() > 0 && phoneInput.getText().length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                nextButton.setEnabled(s.length() > 0 && passwordInput.getText().length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    /**
     * 判断该输入框是否为空
     */
    private boolean isFieldEmpty(EditText editText) {
        // Trims first, so whitespace-only input counts as empty.
        String value = editText.getText().toString().trim();
        return value == null || value.length() <= 0;
    }

    /**
     * Resets phoneNumber to null first, so a failed check leaves it null and only a passing check
     * stores the plain text. Checks run in order: empty account (toast and focus), empty password
     * when doToast is true, then length and blocked characters. Example: "ab" fails the 4–40
     * length rule, "abc%12" fails on '%', "user01" passes.
     */
    private boolean validateInput(boolean doToast) {
        phoneNumber = null;
        // 获取上一 输入框 文本
        String phone = CommonUtil.getPlainText(phoneInput);
        // 判断文本是否为空
        if (isFieldEmpty(phoneInput)) {
            ResourceUtils.showToast(getString(R.string.account_toast_1));
            phoneInput.requestFocus();
            return false;
        }
        // doToast 为 true 时 同时校验密码是否为空
        if (doToast && isFieldEmpty(passwordInput)) {
            ResourceUtils.showToast(getString(R.string.account_toast_2));
            return false;
        }
        Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5|%<>&\"\']");
        Matcher matcher = pattern.matcher(phone);
        if (StringUtils2.isEmpty(phone) || (!(phone.length() >= 4 && phone.length() <= 40)) || matcher.find()) {
            ResourceUtils.showToast(getString(R.string.account_toast_3));
            return false;
        }
        this.phoneNumber = phone;
        return true;
    }

    /**
     * Transparent, full-screen title bar with no title, an invisible left button and no divider;
     * the status bar is set transparent as well.
     */
    protected void initTitleBar(View view) {
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titlebar);
        titleBar.setTopTitle("");
        titleBar.setLeftBtnStatus(View.INVISIBLE);
        titleBar.setRightBtnTextColor(R.color.fc6);
        titleBar.setActionBarBackgroundDrawableId(R.color.transparent);
        titleBar.setTitleDividelineVisible(View.GONE);
        titleBar.setFullScreenBar(getActivity());
        StatusBarUtils.setStatusBarColorResWithLight(getActivity(), R.color.transparent, true);
    }

    protected void initListeners(View view) {
        ((LoginActivity) mActivity).addChangeEnvironment(view.findViewById(R.id.tv_galvonex));
        phoneInput.setOnEditorActionListener(this);
        // Keyboard handling and tap-to-dismiss are only installed when the layout has a root view.
        if (rootView != null) {
            KeyboardHelper.getInstance().observeKeyboard(rootView, new KeyboardHelper.KeyboardListener() {
                @Override
                public void onKeyboardHidden() {
                    // 当虚拟键盘隐藏的时候
                    if (mainEnterRoot != null && !isHidden()) {
                        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) mainEnterRoot
                                .getLayoutParams();
                        lp1.setMargins(0, ImageCaptureUtil.dip2px(mActivity, 0f), 0, 0);
                        mainEnterRoot.setLayoutParams(lp1);
                    }
                }

                @Override
                public void onLayoutUnchanged() {
                }

                @Override
                public void onKeyboardShown(int height) {
                    // 当虚拟键盘显示
                    if (mainEnterRoot != null && !isHidden()) {
                        LoginAnimator.getInstance().slideIn(mainEnterRoot, null, null);
                    }
                }
            });
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ActivityUtils.hideSoftKeyboard(mActivity);
                }
            });
        }
        // Hides the keyboard, then validates and logs in; the analytics event is recorded even
        // when validation fails.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.hideSoftKeyboard(mActivity);
                onLoginClick();
                AnalyticsUtils.trackEvent("reg_login_fightcloud");
            }
        });
    }

    /**
     * 跳转至 验证码 发送界面
     */
    @Override
    public void onVerifyCodeSent() {
        // Opens the verification code screen with action "active", the validated phoneNumber and
        // activeToken; pageArgs is reused, so keys written here stay in it for later screens
        // opened with the same bundle.
        action = "active";
        pageArgs.putString("mPhone", phoneNumber);
        pageArgs.putString("action", action);
        pageArgs.putString("extra_send_flag", null);
        pageArgs.putString("extra_login_activetoken", activeToken);
        ActivityIntentTools.openActivityWithBundle(mActivity, ECVerificationCodeActivity.class, pageArgs);
        mActivity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
    }

    /**
     * 处理登录成功逻辑
     */
    @Override
    public void onLoginComplete() {
        // When phoneNumber is blank, the bound phone is used before it is stored as the last login
        // name; the account type written below matches the one given to the presenter in
        // onViewCreated.
        if (StringUtils2.isBlank(phoneNumber)) {
            phoneNumber = UserPrefs.getBindPhone();
        }
        // 存储上一次登录 账号
        EmpAccountManager.getInstance().putString("login_user_name", AppPrefs.stripTestPrefix(phoneNumber));
        // 发送登录成功 广播
        mActivity.sendBroadcast(new Intent("com.dornemex.xt.login_succeed"));
        // 设置 登录账号类型
        AppPrefs.setLoginAccountType("youshang");
    }

    /**
     * 点击 登录 按钮
     */
    public void onLoginClick() {
        // Passing true also requires a non-blank password.
        if (validateInput(true)) {
            doLogin();
        }
    }

    /**
     * 执行登录
     */
    public void doLogin() {
        // Reads the account field again instead of relying on validateInput, so the re-run from
        // onActivityResult after phone binding uses the current text; the password is stored
        // exactly as typed, untrimmed.
        ActivityUtils.hideSoftKeyboard(mActivity);
        // 手机号
        phoneNumber = CommonUtil.getPlainText(phoneInput);
        // 存储用户输入
        UserPrefs.saveCurrentInputUserName(phoneNumber);
        // The account name is saved to UserPrefs, AppConfig and, below, as the login account, all
        // before the request is made.
        AppConfig.saveUserName(mActivity, phoneNumber);

        // 密码
        password = passwordInput.getText().toString();
        // 存储登录账号
        UserPrefs.saveLoginAccount(phoneNumber);
        // 存储登录密码
        CredentialStore.setPassword(this.password);

        // The stored token is emptied before presenter.login(), so whatever that call reads from
        // EmpAccount starts without a token.
        EmpAccount.getInstance().setToken("");

        // 执行登录接口
        presenter.login();
    }

    @Override
    public void goToBindMobile() {
        // Request code 10 links the bind screen's result to onActivityResult, which repeats
        // doLogin when it returns RESULT_OK.
        Intent bindIntent = new Intent(mActivity, MobileBindInputActivity.class);
        bindIntent.putExtra("MobileBindFromWhere", 0);
        bindIntent.putExtra("extra_activity_from", "activity_login_jdy");
        startActivityForResult(bindIntent, 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Request code 2 carries an email back, and the login activity is reopened showing
            // EmailLoginFragment with it; results that are not RESULT_OK, or have another code, go
            // to the superclass.
            if (requestCode == 2) {
                String email = data.getStringExtra("extra_email");
                pageArgs.putString("extra_email", email);
                pageArgs.putString("extra_show_fagment", EmailLoginFragment.class.getSimpleName());
                ActivityIntentTools.startActivityOrFinish(mActivity, LoginActivity.class, pageArgs);
                mActivity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
            } else if (requestCode == 10) {
                doLogin();
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.act_contact_login_phonefragment, container, false);
        ((LoginActivity) mActivity).setMenuEnabled(true);
        initTitleBar(view);

        initViews(view);
        initListeners(view);

        // A phoneNumber the fragment already holds is put back into the field.
        if (!StringUtils2.isEmpty(phoneNumber)) {
            phoneInput.setText(phoneNumber);
        }

        LoginAnimator.getInstance().animateTopCircles(circleImage73, circleImage60, circleImage44, circleImage67);

        LoginAnimator.getInstance().animateFormWithButton(
                (TextView) view.findViewById(R.id.tv_galvonex),
                (LinearLayout) view.findViewById(R.id.fl_phone),
                (LinearLayout) view.findViewById(R.id.ll_pwd_root),
                loginShowLayout,
                nextButton);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the inherited authTask only if one exists.
        if (authTask != null) {
            authTask.release();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_NEXT triggers login; returning false lets the system also apply its
        // default handling for the action.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            onLoginClick();
        }
        return false;
    }

    @Override
    public void onResume() {
        // The presenter is created in onViewCreated, which runs before onResume, so the cast and
        // call have an instance.
        super.onResume();
        ((WechatLoginHandler) presenter).onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new presenter is created each time the view is created, with the "youshang" account
        // type, the same value onLoginComplete stores.
        this.presenter = new WechatLoginHandler(mActivity);
        presenter.setView(this);
        presenter.setAccountType("youshang");
        presenter.start();
    }

    @Override
    public void onAccountSaved(String action) {
        // Records the last login name the same way as onLoginComplete, with the test prefix
        // stripped.
        EmpAccountManager.getInstance().putString("login_user_name", AppPrefs.stripTestPrefix(phoneNumber));
    }

    /**
     * Nothing to do here when the account is reset.
     */
    @Override
    public void onAccountReset(String action) {

    }
}
