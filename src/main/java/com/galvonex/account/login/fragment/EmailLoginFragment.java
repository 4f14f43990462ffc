/*
 * Email-and-password login screen that reuses the phone-login layout and reshapes it for email.
 * onCreateView runs initTitleBar, initViews and initListeners in that order, because the listeners
 * use the views and the title bar found earlier, and then fills the email from the launching
 * intent. The login button stays disabled until both fields hold text. Pressing it, or the
 * keyboard's go action, runs doLogin, which validates the input, stores the account, endpoint and
 * password, then asks the presenter to log in. The presenter is created in onViewCreated, which
 * runs after onCreateView, and it reports back through the LoginView2 callbacks.
 */
package com.galvonex.account.login.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.data.prefs.CredentialStore;
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.emp.prefs.CurrentUser;
import com.dornemex.emp.prefs.EmpAccount;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.dornemex.eas.eclite.support.dialog.CommonDialogs;
import com.dornemex.xuntong.lightapp.runtime.sa.model.KeyboardHelper;
import com.galvonex.account.login.activity.ECRegisterRealActivity;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.account.login.activity.LoginForgetPasswordActivity;
import com.galvonex.account.login.presenter2.WechatLoginCallbackPresenter;
import com.galvonex.account.login.view.LoginAnimator;
import com.galvonex.account.register.RegisterFlowUtil;

import java.util.regex.Pattern;

/**
 * Implements the editor action listener so that the keyboard's next key moves focus to the
 * password field and its go key submits the form.
 */
public class EmailLoginFragment extends LoginBaseFragment implements TextView.OnEditorActionListener {

    private EditText numberEdit;
    private EditText passwordEdit;
    private Button nextButton;
    private TextView troubleLoggingView;
    /**
     * Singleton account store; doLogin hands it loginCode before the login request is made.
     */
    private EmpAccount loginStore = EmpAccount.getInstance();
    /**
     * Singleton user settings; onResume reads its auto-login flag to decide whether to clear the
     * password field.
     */
    private CurrentUser settingsStore = CurrentUser.getInstance();

    private View viewImage;
    private ImageView loginCircleImage73, loginCircleImage60, loginCircleImage44, loginCircleImage67;
    private LinearLayout loginShowLayout;
    private String loginCode;
    private View rootView;
    private RelativeLayout loginBottomLayout;

    /**
     * Tracks whether the password is shown as plain text; the eye icon flips it together with the
     * field's transformation and icon.
     */
    private boolean passwordVisible = false;
    private ImageView passwordVisibleToggle;
    private LinearLayout accountLayout;
    private LinearLayout mainEnterRoot;
    private LinearLayout passwordLayout;

    TitleBar titleBar = null;
    /**
     * Compiled on the first doLogin call and reused afterwards.
     */
    private Pattern mPattern;
    /**
     * Captured by doLogin and read again by notifyLoginSucceed, so it holds the last email that
     * passed validation.
     */
    private String userName;

    /**
     * Only the login button is dispatched here; the keyboard is hidden before doLogin so a
     * validation dialog is not covered.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btn_login_next:
                    ActivityUtils.hideKeyboard(mActivity);
                    doLogin();
                    break;
            }
        }
    };

    /**
     * 通知登录成功
     */
    private void notifyLoginSucceed() {
        // Relies on userName having been set by doLogin; stripTestPrefix is applied to it before
        // it is stored under login_user_name, and then the login-succeeded broadcast goes out.
        EmpAccountManager.getInstance().putString("login_user_name", AppPrefs.stripTestPrefix(userName));
        mActivity.sendBroadcast(new Intent("com.dornemex.xt.login_succeed"));
    }

    /**
     * Needs initTitleBar and initViews to have run first, since it dereferences titleBar, the edit
     * fields, troubleLoggingView and nextButton; the cast also requires the host activity to be a
     * LoginActivity.
     */
    private void initListeners(View v) {
        ((LoginActivity) mActivity).addChangeEnvironment(v.findViewById(R.id.tv_galvonex));

        numberEdit.setOnEditorActionListener(this);
        passwordEdit.setOnEditorActionListener(this);

        if (rootView != null) {
            KeyboardHelper.getInstance().observeKeyboard(rootView, new KeyboardHelper.KeyboardListener() {
                @Override
                public void onKeyboardShown(int i) {
                    // The isHidden check keeps a fragment that is hidden behind another login
                    // fragment from animating its layout when the keyboard appears.
                    if (mainEnterRoot != null && !isHidden()) {
                        LoginAnimator.getInstance().slideIn(mainEnterRoot, titleBar.getTopLeftBtn(), titleBar.getBtnRightRegister());
                    }
                }

                @Override
                public void onKeyboardHidden() {
                    if (mainEnterRoot != null && !isHidden()) {
                        LoginAnimator.getInstance().resetMarginsAndFadeIn(mainEnterRoot, titleBar.getTopLeftBtn(), titleBar.getBtnRightRegister());
                    }
                }

                @Override
                public void onLayoutUnchanged() {

                }

            });
            // Tapping empty space outside the fields dismisses the keyboard.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.hideKeyboard(mActivity);
                }
            });

        }

        troubleLoggingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 2 is the one onActivityResult checks to prefill the returned email.
                pageArgs.putBoolean("extra_phone_forget", false);
                pageArgs.putString("extra_phone_no", null);
                ActivityIntentTools.openActivityWithBundleForResult(mActivity, LoginForgetPasswordActivity.class, pageArgs, 2);
                mActivity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
            }
        });
        nextButton.setEnabled(false);
        passwordEdit.setOnEditorActionListener(this);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                nextButton.setEnabled(s.length() > 0 && numberEdit.getText().length() > 0);
            }
        });
        numberEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                nextButton.setEnabled(s.length() > 0 && passwordEdit.getText().length() > 0);
            }
        });

    }

    /**
     * Called at the end of onCreateView so the keyboard opens on the email field.
     */
    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(numberEdit, 0);
    }

    private void initViews(View v) {

        // Email login has no country code, so the code chooser from the shared layout is removed.
        v.findViewById(R.id.ll_choose_code).setVisibility(View.GONE);
        rootView = v.findViewById(R.id.root_view);//根目录
        numberEdit = (EditText) v.findViewById(R.id.et_number);

        // Full-size params with zero margins let the email field take the space the hidden code
        // chooser left.
        LinearLayout.LayoutParams layoutParmas = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParmas.setMargins(0, 0, 0, 0);
        numberEdit.setLayoutParams(layoutParmas);
        numberEdit.setHint(R.string.account_50);

        numberEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        numberEdit.setSingleLine(true);
        // Input is capped at 50 characters.
        numberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});

        passwordEdit = (EditText) v.findViewById(R.id.password);
        passwordEdit.setSingleLine(true);
        // Selecting everything on focus lets a retyped password replace the old one.
        passwordEdit.setSelectAllOnFocus(true);
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());


        nextButton = (Button) v.findViewById(R.id.btn_login_next);
        nextButton.setOnClickListener(onClickListener);

        troubleLoggingView = (TextView) v.findViewById(R.id.trouble_logging_click);
        troubleLoggingView.setVisibility(View.GONE);

        viewImage = v.findViewById(R.id.view_image);

        loginCircleImage73 = (ImageView) v.findViewById(R.id.contact_login_circle_73);
        loginCircleImage60 = (ImageView) v.findViewById(R.id.contact_login_circle_60);
        loginCircleImage44 = (ImageView) v.findViewById(R.id.contact_login_circle_44);
        loginCircleImage67 = (ImageView) v.findViewById(R.id.contact_login_circle_67);
        mainEnterRoot = (LinearLayout) v.findViewById(R.id.contact_login_main_enter_root);
        passwordLayout = (LinearLayout) v.findViewById(R.id.password_layout);
        loginShowLayout = (LinearLayout) v.findViewById(R.id.login_show_lay);

        accountLayout = (LinearLayout) v.findViewById(R.id.ll_account_layout);
        passwordVisibleToggle = (ImageView) v.findViewById(R.id.psw_visiable);//是否可以点亮密码
        passwordVisibleToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the transformation method does not keep the cursor at the end, so
                // setSelection puts it back after each switch.
                if (passwordVisible) {
                    passwordVisible = false;
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordEdit.setSelection(passwordEdit.length());
                    passwordVisibleToggle.setImageResource(R.drawable.login_btn_eye_bukejian);
                } else {
                    passwordVisible = true;
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordEdit.setSelection(passwordEdit.length());
                    passwordVisibleToggle.setImageResource(R.drawable.login_btn_eye_kejie);
                }
            }
        });

        loginBottomLayout = (RelativeLayout) v.findViewById(R.id.login_bottom);

        // false keeps the help entry off for this screen; removing EMAIL makes the "more" dialog
        // list only the other login methods.
        initThirdLogin(false, v);
        setLoginType(LoginType.EMAIL);

    }

    /**
     * Makes the title bar transparent and full screen and shows only the register button on the
     * right, which records two analytics events and opens the registration screen.
     */
    protected void initTitleBar(View view) {
        titleBar = (TitleBar) view.findViewById(R.id.titlebar);
        titleBar.setTopTitle("");
        titleBar.setLeftBtnStatus(View.INVISIBLE);
        titleBar.setActionBarBackgroundDrawableId(R.color.transparent);
        titleBar.setTitleDividelineVisible(View.GONE);
        titleBar.getBtnRightRegister().setText(ResourceUtils.getString2(R.string.btn_dialog_register));

        titleBar.getTopRightBtn().setVisibility(View.GONE);
        titleBar.getBtnRightRegister().setVisibility(View.VISIBLE);
        titleBar.getBtnRightRegister().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.traceClick("邮箱登录");
                AnalyticsUtils.traceEvent("reg_login_click");

                Intent i = new Intent(mActivity, ECRegisterRealActivity.class);
                startActivity(i);
                mActivity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
            }
        });

        titleBar.setFullScreenBar(getActivity());
        StatusBarUtils.setStatusBarColorResWithLight(getActivity(), R.color.transparent, true);
    }

    @Override
    public void onLoginError(String e) {
        notifyLoginSucceed();
        RegisterFlowUtil.getInstance().enterHomeIfOffline(mActivity, false);
    }

    @Override
    public void onLoginComplete() {
        notifyLoginSucceed();
        AppPrefs.setLoginAccountType("");//登录方式
    }

    @Override
    public void onVerifyCodeSent() {
    }

    /**
     * Checks run in order: blank email, blank password, email format. Each failure shows a dialog
     * and returns before anything is stored or sent.
     */
    public void doLogin() {
        hideKeyboard();
        userName = numberEdit.getText().toString();
        password = passwordEdit.getText().toString();
        if (StringUtils2.isBlank(userName)) {
            CommonDialogs.showMessageDialog(mActivity, ResourceUtils.getString2(R.string.account_49));
            return;
        }

        if (StringUtils2.isBlank(password)) {
            CommonDialogs.showMessageDialog(mActivity, ResourceUtils.getString2(R.string.alert_password_is_empty));
            return;
        }
        /**
         * 校验邮箱格式
         */
        if (mPattern == null) {
            // Example: "a.b@c-d.com" matches as "a", ".b", "@", "c", "-d", ".com"; "a@b" fails
            // because the domain needs at least one ".word" part.
            mPattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        }

        boolean isSuccess = mPattern.matcher(userName).matches();
        if (!isSuccess) {
            CommonDialogs.showMessageDialog(mActivity, ResourceUtils.getString2(R.string.account_48));
            return;
        }

        // 记录登录账号
        UserPrefs.saveCurrentInputUserName(userName);

        // The endpoint is chosen from the email before the credentials are saved and the login
        // request is sent.
        AppConfig.switchEndpoint(mActivity, userName);

        // 登录账号
        loginStore.setCust3gNo(loginCode);
        UserPrefs.saveLoginAccount(userName);
        CredentialStore.setPassword(password);

        //  发起登录请求
        phoneNumber = userName;
        // The base class keeps the login account in phoneNumber, so the email is copied there
        // before presenter.login() is called.
        this.presenter.login();
    }

    /**
     * Does nothing when no view has focus, because there is then no window token to hide the
     * keyboard for.
     */
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = mActivity.getCurrentFocus();
        if (v != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from request code 2 is handled here; a non-empty extra_email
        // replaces the field text and shows a toast, and every other result goes to the
        // superclass.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            String emailString = data.getStringExtra("extra_email");
            if (!TextUtils.isEmpty(emailString)) {
                numberEdit.setText(emailString);
                ToastUtils2.showToast(mActivity, getString(R.string.toast_78), Toast.LENGTH_LONG);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The phone login layout is reused, and initViews adapts it for email.
        View view = inflater.inflate(R.layout.act_contact_login_phonefragment, container, false);

        ((LoginActivity) mActivity).setMenuEnabled(true);

        initTitleBar(view);
        initViews(view);
        initListeners(view);
        showKeyboard();

        // An email passed by the launching activity is prefilled, and a toast explains it.
        final String email = mActivity.getIntent().getStringExtra("extra_email");
        if (!TextUtils.isEmpty(email)) {
            ToastUtils2.showToast(mActivity, getString(R.string.toast_79), Toast.LENGTH_LONG);
            numberEdit.setText(email);
        }

        LoginAnimator.getInstance().animateTopCircles(loginCircleImage73, loginCircleImage60, loginCircleImage44, loginCircleImage67);
        LinearLayout fragmentPhone = (LinearLayout) view.findViewById(R.id.fl_phone);
        LoginAnimator.getInstance().animateFormWithButton((TextView) view.findViewById(R.id.tv_galvonex), fragmentPhone, (LinearLayout) view.findViewById(R.id.ll_pwd_root), loginShowLayout, nextButton);


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false lets the editor's default handling continue after focus moves or the
        // login starts.
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                passwordEdit.requestFocus();
                break;
            case EditorInfo.IME_ACTION_GO:
                doLogin();
                break;
        }
        return false;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unless auto-login is on, the password is cleared each time the screen resumes.
        if (!settingsStore.isAutoLogin()) {
            passwordEdit.setText("");
        }

        ((WechatLoginCallbackPresenter) presenter).onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPhoneSubmitted(String s) {

    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Created after the view exists, so the presenter's start() can call back into a fragment
        // whose fields are already set up.
        presenter = new WechatLoginCallbackPresenter(mActivity);
        presenter.setView(this);
        presenter.start();
    }

}
