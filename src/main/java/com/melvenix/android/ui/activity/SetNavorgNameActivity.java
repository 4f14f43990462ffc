/*
 * Lets the user rename the current company. The trimmed input is length-checked and sent as a
 * team-name change request, and the response picks one of several outcomes. A plain success
 * updates the cached current name. It then either saves the name into the local company row on a
 * background task (when opened from the personal center) or returns it at once to the caller. A
 * success that awaits review, an existing name, or another error each shows a dialog and records a
 * result code in resultErrorCode, and light-app callers get that code and the new name back when
 * the screen closes after any response.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.ContactNumbers;
import com.melvenix.android.dao.MyCompanyDataHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.CommonUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.commons.PhoneDialer;
import com.dornemex.eas.eclite.message.openserver.AddOrgMembersResponse;
import com.dornemex.eas.eclite.message.openserver.ChangeTeamNameRequest;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.utils.dialog.DialogUtils;

public class SetNavorgNameActivity extends SwipeBackActivity implements
		View.OnClickListener {

	 /**
	  * Codes sent back to light-app callers under "result_change_name_errorcode"; a plain success
	  * uses 14300 instead, and resultErrorCode starts at -1.
	  */
	 public final int RESULT_NAME_EXISTED  = 14301;
	 public final int RESULT_NAME_SHOULD_CHECK = 14302;
	 public final int RESULT_ERROR = 14303;
	
	/**
	 * Holds the id returned by BackgroundTask.execute for the save started in saveNetworkName;
	 * nothing else in this class reads it.
	 */
	private int requestId = -1;
	
	private String oldCompanyName;  //intent 传过来的原公司名字
	private String newCompanyName;  //新公司名
	
	private boolean isFromMeFragment = false;  //是否是从 个人中心修改 跳转
	private boolean isFromLightApp = false;   //从免登轻应用界面跳转
	/**
	 * Set by every response branch; stays -1 until a response arrives.
	 */
	private int resultErrorCode = -1;
	/**
	 * Once true, both back paths return resultErrorCode and newCompanyName to a light-app caller,
	 * even after a failed attempt, where newCompanyName may still be null.
	 */
	private boolean nameChanged = false; //是否已收到改名请求的结果
	
	EditText companyInput;
	Button completeButton;
	ImageView clearInputButton;
	MyCompanyDataHelper companyDataHelper;

	/**
	 * Must run before initView, which fills the input from oldCompanyName; absent extras leave the
	 * name null and both flags false.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		this.oldCompanyName = intent.getStringExtra("intent_old_companyName");
		isFromMeFragment = intent.getBooleanExtra("intent_is_from_mefragment", false);
		isFromLightApp = intent.getBooleanExtra("intent_is_from_light_app", false);
	}

	private void submitCompanyName() {

		// This checks the trimmed text; an empty field shows a dialog and no request is sent.
		if (StringUtils2.isEmpty(this.companyInput.getText()
				.toString().trim())) {
			DialogUtils.showConfirmDialog(this, null,
					getResources().getString(R.string.enterprise_name_empty_error),
					getString(R.string.contact_makesure),
					null);
			return;
		}

		// open_eid of the current user identifies the company; the name sent is the same trimmed
		// text that passed the length check in onClick and the empty check above.
		ChangeTeamNameRequest request = new ChangeTeamNameRequest();
		request.eid = Me.get().open_eid;
		request.name = this.companyInput.getText().toString().trim();
		
		NetClient.executeWithDialog(this, request, new AddOrgMembersResponse(), new NetCallback() {

			@Override
			public void onResult(Object obj) {
				handleResponse((NetResponse)obj);
			}

			// msg starts as the generic failure text and is replaced by the server's error text
			// when there is one, so the review and failure dialogs show the server wording if any.
			public void handleResponse(NetResponse j) {
				String msg = getString(R.string.contact_change_teamname_fail);
				if (!StringUtils2.isEmpty(j.getError())) {
					msg = j.getError();
				}
				
				// Set before branching, so back navigation reports a result for every outcome, not
				// only for success.
				nameChanged = true;
				
				if (j.isSuccess()) {
					ResourceUtils.getContext().sendBroadcast(new Intent("define_change_orgname"));
					// Recorded only on success, so newCompanyName keeps the last successful name
					// across later failed attempts.
					newCompanyName = SetNavorgNameActivity.this.companyInput.getText().toString().trim();
					
					// A successful response can still carry this code, meaning the name awaits
					// review. The local name is not updated, and the activity closes after the
					// dialog, returning the code to a light-app caller.
					if(ExceptionCodeMessage.ERR_CODE_NAME_SHOULD_CHECK == j.getErrorCode()){
						//该名称已提交申请审核, 请耐心等待
						resultErrorCode = RESULT_NAME_SHOULD_CHECK;
						// The OK button goes through onBackPressed so that the review code and new
						// name reach a light-app caller before the screen finishes.
						DialogUtils.showConfirmDialog(SetNavorgNameActivity.this, null,
								msg, getString(R.string.contact_makesure),
								new MyDialogBase.ButtonClickListener() {

									@Override
									public void onBtnClick(View v) {
										onBackPressed();
									}
									
								});
					} else {
						
						// The cached current name is updated before either closing path,
						// independent of the database save below.
						Me.get().setCurrentCompanyName(SetNavorgNameActivity.this.companyInput.getText().toString().trim());
						if (isFromMeFragment) {
							// This path returns no result until the background save ends; if the
							// network id is empty the screen stays open.
							saveNetworkName(SetNavorgNameActivity.this.companyInput.getText().toString().trim());
						} else {
							// 14300 marks a full rename and is kept apart from the three constants
							// above.
							resultErrorCode = 14300; 
							
							Intent intent = new Intent();
							// The new name goes back under the same key the caller used to pass in
							// the old one.
							intent.putExtra("intent_old_companyName", SetNavorgNameActivity.this.companyInput.getText().toString().trim());
							
							// Only light-app callers get the code and the new name; other callers
							// read just the name.
							if (isFromLightApp) {
								intent.putExtra("result_change_name_errorcode", resultErrorCode);
								intent.putExtra("result_change_name_newname", newCompanyName);
							}
							
							setResult(Activity.RESULT_OK, intent);
							finish();
						}

					}
				} else { // 改名失败
					// The message is the entered name in double quotes followed by the exists
					// text, e.g. "Foo" then that string; cancel clears and refocuses the input for
					// a new try, and the other button opens the customer service dialog.
					if(ExceptionCodeMessage.ERR_CODE_NAME_EXISTED == j.getErrorCode()){
						String companyName = SetNavorgNameActivity.this.companyInput.getText().toString().trim();
						String teamName = getResources().getString(R.string.enterprise_exist);
						resultErrorCode = RESULT_NAME_EXISTED; 
						DialogUtils.showTwoButtonDialog(SetNavorgNameActivity.this, null,
								'\"' + companyName + '\"' +teamName, getString(R.string.cancel),
								new MyDialogBase.ButtonClickListener() {
                                    @Override
                                    public void onBtnClick(View v) {
                                        SetNavorgNameActivity.this.companyInput.setText("");
                                        SetNavorgNameActivity.this.companyInput.requestFocus();
                                    }
                                },
								ResourceUtils.getString2(R.string.act_app_details_layout_tv_customer_service_text),
								new MyDialogBase.ButtonClickListener() {
									@Override
									public void onBtnClick(View v) {
										//点击 “联系客服”
										showContactServiceDialog();
									}
								});
					} else {
						// A failure can also carry the review code; only the recorded code
						// differs, since the same confirm dialog with msg is shown either way.
						if(ExceptionCodeMessage.ERR_CODE_NAME_SHOULD_CHECK == j.getErrorCode()){
							//该名称已提交申请审核, 请耐心等待
							resultErrorCode = RESULT_NAME_SHOULD_CHECK; 
						} else {
							resultErrorCode = RESULT_ERROR;
						}
						DialogUtils.showConfirmDialog(SetNavorgNameActivity.this, null,
								msg, getString(R.string.contact_makesure),
								null);
					}
				}
			}
		});
	}
	
	/**
	 * 显示客服电话
	 */
	private void showContactServiceDialog() {
		// Only the first customer service number is shown and dialed; cancelling also clears and
		// refocuses the name input, like the cancel button of the existing-name dialog.
		DialogUtils.showTwoButtonDialog(SetNavorgNameActivity.this, null, ContactNumbers.customerServicePhones[0], ResourceUtils.getString2(R.string.cancel), new MyDialogBase.ButtonClickListener() {
			@Override
			public void onBtnClick(View v) {
				SetNavorgNameActivity.this.companyInput.setText("");
				SetNavorgNameActivity.this.companyInput.requestFocus();
			}
		}, ResourceUtils.getString2(R.string.contact_login_checkconde_dail), new MyDialogBase.ButtonClickListener() {

			@Override
			public void onBtnClick(View view) {
				PhoneDialer.dial(SetNavorgNameActivity.this, ContactNumbers.customerServicePhones[0]);
			}
		});
	}

	private void initView() {

		this.companyInput = (EditText) findViewById(R.id.input_company);
		this.clearInputButton = (ImageView) findViewById(R.id.create_company_input_clear);
		this.completeButton = (Button) findViewById(R.id.input_complete);

		this.clearInputButton.setOnClickListener(this);
		this.completeButton.setOnClickListener(this);

		// Shows the clear button only while the trimmed text is non-empty, so an input of only
		// spaces hides it.
		this.companyInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				String str = companyInput.getText().toString().trim();
				if (null != str && str.length() > 0) {
					clearInputButton.setVisibility(View.VISIBLE);
				} else {
					clearInputButton.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Fills the input with the old name and puts the cursor after it so typing appends; the
		// clear button visibility is set to match.
		if( ! TextUtils.isEmpty(oldCompanyName)){
			this.companyInput.setText(oldCompanyName);
			CommonUtil.moveCursorToEnd(this.companyInput);
			clearInputButton.setVisibility(View.VISIBLE);
		} else {
			clearInputButton.setVisibility(View.GONE);
		}
		

	}

	/**
	 * Writes the new name into the cached company row for the current network on a background
	 * task. Both outcomes close the screen with the new name; onFail also logs the error.
	 */
	private void saveNetworkName(final String networkName) {
		// Both values must be non-empty; otherwise nothing is saved and, with no callback to run,
		// the activity is not closed.
		final String networkId = UserPrefs.getNetworkId();
		if (StringUtils2.isEmpty(networkName) || StringUtils2.isEmpty(networkId)) {
			return;
		}
		
		requestId = BackgroundTask.execute(null,new BackgroundTask.NetworkTaskCallback<Object>() {

					@Override
					public void onFail(Object result, AbsException exception) {
						Log.d("SetNavorgNameActivity", String.valueOf(exception.getMessage()));
						// Delegating to onSuccess keeps one exit path; the name returned is read
						// again from the input, not taken from networkName.
						onSuccess(result);
					}

					@Override
					public void onSuccess(Object result) {
						Intent intent = new Intent();
						intent.putExtra("intent_old_companyName", SetNavorgNameActivity.this.companyInput.getText().toString().trim());
						SetNavorgNameActivity.this.setResult(Activity.RESULT_OK, intent);
						SetNavorgNameActivity.this.finish();
					}

					@Override
					public void run(Object arg0) throws AbsException {
						// The row for the current network is loaded, given the new name and
						// written back.
						CompanyContact company = companyDataHelper.findByNetworkId(networkId);
						company.networkName = networkName;
						companyDataHelper.updateContact(company);
					}
				});
	}

	@Override
	protected void onPreCreateLayout() {
		super.onPreCreateLayout();
		
		// The left button has an empty label; its click repeats onBackPressed, returning the
		// light-app result before finishing.
		titleBar.setTopTitle(R.string.contact_team_name);
		titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
		titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               if (isFromLightApp && nameChanged) {
            	   Intent intent = new Intent();
				   intent.putExtra("result_change_name_errorcode", resultErrorCode);
				   intent.putExtra("result_change_name_newname", newCompanyName);
				   setResult(Activity.RESULT_OK, intent);
               }
               finish();
            }
        });
	}
	/** 
	 * 计算字节长度，一个汉字编码为两个字节 
	 * 一个字母编码为1个字节
	*/
	public int getByteLength(String s) {
		// Worked example: "ab中文" gives 1 + 1 + 2 + 2 = 6, since both letters fall in 0x0000 to
		// 0x00FF and both Chinese characters fall in 0x0391 to 0xFFE5.
		int len = 0;
		char[] chars = s.toCharArray(); 
		
		for (int i=0; i < chars.length; i++) {
			char c = chars[i];
			if ((c >= 0x0391) && (c <= 0xFFE5)) {
				len+=2;
			}
			else if(chars[i] >= 0 && chars[i] <= 0x00FF) {
				len++;
			}
		}
		return len;
	} 
	
	@Override  
	public void onBackPressed() {  
		// A light-app caller whose request got no response receives nothing set here, so the
		// activity closes with whatever result was set before, by default cancelled.
		if (isFromLightApp && nameChanged) {
		   Intent intent = new Intent();
		   intent.putExtra("result_change_name_errorcode", resultErrorCode);
		   intent.putExtra("result_change_name_newname", newCompanyName);
		   setResult(Activity.RESULT_OK, intent);
		}
        finish(); 
	}

	@Override
	public void onClick(View v) {
		// Clear only empties the text; the watcher then hides the clear button.
		switch(v.getId()){
		case R.id.create_company_input_clear:
			companyInput.setText("");
			break;
		case R.id.input_complete:
			// Limit of 120 by getByteLength, checked before the empty check in submitCompanyName:
			// 60 Chinese characters (120) pass, while 61 (122) are rejected with a dialog.
			if (getByteLength(this.companyInput.getText()
					.toString().trim()) > 120) {
				DialogUtils.showConfirmDialog(SetNavorgNameActivity.this, null,
						getString(R.string.create_enterprise_error_length),
						getString(R.string.contact_makesure),
						null);
				return;
			}

			submitCompanyName();
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setnavorg_name);
		// Created before any submit can run, since the background task in saveNetworkName reads
		// it.
		companyDataHelper = new MyCompanyDataHelper(this);
		initActionBar(this);
		readIntentExtras();
		initView();
	}
}
