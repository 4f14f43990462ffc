/*
 * Runs password recovery in one of two modes, chosen by the boolean extra "extra_phone_forget".
 * Phone mode inflates the phone stub and fetches an image captcha on every resume. Its submit
 * checks the phone and code, verifies them with the server, then opens ECVerificationCodeActivity.
 * Email mode checks the address and asks for confirmation, then sends ResetPasswordByEmailRequest
 * and opens LoginEmailSentActivity for result 2. State shared between steps: captchaKey from the
 * last captcha fetch, phone written by isPhoneInputValid, and email written by isEmailValid.
 */
package com.galvonex.account.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.attosoft.imagechoose.compat.ImageLoadListener;
import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.CommonUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.TextUtil;
import com.dornemex.eas.eclite.message.openserver.AddOrgMembersResponse;
import com.dornemex.eas.eclite.message.openserver.GetCaptchaRequest;
import com.dornemex.eas.eclite.message.openserver.GetCaptchaResponse;
import com.dornemex.eas.eclite.message.openserver.VerifyImageCodeRequest;
import com.dornemex.eas.eclite.support.dialog.CommonDialogs;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.eas.eclite.ui.utils.ToastUtils;
import com.dornemex.emp.net.message.mcloud.ResetPasswordByEmailRequest;
import com.galvonex.account.login.CountryCodeHelper;
import com.galvonex.account.login.view.LoginAnimator;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.regex.Pattern;

public class LoginForgetPasswordActivity extends MelveNixFragmentActivity implements TextView.OnEditorActionListener {
	private EditText emailInput;
	private Button submitButton;
	private TextView headTextView;
	private View rootView;
	private String email;
	private Activity mAct;
	private Pattern mPattern;
	/**
	 * Overwritten in onCreate by the intent extra, whose default is false, so an intent without
	 * the extra gives email mode.
	 */
	private boolean isPhoneForget = true;
	private EditText phoneInput;
	private CountryCodeHelper countryCodeSelector;
	private View codeLayout,loadingView;
	private EditText codeInput;
    private ImageView loginCircle73;
    private ImageView loginCircle60;
    private ImageView loginCircle44;
    private ImageView loginCircle67;
	private ImageView codeImage;
	private String captchaKey;
	private String phone;
	/**
	 * Starts true and is cleared only when a prefilled or picked country code is not "+86"; while
	 * true, phone input is reformatted with dashes as it changes.
	 */
	private boolean isChinaNumber = true;
	
	private Handler mHandler = new Handler() {};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAct = this;
		setContentView(R.layout.login_forget_email);
		// Read before findViews and bindListeners because both the view setup below and the
		// listeners bound later branch on this flag.
		isPhoneForget = getIntent().getBooleanExtra("extra_phone_forget", false);
		bindTitleBar(this);
		findViews();
		if (isPhoneForget) {
			// The stub is inflated only in phone mode, so phoneInput and countryCodeSelector stay
			// null in email mode; every use of them is behind isPhoneForget or a null check.
			ViewStub ll = (ViewStub) findViewById(R.id.viewstub_phone);
			ll.inflate();//初始化组件
			headTextView.setText(R.string.account_43);//设置标题
			findViewById(R.id.email_ll).setVisibility(View.INVISIBLE);//隐藏email布局
			emailInput.setVisibility(View.INVISIBLE);
            codeLayout.setVisibility(View.VISIBLE);//显示验证码布局
            //使用选择区号的UI
            countryCodeSelector = new CountryCodeHelper(this);
            countryCodeSelector.setupViews(null);
            phoneInput = (EditText) findViewById(R.id.et_number);//手机号输入
            String phoneNo = getIntent().getStringExtra("extra_phone_no");//登陆页传值过来的手机号
            if (!StringUtils2.isEmpty(phoneNo)) {
                // Splits on the first dash, e.g. "+1-5550100" gives code "+1" and number
                // "5550100"; a value with no dash is ignored and the field stays empty.
                int splitIndex = phoneNo.indexOf("-");
                if (splitIndex >= 0) {
                    String number = phoneNo.substring(splitIndex + 1);
                    countryCodeSelector.setCountryCode(phoneNo.substring(0, splitIndex));
                    // Decided from the selector's code after setting it, so a prefilled "+86"
                    // number keeps dashed formatting and any other code turns it off.
                    isChinaNumber = "+86".equals(countryCodeSelector.getCode());
                    phoneInput.setText(number);
                }
            }
            String countryName = getIntent().getStringExtra("extra_country_name");
            if (!StringUtils2.isEmpty(countryName)) {
                countryCodeSelector.setCountryName(countryName);
            }
		} else {
			headTextView.setText(R.string.account_44);
			emailInput.setVisibility(View.VISIBLE);//显示邮箱输入
			findViewById(R.id.mydialog_img_area).setVisibility(View.GONE);//隐藏布局
			findViewById(R.id.ll_checkcode).setVisibility(View.GONE);
			codeLayout.setVisibility(View.GONE);
		}
		titleBar.setRightBtnStatus(View.INVISIBLE);
		titleBar.setLeftBtnText(getString(R.string.user_info_cancle_operation));
		titleBar.setTopTitle("");
		titleBar.setActionBarBackgroundDrawableId(R.color.transparent);
		titleBar.setTitleDividelineVisible(View.GONE);
		titleBar.setFullScreenBar(this);
		//沉浸式状态栏
		StatusBarUtils.setStatusBarColorResWithLight(this, R.color.transparent, true);
		bindListeners();
		LoginAnimator.getInstance().animateTopCircles(loginCircle73, loginCircle60, loginCircle44, loginCircle67);//开启圈圈切换动画
		LoginAnimator.getInstance().animateCheckCodeForm(headTextView, (LinearLayout) findViewById(R.id.email_ll), submitButton);//开启表单输入动画
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	
	protected void findViews() {
		this.rootView = findViewById(R.id.root_view);
		submitButton = (Button) findViewById(R.id.loginSubmitBtn);
		this.emailInput = (EditText) findViewById(R.id.inputName);
		headTextView = (TextView) findViewById(R.id.head_tv);
		codeLayout = findViewById(R.id.code_layout);
		codeInput = (EditText) findViewById(R.id.et_code);
		codeImage = (ImageView) findViewById(R.id.iv_code);
		loadingView = findViewById(R.id.pb_loading);
        loginCircle73 = (ImageView) findViewById(R.id.contact_login_circle_73);
        loginCircle60 = (ImageView) findViewById(R.id.contact_login_circle_60);
        loginCircle44 = (ImageView) findViewById(R.id.contact_login_circle_44);
        loginCircle67 = (ImageView) findViewById(R.id.contact_login_circle_67);
	}

	protected void bindListeners() {
		emailInput.setOnEditorActionListener(this);
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.hideKeyboard(LoginForgetPasswordActivity.this);
			}
		});
		// Hides the keyboard again 100 ms after setup, after the layout has had a moment to
		// settle.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ActivityUtils.hideKeyboard(LoginForgetPasswordActivity.this);
			}
		}, 100L);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isPhoneForget) {
					if(isPhoneInputValid()){
						verifyPhoneCode(phone);
					}
				} else {
					confirmEmailReset();
				}
				
			}
		});
		// Starts disabled; the watchers below enable it only once the required fields have text,
		// so in phone mode both the phone and the code must be non-empty.
		submitButton.setEnabled(false);//设置是否可以点击,初始为false
		//如果是手机找回密码
		if (isPhoneForget) {
		    //添加手机号输入监听
			phoneInput.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					 // Reformats the field in place while typing, only for "+86" numbers.
					 if (isChinaNumber) {
	                     CommonUtil.formatDashedInput(phoneInput);
	                }
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					//当codeInput 和 phoneInput 都文本值大于0时,设置enable = 改变 否则为false
					submitButton.setEnabled(s.length() > 0 && codeInput.getText().length() > 0);
				}
			});
			//验证码输入监听
			codeInput.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					//当codeInput 和 phoneInput 都文本值大于0时,设置enable = 改变 否则为false
					submitButton.setEnabled(s.length() > 0 && phoneInput.getText().length() > 0);
				}
			});
		} else {
			emailInput.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					submitButton.setEnabled(s.length() > 0);
				}
			});
		}
	    
		// Tapping the captcha image fetches a new key and image.
		codeImage.setOnClickListener(new View.OnClickListener() { //切换图片的点击时间
			@Override
			public void onClick(View v) {
				loadCaptcha();
			}
		});
	}
	 //加载验证码
    private void loadCaptcha() {
    	GetCaptchaRequest req = new GetCaptchaRequest();
    	// The image is hidden and the spinner shown until the load finishes; the failure branch
    	// below restores the image.
    	codeImage.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.VISIBLE);
    	NetClient.execute(req, new GetCaptchaResponse(), new NetCallback() {
			public void handleResult(NetResponse response) {
				if (response.isOk()) {
					// Stops here if the activity has already gone, so views of a finished screen
					// are not touched.
					if (ActivityUtils.isActivityGone(mAct)) {
						return;
					}
					GetCaptchaResponse result = (GetCaptchaResponse) response;
					// Stored for verifyPhoneCode, which sends this key with the typed code, so the
					// key must match the image on screen.
					captchaKey = result.captchaKey; //sessionId,用来请求验证码
					// The image URL is base URL index 3 joined with the getcode_image_url string
					// resource formatted with the key.
					String imgUrl  = NetRequestSender.getBaseUrl(3)+ getResources().getString(R.string.getcode_image_url, result.captchaKey);
					ImageLoaderUtils.displayImageWithListener(LoginForgetPasswordActivity.this, imgUrl, codeImage, 0, new ImageLoadListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							loadingView.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
							loadingView.setVisibility(View.GONE);
							codeImage.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							loadingView.setVisibility(View.GONE);
							codeImage.setVisibility(View.VISIBLE);
						}
					});
				} else {
					loadingView.setVisibility(View.GONE);
					codeImage.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onResponse(Object response) {
				handleResult((NetResponse) response);
			}
		});
	}
    //校验验证码
	private void verifyPhoneCode(final String phone) {
		VerifyImageCodeRequest req = new VerifyImageCodeRequest();
		req.phone = phone;
		req.captchaKey = captchaKey;
		// Trimmed so spaces around the typed code are not sent.
		req.code = codeInput.getText().toString().trim();
		NetClient.execute(LoginForgetPasswordActivity.this, req,
				new AddOrgMembersResponse(), new NetCallback() {
					public void handleResult(NetResponse response) {
						// On rejection the code is cleared and a new captcha is fetched, so the
						// user retries against a fresh image.
						if (!response.isOk()) {
							showError(response.getError());
							codeInput.setText("");
							loadCaptcha();
						} else {
							openVerificationCode();
						}
					}

					@Override
					public void onResponse(Object response) {
						handleResult((NetResponse) response);
					}
				});
	}

	
	protected boolean isEmptyInput(EditText editText) {
		// Trimmed first, so a field holding only spaces counts as empty.
		String input = editText.getText().toString().trim();
		return input == null || input.length() <= 0;
	}
	
	protected void openVerificationCode() {
		Bundle bundle = new Bundle();
        // Passes the phone built by isPhoneInputValid, already formatted with the country code,
        // plus the action "forget" to the code screen.
        bundle.putString("mPhone",phone);
        bundle.putString("action", "forget");
		ActivityIntentTools.openActivityWithBundle(mAct, ECVerificationCodeActivity.class, bundle);
		overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only IME_ACTION_NEXT on the email field triggers the reset; returning false leaves the
		// default editor handling in place.
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			confirmEmailReset();
		}
		return false;
	}

	public void confirmEmailReset() {
		// isEmailValid also stores the trimmed address in email, which the dialog text and the
		// request below read.
		if (!isEmailValid()) {
			return;
		}
		DialogUtils.showConfirmDialog(mAct,
				ResourceUtils.getString2(R.string.account_45),
				ResourceUtils.getFormattedString(R.string.account_46, email),
				ResourceUtils.getString2(R.string.btn_dialog_cancel),
				new MyDialogBase.ButtonClickListener() {// cancel

					@Override
					public void onBtnClick(View view) {

					}

				}, ResourceUtils.getString2(R.string.btn_dialog_ok),
				new MyDialogBase.ButtonClickListener() {// ok

					@Override
					public void onBtnClick(View view) {
						// Runs only when OK is pressed; the cancel listener above does nothing, so
						// cancelling just closes the dialog.
						ResetPasswordByEmailRequest req = new ResetPasswordByEmailRequest();
						req.email=email;
						NetClient.execute(mAct, req,
								new AddOrgMembersResponse(), new NetCallback() {
									public void handleResult(
											NetResponse response) {
										if (!response.isOk()) {
											ToastUtils.showToastText(LoginForgetPasswordActivity.this,
													response.getError());
										} else {
											Bundle bundle = new Bundle();
											bundle.putString("login_sent_email",
													email);
											// Request code 2 is matched in onActivityResult, where
											// an OK result is passed back and this screen closes.
											ActivityIntentTools
													.openActivityWithBundleForResult(
															mAct,
															LoginEmailSentActivity.class,
															bundle,
                                                            2);
											overridePendingTransition(
													R.anim.activity_in_from_right,
													R.anim.hold);
										}
									}

									@Override
									public void onResponse(Object response) {
										handleResult((NetResponse) response);
									}
								});
					}

				});

	}

	private boolean isEmailValid() {
		// Assigned before the checks, so email holds the current text even when validation fails.
		email = emailInput.getText().toString().trim();
		if (isEmptyInput(emailInput)) {
			ResourceUtils.showToast(ResourceUtils.getString2(R.string.account_47));
			emailInput.requestFocus();
			return false;
		}
		// Compiled once on first use and reused for later checks.
		if (null == mPattern) {
			mPattern = Pattern
					.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		}
		// Whole-string match: "a.b@c-d.com" passes, but "a@b" fails because at least one
		// dot-separated part is required after the domain.
		if (!mPattern.matcher(email).matches()) {
			CommonDialogs.showMessageDialog(this,
					ResourceUtils.getString2(R.string.account_48));
			return false;
		}
		return true;
	}

	private boolean isPhoneInputValid() {
		// Cleared first so a failed check leaves no phone from an earlier attempt.
		phone = null;
		String tmpPhone = CommonUtil.getPlainText(phoneInput);
        // Order of checks: empty phone field, then empty code field, then empty plain text from
        // CommonUtil.getPlainText; each failure shows its own toast.
        if(isEmptyInput(phoneInput)){
            ResourceUtils.showToast(ResourceUtils.getString2(R.string.toast_error_phone_number_can_not_empty));
            phoneInput.requestFocus();
            return false;
        } 
        if (isEmptyInput(codeInput)) {
			ResourceUtils.showToast(ResourceUtils.getString2(R.string.account_35));
			codeInput.requestFocus();
			return false;
		} 
        if(StringUtils2.isEmpty(tmpPhone)){
            ResourceUtils.showToast(ResourceUtils.getString2(R.string.toast_error_phone_number_invalid));
            return false;
        }else{
        	phone = tmpPhone;
        	// Joins the selected country code with the plain number; when there is no selector an
        	// empty code is passed.
        	phone = TextUtil.formatPhoneNumber(countryCodeSelector != null ? countryCodeSelector.getCode() : "", phone);
        }
        return true;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK go to the superclass unchanged and skip both cases below.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 2:
                setResult(RESULT_OK, data);
                finish();
                break;
            case 118:
            	if (countryCodeSelector != null) {
            		// Stores the flag returned by the selector, then reformats the current phone
            		// text to match the new code.
            		isChinaNumber = countryCodeSelector.onActivityResult(requestCode, resultCode, data);
            		countryCodeSelector.formatPhoneInput(phoneInput, isChinaNumber);
            	}
                break;
        }
    }
	
	protected void showError(String message) {
		ToastUtils.showToastText(mAct, message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Phone mode fetches a captcha on every resume, including a return from the verification
        // screen, so each visit shows a fresh image and key.
        if (isPhoneForget) {
        	loadCaptcha();
        }
       
    }
}
