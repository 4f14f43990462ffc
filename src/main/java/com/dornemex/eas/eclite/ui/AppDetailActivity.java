/*
 * Shows the detail page for one app and lets the user get, buy or open it. The page renders at
 * once from a model passed in the launch extras, then reloads it by id through the presenter. For
 * app types other than 5 the presenter's reply goes on to a company authorization check, and the
 * page redraws only after that second reply. The install button's label and click action both
 * depend on three things: whether the local DAO holds the app, whether the user is an admin, and
 * the model's order and open-status fields. A bus subscriber keeps the button and the notice flag
 * in step with events posted by other screens.
 */
package com.dornemex.eas.eclite.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PortalModelDao;
import com.melvenix.android.event.PortalModelEvent;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.DredgeAppActivity;
import com.melvenix.android.ui.adapter.AppDetailImageAdapter;
import com.melvenix.android.ui.model.app.AppCenterModel;
import com.melvenix.android.ui.model.app.PersonalMoreAppListModel;
import com.melvenix.android.util.AppNavigator;
import com.melvenix.android.util.EventBusHelper;
import com.melvenix.android.util.ResourceReleaser;
import com.melvenix.android.util.StringResUtils;
import com.melvenix.android.util.StringUtils;
import com.dornemex.eas.eclite.ui.utils.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.util.stat.AppStatHelper;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.account.app.AppOperationHelper;
import com.galvonex.im.chat.event.MessageSentEvent;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 应用详情页面 */
public class AppDetailActivity extends SwipeBackActivity implements View.OnClickListener, PersonalMoreAppListModel.NoticeCallback, AppDetailContract.DetailView {

	/** app门户的Model */
	private PortalModel portalModel;
    /**
     * Category passed in by the caller; forwarded to the activation screen and used to build a
     * category DAO when the app is added.
     */
    private String category;

	private final int initialMode = 1;

	/** App徽章 */
	private View boutTag, freeTag, dividerLineA, dividerLineB;
	private TextView officialTag, authTag, payTag, free30Text;
	private LinearLayout tagContainer;
	/** App的logo状态 */
	private ImageUitls.ImageStatus logoStatus = ImageUitls.ImageStatus.IMAGELOGO;
	/**
	 * Sends the "notify admin" request once the apply message has been sent; its result arrives
	 * through onNoticeSuccess and onNoticeFailed.
	 */
	private PersonalMoreAppListModel moreAppListModel;
	/**
	 * Last message sent by the apply or add callbacks; the bus subscriber matches incoming
	 * sent-message events against its msgId.
	 */
	private SendMessageItem sentMessageItem;

	/**
	 * Local store of apps the user already has; a non-null queryByAppId result is what decides
	 * "already added" across this class.
	 */
	private PortalModelDao appDao;

	private AppPresenter appPresenter;
	
	/** 套件标签 */
	private View appExtraLayout;

	/** App的名称 */
	private TextView nameTxt;
	/** App的版本 */
	private TextView versionTxt;
	/** App的描述 */
	private TextView descTxt;
	/** app 介绍 */
	private TextView tvIntroduce;
	/** 客户服务 */
	private TextView tvCustomer;
	/** App的Icon */
	private ImageView iconImgView;
	/** 获取应用 */
	private TextView addAppBtn;
	/** 开发者介绍 */
	private TextView tvDeveloper;
	/** 30套餐 试用 */
	private TextView tvFree30;
	/** 开发者 点击布局 */
	private View layoutDeveloper;
	/** 认证公司授权提示布局 */
	private LinearLayout layoutCompanyAuth;
	/** 图片列表 适配器 */
	private AppDetailImageAdapter adapter;
	/** 认证类型布局 */
	private View layoutAuthType;
	/** 认证类型图标 */
	private ImageView ivAuthType;
	/** 认证类型文本 */
	private TextView tvAuthType;
	/** 支持平台 */
	private TextView tvSupport;
	/** 商品介绍，案例布局 */
	private LinearLayout llApptTab;
	/** 商品介绍 */
	private TextView tvIntro;
	private View vIntroLine;
	/** 案例 */
	private TextView tvCase;

	private View vCaseLine;
	private RelativeLayout rlTabIntro, rlTabCase;

	private ListView mListView;

	/**
	 * App id used for reloads and feedback; comes from the extra_appId extra, or from the passed
	 * model when that extra is empty.
	 */
	private String appId;

	{
		category = null;
	}
	/**
	 * Bus listener kept as an inner object so that registration in onCreate and unregistration in
	 * onDestroy use the same instance.
	 */
	private class AppEventSubscriber {

		@com.squareup.otto.Subscribe
		public void onEvent(MessageSentEvent event) {
			// Notifies the admin only for the message this page itself sent, so that unrelated
			// chat messages posted on the bus are ignored.
			if (event.getMessage() != null && sentMessageItem != null && event.getMessage().msgId.equals(sentMessageItem.msgId) && moreAppListModel != null && portalModel != null) {
				moreAppListModel.noticeAdmin(portalModel.getAppId());
			}
		}

		@com.squareup.otto.Subscribe
		public void onPortalModelChange(PortalModelEvent portalEvent) {
			// Type 0 styles the button as added and type 1 as not added; type 3 reloads the detail
			// from the presenter; any other type is ignored.
			switch (portalEvent.getType()) {
				case 0:
					addAppBtn.setText(StringResUtils.getResString(R.string.app_detail_1));
					addAppBtn.setTextColor(getResources().getColor(R.color.fc2));
					addAppBtn.setBackgroundResource(R.drawable.bg_invite_btn_add_white);
					break;
				case 1:
					addAppBtn.setText(StringResUtils.getResString(R.string.app_detail_2));
					addAppBtn.setTextColor(getResources().getColor(R.color.fc6));
					addAppBtn.setBackgroundResource(R.drawable.bg_invite_btn_add);
					break;
				case 3:
					if (!TextUtils.isEmpty(appId) && appPresenter != null) {
						appPresenter.loadAppDetail(AppDetailActivity.this, appId);
					}
					break;
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters here: the presenter and DAO must exist before loadIntentData, because that
		// method may call loadAppDetail and updateAddButton. initViews must also run first,
		// because loadIntentData writes into nameTxt.
		setContentView(R.layout.act_app_details_layout);

		initActionBar(AppDetailActivity.this);

		appPresenter = new AppPresenter();
		appPresenter.attachView(this);

		appDao = new PortalModelDao("");

		initViews();
		loadIntentData();
		bindClickListeners();
		appPresenter.start();
		// eventSubscriber is a field initializer, so it is already assigned when the activity is
		// constructed, before this register call.
		EventBusHelper.getBus().register(eventSubscriber);

		moreAppListModel = new PersonalMoreAppListModel();
		moreAppListModel.register(this);
	}

	@Override
	protected void onDestroy() {
		// Each registration made in onCreate is undone here, before the superclass teardown.
		ResourceReleaser.release();
		EventBusHelper.getBus().unregister(eventSubscriber);
		moreAppListModel.unregister(this);
		super.onDestroy();
	}

	private View createAuthTextView() {
		return LayoutInflater.from(AppDetailActivity.this).inflate(R.layout.act_company_authentication_textview, null);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();

		getTitleBar().setTopTitle(StringResUtils.getResString(R.string.app_detail_3));
		getTitleBar().setRightBtnStatus(View.VISIBLE);
		getTitleBar().setRightBtnIcon(R.drawable.sel_app_detail_share_qrcode);

		// Sharing needs a loaded model; before the detail arrives, taps on the share button do
		// nothing.
		getTitleBar().setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 展示当前APP的二维码分享
				if (portalModel != null) {
					AppOperationHelper.shareApp(AppDetailActivity.this, portalModel, StringResUtils.getResString(R.string.app_detail_9), null);
				}
			}
		});

		getTitleBar().setTopLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routed through onBackPressed so the updated model is returned to the caller.
				onBackPressed();
			}
		});

	}

	@Override
	public void onAppDetailLoaded(PortalModel portal) {
		// A null reply keeps the model already shown from the launch extras rather than clearing
		// it.
		if (portal != null) {
			this.portalModel = portal;
		}
		// For types other than 5, the redraw is deferred to onCompanyAuthResult. Type 5 skips the
		// authorization query and redraws now.
		if (portalModel != null && portalModel.getAppType() != 5) {
			// AppType不为5时，再去查询认证信息
			appPresenter.loadCompanyAuth(this, portalModel.getAppId());
		} else if (portalModel != null) {
			refreshDetailView();
		}
	}

	public void handleResult(com.melvenix.android.base.BaseResponse message) {

	}

	@Override
	public void onResult(Object o) {
		// The cast throws ClassCastException if the presenter ever passes something other than a
		// BaseResponse.
		handleResult((com.melvenix.android.base.BaseResponse) o);
	}

	@Override
	public void onNoticeSuccess() {
		if (portalModel != null) {
			// Once set, handleOpenAction shows the "already notified" dialog instead of offering
			// the apply dialog a second time.
			portalModel.hasNotice = true;
		}
	}

	@Override
	public void onNoticeFailed() {
	}

	@Override
	public void onCompanyAuthResult(boolean success, String[] errorMsg) {
		// Visibility is driven only by the message array: one inflated row per message, and the
		// block is hidden when there are none.
		if (errorMsg != null && errorMsg.length > 0) {
			layoutCompanyAuth.setVisibility(View.VISIBLE);
			// Clearing first means a repeated check replaces the old rows instead of appending to
			// them.
			layoutCompanyAuth.removeAllViews();
			if (errorMsg != null && errorMsg.length > 0) {
				for (int i = 0; i < errorMsg.length; i++) {
					View view = createAuthTextView();
					if (view == null) {
						return;
					} else {
						((TextView) view.findViewById(R.id.tv_company_authentication_fail_content)).setText(errorMsg[i]);
						layoutCompanyAuth.addView(view);
					}
				}
			}
		} else {
			layoutCompanyAuth.setVisibility(View.GONE);
		}
		// Finishes the load chain that onAppDetailLoaded started for non-type-5 apps.
		if (portalModel != null) {
			refreshDetailView();
		}
	}

	public void updateExtraLayout(PortalModel portalModel) {
		if (portalModel == null) {
			return;
		}
		// 应用包含的图标初始都不显示
		if (appExtraLayout.getVisibility() != View.GONE) {
			appExtraLayout.setVisibility(View.GONE);
		}
		if (portalModel.FIsFree == 1) 
		{
			// 应用包含的图标
			payTag.setVisibility(View.VISIBLE);
		}
		else {
			payTag.setVisibility(View.GONE);
		}
		
		// This hides boutTag when fIsBout is true or when the tag is showing; when neither holds,
		// it is already GONE. Either way boutTag ends up GONE.
		if (portalModel.fIsBout || boutTag.getVisibility() != View.GONE) {
			boutTag.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-reads the local DAO after any child activity returns, because that screen may have
		// added the app.
		updateAddButton();
	}

	/** 点击back，返回应用最新的状态-->便于做相应的刷新显示 */
	@Override
	public void onBackPressed() {
		// The result is set only when a model exists; otherwise the caller gets the default result
		// with no data.
		if (portalModel != null) {
			Intent data = new Intent();
			data.putExtra("portal", portalModel);
			setResult(RESULT_OK, data);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_customer_service) {
			// 服务反馈
			appPresenter.openFeedback(AppDetailActivity.this,(portalModel != null) ? portalModel.getAppId() : appId);
			TrackUtils.traceEvent("feedback_open");
		} else if (id == R.id.rl_tab_intro) {
			// The intro tab shows the description block and the intro image list; a missing model
			// or missing array gives an empty list instead of a crash.
			tvIntroduce.setVisibility(View.VISIBLE);
			descTxt.setVisibility(View.VISIBLE);
			vIntroLine.setVisibility(View.VISIBLE);
			vCaseLine.setVisibility(View.INVISIBLE);
			tvIntro.setTextColor(getResources().getColor(R.color.fc5));
			tvCase.setTextColor(getResources().getColor(R.color.fc2));
			if (adapter != null) {
				if (portalModel == null || portalModel.infoUrls == null) {
					adapter.setImageUrls(new ArrayList<String>());
				} else {
					adapter.setImageUrls(Arrays.asList(portalModel.infoUrls));
				}
			}
		} else if (id == R.id.rl_tab_case) {
			// The case tab hides the description and swaps the list to the case images, again
			// falling back to an empty list.
			tvIntroduce.setVisibility(View.GONE);
			descTxt.setVisibility(View.GONE);
			vIntroLine.setVisibility(View.INVISIBLE);
			vCaseLine.setVisibility(View.VISIBLE);
			tvIntro.setTextColor(getResources().getColor(R.color.fc2));
			tvCase.setTextColor(getResources().getColor(R.color.fc5));
			if (adapter != null) {
				if (portalModel == null || portalModel.infoCaseUrls == null) {
					adapter.setImageUrls(new ArrayList<String>());
				} else {
					adapter.setImageUrls(Arrays.asList(portalModel.infoCaseUrls));
				}
			}
		}
	}

	/**
	 * Created when the activity is constructed, so it is non-null before onCreate registers it on
	 * the bus.
	 */
	private AppEventSubscriber eventSubscriber = new AppEventSubscriber();

	@SuppressLint("InflateParams")
	private void initViews() {
		mListView = (ListView) findViewById(R.id.lv_images);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View headView = layoutInflater.inflate(R.layout.act_app_details_layout_head, null);
		// The header is added as a non-selectable list header so that it scrolls together with the
		// image rows below it.
		mListView.addHeaderView(headView, null, false);
		// 客户服务
		tvCustomer = (TextView) findViewById(R.id.tv_customer_service);
		tvCustomer.setOnClickListener(this);
		// The customer-service entry is hidden whenever AppConfig.isMixed() is true.
		tvCustomer.setVisibility(com.melvenix.android.config.AppConfig.isMixed() ? View.GONE : View.VISIBLE);

		/** App的名称 */
		nameTxt = (TextView) headView.findViewById(R.id.portal_app_title_txt);
		/** App的版本 */
		versionTxt = (TextView) headView.findViewById(R.id.portal_ver_txt);
		/** App的描述 */
		descTxt = (TextView) headView.findViewById(R.id.portal_app_detail_con);
		iconImgView = (ImageView) headView.findViewById(R.id.detail_app_img);
		addAppBtn = (TextView) headView.findViewById(R.id.add_app_btn);
		// app 介绍
		tvIntroduce = (TextView) headView.findViewById(R.id.tv_introduce);
		// 适合运行平台 介绍
		tvSupport = (TextView) headView.findViewById(R.id.tv_support);
		// 开发者介绍
		tvDeveloper = (TextView) headView.findViewById(R.id.head_tv_developer);
		// 开发者View
		layoutDeveloper = headView.findViewById(R.id.head_ll_developer);
		// 认证类型
		layoutAuthType = headView.findViewById(R.id.include_auth_type);
		// 认证公司授权提示
		layoutCompanyAuth = (LinearLayout) headView.findViewById(R.id.ll_company_authData);

		// 认证类型图标
		ivAuthType = (ImageView) headView.findViewById(R.id.iv_auth_type);
		// 认证类型文本
		tvAuthType = (TextView) headView.findViewById(R.id.tv_auth_type);
		appExtraLayout = headView.findViewById(R.id.layout_app_extra);
		freeTag = appExtraLayout.findViewById(R.id.tv_free);
		boutTag = appExtraLayout.findViewById(R.id.tv_bout);
		// 商品介绍 案例
		llApptTab = (LinearLayout) headView.findViewById(R.id.ll_app_tab);
		// 商品介绍
		tvIntro = (TextView) headView.findViewById(R.id.tv_intro);
		// 商品介绍线
		vIntroLine = headView.findViewById(R.id.v_intro_line);
		// 案例
		tvCase = (TextView) headView.findViewById(R.id.tv_case);
		// 案例线
		vCaseLine = headView.findViewById(R.id.v_case_line);
		// app 介绍
		rlTabIntro = (RelativeLayout) headView.findViewById(R.id.rl_tab_intro);
		// app 案例
		rlTabCase = (RelativeLayout) headView.findViewById(R.id.rl_tab_case);
		rlTabIntro.setOnClickListener(this);
		rlTabCase.setOnClickListener(this);
		dividerLineA = headView.findViewById(R.id.v_divide_line_A);
		dividerLineB = headView.findViewById(R.id.v_divide_line_B);

		officialTag = (TextView) headView.findViewById(R.id.tv_official);
		authTag = (TextView) headView.findViewById(R.id.tv_auth);
		payTag = (TextView) headView.findViewById(R.id.tv_pay);
		tagContainer = (LinearLayout) headView.findViewById(R.id.app_center_list_item_label);

		// 30套餐 试用
		tvFree30 = (TextView) headView.findViewById(R.id.tv_free30);
		// 30套餐 试用，默认隐藏
		tvFree30.setVisibility(View.GONE);

		// The adapter starts with no URLs; refreshDetailView and the tab clicks fill it later.
		adapter = new AppDetailImageAdapter(this, R.layout.act_appdetail_image_list_item);
		mListView.setAdapter(adapter);
	}

	private void bindClickListeners() {
		// 适配App安装按钮事件
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both the button and the developer row need a model, so taps before the first
				// load are ignored.
				if (portalModel == null) {
					return;
				}
				if (view == addAppBtn) {
					
					// The id is concatenated with "" because queryByAppId takes a String.
					PortalModel temp = appDao.queryByAppId(portalModel.getAppId()+"");
					// Non-admins can only launch an app that is already stored locally. Otherwise
					// they fall through to handleOpenAction, which may offer the apply-to-admin
					// dialog.
					if (!com.melvenix.android.data.prefs.UserPrefs.isAdmin()) {
						if(temp!=null){
							AppNavigator.launchApp(AppDetailActivity.this, portalModel);
							return;
						}
					}else {
						// Admins with an order URL on a paid app (FIsFree 1) in order state 1, 3,
						// 4 or 5 go to the purchase page before openStatus is looked at.
						if (com.melvenix.android.data.prefs.UserPrefs.isAdmin() && !TextUtils.isEmpty(portalModel.orderUrl) && portalModel.FIsFree ==1 && (portalModel.orderState == 1 || portalModel.orderState == 3 || portalModel.orderState == 4 || portalModel.orderState == 5)) {
							LightAppLauncher.openWebApp(AppDetailActivity.this, AppCenterModel.buildOrderUrl(portalModel), getString(R.string.buy_app), true);
							return;
						}
						// For openStatus 0, 2 and 3, the app is launched when it is stored
						// locally, otherwise handleOpenAction runs. Status 1 never reaches
						// handleOpenAction. Any other status does nothing.
						switch (portalModel.openStatus) {
							case 0:
							case 2:
								if(temp!=null){
									AppNavigator.launchApp(AppDetailActivity.this, portalModel);
									return;
								}
								break;
							case 1: {
								// 付费应用跳转购买
								if (portalModel.FIsFree == 1 && (portalModel.orderState == 1 || portalModel.orderState == 3 || portalModel.orderState == 4 || portalModel.orderState == 5)) {
									LightAppLauncher.openWebApp(AppDetailActivity.this, AppCenterModel.buildOrderUrl(portalModel), getString(R.string.buy_app), true);
									return;
								}
								// 设置了访问控制且有访问控制首页地址的情况
								if (portalModel.accessControl && !TextUtils.isEmpty(portalModel.accessControlIndexUrl)) {
									// 分流预览
									LightAppLauncher.openAccessControlPage(AppDetailActivity.this, portalModel);
								} else {
									// 正常流程
									Intent intent = new Intent();
									intent.putExtra("extra_app_portal", portalModel);
									intent.putExtra("extra_app_category", category);
									intent.setClass(AppDetailActivity.this, DredgeAppActivity.class);
									startActivity(intent);
								}
								return;
							}
							case 3:
								if(temp!=null){
									AppNavigator.launchApp(AppDetailActivity.this, portalModel);
									return;
								}
								break;
							default:
								return;
						}
					}
					handleOpenAction();

				} else if (view == layoutDeveloper) {
					Bundle bundle = new Bundle();
					// Passes the app id so that the developer detail screen can look up its owner.
					bundle.putSerializable("bundle_extra_developer_appid", portalModel.getAppId());
					com.melvenix.android.util.ActivityLauncher.launch(AppDetailActivity.this, AppEnterpriseDetailActivity.class, bundle);
				}

			}
		};
		addAppBtn.setOnClickListener(clickListener);
		layoutDeveloper.setOnClickListener(clickListener);
	}

	private void loadIntentData() {
		Bundle intent = getIntent().getExtras();
		// The model may be missing; in that case the page waits for loadAppDetail, with only the
		// name from extra_appName shown.
		portalModel = (PortalModel) intent.getSerializable("portal");
		appId = intent.getString("extra_appId");
		String appName = intent.getString("extra_appName");
		nameTxt.setText(appName);
		category = intent.getString("category");

		if (TextUtils.isEmpty(appId) && portalModel != null) {
			appId = portalModel.getAppId();
		}

		if (portalModel != null) {

			refreshDetailView();
			// A type 5 model passed in is treated as complete: no network reload and no
			// authorization query happen for it.
			if (portalModel.getAppType() == 5) {
				return;
			}
		}

		if (!TextUtils.isEmpty(appId)) {
			// 凭借appId，获取PortalModel对象，来展示对应的详情
			appPresenter.loadAppDetail(AppDetailActivity.this, appId);
		}

	}

	private void refreshDetailView() {

		if (adapter != null) {
			// The tab bar appears only when there is at least one case image. Each refresh resets
			// the styling to the intro tab and swaps which divider line is shown.
			if (portalModel != null && portalModel.infoCaseUrls != null && portalModel.infoCaseUrls.length > 0) {
				llApptTab.setVisibility(View.VISIBLE);
				vIntroLine.setVisibility(View.VISIBLE);
				vCaseLine.setVisibility(View.INVISIBLE);
				dividerLineA.setVisibility(View.GONE);
				dividerLineB.setVisibility(View.VISIBLE);
				tvIntro.setTextColor(getResources().getColor(R.color.fc5));
				tvCase.setTextColor(getResources().getColor(R.color.fc2));
			}else {

				llApptTab.setVisibility(View.GONE);
				vIntroLine.setVisibility(View.VISIBLE);
				vCaseLine.setVisibility(View.INVISIBLE);
				dividerLineA.setVisibility(View.VISIBLE);
				dividerLineB.setVisibility(View.GONE);
			}
			// When infoUrls is null, the adapter keeps whatever list it already had.
			if (portalModel.infoUrls != null){
				adapter.setImageUrls(Arrays.asList(portalModel.infoUrls));
			}
		}
		bindAppInfo();
		updateExtraLayout(portalModel);
		ImageLoader.loadImage(this, portalModel.getAppLogo(), iconImgView, R.drawable.app_img_app_normal);
	}

	private void handleOpenAction() {
		if (portalModel == null) {
			return;
		}
		if (!StringUtils.hasText(portalModel.getAppId() + "")) {
			return;
		}
		// Status 0 or 2 adds the app directly. Other statuses depend on canOpen: 0 leads to asking
		// the admin, and any other value adds the app.
		if (portalModel.openStatus == 2 || portalModel.openStatus == 0) {
			openApp();
			return;
		}

		if (portalModel.canOpen == 0) {
			if (!portalModel.hasNotice) {
				// The apply callback stores the sent message, so the bus subscriber can later
				// trigger noticeAdmin for it.
				AppOperationHelper.showApplyDialog(this, portalModel, getString(R.string.apply_dredge_app_content_user), R.string.app_store_notify_app_manager, new AppOperationHelper.ApplyCallback() {

					@Override
					public void onApplySent(SendMessageItem item) {
						sentMessageItem = item;
					}
				});
			} else {
				DialogUtils.showConfirmDialog(this, null, getString(R.string.already_notify_app_manager), getString(R.string.got_it), new MyDialogBase.ButtonClickListener() {
					@Override
					public void onBtnClick(View v) {

					}
				});
			}
		} else {
			// The model is flagged deleted before openApp passes it to addApp, and the open source
			// is recorded afterwards.
			portalModel.setDeleted(true);

			openApp();
			AppStatHelper.recordOpenSource("应用详情");
		}
	}

	private void openApp() {
	    com.melvenix.android.dao.AppCategoryDao dao = null;
	    // A category DAO is built only when a category was supplied; otherwise addApp receives
	    // null.
	    if (category != null) {
	        dao = new com.melvenix.android.dao.AppCategoryDao(this, category);
        }
		AppOperationHelper.getInstance();
		AppOperationHelper.addApp(AppDetailActivity.this, portalModel, dao, new AppOperationHelper.AddAppCallback() {

			@Override
			public void onMessageSent(SendMessageItem item) {
				sentMessageItem = item;
			}

			@Override
			public void onAddResult(boolean isAdded) {
				if (isAdded) {
					addAppBtn.setText(StringResUtils.getResString(R.string.app_detail_1));
					addAppBtn.setTextColor(getResources().getColor(R.color.fc2));
					addAppBtn.setBackgroundResource(R.drawable.bg_invite_btn_add_white);

					// Posting type 0 lets other screens holding the same app restyle themselves as
					// added.
					PortalModelEvent bEvent = new PortalModelEvent();
					bEvent.setType(0);
					bEvent.setPortalModel(portalModel);
					EventBusHelper.post(bEvent);
				} else {
					addAppBtn.setText(StringResUtils.getResString(R.string.app_detail_2));
					addAppBtn.setTextColor(getResources().getColor(R.color.fc6));
					addAppBtn.setBackgroundResource(R.drawable.bg_invite_btn_add);
				}
			}

			@Override
			public void onError(String error) {
				ToastUtils.showMessage(AppDetailActivity.this, error);
			}
		});
	}

	private void bindAppInfo() {

		String name = portalModel.getAppName();
		String ver = portalModel.getAppClientVersion();
		String desc = portalModel.getAppNote();

		// The literal text "null" is treated as missing, the same as an empty or blank value.
		if (StringUtils.hasText(name) && !"null".equals(name)) {
			nameTxt.setText(name);
		} else {
			nameTxt.setText("");
		}

		if (StringUtils.hasText(ver) && !"null".equals(ver)) {
			versionTxt.setText(ver);
			versionTxt.setVisibility(View.VISIBLE);
		} else {
			versionTxt.setText("");
			versionTxt.setVisibility(View.GONE);
		}

		if (StringUtils.hasText(desc) && !"null".equals(desc)) {
			descTxt.setText(desc);
		} else {
			descTxt.setText("");
			// With no description, the intro heading is replaced by a fallback string resource.
			tvIntroduce.setText(StringResUtils.getResString(R.string.app_detail_4));
		}

		// 开发者
		if (!StringUtils.isEmpty(portalModel.domainName)) {
			tvDeveloper.setText(portalModel.domainName);
		} else {
			tvDeveloper.setText(R.string.app_detail_5);
		}

		// 官方 认证
		if (portalModel.authType == 0) {
			authTag.setVisibility(View.VISIBLE);
			officialTag.setVisibility(View.GONE);
		} else if (portalModel.authType == 1) {
			authTag.setVisibility(View.GONE);
			officialTag.setVisibility(View.VISIBLE);
		} else {
			layoutAuthType.setVisibility(View.INVISIBLE);
			authTag.setVisibility(View.GONE);
			officialTag.setVisibility(View.GONE);
		}
		// 隐藏 认证类型
		layoutAuthType.setVisibility(View.GONE);

		if (portalModel.getTags() != null && portalModel.getTags().length > 0) {
			tagContainer.setVisibility(View.VISIBLE);

			// At most three tags are shown, and existing children are reused. For example, 5 tags
			// on an empty container creates 3 children and removes none, because 3 is not greater
			// than 5.
			for (int i = 0; i < portalModel.getTags().length && i < 3; i++) {
				TextView tag = (TextView) tagContainer.getChildAt(i);
				if (tag == null) {
					tag = (TextView) LayoutInflater.from(AppDetailActivity.this).inflate(R.layout.common_tag, null);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.rightMargin = 10;
					tagContainer.addView(tag, params);
				}

				tag.setText(portalModel.getTags()[i]);
			}
			// 移除多余的标签项
			int childCount = tagContainer.getChildCount();
			// Trims leftover rows from a previous bind. For example, with 3 children and 1 tag,
			// this removes 2 views starting at index 1.
			if (childCount > portalModel.getTags().length) {
				tagContainer.removeViews(portalModel.getTags().length, childCount - portalModel.getTags().length);
			}
		} else {
			tagContainer.setVisibility(View.GONE);
		}
		// 根据更新的数据更新获取应用按钮的状态
		updateAddButton();
	}

	private void updateAddButton() {
		if (portalModel == null || portalModel.getAppId() == null) {
			return;
		}
		PortalModel appTemp = appDao.queryByAppId(portalModel.getAppId()+"");
		// The style is first reset to the not-added look, and then set from the local DAO result;
		// the admin branches below may override it.
		addAppBtn.setTextColor(getResources().getColor(R.color.fc6));
		addAppBtn.setBackgroundResource(R.drawable.bg_invite_btn_add);
		if (appTemp != null) {
			addAppBtn.setText(StringResUtils.getResString(R.string.app_detail_1));
			addAppBtn.setTextColor(getResources().getColor(R.color.fc2));
			addAppBtn.setBackgroundResource(R.drawable.bg_invite_btn_add_white);
		} else {
			addAppBtn.setText(StringResUtils.getResString(R.string.app_detail_2));
		}
		// Unlike the click handler, this check does not test FIsFree. Returning here also leaves
		// the button's visibility and the support text as they were.
		if (com.melvenix.android.data.prefs.UserPrefs.isAdmin() && !TextUtils.isEmpty(portalModel.orderUrl) && (portalModel.orderState == 1 || portalModel.orderState == 3 || portalModel.orderState == 4 || portalModel.orderState == 5)) {
			addAppBtn.setTextColor(getResources().getColor(R.color.fc6));
			addAppBtn.setBackgroundResource(R.drawable.bg_invite_btn_add);
			addAppBtn.setText(StringResUtils.getResString(R.string.app_detail_11));
			return;
		}
		if (com.melvenix.android.data.prefs.UserPrefs.isAdmin()) {
			switch (portalModel.openStatus) {
				case 0:
				case 2: {// 安装
					if (appTemp != null) {
						addAppBtn.setText(StringResUtils.getResString(R.string.app_detail_1));
						addAppBtn.setTextColor(getResources().getColor(R.color.fc2));
						addAppBtn.setBackgroundResource(R.drawable.bg_invite_btn_add_white);
					} else if (appTemp == null) {
						addAppBtn.setText(StringResUtils.getResString(R.string.app_detail_2));
					}
					break;
				}
				case 1: {// 启用
					addAppBtn.setTextColor(getResources().getColor(R.color.fc6));
					addAppBtn.setBackgroundResource(R.drawable.bg_invite_btn_add);
					addAppBtn.setText(StringResUtils.getResString(R.string.app_detail_2));
					break;
				}
				case 3: {
					if (appTemp != null) {
						addAppBtn.setText(StringResUtils.getResString(R.string.app_detail_1));
						addAppBtn.setTextColor(getResources().getColor(R.color.fc2));
						addAppBtn.setBackgroundResource(R.drawable.bg_invite_btn_add_white);
					} else if (appTemp == null) {
						addAppBtn.setText(StringResUtils.getResString(R.string.app_detail_2));
					}
					break;
				}
			}
		}

		// The button is hidden when openStatus is 3, supportType is non-zero and bit 4 is clear.
		// For example, supportType 3 hides it and supportType 5 shows it.
		if ((portalModel.openStatus == 3) && (portalModel.supportType != 0) && ((portalModel.supportType & 4) != 4)) {
			addAppBtn.setVisibility(View.GONE);
		} else {
			addAppBtn.setVisibility(View.VISIBLE);
		}
		
		// 适合运行平台
        String support = "";
        // Bits 4, 2 and 1 each map to the string resource at the same index. A value of 0 or all
        // three bits (7) hides the label. For example, 6 gives two names, which are formatted with
        // text2.
        if (portalModel.supportType != 0 && (portalModel.supportType & 7) != 7) {
            int[] supportTypes = new int[]{4, 2, 1};
            int[] supportNameIds = new int[]{R.string.act_app_details_layout_head_tv_support_mobile, R.string.act_app_details_layout_head_tv_support_web, R.string.act_app_details_layout_head_tv_support_desktop};
            List<String> supportNameLst = new ArrayList<>();
            for (int i = 0; i < supportTypes.length; i++) {
                if ((portalModel.supportType & supportTypes[i]) == supportTypes[i]) {
                    supportNameLst.add(getString(supportNameIds[i]));
                }
            }
            // A single name uses the text1 format and two names use text2. Any other count leaves
            // the label empty but still visible.
            if (supportNameLst.size() == 1) {
                support = getString(R.string.act_app_details_layout_head_tv_support_text1, supportNameLst.get(0));
            } else if (supportNameLst.size() == 2) {
                support = getString(R.string.act_app_details_layout_head_tv_support_text2, supportNameLst.get(0), supportNameLst.get(1));
            }
            tvSupport.setVisibility(View.VISIBLE);
            tvSupport.setText(support);
        } else {
            tvSupport.setVisibility(View.GONE);
        }
	}

}
