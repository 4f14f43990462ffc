/*
 * Shows one company's details, passed in through the launching intent, and lets the user ask to
 * join it, re-send a reminder for a pending request, or cancel that request. onCreate finds the
 * views, attaches one shared click listener, reads the intent extras into fromType, fromWhere and
 * companyContact, and then binds the header fields and the join state. bindJoinState picks one of
 * four panels from the contact's unstatus and joinable values. A join response updates unstatus
 * and stores the contact through MyCompanyDataHelper. It then either goes straight on to the
 * my-company screen, or shows the pending panel and a dialog whose OK button leads there.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.MyCompanyDataHelper;
import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.domain.CompanyContactUser;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.CompanyUserAdapter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.CommonUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.message.openserver.JoinCompanyRequest;
import com.dornemex.eas.eclite.message.openserver.CompanyContactResp;
import com.dornemex.eas.eclite.message.openserver.JoinRequestRemindReq;
import com.dornemex.eas.eclite.message.openserver.EmptyResp;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.account.login.activity.CreateEnterpriseActivity;
import com.galvonex.common.ui.widget.HorizontalListView;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

/**
 * 公司详情界面
 */
public class CompanyDetailsActivity extends SwipeBackActivity {

	private ImageView logoImageView = null;		// 公司圆形logo
	private TextView companyNameView = null;	// 公司名称

	private View managerLayout = null;
	private TextView managerNameView = null;	// 公司负责人
	private View memberCountLayout = null;
	private TextView memberCountView = null;	// 公司人数
	private View registerTimeLayout = null;
	private TextView registerTimeView = null;	// 公司创建时间

	private View contactFriendsLayout = null;	// 该公司联系人
	private HorizontalListView horizontalListView = null;	// 联系人horizontalListView
	private CompanyUserAdapter contactAdapter = null;	// 联系人头像适配器
	private View descriptionLayout = null;		// 验证信息布局
	private EditText descriptionEdit = null;	// 验证信息输入框
	private TextView joinedTipsView = null;
	private View validatingLayout = null;		// 等待验证布局(申请加入后，等待验证状态)
	private TextView validatingTipsView = null;
	private Button joinButton = null;	// 视图布局，加入公司按钮
	private Button rejoinButton = null;	// 重新请求
	private Button cancelJoinButton = null;	// 取消请求
	private View contentView = null;

	/**
	 * Stays -1 until parseIntent runs, which defaults it to 0. It feeds the analytics source and
	 * the join request type: 2 gives SEARCH, 1 gives CONTACT, and any other value leaves the type
	 * unset.
	 */
	private int fromType = -1;
	/**
	 * When this is "SETCOMPANY", exitToMain returns through CreateEnterpriseActivity instead of
	 * opening the my-company screen from here.
	 */
	private String fromWhere = null;
	/**
	 * Read once from the intent and shared by every handler; join responses change its unstatus in
	 * place before it is stored and re-bound.
	 */
	private CompanyContact companyContact = null;
	private MyCompanyDataHelper dataHelper = null;

	/**
	 * One listener serves the three buttons and the content area, dispatching on view id; each
	 * button records an analytics event before it acts.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.company_details_btn_join:	// 加入公司
					AnalyticsUtils.trackJoinCompany(CompanyContact.getStatisticsSourceByFromType(fromType));
					sendJoinRequest(companyContact);
					break;
				case R.id.company_details_btn_rejoin:	// 再次发送
					AnalyticsUtils.trackRejoin(CompanyContact.getStatisticsSourceByFromType(fromType));
					requestRejoin(companyContact);
					break;
				case R.id.company_details_btn_cancel_join:	// 取消请求
					AnalyticsUtils.trackCancelJoin(CompanyContact.getStatisticsSourceByFromType(fromType));
					AccountCheck.getInstance().leaveCompany(CompanyDetailsActivity.this, companyContact, true);
					break;
				case R.id.company_details_content:	// 点击空白处，隐藏键盘
					ActivityUtils.hideKeyboard(CompanyDetailsActivity.this);
					break;
			}
		}

	};


	/**
	 * 申请验证照会
	 */
	private String buildRemindText(CompanyContact companyContact) {
		// A null contact still yields the reminder text, filled with an empty string; otherwise
		// the manager names are joined with SPLIT_STRING.
		return companyContact == null ?
					getString(R.string.company_validate_dialog_tips_remind, "") :
				   getString(R.string.company_validate_dialog_tips_remind,
							CompanyContact.getManagersOrUsersStrs(companyContact.managers,
									CompanyContact.SPLIT_STRING));
	}

	/**
	 * 验证弹出提示
	 */
	private String buildValidateTips(boolean isManager, CompanyContact contact) {
		// isManager picks both the string resource and whether managers or users fill it; the only
		// caller passes true.
		int resId = isManager ? 
				R.string.company_validate_dialog_tips_manager :
				R.string.company_validate_dialog_tips_colleague;

		return contact == null ?
				getString(resId, "") :
				getString(resId, CompanyContact.getManagersOrUsersStrs(
						isManager ? contact.managers : contact.users,
						CompanyContact.SPLIT_STRING));
	}

	@Override
	protected void onPreCreateLayout() {
		super.onPreCreateLayout();
		titleBar.setTopTitle(R.string.find_company_details_title);
		// The right title button is made INVISIBLE, not GONE, so it still takes its place in the
		// title bar.
		titleBar.setRightBtnStatus(View.INVISIBLE);

		TextView tv = titleBar.getTopTitleView();
		if (tv != null) {
			// Long company titles are cut with an ellipsis at the end.
			tv.setEllipsize(TextUtils.TruncateAt.END);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: views must exist before listeners are attached, and parseIntent must
		// fill companyContact before it is bound.
		setContentView(R.layout.act_company_details);
		initActionBar(this);
		dataHelper = new MyCompanyDataHelper(this);
		initViews();
		initListeners();
		parseIntent(getIntent());
		bindCompanyInfo(companyContact);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {
		logoImageView = (ImageView) findViewById(R.id.company_details_iv_company_logo);
		companyNameView = (TextView) findViewById(R.id.company_details_tv_company_name);
		contentView = findViewById(R.id.company_details_content);
		managerLayout = findViewById(R.id.company_details_layout_manager);
		memberCountLayout = findViewById(R.id.company_details_ll_member_count);
		registerTimeLayout = findViewById(R.id.company_details_ll_register_time);

		managerNameView = (TextView) findViewById(R.id.company_details_tv_manager_name);
		memberCountView = (TextView) findViewById(R.id.company_details_tv_member_counts);
		registerTimeView = (TextView) findViewById(R.id.company_details_tv_register_time);

		contactFriendsLayout = findViewById(R.id.company_details_layout_contact_friends);
		descriptionLayout = findViewById(R.id.company_details_layout_description);
		descriptionEdit = (EditText) findViewById(R.id.company_details_edit_description);

		joinedTipsView = (TextView) findViewById(R.id.company_details_tips_joined);

		validatingLayout = findViewById(R.id.company_details_layout_validating);
		validatingTipsView = (TextView) findViewById(R.id.find_company_tips_validating);

		joinButton	= (Button) findViewById(R.id.company_details_btn_join);
		cancelJoinButton = (Button) findViewById(R.id.company_details_btn_cancel_join);
		rejoinButton = (Button) findViewById(R.id.company_details_btn_rejoin);

		horizontalListView = (HorizontalListView) findViewById(R.id.company_details_horizontal_listview);
	}

	private void initListeners() {
		joinButton.setOnClickListener(clickListener);
		cancelJoinButton.setOnClickListener(clickListener);
		rejoinButton.setOnClickListener(clickListener);
		contentView.setOnClickListener(clickListener);
		CommonUtil.autoScrollOnKeyboard((ScrollView)findViewById(R.id.company_details_scroll));
	}


	/**
	 * 绑定公司详细信息
	 */
	private void bindCompanyInfo(CompanyContact contact) {
		// A missing contact closes the screen, since every field below reads from it.
		if (contact == null) {
			finish();
			return;
		}

		ImageLoaderUtils.displayRoundedDefault(this, contact.networkPhotoUrl, logoImageView, R.drawable.changeteam_tip_placeholder);
		companyNameView.setText(contact.networkName);

		// Optional rows are hidden when their text is empty; registration date and member count
		// follow the same rule.
		if (TextUtils.isEmpty(contact.regdate)) {
			registerTimeLayout.setVisibility(View.GONE);
		} else {
			registerTimeLayout.setVisibility(View.VISIBLE);
			registerTimeView.setText(contact.regdate);
		}

		if (TextUtils.isEmpty(contact.usercount)) {
			memberCountLayout.setVisibility(View.GONE);
		} else {
			memberCountLayout.setVisibility(View.VISIBLE);
			memberCountView.setText(contact.usercount);
		}

		// Only the first manager's name is shown; if that entry is null, the row is hidden again
		// after being made visible.
		if (contact.managers == null || contact.managers.isEmpty()) {
			managerLayout.setVisibility(View.GONE);
		} else {
			managerLayout.setVisibility(View.VISIBLE);
			CompanyContactUser user = contact.managers.get(0);
			if (user != null) {
				managerNameView.setText(user.name);
			} else {
				managerLayout.setVisibility(View.GONE);
			}
		}

		bindJoinState(contact);
	}

	/**
	 * 绑定加入公司状态
	 */
	private void bindJoinState(CompanyContact contact) {
		// Also called from the join callback, so it stops if the activity is already finishing or
		// destroyed.
		if (ActivityUtils.isActivityGone(this))
			return;

		if (contact == null) {
			finish();
			return;
		}

		// A new adapter is built on each bind; the avatar row appears only when the contact has at
		// least one user.
		if (contact.users != null && !contact.users.isEmpty()) {
			contactFriendsLayout.setVisibility(View.VISIBLE);
			// 添加并绑定头像
			contactAdapter = new CompanyUserAdapter(this, contact.users);
			horizontalListView.setAdapter(contactAdapter);
		} else {
			contactFriendsLayout.setVisibility(View.GONE);
		}

		// unstatus is checked before joinable, so a JOINED or APPLYED contact never shows the join
		// button, whatever joinable holds. The joined and unjoinable states make the validating
		// panel INVISIBLE, so it keeps its space in the layout.
		if ("JOINED".equals(contact.unstatus)) {	// 已加入
			descriptionLayout.setVisibility(View.GONE);
			joinedTipsView.setVisibility(View.VISIBLE);
			joinedTipsView.setText(R.string.find_company_details_tips_joined);
			validatingLayout.setVisibility(View.INVISIBLE);
			joinButton.setVisibility(View.GONE);
		} else if ("APPLYED".equals(contact.unstatus)) {	// 申请中
			descriptionLayout.setVisibility(View.GONE);
			joinedTipsView.setVisibility(View.GONE);
			validatingLayout.setVisibility(View.VISIBLE);
			joinButton.setVisibility(View.GONE);
			String content = getString(R.string.find_company_details_tips_validating,
					CompanyContact.getManagersOrUsersStrs(contact.managers, CompanyContact.SPLIT_STRING));
			// The same manager names, joined with "|", are passed as the parts of the tip text to
			// style in black.
			String links = CompanyContact.getManagersOrUsersStrs(contact.managers,"|");
			ActivityUtils.setLinkPattern(validatingTipsView, content, links, null, R.color.black, false);
		} else if (contact.joinable) {	// 允许加入
			descriptionLayout.setVisibility(View.VISIBLE);
			joinedTipsView.setVisibility(View.GONE);
			validatingLayout.setVisibility(View.GONE);
			joinButton.setVisibility(View.VISIBLE);
		} else {	// 不允许加入
			descriptionLayout.setVisibility(View.GONE);
			joinedTipsView.setVisibility(View.VISIBLE);
			joinedTipsView.setText(R.string.find_company_details_tips_unjoinable);
			validatingLayout.setVisibility(View.INVISIBLE);
			joinButton.setVisibility(View.GONE);
		}
	}



	/**
	 * Leaves this screen once the next one has been started.
	 */
	private void afterStartActivity() {
		finish();
	}

	/**
	 * 跳转到我的公司列表
	 */
	private void exitToMain() {
		AnalyticsUtils.trackOpenMyCompany("\u5de5\u4f5c\u570f\u8be6\u60c5");
		// For the set-company path, the existing CreateEnterpriseActivity is brought back with
		// CLEAR_TOP and this screen finishes. The my-company screen is then opened from that
		// activity if it is current; otherwise control falls through and it opens from this one.
		if("SETCOMPANY".equals(fromWhere)){
			Intent intent=new Intent(CompanyDetailsActivity.this, CreateEnterpriseActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			afterStartActivity();
			Activity activity = CreateEnterpriseActivity.getCurrentActivity();
			if (activity != null) {
				ActivityIntentTools.openMyCompany(activity, true, true);
				return;
			}
		}
		ActivityIntentTools.openMyCompany(CompanyDetailsActivity.this, true, true);

	}

	/**
	 * Sends a reminder for an existing request, keyed only by networkId. Success shows an OK-only
	 * dialog with no click action; failure toasts the server error. A null contact sends nothing.
	 */
	private void requestRejoin(final CompanyContact companyContact) {
		if (companyContact == null)
			return;

		JoinRequestRemindReq request = new JoinRequestRemindReq();
		request.networkId = companyContact.networkId;

		NetClient.sendRequest(this, request, new EmptyResp(), new NetCallback() {
			@Override
			public void onResult(Object obj) {
				NetResponse response = (NetResponse) obj;
				onNetResponse(response);
			}

			public void onNetResponse(NetResponse response) {
				// The response can arrive after the screen has closed, and neither a dialog nor a
				// toast is shown then.
				if (ActivityUtils.isActivityGone(CompanyDetailsActivity.this))
					return;

				if (response.isOk()) {
					DialogUtils.showHighDialog(CompanyDetailsActivity.this,
							getString(R.string.company_remind_dialog_title),
							buildRemindText(companyContact),
							ResourceUtils.getString2(R.string.btn_dialog_ok),
							null);
				} else {
					ToastUtils2.showToast(CompanyDetailsActivity.this, response.getError());
				}
			}
		});
	}


	/**
	 * The request carries networkId, a type chosen from fromType, and the trimmed text of the
	 * verification box, which may be empty.
	 */
	private void sendJoinRequest(final CompanyContact companyContact) {
		if(companyContact == null) return;

		JoinCompanyRequest request = new JoinCompanyRequest();
		request.networkId = companyContact.networkId;
		if(fromType == 2) {
			request.type = "SEARCH";
		} else if(fromType == 1) {
			request.type = "CONTACT";
		}

		request.msg = descriptionEdit.getText().toString().trim();

		NetClient.sendRequest(this, request, new CompanyContactResp(), new NetCallback() {
			@Override
			public void onResult(Object obj) {
				NetResponse response = (NetResponse) obj;
				onNetResponse(response);
			}

			public void onNetResponse(NetResponse response) {
				if(response.isOk()) {
					// An OK response whose error code is 100031 is handled as an immediate join:
					// the stored contact is updated, a toast is shown, and the user moves on. Any
					// other OK response marks the request as pending.
					if (response.getErrorCode() == 100031) {
						companyContact.unstatus = "JOINED";
						dataHelper.updateContact(companyContact);
						ToastUtils2.showToastRes(CompanyDetailsActivity.this, R.string.toast_success_add_company);
						exitToMain();
					} else {
						companyContact.unstatus = "APPLYED";

						// bindJoinState has its own liveness check, and the contact is saved
						// either way. The dialog is shown only if the activity is still alive.
						bindJoinState(companyContact);
						dataHelper.saveContact(companyContact);
						if (ActivityUtils.isActivityGone(CompanyDetailsActivity.this))
							return;
						showValidateDialog(true, companyContact);
					}
				} else {
					ToastUtils2.showToast(CompanyDetailsActivity.this, response.getError());
				}
			}
		});
	}


	/**
	 * The dialog's OK button is the route onward to the my-company screen after a request is sent.
	 */
	private void showValidateDialog(boolean isManager, CompanyContact companyContact) {
		if(companyContact == null) return;
		DialogUtils.showHighDialog(this,
				getString(R.string.company_validate_dialog_title),
				buildValidateTips(isManager, companyContact),
				ResourceUtils.getString2(R.string.btn_dialog_ok),
				new MyDialogBase.ButtonClickListener() {
					@Override
					public void onBtnClick(View clickView) {
						exitToMain();
					}
				});
	}

	/**
	 * 解析intent数据
	 */
	private void parseIntent(Intent intent) {
		// Reads the three extras by key. A missing from-type becomes 0, and a missing contact
		// finishes the activity.
		if(intent == null) return;

		fromType = intent.getIntExtra("BUNDLE_FROM_TYPE", 0);
		fromWhere = intent.getStringExtra("BUNDLE_COMPANY_DETAILS_FROMWHERE");
		companyContact = (CompanyContact) intent.getSerializableExtra("BUNDLE_COMPANYCONTACT");
		if(companyContact == null) {
			finish();
		}
	}	
}
