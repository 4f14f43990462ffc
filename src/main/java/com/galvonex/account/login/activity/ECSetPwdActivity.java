/*
 * Lets the user set a new password after phone verification. onCreate reads the action, phone and
 * SMS code from the intent extras, and encrypts the code with the phone before anything uses it.
 * The next button stays disabled until the password field has text. A click sends the password to
 * ChangePasswordPresenter, which validates it and requests the change. Success comes back through
 * onPasswordChanged, which records analytics, saves the account data and starts a login. The login
 * callbacks then broadcast the login-succeed intent that the verification screen listens for.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.data.prefs.account.AccountPrefs;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.analytics.EventTracker;
import com.dornemex.emp.common.DesCrypto;
import com.dornemex.emp.prefs.EmpAccount;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.account.login.presenter.LoginPresenter;
import com.galvonex.account.login.presenter.LoginView2;
import com.galvonex.account.login.presenter2.ChangePasswordPresenter;
import com.galvonex.account.login.view.LoginAnimator;
import com.galvonex.account.login.view.PwdEditTextComponent;
import com.galvonex.account.register.RegisterFlowUtil;
import com.galvonex.utils.EventReporter;

/**
 * 设置密码
 */
public class ECSetPwdActivity extends MelveNixFragmentActivity implements  LoginView2,ChangePasswordPresenter.PasswordChangeListener {

  private Button nextButton; //下一步
  private TextView resetPwdMessage;

  /**
   * Comes from the mPhone extra. It is shown above the input, is the key used to encrypt the check
   * code, is saved as the login account and is stored as login_user_name.
   */
  private String phone = "";
  private String password = "";
  /**
   * Holds the DES-encrypted code, not the raw one typed on the previous screen. It stays empty
   * when the mCheckCode extra is missing or empty, and this value is what changePassword receives.
   */
  private String checkCode = ""; //验证码
  /**
   * Comes from the action extra and is compared with "register" and "forget" to choose the header
   * text and analytics events; any other value fires none of those events.
   */
  private String action = "";

  private PwdEditTextComponent pwdInput; //密码输入框

  /**
   * Declared as LoginPresenter but only ever assigned a ChangePasswordPresenter in onCreate, which
   * the casts in the click listener and in onCreate rely on.
   */
  private LoginPresenter presenter;
  private Activity mAct;

  private ImageView loginCircle44;
  private ImageView loginCircle60;
  private ImageView loginCircle73;
  private ImageView loginCircle67;
  private TextView headText;

  /**
   * ECVerificationCodeActivity registers for this broadcast and finishes itself when it arrives,
   * so the back stack does not return to code entry. Clears the stored eid data and records the
   * phone as the last user name.
   */
  private void notifyLoginSucceed() {
    sendBroadcast(new Intent("com.dornemex.xt.login_succeed"));

    EmpAccountManager.getInstance().putString("login_eid_data", "");
    EmpAccountManager.getInstance().putString("login_user_name", phone);
  }

  private void initInputListeners() {
    // Posted with a 100 ms delay so the soft-input adjustment runs after the current layout pass
    // instead of during onCreate.
    nextButton.postDelayed(new Runnable() {
      @Override
      public void run() {
        ActivityUtils.adjustSoftInput(mAct);
      }
    }, 100);

    initPasswordPage();

    nextButton.setEnabled(false);

    pwdInput.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
                                int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Any character, including spaces, enables the button; the click handler trims the text,
        // so "   " is sent for validation as an empty string.
        nextButton.setEnabled(s.length() > 0 ? true : false);
      }
    });
  }

  /**
   * 密码页面下一步
   */
  private void setNextClickListener() {
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if ("register".equals(action)) {
          AnalyticsUtils.onEvent("reg_register_complete");
        }
        // Counter values 1 and 2 log the register event, 3 and 4 log the forgot-password event,
        // and any other value logs neither; for example, 3 logs
        // "[G_forgot_password]Password_setting_click".
        if (EventReporter.ReportCounters.retryCount == 1 || EventReporter.ReportCounters.retryCount == 2) {
          EventTracker.traceLoginClick("[G_register]Password_setting_click");
        } else if (EventReporter.ReportCounters.retryCount == 3 || EventReporter.ReportCounters.retryCount == 4) {
          EventTracker.traceRegisterStatus("[G_forgot_password]Password_setting_click");
        }
        password = pwdInput.getText().toString().trim();
        // changePassword runs only when validation passes. Its success comes back asynchronously
        // through onPasswordChanged, not as a return value here.
        if (((ChangePasswordPresenter) presenter).validateAndStorePassword(password, phone)) {
          ((ChangePasswordPresenter) presenter).changePassword(phone, checkCode);
        }
      }


    });
  }

  private void initPasswordPage() {
    pwdInput.setHint(R.string.act_xt_login_password_hint);
    initTitleBar();
    setNextClickListener();
  }

  /**
   * Only "forget" and "register" record a completion event; it is called from onPasswordChanged
   * after the server accepts the new password.
   */
  private void traceRegisterComplete() {
    if ("forget".equals(action)) {
      AnalyticsUtils.onEvent("login_resetpassword_ok");
    } else if ("register".equals(action)) {
      AnalyticsUtils.traceEvent("register_mobile_ok", "自主注册");
    }
  }

  private void initViews() {
    nextButton = (Button) this
        .findViewById(R.id.btn_next);
    resetPwdMessage = (TextView) findViewById(R.id.reset_pwd_message);

    // The phone must already have been read from the extras before this call, or the message shows
    // the empty default.
    resetPwdMessage.setText(phone);

    pwdInput = (PwdEditTextComponent) findViewById(R.id.pwd_et_component);

    headText = (TextView) findViewById(R.id.head_tv);

    loginCircle73 = (ImageView) findViewById(R.id.contact_login_circle_73);
    loginCircle60 = (ImageView) findViewById(R.id.contact_login_circle_60);
    loginCircle44 = (ImageView) findViewById(R.id.contact_login_circle_44);
    loginCircle67 = (ImageView) findViewById(R.id.contact_login_circle_67);
  }


  /**
   * Clears the saved token, then stores the phone and new password. In onPasswordChanged this runs
   * before presenter.login().
   */
  public void savePasswordData() {
    EmpAccount.getInstance().setToken("");
    //云之家密码保存
    UserPrefs.saveLoginAccount(phone);
    AccountPrefs.setPassword(password);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_xt_option_pwd);
    mAct = this;
    presenter = new ChangePasswordPresenter(this);
    presenter.setView(this);
    ((ChangePasswordPresenter) presenter).setListener(this);
    presenter.start();
    Bundle bundle = this.getIntent().getExtras();
    if (null != bundle) {
      action = bundle.getString("action");
      phone = bundle.getString("mPhone");
      String code = bundle.getString("mCheckCode");
      // The raw code is never kept. For example, code "123456" becomes encryptDes(phone,
      // "123456"), and an empty extra leaves checkCode as "".
      if (!TextUtils.isEmpty(code)) {
        checkCode = DesCrypto.encryptDes(phone, code);
      }
    }
    //遍历各个View并赋值
    initViews();
    // The title bar sets headText and reads action, so it follows the extras and initViews.
    initActionBar(this);
    //初始化监听事件
    initInputListeners();
    titleBar.setActionBarBackgroundDrawableId(R.color.transparent);
    titleBar.setTitleDividelineVisible(View.GONE);
    titleBar.setFullScreenBar(this);
    StatusBarUtils.setStatusBarColorResWithLight(this, R.color.transparent, true);//（颜色，亮字还是黑字）

    LoginAnimator.getInstance().animateTopCircles(loginCircle73, loginCircle60, loginCircle44, loginCircle67);
    LoginAnimator.getInstance().animateCheckCodeForm(headText, (LinearLayout) findViewById(R.id.password_layout), nextButton);
  }

  protected void initTitleBar() {
    // The default header is replaced only for the register flow.
    headText.setText(R.string.account_36);
    if ("register".equals(action)) {
      headText.setText(R.string.account_37);
    }
    titleBar.setRightBtnStatus(View.INVISIBLE);
    titleBar.setLeftBtnText(getString(R.string.user_info_cancle_operation));
    // Cancel just finishes this screen, logging a back event only when registering.
    titleBar.setTopLeftClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if ("register".equals(action)) {
          AnalyticsUtils.onEvent("reg_register_back");
        }
        finish();
      }
    });
  }

  //————————————————————————回调————————————————————————


  @Override
  public void onPhoneSubmitted(String token) {
  }

  @Override
  public void onVerifyCodeSent() {
  }

  @Override
  public void onLoginComplete() {
    notifyLoginSucceed();
    //登录成功后清除字段
    AppPrefs.setLoginAccountType("");
  }

  @Override
  public void onLoginError(String error) {
    notifyLoginSucceed();
    RegisterFlowUtil.getInstance().enterHomeIfOffline(mAct, false);
  }

  @Override
  public void onPasswordChanged() {
    traceRegisterComplete();
    savePasswordData();
    // Analytics, then local storage, then login, so the saved credentials are in place before the
    // login request is issued.
    presenter.login();
  }
}
