/*
 * Shows the user's teams from a local database through a cursor loader, plus a separate "SPACE"
 * item, and lets the user switch to a team, leave it, dissolve it or set it as the common one.
 * onCreateView builds the views, wires the listeners and reads the host activity's intent. When
 * that intent asks for a refresh, requestMyCompanies runs a background task that fetches the
 * default network id, syncs the company list and counts contacts, then updates the admin mode, the
 * on-team layout and the space item on the UI thread. The loader started in onActivityCreated
 * hands each cursor to updateCursor, which chooses between the join guide and the team list. Team
 * operations go through the TeamOperateViewModel, which reports back through closePage, showToast
 * and setCreatorName, while the shared fields count and rightName gate the admin tip and how
 * clicks are handled.
 */
package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.PopMenuDialog;
import com.melvenix.android.dao.MyCompanyDataHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.iview.TeamOperateView;
import com.melvenix.android.ui.activity.MyCompanyActivity;
import com.melvenix.android.ui.adapter.MyCompanyAdapter;
import com.melvenix.android.ui.viewmodel.TeamOperateViewModel;
import com.melvenix.android.ui.viewmodel.TeamOperateViewModelImpl;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.message.openserver.CreateExperienceTeamReq;
import com.dornemex.eas.eclite.message.openserver.CreateExperienceTeamResp;
import com.dornemex.eas.eclite.message.openserver.GetDefaultNetworkIdReq;
import com.dornemex.eas.eclite.message.openserver.GetDefaultNetworkIdResp;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.eas.eclite.ui.utils.ToastUtils;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.web.ui.WebLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人工作圈
 */
public class MyCompanyFragment extends KDBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>
        ,TeamOperateView {
    private ListView companyListView;
    private FrameLayout onTeamLayout;
    private LinearLayout spaceItemLayout;
    private ImageView spaceIcon;
    private TextView spaceName;
    private Button createCompanyButton;
    private Button joinCompanyButton;
    private Button experienceButton;
    private Button freshGuideButton;
    private LinearLayout noJoinLayout;
    private MyCompanyAdapter adapter;
    private List<CompanyContact> companyContacts;
    /**
     * Created in onCreateView and used by the loader, the background task in requestMyCompanies
     * and the SPACE lookups, so it is null until the view exists.
     */
    private MyCompanyDataHelper dataHelper=null;
    private String guideUrl = AppConfig.host + "/operate/newguys/?_t=android";
    /**
     * Overwritten by both refreshSpaceItem and shouldShowJoinGuide with the latest "SPACE" row, or
     * null when there is none.
     */
    private CompanyContact spaceContact;
    /**
     * Keeps the LoginFlow started after an experience team is created.
     */
    LoginFlow companyJoinTask;
    private View footerView = null;
    /**
     * Read from the intent extra "mefragment_right_name"; admin-only paths run only when it equals
     * meTitleRight.
     */
    private String rightName;
    /**
     * Created and bound to this view in onCreate, before any listener can call it.
     */
    private TeamOperateViewModel teamViewModel;
    
    private View tipsFooter = null;
    /**
     * Rebuilt by initAdminTip every time the tip is about to be shown.
     */
    private PopMenuDialog adminTipPopup;

	/**
	 * Must run before initListeners, which uses companyListView and the adapter created here.
	 */
	private void initViews(final View v) {

        spaceItemLayout = (LinearLayout) v.findViewById(R.id.my_space_item);
        spaceIcon = (ImageView) v.findViewById(R.id.my_space_icon);
        spaceName= (TextView) v.findViewById(R.id.my_space_name);
        companyListView = (ListView) v.findViewById(R.id.my_company_listview);
        noJoinLayout=(LinearLayout)v.findViewById(R.id.ll_show_when_nojoin);
        onTeamLayout= (FrameLayout)v.findViewById(R.id.ll_show_when_onteam);
        experienceButton=(Button)v.findViewById(R.id.btn_experence_yjz);
        joinCompanyButton=(Button) v.findViewById(R.id.tv_joincompany);
        createCompanyButton=(Button) v.findViewById(R.id.tv_create_newcompany);
        freshGuideButton=(Button) v.findViewById(R.id.fresh_guide_btn);
        footerView =LayoutInflater.from(mActivity).inflate(R.layout.act_my_company_tips_footer, null);
        tipsFooter =footerView.findViewById(R.id.my_company_tips_footer);
        // The footer is added before setAdapter and is not selectable; older platform versions
        // require footers to be added before the adapter.
        companyListView.addFooterView(footerView,null,false);
        tipsFooter.setVisibility(View.GONE);
        companyContacts = new ArrayList<CompanyContact>();
        adapter = new MyCompanyAdapter(mActivity);
        companyListView.setAdapter(adapter);

        joinCompanyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onJoinCompanyClick();

            }
        });
        createCompanyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
				onCreateCompanyClick();

            }
        });
        experienceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Disabling the button stops repeated taps from sending several create requests;
                // only the failure branch in createExperienceCompany turns it back on.
                experienceButton.setClickable(false);
                experienceButton.setEnabled(false);
                experienceButton.setFocusable(false);
                createExperienceCompany(Me.get().userId);
            }
        });
        freshGuideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebLauncher.openUrlTitled(mActivity, guideUrl, getResources().getString(R.string.newuser_guide));
            }
        });

	}

    private void initListeners() {
        companyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The click position counts header views, so their count is subtracted to get the
                // adapter index; with no headers the offset is 0.
                CompanyContact companyContact = (CompanyContact) adapter
                        .getItem(position - companyListView.getHeaderViewsCount());
                onCompanyClick(companyContact);
            }

        });

        adapter.setOnCompanyOperateListener(new MyCompanyAdapter.OnCompanyOperateListener() {

            @Override
            public void onExitClick(final CompanyContact contact, boolean isCreator) {
                // A creator is not offered the exit dialog; instead the creator name is loaded,
                // and the view model delivers it to setCreatorName, which shows an explanation.
                if (isCreator) {
                    teamViewModel.loadCreatorName(contact.creatorId);
                } else {
                    DialogUtils.showTwoButtonDialog(getActivity(), ResourceUtils.getString2(R.string.company_dialog_exit_company_title), ResourceUtils
                                    .getString2(R.string.company_dialog_exit_company_msg),
                            ResourceUtils.getString2(R.string.btn_dialog_cancel), null, ResourceUtils.getString2(R.string.btn_dialog_ok),
                            new MyDialogBase.ButtonClickListener() {
                                @Override
                                public void onBtnClick(View v) {
                                    // quitTeam runs only after the user confirms in the dialog;
                                    // cancel does nothing.
                                    teamViewModel.quitTeam(contact.networkId);
                                }
                            }).show();
                }
            }

            @Override
            public void onDestroyClick(final CompanyContact contact) {

                DialogUtils.showTwoButtonDialog(getActivity(), ResourceUtils.getString2(R.string.company_dialog_destroy_company_title),
                        ResourceUtils.getString2(R.string.company_dialog_destroy_company_msg),
                        ResourceUtils.getString2(R.string.btn_dialog_cancel), null, ResourceUtils.getString2(R.string.btn_dialog_ok),
                        new MyDialogBase.ButtonClickListener() {
                            @Override
                            public void onBtnClick(View v) {
                                teamViewModel.dissolveTeam(contact.networkId);
                            }
                        }).show();
            }

            @Override
            public void onSetCommonClick(final CompanyContact contact) {

				DialogUtils.showNormalDialog(getActivity(), ResourceUtils.getString2(R.string.company_dialog_common_company_title),
						ResourceUtils.getString2(R.string.company_dialog_common_company_msg), 7,
						ResourceUtils.getString2(R.string.btn_dialog_cancel),
						null, ResourceUtils.getString2(R.string.btn_dialog_ok), new MyDialogBase.ButtonClickListener() {
					@Override
					public void onBtnClick(View v) {
						// The common team is identified by eid, while quit and dissolve use
						// networkId.
						teamViewModel.setCommonTeam(contact.eid);
						AnalyticsUtils.traceEvent("common_team_sure_click");
					}
				}).show();
            }

        });
    }

    private final String meTitleRight=ResourceUtils.getString2(R.string.me_title_right_1);

	private final int maxCount=10;
	
    /**
     * Sends an analytics event with a source parameter; onCompanyClick calls it instead of
     * navigating when an admin opened this page from the title entry.
     */
    private void reportModifyContact(){
    	HashMap<String, String> mapEvent = new HashMap<String, String>();
    	mapEvent.put(ResourceUtils.getString2(R.string.source), ResourceUtils.getString2(R.string.experience_team));
    	AnalyticsUtils.traceEventWithParams("contact_mng_modify", mapEvent);
    }

	/**
	 * Number of contact rows. It is written on the background thread in run and read on the UI
	 * thread in onSuccess, showAdminTip and onCompanyClick, and it stays 0 until the first request
	 * finishes.
	 */
	int count=0;

    /**
     * Stays -1 until a request has been started; onDestroy uses it to cancel that request.
     */
    private int requestId=-1;
    /**
     * Shows a loading dialog, then does network and database work off the UI thread in run.
     * onSuccess or onFail updates the views and dismisses the dialog.
     */
    private void requestMyCompanies() {
        LoadingDialogHelper.getInstance().showLoadingMessage(mActivity,ResourceUtils.getString2(R.string.contact_please_wait));
        requestId=BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback() {
			// Filled by send inside run and read later in onSuccess.
			GetDefaultNetworkIdResp defaultNetworkResp = new GetDefaultNetworkIdResp();
            @Override
            public void onFail(Object cookie, AbsException exception) {
                // When the fragment is detached, the callback returns before touching the views,
                // so the loading dialog is not dismissed here either.
                if (getActivity()==null) {
                    return;
                }
				LoadingDialogHelper.getInstance().dismissLoading();
				((MyCompanyActivity) getActivity()).showPopMenu(false);
            }

            @Override
            public void run(Object cookie) throws AbsException{
				// The default network id is fetched first, then the company list is synced, then
				// the rows are counted, so count reflects the freshly synced data.
				NetRequestSender
						.send(new GetDefaultNetworkIdReq(), defaultNetworkResp);
                AccountCheck.getInstance().syncCompanyList(mActivity);
                count = dataHelper.getContactCount();
            }

            @Override
            public void onSuccess(Object cookie) {
                if (getActivity()==null) {
                    return;
                }
				// The pop menu flag is true only when the current network id equals the default
				// one. A null saved id becomes "", so with a saved id of null and a default of
				// "abc" the flag is false and no NullPointerException occurs.
				if (defaultNetworkResp != null && defaultNetworkResp.isOk()) {
					String currentId = UserPrefs.getNetworkId() == null ? "" : UserPrefs.getNetworkId();
					((MyCompanyActivity) getActivity()).showPopMenu(currentId.equals(defaultNetworkResp.defaultNetworkId));
				}else {
					((MyCompanyActivity) getActivity()).showPopMenu(false);
				}

                // Holds only when count is exactly 1. With a single team, the on-team layout
                // follows personal-space mode and admin mode follows the user's admin flag; with 0
                // or 2 or more teams, both are turned off.
                if (count > 0&&count==1) {
                    if(UserPrefs.isPersonalSpace()){
                        onTeamLayout.setVisibility(View.VISIBLE);
                    }else{
                        onTeamLayout.setVisibility(View.GONE);
                    }


                    if (Me.get().isAdmin()) {
                        adapter.setAdminMode(true);            
                    }else{
                    	 adapter.setAdminMode(false); 
					}
                }else {
                    onTeamLayout.setVisibility(View.GONE);
                    adapter.setAdminMode(false);
                }

                // The admin-tip check waits until the decor view has run its queued work and is
                // then posted on the fragment's handler.
                mActivity.getWindow().getDecorView().post(new Runnable(){
                    @Override
                    public void run() {
                        handler.post(refreshCheckRunnable);
                    }
                });

                adapter.notifyDataSetChanged();
                refreshSpaceItem();
                LoadingDialogHelper.getInstance().dismissLoading();
            }
        });
    }
	
	/**
	 * Built while the fragment is constructed, so it posts to the looper of that thread.
	 */
	private Handler handler = new Handler();
    /**
     * Outside personal-space mode it tries the admin tip; showAdminTip checks its own further
     * conditions.
     */
    private Runnable refreshCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (!UserPrefs.isPersonalSpace()) {
                showAdminTip();
            }
        }
    };
    /**
     * Looks up the "SPACE" row. When one exists, the item is shown and a tap goes through the same
     * onCompanyClick path as the list rows; otherwise the item is hidden.
     */
    private void refreshSpaceItem() {
        spaceContact = dataHelper.findByNetworkSubType("SPACE");
        if (spaceContact != null) {
            spaceItemLayout.setVisibility(View.VISIBLE);
            // The icon and name are set only when networkName is present, so a row without a name
            // keeps whatever the views showed before.
            if (spaceContact.networkName != null) {
                String logoUrl = spaceContact.networkPhotoUrl;
                ImageLoaderUtils.displayTransformedImage(mActivity, logoUrl, spaceIcon, R.drawable.changeteam_tip_placeholder, true);
                spaceName.setText(""+spaceContact.networkName);
            }
            spaceItemLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    onCompanyClick(spaceContact);
                }

            });
        }else {
            spaceItemLayout.setVisibility(View.GONE);
		}
    }
    
    /**
     * Returns false when a SPACE row exists. Otherwise, if the adapter has rows, it returns true
     * only when the first row's unstatus is "APPLYED"; with a null or empty adapter it returns
     * true. For example, with no SPACE row and a first row of "JOINED", the result is false.
     */
    private boolean shouldShowJoinGuide(){
        spaceContact = dataHelper.findByNetworkSubType("SPACE");
        if(spaceContact!=null){
            return false;
        }
        if (adapter != null && adapter.getCount() > 0) {
            CompanyContact companyContact = (CompanyContact) adapter.getItem(0);
            if (companyContact != null && "APPLYED".equals(companyContact.unstatus)) {
                return true;
            }
            return false;
        }
        return true;
    }


    private void onCreateCompanyClick() {
		AnalyticsUtils.traceEvent("band_find_create");
		AnalyticsUtils.traceSourceEvent("\u6211\u7684\u5de5\u4f5c\u570f\u53f3\u4e0a\u89d2");
        AnalyticsUtils.traceEvent("space_me_teamlist_ctesteteam_button_click");

        // Opens the create-team screen with an empty first argument and source code "17".
        ActivityIntentTools.openCreateCompany(mActivity, "", "17");
		
    }


    private void onJoinCompanyClick() {
        ActivityIntentTools.openJoinCompany(mActivity, "MYCOMPANY");
    }


    /**
     * Shows nothing unless every gate passes: a rightName equal to meTitleRight, an admin user,
     * exactly one team and the preference flag still on.
     */
    private void showAdminTip(){
        if(StringUtils2.isEmpty(rightName)||!rightName.equals(meTitleRight)||!Me.get().isAdmin() || count!=1 ||!AppPrefs.isShowChangeTeamName()){
            return ;
        }
        // The preference is cleared before showing, so once shown the tip does not appear again
        // while the flag stays false.
        AppPrefs.setShowChangeTeamName(false);
        initAdminTip(R.layout.edit_colleague_change_dept_tip, R.id.layout_add_deptmanager_dialog);
        if(!adminTipPopup.isShowing()){
            // Anchored under the list and pulled up by 65dp, converted to pixels for this device.
            adminTipPopup.showAsDropDown(companyListView, 0, -ImageCaptureUtil.dip2px(mActivity, 65));
        }
    }
    
    /**
     * Each call makes a new popup on the application context from the given layout and parent ids.
     * It is not focusable and has a transparent background.
     */
    private void initAdminTip(int viewID, int parentID) {
        adminTipPopup = new PopMenuDialog(MelvenixApplication.getContext(), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                R.style.adminlocation_popupwindow_anim, viewID, parentID);
        adminTipPopup.getTipTextView().setText(R.string.company_change_name);
        adminTipPopup.setFocusable(false);
        adminTipPopup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
    }
    
    /**
     * An empty userId returns without sending a request. Otherwise the request carries the user id
     * and the login account and runs with a progress dialog.
     */
    private void createExperienceCompany(String userId){
        if(StringUtils2.isEmpty(userId)){
            return;
        }
        CreateExperienceTeamReq request = new CreateExperienceTeamReq();
        request.userId=userId;
        request.userName=UserPrefs.getLoginAccount();
        CreateExperienceTeamResp response = new CreateExperienceTeamResp();
        NetClient.executeWithDialog(mActivity, request, response, new NetCallback<NetResponse>() {
            @Override
            public void onResponse(NetResponse result) {
                // On success the returned eid starts a LoginFlow into the new experience team. On
                // failure the button is enabled again and the server error is shown, or a generic
                // message when the error is empty.
                if(result.isSuccess()){
                        CreateExperienceTeamResp resp= (CreateExperienceTeamResp) result;
                        String experienceTeamId=resp.eid;
                        companyJoinTask=new LoginFlow(mActivity,experienceTeamId);
                        companyJoinTask.login();
                }else {
                    experienceButton.setClickable(true);
                    experienceButton.setEnabled(true);
                    experienceButton.setFocusable(true);
                    String error=result.getError();
                    error=StringUtils2.isEmpty(error)? ResourceUtils.getString2(R.string.request_server_error):error;
                    ToastUtils.showToastText(mActivity, error);
                }
                
            }
        });
        
    }
	
    /**
     * A null contact is ignored. An admin who came from the title entry and has exactly one team
     * gets only the analytics report and no navigation.
     */
    private void onCompanyClick(CompanyContact companyContact) {
    	     if(companyContact==null){
    	    	 return ;
    	     }
    	     if(!StringUtils2.isEmpty(rightName)&&rightName.equals(meTitleRight)) {
    	     	if(Me.get().isAdmin()&&count==1){
                    reportModifyContact();
                    return;
                }
             }
    	     // Joined teams are switched to, and any other status opens the team introduction
    	     // page. A joined team with a null id, or the one that is already current, just closes
    	     // the activity.
    	     if("JOINED".equals(companyContact.unstatus)) {
				String lastNetworkId = UserPrefs.getNetworkId();
				if (companyContact.networkId == null || companyContact.networkId.equals(lastNetworkId)) {
					mActivity.finish();
				} else {
					// The relation flag is cleared before the switch starts.
					UserPrefs.setRelation(false);
					// 如果非最近工作圈 就进行 网络请求
					if (mActivity != null) {
						// Casting to MyCompanyActivity to read fromLogin means the host must be
						// that activity.
						ActivityIntentTools.openSwitchCompany(mActivity, companyContact.networkId, ((MyCompanyActivity) mActivity).fromLogin);
					} else {
						ActivityIntentTools.switchCompany(mActivity, companyContact.networkId);
					}
					AnalyticsUtils.traceEvent("band_switch_open");
					// After the switch is launched, the home activity instance is finished.
					HomeMainFragmentActivity.finishInstance();
				}
			}else {
                ActivityIntentTools.openCompanyIntroduce(mActivity, companyContact, 0,"MYCOMPANY");
             }


    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view model exists before onCreateView, and onDestroy releases it.
		teamViewModel = new TeamOperateViewModelImpl();
		teamViewModel.onCreate();
        teamViewModel.setView(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.act_my_company, container,false);
		// dataHelper has to exist before onNewIntent starts the background task and before
		// onActivityCreated starts the loader, since both call it.
		dataHelper=new MyCompanyDataHelper(mActivity);
        initViews(v);
        initListeners();
        onNewIntent(mActivity.getIntent());
		return v;
	}

	/**
	 * Public so the host can forward later intents. Without an intent, or without the extra, it
	 * refreshes, and a null intent leaves rightName unchanged.
	 */
	public void onNewIntent(Intent intent) {
        boolean ifNeedRefresh = true;
        if (intent != null) {
            ifNeedRefresh = intent.getBooleanExtra("BUNDLE_MYCOMPANY_IFNEEDREFRESH", true);
            rightName = intent.getStringExtra("mefragment_right_name");
        }
		if (ifNeedRefresh) {
            requestMyCompanies();
        }
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 gets its loader from dataHelper in onCreateLoader and delivers results to
        // onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the background request by its stored id and then releases the view model.
        BackgroundTask.getInstance().getTaskManager().cancelTask(requestId, true);
        teamViewModel.onDestroy();
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return dataHelper.getCursorLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        updateCursor(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Drops the adapter's cursor when the loader's data is no longer valid.
        adapter.changeCursor(null);
    }

    /**
     * A null or empty cursor still reaches the adapter, but the layout visibility is left as it
     * was. With rows, the join guide either shows the guide button and hides the on-team layout,
     * or the no-join layout is hidden.
     */
    public void updateCursor(Loader<Cursor> loader, Cursor cursor) {
        // 设置适配器的列表数据
        adapter.changeCursor(cursor);
        // 根据数据判断是否显示
        if (cursor != null && cursor.getCount() > 0) {
            if (shouldShowJoinGuide()) {
                freshGuideButton.setVisibility(View.VISIBLE);
                onTeamLayout.setVisibility(View.GONE);
            } else {
                noJoinLayout.setVisibility(View.GONE);
            }

        }
    }
    
    /**
     * 当前是否已经加入公司
     */
    public boolean hasCompany() {
    	// True when a SPACE row exists or when the first list row is in a status other than
    	// "APPLYED".
    	return !shouldShowJoinGuide();
    }


    @Override
    public void closePage() {
        // The view model calls this after a team operation, and it reloads the list rather than
        // closing the page.
        requestMyCompanies();
    }


    @Override
    public void showToast(String title) {
    	ToastUtils2.showToast(getContext(), title);
    }

	/**
	 * The result of loadCreatorName: an empty name shows the generic exit error, and any other
	 * name is placed into the formatted message.
	 */
	@Override
	public void setCreatorName(String subtitle) {
    	if(StringUtils2.isEmpty(subtitle)){
			DialogUtils.showConfirmDialog(getActivity(),null,ResourceUtils.getString2(R.string.company_dialog_error_exit_company_1),
			ResourceUtils.getString2(R.string.i_know_tips),null);		
    	}else{
			DialogUtils.showConfirmDialog(getActivity(),null,ResourceUtils.getFormattedString(R.string.company_dialog_error_exit_company_2,subtitle),
			ResourceUtils.getString2(R.string.i_know_tips),null);    		
    	}
	}
}
