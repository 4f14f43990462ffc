/*
 * Runs a phone-number and SMS-code screen that serves both new registration and, when the
 * isLoginForget extra is set, forgotten-password recovery. onCreate reads the mode flags from the
 * intent, builds a RegisterVerifyPresenter, binds views and wires listeners. Taps then flow into
 * the presenter, which reports back through view callbacks such as setLoading and onLoginComplete.
 * A CountDownTimer posts progress to a main-thread Handler that rewrites the send-code label, and
 * the text of that label is the state that decides what a tap on it does. A broadcast receiver
 * closes the screen on login, bind or share broadcasts, and onDestroy undoes both the timer and
 * the receiver.
 */
package com.galvonex.account.login.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.base.BaseEvent;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.data.prefs.CredentialStore;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.ui.view.UrlClickableSpan;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.CommonUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.TextUtil;
import com.melvenix.android.util.analytics.EventTracker;
import com.dornemex.emp.prefs.EmpAccount;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.dornemex.xuntong.lightapp.runtime.sa.model.KeyboardHelper;
import com.galvonex.account.login.CountryCodeHelper;
import com.galvonex.account.login.LoginContracts;
import com.galvonex.account.login.RegisterVerifyPresenter;
import com.galvonex.account.login.presenter.LoginView2;
import com.galvonex.account.login.view.LoginAnimator;
import com.galvonex.language.ChangeLanguageActivity;
import com.galvonex.web.ui.WebLauncher;

/**
 * Serves as the view for RegisterVerifyPresenter through both LoginContracts.LoginView and
 * LoginView2; some callbacks of those contracts are left empty here.
 */
public class ECRegisterRealActivity extends MelveNixFragmentActivity implements LoginContracts.LoginView, LoginView2 {
    /**
     * Holds the country-code-formatted number built by checkPhoneInput, which resets it to null
     * first, so it stays null after a failed check.
     */
    private String phoneNumber;
    private String fromWhere;
    private EditText phoneInput;
    private EditText codeInput;
    private Button nextButton;
    private TextView sendCodeText;
    private LinearLayout passwordLayout;
    private TextView smsLoadingText;
    private TextView troubleLoggingText;
    private TextView privacyText;
    private View rootView;
    private CountDownTimer countDownTimer = null;
    /**
     * Gates dash formatting in the phone watcher; it is replaced by the result of the country
     * picker in onActivityResult.
     */
    private boolean autoHideKeyboard = true;
    private LinearLayout policyLayout;
    private ImageView policyCheckImage;
    private TextView titleText;
    private LinearLayout receiveHelpLayout;
    private CountryCodeHelper loginHelper;
    private ImageView clearPhoneImage;
    /**
     * Comes from the isLoginForget extra in onCreate, before bindViews and the presenter read it.
     */
    private boolean isForgetPassword = false;

    private ImageView loginCircle73;
    private ImageView loginCircle60;
    private ImageView loginCircle44;
    private ImageView loginCircle67;
    private String extraPhone = "";

    /**
     * Set only in onPreCreateLayout, for forget-password mode opened with fromWhere "PWDERROR"; it
     * makes the next button log in directly instead of activating with the code.
     */
    private boolean pwdErrorMode;
    /**
     * Starts unchecked, so registration is blocked until the user ticks the policy box;
     * forget-password mode never checks it.
     */
    private boolean policyChecked = false;
    private boolean isNewGuider = false;
    private RegisterVerifyPresenter registerPresenter;

    private RelativeLayout mainEnterRoot;//整个跟布局

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while the activity
     * exists.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.dornemex.xt.login_succeed")
                    || action.equals("com.dornemex.xt.bind_succeed")
                    || action.equals("light_app_share")) {
                // The guard stops a second finish when another broadcast arrives while the screen
                // is already closing.
                if (!isFinishing()) {
                    finish();
                }
            }
        }

    };
    /**
     * Kept so the anonymous root-view listener can pass the activity to hideSoftInput.
     */
    private Activity mAct;

    /**
     * Created on the main thread, so timer ticks from countDownTimer update sendCodeText on the UI
     * thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                    // Message 16 carries the remaining whole seconds as a Long, boxed by
                    // obtainMessage from onTick.
                    long secValue = (Long) msg.obj;
                    sendCodeText.setText(ResourceUtils.formatString(R.string.reg_heavy_texting, new Object[]{secValue}));
                    break;
                case 17:
                    // Message 17 sets the resend label, and the send-code click handler matches on
                    // exactly that text to allow a resend.
                    sendCodeText.setText(R.string.login_resend_sms);
                    break;
                case 19:
                    // Message 19 comes from setLoading(true); the label is shown and the 60-second
                    // wait starts.
                    sendCodeText.setVisibility(View.VISIBLE);
                    startCountDown();
                    break;
                case 20:
                    // Message 20 expects its obj to be the toast text as a String; a value of any
                    // other type would throw here.
                    ResourceUtils.showToast((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Builds the timer lazily and only once, so startCountDown reuses the same instance on each
     * resend.
     */
    private void initCountDownTimer() {
        if (countDownTimer == null) {
            // Runs 61,000 ms with a 1,000 ms tick, one second longer than the 60 seconds it
            // counts.
            countDownTimer = new CountDownTimer(60 * 1000 + 1000, 1000) {
                @Override
                public void onFinish() {
                    handler.obtainMessage(17).sendToTarget();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division drops the fraction, so 59,400 ms left is shown as 59.
                    long seconds = millisUntilFinished / 1000;
                    handler.obtainMessage(16, seconds).sendToTarget();
                }
            };
        }
    }

    /**
     * Calls cancel before start so a timer already running restarts from the full duration instead
     * of being ignored.
     */
    public void startCountDown() {
        initCountDownTimer();
        countDownTimer.cancel();
        countDownTimer.start();
    }

    /**
     * Reads isForgetPassword and policyChecked, so both must be set before this runs, as onCreate
     * does.
     */
    private void bindViews() {
        rootView = findViewById(R.id.root_view);
        nextButton = findViewById(R.id.btn_login_next);
        phoneInput = findViewById(R.id.et_number);
        troubleLoggingText = findViewById(R.id.trouble_logging_click);
        privacyText = findViewById(R.id.tv_privacy_text);
        passwordLayout = findViewById(R.id.password_layout);

        codeInput = findViewById(R.id.et_code);
        sendCodeText = findViewById(R.id.reg_phone_number_txt);
        sendCodeText.setText(R.string.login_register_get_code);
        smsLoadingText = findViewById(R.id.reg_phone_sms_load);
        policyLayout = findViewById(R.id.ll_register_policy_root);
        policyCheckImage = findViewById(R.id.iv_register_policy);
        // Shows the starting state of the checkbox, since it has no separate checked property and
        // the image stands for it.
        policyCheckImage.setBackgroundResource(policyChecked ? R.drawable.common_select_check : R.drawable.common_uncheck_small);
        receiveHelpLayout = findViewById(R.id.contct_login_checkcode_receive_help);
        clearPhoneImage = findViewById(R.id.iv_country_edittext_clear);
        titleText = findViewById(R.id.contact_login_checkcode_tv_title);

        // Forget-password mode hides the policy row and the help link because no new account is
        // made there.
        if (isForgetPassword) {
            troubleLoggingText.setVisibility(View.GONE);
            policyLayout.setVisibility(View.GONE);
        } else {
            policyLayout.setVisibility(View.VISIBLE);
            troubleLoggingText.setVisibility(View.VISIBLE);
        }

        loginCircle73 = findViewById(R.id.contact_login_circle_73);
        loginCircle60 = findViewById(R.id.contact_login_circle_60);
        loginCircle44 = findViewById(R.id.contact_login_circle_44);
        loginCircle67 = findViewById(R.id.contact_login_circle_67);

        mainEnterRoot = findViewById(R.id.contact_login_main_enter_root);
    }

    /**
     * Called from onCreate after bindViews, because every listener here dereferences views found
     * there.
     */
    private void initListeners() {
        policyCheckImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and redraws the image together so the two never differ.
                policyChecked = !policyChecked;
                policyCheckImage.setBackgroundResource(policyChecked ? R.drawable.common_select_check : R.drawable.common_uncheck_small);
            }
        });
        if (null != rootView) {
            rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityUtils.hideSoftInput(mAct);
                }
            });
            // Moves the main form and title-bar buttons up when the soft keyboard opens and
            // restores them when it closes, so the form stays in view.
            KeyboardHelper.getInstance().observeKeyboard(getWindow().getDecorView(), new KeyboardHelper.KeyboardListener() {
                @Override
                public void onKeyboardHidden() {
                    if (mainEnterRoot != null) {
                        LoginAnimator.getInstance().resetMarginsAndFadeIn(mainEnterRoot, titleBar.getTopLeftBtn(), titleBar.getBtnRightRegister());
                    }
                }

                @Override
                public void onLayoutUnchanged() {

                }

                @Override
                public void onKeyboardShown(int height) {
                    if (mainEnterRoot != null) {
                        LoginAnimator.getInstance().slideIn(mainEnterRoot, titleBar.getTopLeftBtn(), titleBar.getBtnRightRegister());
                    }
                }
            });

        }
        // 下一步
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click is counted for registration even when input validation below fails.
                if (!isForgetPassword) {
                    AnalyticsUtils.trackEvent("reg_register_click");
                }
                // checkPhoneInput runs first and sets phoneNumber, which both presenter calls
                // below use; short-circuit means the code is not checked when the phone fails.
                if (checkPhoneInput() && checkCodeInput()) {
                    if (!isForgetPassword) {
                        EventTracker.traceLoginClick("[G_register]type_verification_code_and_next_click");
                    } else {
                        EventTracker.traceRegisterStatus("[G_forgot_password]type_verification_code_and_next_click");
                    }
                    // In password-error mode the code is saved as a login credential and used to
                    // log in, rather than sent to activation.
                    if (pwdErrorMode) {
                        saveLoginData();
                        registerPresenter.login();
                    } else {
                        registerPresenter.activateAccountWithCode(phoneNumber,
                                codeInput.getText().toString(), isForgetPassword);
                    }
                }
            }
        });
        troubleLoggingText.setText(R.string.account_24);
        String troubleLoggingStr = troubleLoggingText.getText().toString();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(troubleLoggingStr);
        // Finds the link range: from the first 《 to just past the first 》; for "ab《CD》e" i is 2
        // and j is 6, so 《CD》 becomes clickable.
        int i = troubleLoggingStr.indexOf("《");
        int j = troubleLoggingStr.indexOf("》") + 1;
        // If there are no 《》 brackets, the range falls back to the first "U" through the end of
        // the first "nt"; indexOf of -1 plus 2 gives j of 1.
        i = i < 0 ? troubleLoggingStr.indexOf("U") : i;
        // The test j <= 1 finds a missing 》, as indexOf -1 plus 1 gives 0.
        j = j <= 1 ? troubleLoggingStr.indexOf("nt") + 2 : j;
        // A span is added only when both bounds were found; otherwise the plain text stays with no
        // link.
        if (i >= 0 && j > 0) {
            UrlClickableSpan.SpanClickListener listener = new UrlClickableSpan.SpanClickListener() {
                @Override
                public void onClick(String url) {
                    WebLauncher.openUrlTitled(ECRegisterRealActivity.this, "http://docs.example:9000/text.html?id=HQ", getString(R.string.account_25));
                }
            };
            UrlClickableSpan spanForClick = new UrlClickableSpan(
                    troubleLoggingStr,
                    getResources().getColor(R.color.fc2),
                    listener);
            spannableStringBuilder.setSpan(spanForClick,
                    i,
                    j,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Without LinkMovementMethod the TextView would not pass taps to the clickable span.
            troubleLoggingText.setMovementMethod(LinkMovementMethod.getInstance());
            troubleLoggingText.setText(spannableStringBuilder);
        }
        privacyText.setText(getString(R.string.account_68));
        String privacyStr = privacyText.getText().toString();
        SpannableStringBuilder privacySpannable = new SpannableStringBuilder(privacyStr);
        int privacyI = privacyStr.indexOf("《");
        int privacyJ = privacyStr.indexOf("》") + 1;
        // Same range search as above, with "Pr" through the end of "licy" as the fallback when
        // there are no 《》 brackets.
        privacyI = privacyI < 0 ? privacyStr.indexOf("Pr") : privacyI;
        privacyJ = privacyJ <= 1 ? privacyStr.indexOf("licy") + 4 : privacyJ;
        if (privacyI >= 0 && privacyJ > 0) {
            UrlClickableSpan.SpanClickListener listener = new UrlClickableSpan.SpanClickListener() {
                @Override
                public void onClick(String url) {
                    WebLauncher.openUrlTitled(ECRegisterRealActivity.this, "http://docs.example:9000/text.html?id=HQ", getString(R.string.privacy_agreement_text));
                }
            };
            UrlClickableSpan spanForClick = new UrlClickableSpan(
                    privacyStr,
                    getResources().getColor(R.color.fc2),
                    listener);
            privacySpannable.setSpan(spanForClick,
                    privacyI,
                    privacyJ,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            privacyText.setMovementMethod(LinkMovementMethod.getInstance());
            privacyText.setText(privacySpannable);
        }

        // Starts disabled; the two watchers below enable it only while both fields hold text.
        nextButton.setEnabled(false);
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the other field too, so clearing either input disables the button again.
                if (s.length() > 0 && phoneInput.getText().length() > 0)
                    nextButton.setEnabled(true);
                else
                    nextButton.setEnabled(false);
            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Skips dash formatting when the country picker returned false for
                // autoHideKeyboard.
                if (autoHideKeyboard) {
                    CommonUtil.formatDashedInput(phoneInput);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() <= 0) {
                    nextButton.setEnabled(false);
                    clearPhoneImage.setVisibility(View.GONE);
                } else {
                    if (codeInput.getText().length() <= 0)
                        nextButton.setEnabled(false);
                    else
                        nextButton.setEnabled(true);
                    clearPhoneImage.setVisibility(View.VISIBLE);
                }
                // Any edit to the number cancels the countdown and resets the label, so a code is
                // never resent for a number other than the one it went to.
                sendCodeText.setText(R.string.login_register_get_code);
                if (null != countDownTimer) {
                    countDownTimer.cancel();
                }
            }
        });
        // The label's current text chooses the action: the resend text asks the presenter
        // directly, the get-code text goes through picture verification first, and a countdown
        // text matches neither, so taps are ignored during the wait.
        sendCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getResources().getString(R.string.login_resend_sms).equals(
                        sendCodeText.getText().toString())) {
                    if (!checkPhoneInput())
                        return;

                    codeInput.setText("");
                    codeInput.requestFocus();
                    // Resend passes "0" with the number; the first request instead goes through
                    // verifyPictureThenSend with the country name.
                    registerPresenter.requestRegisterCode("0", phoneNumber);
                } else if (getResources().getString(R.string.login_register_get_code).equals(
                        sendCodeText.getText().toString())) {
                    if (!checkPhoneInput())
                        return;
                    codeInput.setText("");

                    registerPresenter.verifyPictureThenSend(phoneNumber, loginHelper.getCountryName());
                }
            }
        });
        receiveHelpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtils.trackEvent("reg_noverificationcode_click");
                startActivity(new Intent().setClass(ECRegisterRealActivity.this, LoginCheckCodeHelpActivity.class));
            }
        });
        clearPhoneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneInput.setText("");
            }
        });
    }

    /**
     * Runs only in password-error mode, just before registerPresenter.login(), storing the number
     * in three user prefs, the typed code in CredentialStore and the login account type on the
     * presenter.
     */
    private void saveLoginData() {

        UserPrefs.saveLoginAccount(phoneNumber);

        UserPrefs.saveFieldLoginAccount(phoneNumber);

        UserPrefs.saveCurrentInputUserName(phoneNumber);

        CredentialStore.setLoginVerifyCode(codeInput.getText().toString());
        registerPresenter.setAccountType(AppPrefs.getLoginAccountType());
        // Clears the EmpAccount value to an empty string before the login.
        EmpAccount.getInstance().setValue("");
    }

    /**
     * Validation order: empty field, then the policy box (registration only), then the plain
     * digits; each failure shows its own toast and returns false.
     */
    private boolean checkPhoneInput() {
        phoneNumber = null;
        if (isEditTextEmpty(phoneInput)) {
            ResourceUtils.showToast(ResourceUtils.getString(R.string.toast_error_phone_number_can_not_empty));
            phoneInput.requestFocus();
            return false;
        }

        if (!isForgetPassword && !policyChecked) {
            ResourceUtils.showToast(ResourceUtils.getString(R.string.contact_register_uncheck_register_policy));
            return false;
        }

        // Strips the display formatting from the field before checking and formatting with the
        // country code.
        String phone = CommonUtil.getPlainText(phoneInput);
        if (!StringUtils2.isEmpty(phone)) {
            phoneNumber = phone;
            // Prefixes the number with the code of the country picked in loginHelper; loginHelper
            // is built later in onCreate than the listeners but is only used on taps.
            phoneNumber = TextUtil.formatPhoneNumber(loginHelper.getCode(), phone);
            return true;
        } else {
            ResourceUtils.showToast(ResourceUtils.getString(R.string.toast_error_phone_number_invalid));
            return false;
        }
    }

    private boolean checkCodeInput() {
        if (isEditTextEmpty(codeInput)) {
            ResourceUtils.showToast(ResourceUtils.getString(R.string.account_35));
            codeInput.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        // Chooses the title from the mode: password-error recovery, plain forget-password, or new
        // registration.
        if (isForgetPassword) {
            if ("PWDERROR".equals(fromWhere)) {
                titleText.setText(R.string.account_32);
                pwdErrorMode = true;
            } else {
                titleText.setText(R.string.account_33);
            }
        } else {
            titleText.setText(R.string.contact_login_new_register);
        }
        titleBar.setActionBarBackgroundDrawableId(R.color.transparent);

        titleBar.setTitleDividelineVisible(View.GONE);
        titleBar.setRightBtnStatus(View.INVISIBLE);
        // From the new-user guide the left button opens language selection; otherwise it cancels
        // and closes the screen.
        titleBar.setLeftBtnText(isNewGuider ? R.string.change_language_title : R.string.user_info_cancle_operation);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNewGuider) {
                    AnalyticsUtils.trackEvent("login_screen_language_button_click");
                    Intent intent = new Intent(ECRegisterRealActivity.this, ChangeLanguageActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
                } else {
                    AnalyticsUtils.trackEvent("reg_register_no");
                    finish();
                }

            }
        });
        if (isNewGuider) {
            titleBar.getBtnRightRegister().setVisibility(View.VISIBLE);
            titleBar.getBtnRightRegister().setText(ResourceUtils.getString(R.string.login));
            // Opens the login screen and finishes this one 500 ms later, after the slide-in
            // transition has started.
            titleBar.getBtnRightRegister().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ECRegisterRealActivity.this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                }
            });
        }

        titleBar.setFullScreenBar(this);
        StatusBarUtils.setStatusBarColorResWithLight(this, R.color.transparent, true);
    }

    public void handleResult(BaseEvent result) {

    }

    @Override
    public void onVerifyCodeSent() {

    }

    @Override
    public void onPhoneSubmitted(String phone) {

    }

    /**
     * The login_succeed broadcast also reaches this activity's own receiver, which then finishes
     * it.
     */
    @Override
    public void onLoginComplete() {
        sendBroadcast(new Intent("com.dornemex.xt.login_succeed"));
        // Clears the stored eid data and records the number checked last as the login user name.
        EmpAccountManager.getInstance().putString("login_eid_data", "");
        EmpAccountManager.getInstance().putString("login_user_name", phoneNumber);
    }

    /**
     * Passes the event on to handleResult, which is left empty here.
     */
    @Override
    public void setPresenter(BaseEvent result) {
        handleResult(result);
    }

    protected boolean isEditTextEmpty(EditText et) {
        String content = et.getText().toString().trim();
        return null == content || content.length() <= 0;
    }

    /**
     * Only true has an effect: it starts the countdown through the handler and moves focus to the
     * code field; false does nothing.
     */
    @Override
    public void setLoading(boolean b) {
        if (b) {
            handler.obtainMessage(19).sendToTarget();
            codeInput.requestFocus();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 goes to the presenter whatever the result code, before the RESULT_OK filter
        // below.
        if (requestCode == 1) {
            registerPresenter.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Request 118 is the country picker; its result decides autoHideKeyboard, and the number
        // is then re-formatted with it.
        if (requestCode == 118) {
            autoHideKeyboard = loginHelper.onActivityResult(requestCode, resultCode, data);
            loginHelper.formatPhoneInput(phoneInput, autoHideKeyboard);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = this;
        setContentView(R.layout.act_contact_login_common_checkcode);
        // The three intent extras are read before the presenter and views are set up, because both
        // depend on the mode flags.
        isForgetPassword = getIntent().getBooleanExtra("isLoginForget", false);
        fromWhere = getIntent().getStringExtra("fromWhere");
        isNewGuider = getIntent().getBooleanExtra("intent_isfrom_new_guider", false);

        registerPresenter = new RegisterVerifyPresenter(this);
        registerPresenter.setView(this);
        registerPresenter.start();
        registerPresenter.setForgotPasswordMode(isForgetPassword);
        registerPresenter.prefetchDeviceStatus();
        // The presenter gets this activity as view and callback, and is told about forget-password
        // mode right after start.
        registerPresenter.setCallback(this);

        bindViews();

        initActionBar(this);

        initListeners();

        loginHelper = new CountryCodeHelper(this);
        loginHelper.setupViews(null);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dornemex.xt.login_succeed");
        intentFilter.addAction("com.dornemex.xt.bind_succeed");
        intentFilter.addAction("light_app_share");
        registerReceiver(loginReceiver, intentFilter);

        // A non-blank mPhone extra wins; otherwise extra_phone_no is used, and only that path
        // moves the cursor to the end.
        if (!StringUtils2.isBlank(getIntent().getStringExtra("mPhone"))) {
            phoneInput.setText(getIntent().getStringExtra("mPhone"));
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                extraPhone = bundle.getString("extra_phone_no");
                if (!TextUtils.isEmpty(extraPhone)) {
                    phoneInput.setText(extraPhone);
                    phoneInput.setSelection(phoneInput.getText().toString().length());
                }

            }
        }

        // Starts the entry animations after every view and the country helper exist, since the
        // form animation uses the account layout from loginHelper.
        LoginAnimator.getInstance().animateTopCircles(loginCircle73, loginCircle60, loginCircle44, loginCircle67);

        LoginAnimator.getInstance().animateFormWithPicture(titleText, loginHelper.getAccountLayout(), passwordLayout, smsLoadingText, policyLayout, nextButton);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any running countdown so no tick or finish message reaches the handler after the
        // screen is gone.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(loginReceiver);
    }

    @Override
    public void onLoginError(String msg) {
        sendBroadcast(new Intent("com.dornemex.xt.login_succeed"));
        EmpAccountManager.getInstance().putString("login_eid_data", "");
        EmpAccountManager.getInstance().putString("login_user_name", phoneNumber);
    }
}
