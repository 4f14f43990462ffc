/*
 * Shows a password login screen for a user whose name and portrait are already stored locally,
 * with a password field, a login button, a help link, a forgot-password link and a title-bar
 * switch to phone login. onCreateView inflates and wires the views, and onViewCreated then creates
 * the presenter that performs the login. Pressing login saves the account and password to
 * preferences and refreshes the network host. It then hands the credentials either to a loaded VPN
 * service or to the presenter. The presenter reports back through onLoginSuccess and
 * onLoginComplete, which broadcast a login-succeeded intent while the activity is still alive.
 */
package com.galvonex.account.login.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.data.prefs.secure.SecurePrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.dialog.CommonDialogs;
import com.dornemex.emp.prefs.EmpAccount;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.dornemex.xuntong.lightapp.runtime.sa.model.KeyboardHelper;
import com.melvenix.android.config.AppConfig;
import com.galvonex.account.login.activity.ECRegisterRealActivity;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.account.login.presenter2.WechatLoginAuthPresenter;
import com.galvonex.account.login.view.LoginAnimator;
import com.galvonex.account.register.RegisterFlowUtil;
import com.galvonex.module.ServiceLoaderHelper;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.okhttp.NetworkConfig;
import com.galvonex.sandbox.auth.AuthCallback;
import com.galvonex.sandbox.auth.ISandbox;
import com.galvonex.utils.DeviceIdManager;
import com.galvonex.utils.EventReporter;
import com.galvonex.vpn.base.IVpn;
import com.galvonex.vpn.base.VpnCallback;

/**
 * Uses the base class's mActivity, presenter, pageArgs, phoneNumber and password. It registers
 * itself as the click listener for the help link, the login button and the forgot-password link,
 * and as the password field's editor-action listener.
 */
public class XTLoginFragment extends LoginBaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Captured once at construction; saveLoginInfo is the only place here that writes to it,
     * setting the open eid.
     */
    private EmpAccount empAccount = EmpAccount.getInstance();
    private EditText passwordEdit;

    private ImageView circle73View, circle60View, circle44View, circle67View;
    private ImageView passwordVisibleView;
    /**
     * false means the next tap on the eye icon switches the field to plain text; true means the
     * next tap masks it again.
     */
    private boolean passwordVisible = false;
    private View rootView;

    private LinearLayout loginShowLayout;

    /**
     * Its top margin is moved by the keyboard listener: it slides up when the keyboard shows and
     * is reset to 78 dp when it hides.
     */
    private LinearLayout enterRootLayout;

    private TextView troubleLoggingView;
    private TextView loginNameView;
    TitleBar titleBar = null;
    private ImageView portraitView;
    private TextView codeLoginView;
    private Button loginButton;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The hosting activity's intent may carry an ErrorMsg_Xt extra; showLoginError returns
        // quietly when the intent is null or the message is empty.
        Intent intent = mActivity.getIntent();
        showLoginError(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results with request code 0x2 are acted on. An OK result with any other code is
        // dropped, and every non-OK result goes to the base class.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 0x2) {
                String findPwd = data.getStringExtra("extra_email");
                // pageArgs is one shared bundle, so the email and fragment name are added to
                // whatever keys earlier handlers already put there before LoginActivity is
                // reopened with it.
                pageArgs.putString("extra_email", findPwd);
                pageArgs.putString("extra_show_fagment", EmailLoginFragment.class.getSimpleName());
                ActivityIntentTools.openActivityWithBundle(mActivity, LoginActivity.class, pageArgs);
                mActivity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trouble_logging_click:
                showHelpDialog();
                break;
            case R.id.btn_login: {
                // The TextWatcher already keeps the button disabled while the field is empty, so
                // this dialog branch is a second guard.
                if (!StringUtils2.isEmpty(passwordEdit.getText().toString())) {
                    ActivityUtils.hideSoftInput(mActivity);
                    // Must run before presenter.login(), because it fills the password field,
                    // writes the account to preferences and sets the presenter's account type.
                    saveLoginInfo();
                    // The host is refreshed and pushed into NetworkManager before any login
                    // request, so the request goes to the current host.
                    NetworkConfig.refreshHost();
                    NetworkManager.getInstance().setHost(NetworkConfig.getHost());

                    // In mixed mode, if a VPN implementation is found, the phone account and typed
                    // password go to it and the method returns, so presenter.login() is skipped.
                    // If none is found, execution falls through to the normal presenter login.
                    if (AppConfig.isMixed()) {
                        IVpn vpnService = ServiceLoaderHelper.loadService(IVpn.class, mActivity.getClassLoader());
                        if (vpnService != null) {
                            String phone = UserPrefs.getLoginAccount();
                            vpnService.login(mActivity, phone, passwordEdit.getText().toString(), new VpnCallback() {
                                public void vpnSuccess() {
                                }
                            });
                            return;
                        }
                    }
                    presenter.login();
                } else {
                    CommonDialogs.showMessageDialog(
                            mActivity, ResourceUtils.getString(R.string.alert_password_is_empty));
                }
                break;
            }
            case R.id.tv_code_login: {//忘记密码
                // Opens the forgot-password flow. extra_phone_no is set to null explicitly while
                // mPhone carries the stored phoneNumber, and these keys stay in the shared
                // pageArgs bundle afterwards.
                pageArgs.putBoolean("isLoginForget", true);
                pageArgs.putString("fromWhere", "PWDERROR");
                pageArgs.putString("extra_phone_no", null);
                pageArgs.putString("mPhone", phoneNumber);
                ActivityIntentTools.openActivityWithBundle(mActivity, ECRegisterRealActivity.class, pageArgs);
                EventReporter.ReportCounters.retryCount = 4;
                AnalyticsUtils.trackEvent("[G_forgot_password]login_screen_forgot_password_click");
                mActivity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: initViews must run before initListeners and showUserInfo, which use
        // rootView, loginButton, passwordEdit, loginNameView and portraitView. The animations need
        // the circle views found in initViews.
        View vRoot = inflater.inflate(R.layout.act_contact_login_main, container, false);
        ((LoginActivity) mActivity).setMenuEnabled(true);
        initTitleBar(vRoot);
        initViews(vRoot);
        initListeners(vRoot);
        showUserInfo();
        LoginAnimator.getInstance().animateTopCircles(circle73View, circle60View, circle44View, circle67View);
        LoginAnimator.getInstance().animateLoginForm((LinearLayout) vRoot.findViewById(R.id.view_image), (TextView) vRoot.findViewById(R.id.login_name), (LinearLayout) vRoot.findViewById(R.id.ll_pwd_root), loginShowLayout, loginButton);
        initExtraViews(vRoot);
        DeviceIdManager.getInstance().refresh();
        return vRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            // Only the IME "go" action triggers a login. It saves the login info first, for the
            // same reason as the button path. Returning false leaves the event unconsumed, so the
            // framework's default handling still runs.
            case EditorInfo.IME_ACTION_GO: {
                saveLoginInfo();
                presenter.login();
                break;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((WechatLoginAuthPresenter) presenter).onResume();

        if (!TextUtils.isEmpty("")) {
            // When a sandbox implementation is found, the password field gets a 100-character
            // length limit and sandbox login is started. Otherwise only an error is logged.
            ISandbox sandboxLoginService = ServiceLoaderHelper.loadService(ISandbox.class, mActivity.getClassLoader());
            if (sandboxLoginService != null) {
                Log.e("ISandbox", "ISandbox auth coming now!!!");
                passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100) {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        return super.filter(source, start, end, dest, dstart, dend);
                    }
                }});
                sandboxLoginService.login(mActivity, new AuthCallback() {
                    public void onResult(String status, String msg) {
                    }
                });
            } else {
                Log.e("ISandbox", "can not find ISandbox auth impl !!!");
            }

        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreateView has already run, so the views exist when setView and start are called. The
        // click handlers that use presenter depend on this assignment.
        presenter = new WechatLoginAuthPresenter(mActivity);
        presenter.setView(this);
        presenter.start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Records the root height once: it keeps retrying on later focus changes while the height
        // is still 0, then keeps the first positive value.
        if (rootHeight <= 0) {
            rootHeight = rootView.getHeight();
        }
    }

    public void onLoginSuccess(String response) {
        // The response is handed to ResourceUtils first. The broadcast is skipped if the activity
        // is finishing, but enterHomeIfOffline is called in either case.
        ResourceUtils.handleResponse(response);

        if (!ActivityUtils.isActivityFinishing(mActivity)) {
            mActivity.sendBroadcast(new Intent("com.dornemex.xt.login_succeed"));
        }
        RegisterFlowUtil.getInstance().enterHomeIfOffline(mActivity, false);
    }

    @Override
    public void onVerifyCodeSent() {
    }

    @Override
    public void onLoginError(String errorMsg) {
    }

    @Override
    public void onLoginComplete() {
        // Sends the same broadcast as onLoginSuccess but does not navigate home.
        if (!ActivityUtils.isActivityFinishing(mActivity)) {
            mActivity.sendBroadcast(new Intent("com.dornemex.xt.login_succeed"));
        }
    }

    /**
     * Stays 0 until onWindowFocusChanged sees a laid-out root view.
     */
    private int rootHeight;

    private void initViews(View view) {
        rootView = view.findViewById(R.id.root_view);
        loginNameView = (TextView) view.findViewById(R.id.login_name);
        troubleLoggingView = (TextView) view.findViewById(R.id.trouble_logging_click);
        troubleLoggingView.setOnClickListener(this);
        loginButton = (Button) view.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        passwordEdit = (EditText) view.findViewById(R.id.password);
        portraitView = (ImageView) view.findViewById(R.id.lg_portrait);
        passwordVisibleView = (ImageView) view.findViewById(R.id.psw_visiable);
        passwordVisibleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    passwordVisible = false;
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // Switching the transformation method can move the cursor, so it is put back
                    // at the end of the text.
                    passwordEdit.setSelection(passwordEdit.length());
                    passwordVisibleView.setImageResource(R.drawable.login_btn_eye_bukejian);
                } else {
                    passwordVisible = true;
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordEdit.setSelection(passwordEdit.length());
                    passwordVisibleView.setImageResource(R.drawable.login_btn_eye_kejie);
                }
            }
        });
        circle73View = (ImageView) view.findViewById(R.id.contact_login_circle_73);
        circle60View = (ImageView) view.findViewById(R.id.contact_login_circle_60);
        circle44View = (ImageView) view.findViewById(R.id.contact_login_circle_44);
        circle67View = (ImageView) view.findViewById(R.id.contact_login_circle_67);
        loginShowLayout = (LinearLayout) view.findViewById(R.id.login_show_lay);
        enterRootLayout = (LinearLayout) view.findViewById(R.id.contact_login_main_enter_root);
        // Sets up third-party login with the base class and marks this screen as a PHONE login
        // type.
        initThirdLogin(true, view);
        setLoginType(LoginType.PHONE);

        codeLoginView = (TextView) view.findViewById(R.id.tv_code_login);
        codeLoginView.setOnClickListener(this);
        // Makes the status bar full-screen and transparent; initTitleBar applies the same colour
        // call again.
        StatusBarUtils.setFullScreenBar(getActivity());
        StatusBarUtils.setStatusBarColorResWithLight(getActivity(), R.color.transparent, true);
    }

    private void showUserInfo() {
        UserPrefs.getBindPhone().trim().toString();
        // phoneNumber becomes the account that saveLoginInfo writes to preferences and that the
        // forgot-password flow passes as mPhone.
        phoneNumber = EmpAccountManager.getInstance().getString("login_user_name");
        // The greeting uses the cached current user's name, so it reflects whoever Me.get() holds
        // when the view is created.
        loginNameView.setText("Hi，" + Me.get().name);

        loadPortrait();
    }

    //保存登录信息的内容
    private void saveLoginInfo() {
        // The typed text goes into the base password field and SecurePrefs. phoneNumber is saved
        // under three separate UserPrefs keys: login account, field login account and current
        // input user name.
        password = passwordEdit.getText().toString();
        UserPrefs.saveLoginAccount(phoneNumber);
        UserPrefs.saveFieldLoginAccount(phoneNumber);
        SecurePrefs.setPassword(password);
        UserPrefs.saveCurrentInputUserName(phoneNumber);
        // Passes the stored login account type to the presenter so the coming login request uses
        // it.
        presenter.setAccountType(AppPrefs.getLoginAccountType());

        // The open eid stored under open_eid is copied into the shared EmpAccount instance.
        String eid = EmpAccountManager.getInstance().getString("open_eid");
        empAccount.setOpenEid(eid);
    }

    private void initListeners(View view) {
        ((LoginActivity) mActivity).addChangeEnvironment(portraitView);
        if (rootView != null) {
            // Both keyboard callbacks do nothing when the fragment is hidden or the layout is
            // missing. The hidden callback also stops when the activity is gone or finishing.
            KeyboardHelper.getInstance().observeKeyboard(rootView, new KeyboardHelper.KeyboardListener() {
                @Override
                public void onKeyboardShown(int keyboardHeight) {
                    if (enterRootLayout == null || isHidden()) {
                        return;
                    }
                    LoginAnimator.getInstance().slideInWithTopMargin(enterRootLayout,
                            null, null, -40, 38);
                }

                @Override
                public void onKeyboardHidden() {
                    if (mActivity == null || mActivity.isFinishing()) {
                        return;
                    }
                    if (enterRootLayout == null || isHidden()) {
                        return;
                    }
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) enterRootLayout.getLayoutParams();
                    // Restores the resting top margin, converting 78 dp to pixels for the current
                    // screen density.
                    lp.setMargins(0, ImageCaptureUtil.dip2px(mActivity, 78.0F), 0, 0);
                    enterRootLayout.setLayoutParams(lp);
                }

                @Override
                public void onLayoutUnchanged() {

                }
            });
            // Tapping anywhere on the background closes the soft keyboard.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.hideSoftInput(mActivity);
                }
            });
        }

        // The button starts disabled. The watcher below enables it as soon as the password has one
        // or more characters and disables it again when the field is cleared.
        loginButton.setEnabled(false);
        passwordEdit.setOnEditorActionListener(this);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });
    }

    private void initExtraViews(View view) {
    }

    private void loadPortrait() {
        // The raw photo URL is passed through ImageUtils.getPhotoUrl only when it is non-empty. An
        // empty or null value goes to the loader unchanged, along with the login_tip_logo
        // drawable.
        String url = Me.get().photoUrl;
        if (!StringUtils2.isEmpty(url)) {
            url = ImageUtils.getPhotoUrl(Me.get().photoUrl);
        }
        ImageLoaderUtils.displayCenterCropCircle(mActivity, url, portraitView, R.drawable.login_tip_logo, false);
    }

    private void showLoginError(Intent data) {
        if (data == null)
            return;

        // The error text arrives as the ErrorMsg_Xt intent extra. The confirm dialog's button
        // listener adds no behaviour of its own.
        String msg = data.getStringExtra("ErrorMsg_Xt");
        if (TextUtils.isEmpty(msg))
            return;

        CommonDialogs.showConfirmDialog(mActivity, msg, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    protected void initTitleBar(View view) {
        // Sets up a bare, transparent title bar: empty title, no divider, right button hidden, and
        // only the login-mode switch shown.
        titleBar = (TitleBar) view.findViewById(R.id.titlebar);
        titleBar.setTopTitle("");
        titleBar.setActionBarBackgroundDrawableId(R.color.transparent);
        titleBar.setTitleDividelineVisible(View.GONE);
        titleBar.getTopRightBtn().setVisibility(View.GONE);
        titleBar.getBtnRightSwitch().setVisibility(View.VISIBLE);
        // The switch closes the keyboard first, then asks LoginActivity after 200 ms to show
        // PhoneLoginFragment without animation.
        titleBar.getBtnRightSwitch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ActivityUtils.hideSoftInput(mActivity);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((LoginActivity) mActivity).showFragmentWithoutAnimation(PhoneLoginFragment.class.getSimpleName());
                    }
                }, 200);

            }
        });
        titleBar.setFullScreenBar(getActivity());
        StatusBarUtils.setStatusBarColorResWithLight(getActivity(), R.color.transparent, true);
    }
}
