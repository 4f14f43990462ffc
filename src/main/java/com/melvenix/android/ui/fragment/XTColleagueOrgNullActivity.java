/*
 * Shows a tip page when an organization has no members, with title and button text that depend on
 * whether the viewer is an admin. onCreate reads the intent extras first, then sets up the action
 * bar, finds the views, binds the text and wires the button. An admin's button opens the
 * organization structure in edit mode and closes this page; anyone else confirms a dialog that
 * sends a message to the admins. When the page is opened from a scheme, an extra close button
 * returns to the home screen.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.service.appcenter.AppCenterServiceFacade;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

/**
 * 同事中，机构中没有数据时显示的Tips，需要区分是管理员还是普通人员
 */
public class XTColleagueOrgNullActivity extends SwipeBackActivity {
	
	private boolean isAdmin;
	private LinearLayout manageLayout;
	private TextView personContentView;
	private TextView manageTitleView;
	private TextView manageTipsView;
	private TextView manageContentView;
	private Button manageSetButton;
	private LinearLayout includeLayout;
	private String parentOrgId;
	private String tipsContent;
	private Activity activity;
	private String fromActivity;
	private boolean fromScheme;

	/**
	 * fromScheme decides whether the close button shows; onCreate reads it from the extras before
	 * calling initActionBar.
	 */
	@Override
	protected void onPreCreateLayout() {
		super.onPreCreateLayout();
		getTitleBar().setTopTitle(getString(R.string.org_root_title));
		getTitleBar().setRightBtnStatus(View.INVISIBLE);
		getTitleBar().setRightBtnText(getString(R.string.contact_close));
		getTitleBar().setTopLeftClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The right button is made invisible but, if reached, closes the page just like the back
		// button.
		getTitleBar().setTopRightClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (fromScheme) {
			getTitleBar().setBtnClose(View.VISIBLE);
			getTitleBar().getBtn_close().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					backToHomeMain();
				}
			});
		} else {
			getTitleBar().setBtnClose(View.GONE);
		}
		
		
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	public void findViews() {
		personContentView =(TextView) findViewById(R.id.tv_person_content);
		manageTitleView = (TextView)findViewById(R.id.tv_manage_title);
		manageTipsView = (TextView)findViewById(R.id.tv_manage_ts);
		manageContentView = (TextView)findViewById(R.id.tv_manage_content);
		manageSetButton = (Button)findViewById(R.id.btn_manage_set);
		manageLayout = (LinearLayout)findViewById(R.id.ly_manage);
		includeLayout = (LinearLayout)findViewById(R.id.ly_include);
	}
	
	public void setListeners() {
		manageSetButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Non-admins get a two-button dialog; only its confirm button sends the admin
				// message, and cancel does nothing.
				if (isAdmin) {
					gotoOrganStructureEdit();
				} else {
					DialogUtils.showTwoButtonDialog(activity, getString(R.string.warm_tips_im)
							,getString(R.string.contact_are_you_sure_to_send_msgtomanage_to_setnavorg)
							,getString(R.string.cancel), null, getString(R.string.confirm), 
							new MyDialogBase.ButtonClickListener() {
								
								@Override
								public void onBtnClick(View view) {
									AppCenterServiceFacade.sendAdminMessage(activity, "1");
								}
							});
				}
			}
		});	
	}
	
	/**
	 * Picks the title and button text by isAdmin; a non-blank TipsContent extra then replaces the
	 * title for both kinds of viewer.
	 */
	public void bindData() {
		includeLayout.setBackgroundColor(getResources().getColor(R.color.bg1));
		if (isAdmin) {
			manageTitleView.setText(R.string.colleague_org_str_title);
			manageSetButton.setText(R.string.colleague_org_str_add);
		} else {
			manageTitleView.setText(R.string.colleague_org_str_person_content);
			manageSetButton.setText(R.string.colleague_org_str_btn_notice);
		}
		if (!StringUtils2.isBlank(tipsContent)) {
			manageTitleView.setText(tipsContent);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colleague_org_null_include_layout);
		activity = this;
		Bundle extras = getIntent().getExtras();
		// A missing IsAdmin extra counts as admin, so by default the button opens the structure
		// editor.
		isAdmin = extras.getBoolean("IsAdmin", true);
		parentOrgId = extras.getString("ParentOrgId");
		fromActivity = extras.getString("from_activity");
		tipsContent = extras.getString("TipsContent");
		fromScheme = extras.getBoolean("intent_isform_scheme", false);
		tipsContent = extras.getString("TipsContent");
		fromScheme = extras.getBoolean("intent_isform_scheme", false);
		initActionBar(this);
		findViews();
		bindData();
		setListeners();
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * CLEAR_TOP removes activities above an existing home instance in its task, and NEW_TASK lets
	 * a non-activity context start it as well.
	 */
	public void startHomeMainActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, HomeMainFragmentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * 返回首页
	 */
	private void backToHomeMain() {
		// The broadcast is sent before the home screen is started, and only then does this page
		// finish.
		sendBroadcast(new Intent("define_change_homemain_fragment"));
		startHomeMainActivity(this);
		finish();
	}
	
	/**
	 * Opens the organization structure in edit mode, tagged with this page's name as its source,
	 * and closes this page so back does not return to the empty tip.
	 */
	private void gotoOrganStructureEdit() {
		Intent intent = new Intent();
		intent.putExtra("NavorgEditModle", true);
		intent.putExtra("intent_is_editModel", true);
		intent.setClass(this, OrganStructureActivity.class);
		intent.putExtra("fromwhere", "XTColleagueOrgNullActivity");
		startActivity(intent);
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored and only request code 101 is handled: when opened from the
		// department picker the page just closes, otherwise it opens the structure editor and
		// finishes through ActivityUtils.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 101) {
			if (DepartmentSelectActivity.class.getSimpleName().equals(fromActivity)) {
				finish();
			} else {
				Intent intent = new Intent();
				intent.putExtra("intent_is_editModel", true);
				intent.setClass(activity, OrganStructureActivity.class);
				startActivity(intent);
				ActivityUtils.finishWhenDone(this);
			}
		}
	}
}
