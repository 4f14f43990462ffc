/*
 * Collects the SMS verification code for a phone number and hands it to
 * PhoneVerificationPresenter. A 61-second countdown keeps the resend link unavailable. Its ticks,
 * its finish and presenter errors all go through a Handler keyed by message codes. A valid code
 * for the "register" action activates the user, opens SetNameAndPhotoActivity with request 22, and
 * logs in when that result returns. Any other action forwards the phone and code to
 * ECSetPwdActivity. A receiver registered in onCreate and unregistered in onDestroy finishes this
 * screen when a login-succeed or bind-succeed broadcast arrives.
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
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.CountDownTimer2;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.ui.utils.ToastUtils;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.account.login.presenter.LoginView2;
import com.galvonex.account.login.presenter2.PhoneVerificationPresenter;
import com.galvonex.account.login.request.BaseLoginRequest;
import com.galvonex.account.login.view.LoginAnimator;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.ActiveUserRequest;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase.ButtonClickListener;

/**
 * 输入验证码，成功后进入下一步设置密码
 */
public class ECVerificationCodeActivity extends MelveNixFragmentActivity implements LoginView2, PhoneVerificationPresenter.VerificationView {

  private Button nextButton; //下一步
  private TextView phoneText;
  private TextView resendText;

  /**
   * Created lazily by initCountDownTimer and reused, so each restart cancels and reruns the same
   * instance instead of stacking timers.
   */
  private CountDownTimer countDownTimer = null; //倒数计时器
  /**
   * Read from the "token" extra and passed to presenter.checkSmsCode in the polling, dialog and
   * SMS-sent paths.
   */
  private String token = "";
  /**
   * Drives the 10-second retry loop in onCheckCodeFailed. It is created in onCreate before any
   * callback can use it, because onCheckCodeValid, onCheckCodeFailed and onDestroy call it without
   * a null check.
   */
  private CountDownTimer2 timerHelper = null;

  private String phone = "";
  private String checkCode = ""; //验证码

  private String action = "";

  private EditText codeEditText; //输入界面对象

  /**
   * Replaced by the incoming extras when present, so navigateToSetPwd forwards action, token and
   * the other extras together with mPhone and mCheckCode.
   */
  private Bundle pageArgs = new Bundle();

  private Activity mAct;

  private ImageView loginCircle44;
  private ImageView loginCircle60;
  private ImageView loginCircle73;
  private ImageView loginCircle67;
  private TextView sendTipsText;

  private PhoneVerificationPresenter presenter;

  /**
   * Both come from extras and are passed unchanged to onVerificationCodeResend.
   */
  private String sendFlag;
  protected String activeToken;

  /**
   * Created during field initialisation, so it uses the looper of the thread constructing the
   * activity. UI updates from timer callbacks and from showError are funnelled through it.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        // 19 means a new code was sent: show the resend text and start the 61-second countdown
        // again.
        case 19:
          resendText.setVisibility(View.VISIBLE);
          restartCountDown();
          break;
        // 17 means the countdown ended. This exact string is what the resend click listener checks
        // for.
        case 17:
          resendText.setText(R.string.login_resend_sms);
          break;
        case 16:
          // The tick posts a boxed Long, so this cast must match what onTick sends.
          long num = (Long) msg.obj;
          resendText.setText(ResourceUtils.formatString(R.string.reg_heavy_texting, new Object[]{num}));
          break;
        case 20:
          ResourceUtils.showToast((String) msg.obj);
          break;

      }
    }
  };

  private String unionId;
  private String accessToken;
  private String wechatOpenId;

  private void initCountDownTimer() {
    if (countDownTimer == null) {
      // 61 s total with 1 s ticks, so the label counts down from about 60 rather than 61.
      countDownTimer = new CountDownTimer(61000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
          // Integer division truncates; for example, 45800 ms becomes 45 seconds in the label.
          millisUntilFinished = millisUntilFinished / 1000;
          handler.obtainMessage(16,
              millisUntilFinished).sendToTarget();
        }

        @Override
        public void onFinish() {
          handler.obtainMessage(17).sendToTarget();
        }
      };
    }
  }

  private void initViews() {
    nextButton = (Button) this
        .findViewById(R.id.btn_next);
    resendText = (TextView) this
        .findViewById(R.id.reg_phone_number_txt);
    phoneText = (TextView) this
        .findViewById(R.id.reg_phone_code_txt);
    codeEditText = (EditText) this
        .findViewById(R.id.et_code);
    // Focus is requested here so that showKeyboardDelayed can open the keyboard on this field.
    codeEditText.requestFocus();


    loginCircle73 = (ImageView) findViewById(R.id.contact_login_circle_73);
    loginCircle60 = (ImageView) findViewById(R.id.contact_login_circle_60);
    loginCircle44 = (ImageView) findViewById(R.id.contact_login_circle_44);
    loginCircle67 = (ImageView) findViewById(R.id.contact_login_circle_67);

    sendTipsText = (TextView) findViewById(R.id.tv_send_checkcode_tips);

  }

  private void initListeners() {
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        ActivityUtils.adjustSoftInput(mAct);
      }
    }, 100);
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View pView) {
        // checkCodeInput also copies the trimmed text into checkCode, which the presenter call
        // then reads.
        if (checkCodeInput()) {
          presenter.onVerificationCodeNext(action, checkCode, unionId, accessToken, wechatOpenId);
        }
      }
    });
    resendText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View pView) {
        // Clicks do something only when the label shows the resend text, which happens after the
        // countdown finishes. While it shows remaining seconds, taps are ignored.
        if (getResources().getString(R.string.login_resend_sms).equals(
            resendText.getText().toString())) {
          codeEditText.setText("");
          codeEditText.requestFocus();
          presenter.onVerificationCodeResend("0", action, sendFlag, activeToken);
        }
      }
    });

    // The countdown starts as soon as the screen opens, on the assumption that a code was just
    // sent.
    restartCountDown();

    nextButton.setEnabled(false);

    codeEditText.addTextChangedListener(new TextWatcher() {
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
        // Whitespace-only input enables the button, but checkCodeInput rejects it after trimming.
        nextButton.setEnabled(s.length() > 0 ? true : false);
      }
    });

  }

  //检测输入的验证码是否为空
  private boolean checkCodeInput() {
    // Trims before the blank check, so "  " is rejected with a toast and the field regains focus.
    // Non-blank input is stored in checkCode.
    String raw = codeEditText.getText().toString().trim();
    if (!StringUtils2.isBlank(raw)) {//判断是否为空
      checkCode = raw;
      return true;
    } else {
      ResourceUtils.showToast(ResourceUtils
          .getString(R.string.mobile_verification_code_reg_phone_number_hint));
      codeEditText.requestFocus();
      return false;
    }
  }


  @Override
  protected void setupTitleBar() {
    super.setupTitleBar();
    titleBar.setTopTitle("");
    titleBar.setRightBtnStatus(View.INVISIBLE);
    titleBar.setActionBarBackgroundDrawableId(R.color.transparent);
    titleBar.setTitleDividelineVisible(View.GONE);
    titleBar.setFullScreenBar(this);

    StatusBarUtils.setStatusBarColorResWithLight(this, R.color.transparent, true);//（颜色，亮字还是黑字）
  }


  //重置并开始计时器
  public void restartCountDown() {
    // Cancelling before starting resets the timer to the full 61 s even if it was still running.
    initCountDownTimer();
    countDownTimer.cancel();
    countDownTimer.start();
  }

  @Override
  public void onVerifyCodeSent() {
    // Posted through the handler so the label and timer changes run on its looper.
    handler.obtainMessage(19).sendToTarget();
  }

  @Override
  public void onLoginComplete() {
    // Falls back to the bound phone when no phone extra was supplied.
    if (StringUtils2.isEmpty(phone)) {
      phone = UserPrefs.getBindPhone();
    }
    EmpAccountManager.getInstance().putString("login_user_name", AppPrefs.stripTestPrefix(phone));
    // This activity's own receiver also receives this broadcast, so a successful login finishes
    // the screen.
    sendBroadcast(new Intent("com.dornemex.xt.login_succeed"));
    AppPrefs.setLoginAccountType("");
  }

  public void onSmsSendFailed() {
    // Reached from the receiver when an SMS_SENT_OUT broadcast has result RESULT_OK. It shows a
    // loading dialog and asks the presenter to check the code with the saved token.
    LoadingDialogHelper.getInstance().showLoading(mAct, ResourceUtils.getString(R.string.account_5), true, false);
    presenter.checkSmsCode(token, true);
  }

  private void showKeyboardDelayed() {
    // The 200 ms delay gives the window time to gain focus before the keyboard is requested.
    handler.postDelayed(showKeyboardRunnable, 200);
  }

  private Runnable showKeyboardRunnable = new Runnable() {
    @Override
    public void run() {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null)
        imm.showSoftInput(codeEditText, 0);
    }
  };


  //VerificationView
  @Override
  public void onCheckCodeValid(String checkCode) {
    LoadingDialogHelper.getInstance().dismissLoading();
    // Stops the 10-second polling started by onCheckCodeFailed.
    timerHelper.cancelTimer();
    if ("register".equals(action)) {
      // The register flow activates the user on the server before opening the profile screen.
      // Failures reuse onRequestError.
      ActiveUserRequest request = new ActiveUserRequest(phone, new Response.ResponseCallback() {
        @Override
        protected void onFail(NetworkException exception) {
          ECVerificationCodeActivity.this.onRequestError(exception.getErrorCode(), exception.getErrorMessage());
        }

        protected void onUserActivated(BaseLoginRequest.LoginResult result) {
          // Request code 22 is matched in onActivityResult, which then calls presenter.login().
          ActivityIntentTools.openActivityForResult(ECVerificationCodeActivity.this, SetNameAndPhotoActivity.class, 22);
        }

        @Override
        protected void onSuccess(Object result) {
          onUserActivated((BaseLoginRequest.LoginResult) result);
        }
      });
      NetworkManager.getInstance().sendRequest(request);
    } else {
      // Keeps the code reported by the presenter so navigateToSetPwd forwards it.
      this.checkCode = checkCode;
      navigateToSetPwd();
    }

  }

  @Override
  public void onCheckCodeFailed(String result, boolean needToastResult) {
    LoadingDialogHelper.getInstance().dismissLoading();
    if (needToastResult)
      ToastUtils2.show(mAct, getString(R.string.toast_77));
    // Each failure schedules another presenter.checkSmsCode call after 10 s, so checking repeats
    // until onCheckCodeValid or onDestroy cancels timerHelper.
    timerHelper.start(10000, new CountDownTimer2.TickCallback() {
      @Override
      public void onTick(long countDownInterval) {

      }

      @Override
      public void onFinish() {
        presenter.checkSmsCode(token, false);
      }
    });
  }

  @Override
  public void onRequestError(int code, String message) {
    // 20510 asks for confirmation and, on OK, calls updatePhoneAccount with the current code. 2000
    // clears the input and shows a confirm dialog. Every other code clears the input and shows a
    // toast.
    if (code == 20510) {
      DialogUtils.showTwoButtonDialog(mAct, null, message, ResourceUtils.getString(R.string.btn_dialog_cancel), null,
          ResourceUtils.getString(R.string.btn_dialog_ok), new ButtonClickListener() {
            @Override
            public void onBtnClick(View v) {
              presenter.updatePhoneAccount(checkCode, false);
            }
          });

    } else if (code == 2000) {
      codeEditText.setText("");
      codeEditText.requestFocus();
      DialogUtils.showConfirmDialog(mAct, null, message, ResourceUtils.getString(R.string.btn_dialog_ok), null);

    } else {
      codeEditText.setText("");
      codeEditText.requestFocus();
      ToastUtils.showMessage(mAct, message);
    }
  }


  @Override
  public void onLoginError(String error) {
    EmpAccountManager.getInstance().putString("login_user_name", AppPrefs.stripTestPrefix(phone));
  }

  public void navigateToSetPwd() {
    // ECSetPwdActivity reads mPhone and mCheckCode from these extras and encrypts the code with
    // the phone there.
    pageArgs.putString("mPhone", phone);
    pageArgs.putString("mCheckCode", checkCode);
    ActivityIntentTools.startActivityOrFinish(mAct, ECSetPwdActivity.class, pageArgs);
    this.overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
  }


  @Override
  protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
    try {
      // For request 1, both dialog buttons re-check the code with the saved token; only the OK
      // button shows a loading dialog first.
      if (requestCode == 1) {
        DialogUtils.showTwoButtonDialog(mAct, null,
            ResourceUtils.getString(R.string.account_4),
            ResourceUtils.getString(R.string.btn_dialog_cancel), new ButtonClickListener() {
              @Override
              public void onBtnClick(View v) {
                presenter.checkSmsCode(token, true);
              }
            }, ResourceUtils.getString(R.string.btn_dialog_ok), new ButtonClickListener() {
              @Override
              public void onBtnClick(View v) {
                LoadingDialogHelper.getInstance().showLoading(mAct, ResourceUtils.getString(R.string.account_5), true, false);

                presenter.checkSmsCode(token, true);
              }
            });
      } else if (requestCode == 22) {
        presenter.login();
      }
      super.onActivityResult(requestCode, resultCode, data);
    } catch (Exception e) {

    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mAct = this;
    Intent intent = getIntent();
    // Read before setContentView; used only as the send flag for resend requests.
    sendFlag = intent.getStringExtra("extra_send_flag");
    setContentView(R.layout.mobile_verification_code);
    presenter = new PhoneVerificationPresenter(this);
    presenter.setView((LoginView2) this);
    presenter.setView((PhoneVerificationPresenter.VerificationView) this);
    presenter.start();
    initActionBar(this);

    Bundle bundle = this.getIntent().getExtras();
    if (null != bundle) {
      pageArgs = bundle;
      action = pageArgs.getString("action");
      phone = pageArgs.getString("mPhone");
      activeToken = pageArgs.getString("extra_login_activetoken");

      unionId = pageArgs.getString("intent_activity_3rd_wechat_unionid");
      accessToken = pageArgs.getString("intent_activity_3rd_wechat_accessToken");
      wechatOpenId = pageArgs.getString("intent_activity_3rd_wechat_wechatOpenId");
    }
    // Must exist before initListeners and before any presenter callback.
    timerHelper = new CountDownTimer2();

    initViews();
    if (pageArgs != null) {
      token = pageArgs.getString("token");
      phoneText.setText(phone);
    } else {
      phoneText.setVisibility(View.GONE);
    }

    initListeners();
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.dornemex.xt.login_succeed");
    filter.addAction("com.dornemex.xt.bind_succeed");
    filter.addAction("SMS_SENT_OUT");
    // Paired with unregisterReceiver in onDestroy.
    registerReceiver(smsReceiver, filter);

    showKeyboardDelayed();

    LoginAnimator.getInstance().animateTopCircles(loginCircle73, loginCircle60, loginCircle44, loginCircle67);
    LoginAnimator.getInstance().staggerFadeInFour(sendTipsText, phoneText, findViewById(R.id.layout_password_layout), nextButton);
  }

  private BroadcastReceiver smsReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      // This local variable holds the intent action and hides the activity's action field inside
      // onReceive.
      String action = intent.getAction();
      if (action.equals("com.dornemex.xt.login_succeed")
          || action.equals("com.dornemex.xt.bind_succeed")
          || action.equals("light_app_share")) {
        // The isFinishing check avoids calling finish twice when more than one broadcast arrives.
        if (!mAct.isFinishing())
          finish();
      } else if ("SMS_SENT_OUT".equals(action)) {
        // getResultCode returns the result set by the sender of the ordered or pending broadcast.
        int resultCode = getResultCode();
        if (resultCode == Activity.RESULT_OK) {
          onSmsSendFailed();
        }
      }
    }
  };

  @Override
  protected void onDestroy() {
    // Both timers are cancelled so no tick or retry posts to the handler or presenter after
    // destruction.
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    timerHelper.cancelTimer();
    super.onDestroy();
    unregisterReceiver(smsReceiver);
  }

  @Override
  public void showError(String error) {
    // Errors are posted as message 20 so the toast runs on the handler's looper whichever thread
    // calls this.
    handler.obtainMessage(20, error).sendToTarget();
  }

  @Override
  public void onPhoneSubmitted(String result) {
  }

}
