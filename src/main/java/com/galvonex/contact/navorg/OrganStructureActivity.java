/*
 * Shows a company's organization tree one department at a time: a breadcrumb path, manager rows,
 * sub-department rows, member rows and a load-more row, all in one RecyclerView. The activity is
 * the passive view of an OrganStructPresenter. Every click is forwarded to the presenter, and the
 * presenter calls back the show/set methods, which rewrite the items list that the main adapter
 * shares. onCreate must run its init steps in order: intent extras, views, adapter and providers,
 * header, bottom setting, then the presenter, whose first loadOrg fills the screen. In select mode
 * a bottom bar shows the chosen people. Outside select mode, PC-online flags are fetched through a
 * LiveData view model and written into the rows.
 */
package com.galvonex.contact.navorg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.events.CompensateInnerPersonsEvent;
import com.melvenix.android.dailog.PopMenuDialog;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.emp.prefs.CurrentUser;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.common.ui.widget.HorizontalListView;
import com.galvonex.contact.navorg.inavorg.OrganStructContract;
import com.galvonex.contact.navorg.inavorg.OrganStructPresenter;
import com.galvonex.contact.navorg.items.DividerItem;
import com.galvonex.contact.navorg.items.OrganStructItem;
import com.galvonex.contact.navorg.items.OrganStructManagersItem;
import com.galvonex.contact.navorg.items.OrganStructMembersViewItem;
import com.galvonex.contact.navorg.items.OrganStructTextItem;
import com.galvonex.contact.navorg.providers.DividerProvider;
import com.galvonex.contact.navorg.providers.LoadMoreProvider;
import com.galvonex.contact.navorg.providers.OrgProvider;
import com.galvonex.contact.navorg.providers.OrganStructMainAdapter;
import com.galvonex.contact.navorg.providers.OrganStructManagersProvider;
import com.galvonex.contact.navorg.providers.OrganStructMembersProvider;
import com.galvonex.contact.navorg.sortorg.OrganStructItemTouchHelperCallBack;
import com.galvonex.contact.personselected.bottom.PersonSelectBottomBar;
import com.galvonex.contact.request.CheckNetworkHideTypeRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.pconline.PcOnlineViewModel;
import com.galvonex.ui.crumb.NavCrumbAdapter;
import com.galvonex.ui.crumb.NavCrumbView;
import com.galvonex.ui.popup.MenuPopupWindow;
import com.galvonex.ui.titlebar.CommonSearchLayout;
import com.galvonex.ui.view.NavOrgHeaderManager;
import com.galvonex.utils.EventReporter;
import com.galvonex.utils.WaterMarkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

import com.squareup.otto.Subscribe;

public class OrganStructureActivity extends SwipeBackActivity implements View.OnClickListener, OrganStructContract.OrganStructPresenter2 {

    private RecyclerView recyclerView;
    private LinearLayout infoRootLayout;
    private LinearLayout bottomSettingLayout;
    /**
     * Row models for the main list; the same instance is handed to OrganStructMainAdapter, so it
     * is always changed in place with clear/addAll and never reassigned, or the adapter would keep
     * showing the old list.
     */
    private List<Object> items = null;
    private Intent intent;
    private boolean isSelectMode = false;
    private boolean showBottomBtnWhenEmpty = false;
    private NavCrumbView<OrgInfo> crumbView;
    private boolean isFromLightAppSetDept = false;
    private boolean isFromConcernPersons = false;
    private View selectAllLayout;
    private LinearLayout selectAllRoot;
    private ImageView selectAllImage;
    private TextView deptNameText;
    private CommonSearchLayout searchLayout;
    private boolean isEditMode = false;
    private ItemTouchHelper itemTouchHelper;
    private View emptyMemberView;

    private PopMenuDialog tipPopup;
    private PopMenuDialog lastTipPopup;

    private LoadMoreProvider loadMoreProvider;

    private OrganStructMainAdapter mainAdapter;
    private OrganStructManagersProvider managersProvider;
    private OrgProvider orgProvider;
    private DividerProvider dividerProvider;
    private OrganStructMembersProvider membersProvider;

    /**
     * Display copy of the presenter's selection, shared by reference with selectedAdapter; only
     * showSelectedPersons changes it, so the presenter stays the owner of the selection.
     */
    private List<PersonDetail> selectedPersons;
    private HorizontalListView selectedListView;
    private RelativeLayout bottomLayout;
    private TextView confirmBtn;
    private SelectedPersonAdapter selectedAdapter;

    private boolean hideCloseBtn = false;

    /**
     * Org id supplied by a light app when the light-app department flag is set; it overrides every
     * other org id source.
     */
    private String lightAppOrgId = "";
    private String schemeOrgId = "";
    /**
     * Department loaded first; resolved in readIntentExtras and stays empty when no id extra is
     * present.
     */
    private String orgId = "";
    private boolean isFromOrganSearch = false;
    private String btnText = "";
    private OrganStructContract.OrganStructView organStructView;
    OrganStructBottomSettingView bottomSettingView;

    PersonSelectBottomBar personSelectBottomBar = new PersonSelectBottomBar();

    private PcOnlineViewModel mPcOnlineViewMode;
    /**
     * Selection limit passed on to the presenter; -1 is the default when the extra is absent.
     */
    private int maxSelect = -1;

    /**
     * Main-thread handler; the runnables below are posted to it after a decor-view post, so they
     * run after the view work already queued.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    };

    private Runnable editTipRunnable = new Runnable() {
        @Override
        public void run() {
            showEditTip();
        }
    };

    private Runnable dragTipRunnable = new Runnable() {
        @Override
        public void run() {
            showDragTip();
        }
    };

    /**
     * Resets the list to its top after showItems replaces the rows.
     */
    private Runnable scrollToTopRunnable = new Runnable() {
        @Override
        public void run() {
            recyclerView.scrollToPosition(0);
        }
    };

    private Runnable createDeptTipRunnable = new Runnable() {
        @Override
        public void run() {
            showCreateDeptTip();
        }
    };

    /**
     * Set once by the hide-type network callback; afterwards showTopRight keeps the right button
     * invisible whatever the presenter asks.
     */
    private AtomicBoolean rightBtnHidden = new AtomicBoolean(false);

    /**
     * Target of the right title button or second popup entry, stored by showTopRightMenu.
     */
    private String schemeUrl = "";

    /**
     * Creates both lists before anything else uses them, then reads launch options. Org id
     * precedence: a non-blank "orgId" extra wins; otherwise a non-empty scheme org id; otherwise
     * orgId stays "". Example: orgId blank and scheme id "X" gives "X". The light-app flag then
     * overrides all of these.
     */
    private void readIntentExtras() {
        items = new ArrayList<>();
        selectedPersons = new ArrayList<>();
        intent = getIntent();
        if (intent != null) {
            isSelectMode = intent.getBooleanExtra("intent_is_selectmodel", false);
            isEditMode = intent.getBooleanExtra("intent_is_editModel", false);
            showBottomBtnWhenEmpty = getIntent().getBooleanExtra("is_show_bottom_btn_selected_empty", false);
            schemeOrgId = getIntent().getStringExtra("intent_scheme_orgid");
            maxSelect = getIntent().getIntExtra("intent_maxselect_person_count", -1);
            String orgIdTemp = getIntent().getStringExtra("orgId");
            if (StringUtils2.isBlank(orgIdTemp)) {
                orgId = StringUtils2.isEmpty(schemeOrgId) ? orgId : schemeOrgId;
            } else {
                orgId = orgIdTemp;
            }

            isFromLightAppSetDept = getIntent().getBooleanExtra("intent_isfrom_lightapp_setdetp_header", false);
            if (isFromLightAppSetDept) {
                lightAppOrgId = getIntent().getStringExtra("intent_isfrom_lightapp_orgid");
                orgId = lightAppOrgId;
            }
            isFromConcernPersons = intent.getBooleanExtra("intent_is_from_select_concernpersons", false);
            btnText = intent.getStringExtra("intent_personcontact_bottom_text");
            // An empty or missing label falls back to the default confirm text, so updateBottomBar
            // always has a prefix.
            if (TextUtils.isEmpty(btnText)) {
                btnText = ResourceUtils.getString(R.string.personcontactselect_default_btnText);
            }
            hideCloseBtn = intent.getBooleanExtra("intent_is_hide_close_btn", false);
            isFromOrganSearch = intent.getBooleanExtra("isFromOrganSearchActivity", false);
        }
    }

    /**
     * Must run after addBottomSetting, because the presenter receives bottomSettingView here. It
     * also needs the views and adapter to be ready, since loadOrg starts the first load that calls
     * back into them.
     */
    private void initPresenter() {
        organStructView = new OrganStructPresenter(this);
        organStructView.setView(this);
        organStructView.setBottomSettingView(bottomSettingView);
        // Type 1 marks selection of concern persons; -1 is used for every other launch.
        organStructView.setType(isFromConcernPersons ? 1 : -1);
        organStructView.setSelectLimit(maxSelect);
        organStructView.setIntent(getIntent());
        organStructView.loadOrg(orgId);
        // Admin login is requested only when the activity was opened in edit mode.
        if (isEditMode) {
            organStructView.adminLogin();
        }
    }

    /**
     * Binds the layout views. The crumb bar and the select-all row start hidden, and the crumb
     * adapter starts with an empty list; showOrgPath and showLoadState reveal them later. A crumb
     * tap reloads that department through the presenter.
     */
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.mOrganListview);
        infoRootLayout = (LinearLayout) findViewById(R.id.mOrganStructInfoRoots);
        bottomSettingLayout = (LinearLayout) findViewById(R.id.ll_bottom_setting);
        crumbView = (NavCrumbView) findViewById(R.id.navCrumbView);
        emptyMemberView = findViewById(R.id.nav_org_empty_member);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        crumbView.setVisibility(View.GONE);
        NavCrumbAdapter adapter = new NavCrumbAdapter(this, new ArrayList<OrgInfo>());
        crumbView.setDataSource(adapter);
        crumbView.setOnCrumbItemClickListener(new NavCrumbView.OnCrumbItemClickListener<OrgInfo>() {
            @Override
            public void onItemClick(OrgInfo crumb, int position) {
                organStructView.loadOrg(crumb.getId());
                AnalyticsUtils.onEvent("contact_toast_tap");
            }
        });
        selectAllLayout = findViewById(R.id.ly_selected_all);
        selectAllRoot = (LinearLayout) findViewById(R.id.ll_organstruct_selectedall_root);
        selectAllImage = (ImageView) findViewById(R.id.iv_organstruct_selectedall);
        deptNameText = (TextView) findViewById(R.id.tv_organstruct_deptname);
        selectAllRoot.setVisibility(View.GONE);
        selectAllLayout.setVisibility(View.GONE);
        selectAllImage.setOnClickListener(this);

        initSearchLayout();

        initPersonBottomBar();

        // The watermark is applied when either the user setting or the team's custom watermark is
        // on; onOrgStructChanged re-applies or clears it later.
        if (CurrentUser.getInstance().isWaterMarkEnabled() ||
                TeamPrefs.isCustomWatermark()) {
            WaterMarkUtil.setDefaultWatermark(this, recyclerView);
        }
    }

    /**
     * Runs after initAdapter, since orgProvider is created there; a department's check-circle tap
     * goes to the presenter as a selection of the whole department.
     */
    private void bindProviderListeners() {
        orgProvider.setClickListener(new OrgProvider.OrgClickListener() {
            @Override
            public void onCheckClick(OrgInfo orgInfo, OrganStructItem organStructItem) {
                organStructView.onOrgSelected(orgInfo, organStructItem);
            }
        });
    }

    /**
     * Refreshes the confirm button from selectedPersons. With 3 people and label "OK", the text
     * becomes "OK(3" followed by the resource suffix, and the button is enabled. With 0 it shows
     * only the label and is disabled, unless showBottomBtnWhenEmpty forces it on. The new-style
     * bottom bar gets the same state in select mode.
     */
    private void updateBottomBar() {
        scrollSelectedToEnd(); // 滚动到最后
        if (selectedPersons.size() > 0) {
            confirmBtn.setText(btnText + "(" + selectedPersons.size()
                    + getResources().getString(R.string.personcontactselect_only_circle));
            confirmBtn.setEnabled(true);
            bottomLayout.postInvalidate();
        } else {
            confirmBtn.setText(btnText);
            confirmBtn.setEnabled(false);
        }
        if (showBottomBtnWhenEmpty)
            confirmBtn.setEnabled(true);
        if (TeamPrefs.isNewContactSelectedStyle() && isSelectMode) {
            personSelectBottomBar.updateState(selectedPersons, showBottomBtnWhenEmpty, btnText);
        }
    }

    /**
     * Observes PC-online flags for the people on screen. The view model is scoped to this
     * activity, and the observer is tied to its lifecycle.
     */
    private void observeOnlineStatus() {
        mPcOnlineViewMode = ViewModelProviders.of(this).get(PcOnlineViewModel.class);
        LiveData<Map<String, Boolean>> onlineLiveData = mPcOnlineViewMode.getOnlineLiveData();
        onlineLiveData.observe(this, new Observer<Map<String, Boolean>>() {
            @Override
            public void onChanged(@Nullable Map<String, Boolean> map) {
                applyOnlineStatus(map);
            }

            public void applyOnlineStatus(Map<String, Boolean> onlineMap) {
                // A null or empty map leaves the current flags untouched, so an empty reply does
                // not mark everyone offline.
                if (onlineMap == null || onlineMap.isEmpty()) {
                    return;
                }
                if (CollectionUtils2.isEmpty(items)) {
                    return;
                }
                //拷贝列表 刷新
                List<Object> copyItems = new ArrayList<>(items);
                for (Object obj : copyItems) {
                    if (obj instanceof OrganStructMembersViewItem) {
                        PersonDetail detail = ((OrganStructMembersViewItem) obj).getPersonDetail();
                        if (detail != null) {
                            Boolean online = onlineMap.get(detail.id);
                            // An id that is missing from the map is set to offline, not left with
                            // its old value.
                            detail.pcOnline = online != null ? online : false;
                        }
                    }
                    if (obj instanceof OrganStructManagersItem) {
                        List<PersonDetail> managedsList = ((OrganStructManagersItem) obj).getManagers();
                        for (PersonDetail detail : managedsList) {
                            if (detail != null) {
                                Boolean online = onlineMap.get(detail.id);
                                detail.pcOnline = online != null ? online : false;
                            }
                        }
                    }
                }
                //更新
                updateItems(copyItems);
            }
        });
    }

    /**
     * Wires the load-more row and the member rows to the presenter.
     */
    private void setupMemberClicks() {
        loadMoreProvider.setClickListener(new LoadMoreProvider.LoadMoreListener() {
            @Override
            public void onClickededBack() {
                organStructView.loadMore();
            }
        });
        membersProvider.setItemClickListener(new OrganStructMembersProvider.MembersItemClickListener() {
            @Override
            public void onItemClicked(OrganStructMembersViewItem data) {
                // The circle type picks the action: DISABLE ignores the tap, SELECT and UN_SELECT
                // toggle the person through the presenter, and any other type (browse mode) opens
                // the person's profile with request code 2, whose result returns through
                // onActivityResult to the presenter.
                switch (data.getSelectCircleType()) {
                    case DISABLE:
                        break;
                    case SELECT:
                    case UN_SELECT:
                        if (data != null && data.getPersonDetail() != null) {
                            organStructView.onPersonToggled(data.getPersonDetail());
                        }
                        break;
                    default:
                        ActivityIntentTools.openPersonInfoForResult(OrganStructureActivity.this, data.getPersonDetail(), 2);
                        break;
                }
            }
        });
    }

    /**
     * Builds the legacy bottom bar, visible only in select mode. It starts disabled until
     * updateBottomBar sees a selection, and then initBottomSelectBar may swap in the new-style
     * bar.
     */
    private void initPersonBottomBar() {
        bottomLayout = (RelativeLayout) findViewById(R.id.person_select_bottom_layout);
        bottomLayout.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
        selectedListView = (HorizontalListView) findViewById(R.id.hlv_selected_person);
        selectedAdapter = new SelectedPersonAdapter(this, selectedPersons);
        selectedListView.setAdapter(selectedAdapter);

        confirmBtn = (TextView) findViewById(R.id.confirm_btn);
        confirmBtn.setVisibility(View.VISIBLE);
        confirmBtn.setEnabled(false);

        selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a chip toggles that person through the presenter instead of removing it
                // from selectedPersons here, so the selection changes only via
                // showSelectedPersons.
                organStructView.onPersonToggled(selectedPersons.get(position));
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                organStructView.confirmSelection();
            }
        });

        initBottomSelectBar();
    }

    private void initSearchLayout() {
        searchLayout = (CommonSearchLayout) findViewById(R.id.search_header_organ);
        // Search shows only in select mode and only when not opened from the organization search
        // page.
        searchLayout.setVisibility(isSelectMode && !isFromOrganSearch ? View.VISIBLE : View.GONE);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                organStructView.openSearch();
            }
        });

    }

    /**
     * Adds the shared header view from the singleton NavOrgHeaderManager; onDestroy resets that
     * manager.
     */
    private void addHeaderView() {
        View headerView = NavOrgHeaderManager.getInstance(this).getHeaderView();
        infoRootLayout.addView(headerView);
        NavOrgHeaderManager.getInstance(this).notifyDataSetChanged();
    }

    private void addBottomSetting() {
        bottomSettingView = new OrganStructBottomSettingView(this);
        View createView = bottomSettingView.createView();
        bottomSettingLayout.addView(createView);
    }

    /**
     * Builds the multi-type adapter over the shared items list. Each row class is registered to
     * one provider, so a new row type needs a register call here or it has no provider. In select
     * mode, dividers use a dedicated layout.
     */
    private void initAdapter() {
        mainAdapter = new OrganStructMainAdapter(items);
        mainAdapter.init();
        managersProvider = new OrganStructManagersProvider(this);
        orgProvider = new OrgProvider();
        dividerProvider = isSelectMode ? new DividerProvider(R.layout.act_organstruct_choose_persons_divider) : new DividerProvider();
        loadMoreProvider = new LoadMoreProvider();
        membersProvider = new OrganStructMembersProvider(this);

        //注册所有点击监听
        setupMemberClicks();

        mainAdapter.register(OrganStructManagersItem.class, managersProvider);
        mainAdapter.register(OrganStructItem.class, orgProvider);
        mainAdapter.register(DividerItem.class, dividerProvider);
        mainAdapter.register(OrganStructTextItem.class, loadMoreProvider);
        mainAdapter.register(OrganStructMembersViewItem.class, membersProvider);

        recyclerView.setAdapter(mainAdapter);


        // Drag reordering is attached only for an admin in edit mode; in every other case
        // itemTouchHelper stays null, which onDragStarted checks.
        if (isEditMode && Me.get().isAdmin()) {
            ItemTouchHelper.Callback callback = new OrganStructItemTouchHelperCallBack(mainAdapter);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }

        mainAdapter.setDragListener(new OrganStructMainAdapter.OrganStructMainAdapterListener() {

            @Override
            public void onItemMoved(int fromPosition, int toPosition) {
                organStructView.onItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onDragStarted(RecyclerView.ViewHolder viewHolder) {
                if (viewHolder != null && itemTouchHelper != null) {
                    itemTouchHelper.startDrag(viewHolder);
                }
            }

            @Override
            public void onOrgSelected(OrgInfo orgInfo) {
                if (orgInfo != null) {
                    // A row whose id equals this fixed id opens unassigned people: in select mode
                    // it loads them as the pseudo-org "unallotPersons" in this list, otherwise it
                    // opens a separate screen through the presenter.
                    if (orgInfo.getId().equals("unallotpersonid_20170118")) {
                        if (isSelectMode) {
                            organStructView.loadOrg("unallotPersons");
                        } else {
                            organStructView.openUnallotPersons();
                        }
                    } else {
                        // Records in team prefs that an admin in edit mode has tapped a department
                        // row, before loading it.
                        if (isEditMode && Me.get().isAdmin()) {
                            TeamPrefs.setOrganStructListClicked(true);
                        }
                        organStructView.loadOrg(orgInfo.getId());
                    }
                }
            }
        });
    }

    /**
     * Delayed by 100 ms so the horizontal list has laid out the new chips before it selects the
     * last one; the null check covers a post that runs before the adapter exists.
     */
    private void scrollSelectedToEnd() {
        selectedListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (selectedAdapter == null)
                    return;
                if (selectedAdapter.getCount() > 0) {
                    selectedListView.setSelection(selectedAdapter.getCount() - 1);
                }
            }
        }, 100);
    }

    /**
     * 提示部门可拖动排序
     */
    private void showDragTip() {
        // The adapter index of the first department row is used as a child index of the
        // RecyclerView. The one-time pref is cleared before the anchor check, so if that child is
        // absent the tip is not shown and is not offered again.
        int position = findFirstOrgIndex();
        if (position == -1) {
            return;
        }
        TeamPrefs.setDeptCanDragTip(false);
        createTipPopup(R.layout.tip_show_preinstall_org, R.id.layout_add_deptmanager_dialog);
        tipPopup.getTipTextView().setText(getResources().getString(R.string.navorg_drag_to_sort));
        if (!tipPopup.isShowing() && recyclerView.getChildAt(position) != null) {
            // Drawn upward by 25 dp so the bubble overlaps the department row.
            tipPopup.showAsDropDown(recyclerView.getChildAt(position), 0, -ImageCaptureUtil.dip2px(OrganStructureActivity.this, 25));
        }
    }


    /**
     * 提示部门可删除或编辑
     */
    private void showEditTip() {
        // Same flow as showDragTip with the edit/delete text and its own one-time pref.
        int position = findFirstOrgIndex();
        if (position == -1) {
            return;
        }
        TeamPrefs.setPreInstallDeptTip(false);
        createTipPopup(R.layout.tip_show_preinstall_org, R.id.layout_add_deptmanager_dialog);
        tipPopup.getTipTextView().setText(getResources().getString(R.string.navorg_dept_can_delete_or_edit));
        if (!tipPopup.isShowing() && recyclerView.getChildAt(position) != null) {
            tipPopup.showAsDropDown(recyclerView.getChildAt(position), 0, -ImageCaptureUtil.dip2px(OrganStructureActivity.this, 25));
        }


    }

    /**
     * Returns the index of the first OrganStructItem in items, or -1 when the list is null, empty
     * or has no department row.
     */
    private int findFirstOrgIndex() {
        if (items == null || items.isEmpty())
            return -1;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof OrganStructItem) {
                return i;
            }
        }
        return -1;
    }

    /**
     * With the new selection style in select mode, the legacy bar is hidden and the
     * PersonSelectBottomBar view is added to layout_detail_bottom; confirm goes to the presenter,
     * and the count opens the selected-people page.
     */
    private void initBottomSelectBar() {
        if (TeamPrefs.isNewContactSelectedStyle()) {
            if (isSelectMode) {
                findViewById(R.id.person_select_bottom_layout).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.layout_detail_bottom)).setVisibility(View.VISIBLE);
                View bottomPersonSelectView = personSelectBottomBar.createBottomView(new PersonSelectBottomBar.BottomBarListener() {
                    @Override
                    public void onConfirmClick() {
                        organStructView.confirmSelection();
                    }

                    @Override
                    public void onSelectedCountClick() {
                        personSelectBottomBar.openSelectedPage(OrganStructureActivity.this);
                    }
                });
                ((RelativeLayout) findViewById(R.id.layout_detail_bottom)).addView(bottomPersonSelectView);
            }
        }
    }


    /**
     * Convenience overload for a popup that is not full screen.
     */
    private void createTipPopup(int resID, int layoutID) {
        createTipPopup(resID, layoutID, false);
    }

    /**
     * Builds a tip popup with a transparent, non-focusable background. The flag picks between the
     * -1 and -2 size arguments. Both tipPopup and lastTipPopup then point to the new popup, which
     * onBackPressed and onDestroy dismiss.
     */
    private void createTipPopup(int resID, int layoutID, boolean isFullScreen) {
        if (isFullScreen) {
            tipPopup = new PopMenuDialog(OrganStructureActivity.this, -1, -1, R.style.adminlocation_popupwindow_anim, resID, layoutID);
        } else {
            tipPopup = new PopMenuDialog(OrganStructureActivity.this, -2, -2, R.style.adminlocation_popupwindow_anim, resID, layoutID);
        }
        tipPopup.setFocusable(false);
        tipPopup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        lastTipPopup = tipPopup;
    }

    /**
     * Base-class hook that sets up the title bar: title, hidden right button and close-button
     * visibility. It also starts the async check that can hide the right button.
     */
    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTitleTextWidth(getResources().getDimensionPixelSize(R.dimen.titlebar_title_maxwidth_2));
        titleBar.setTopTitle(R.string.org_root_title);
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setRightBtnText(R.string.navorg_title_setting);
        titleBar.setBtnClose(hideCloseBtn ? View.GONE : View.VISIBLE);
        titleBar.getBtn_close().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In select mode the selection is handed to the presenter as the result before the
                // activity finishes.
                if (isSelectMode) {
                    organStructView.setResultSelected();
                }
                finish();
            }
        });
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the close button is hidden, the back arrow finishes directly; otherwise the
                // presenter decides what back does.
                if (hideCloseBtn) {
                    finish();
                } else {
                    organStructView.handleBack();
                }

            }
        });
        getTitleBar().setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With the new selection style, the argument is true only while the right button's
                // text is the "select all" label, so the same button toggles between selecting and
                // unselecting.
                if (isSelectMode && TeamPrefs.isNewContactSelectedStyle()) {
                    //多选
                    organStructView.selectAllOrg(TextUtils.equals(titleBar.getTopRightBtn().getText(), ResourceUtils.getString(R.string.navorg_title_top_right_selecedall)));
                } else {
                    // The right button opens the department group when no scheme was stored or
                    // when its text is still the setting label; otherwise it routes to the stored
                    // scheme.
                    if (StringUtils2.isEmpty(schemeUrl) || TextUtils.equals(ResourceUtils.getString(R.string.navorg_title_setting), titleBar.getTopRightBtn().getText().toString())) {
                        organStructView.openDeptGroup();
                    } else {
                        SchemeRouter.route(OrganStructureActivity.this, schemeUrl, null, null);
                    }
                }
            }
        });

        // Asks the server whether the right button should be hidden; a failure changes nothing, so
        // the button's state stays as it was.
        CheckNetworkHideTypeRequest request = new CheckNetworkHideTypeRequest(new Response.ResponseCallback<Boolean>() {
            @Override
            protected void onSuccess(Boolean aBoolean) {
                handleHideType(aBoolean);
            }

            @Override
            protected void onFail(NetworkException exception) {

            }
        });

        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * On true, marks admin setting on the presenter and latches rightBtnHidden so showTopRight
     * cannot show the button again.
     */
    private void handleHideType(Boolean isHide) {
        if (isHide) {
            organStructView.setAdminSetting(true);
            rightBtnHidden.set(true);
            getTitleBar().setRightBtnStatus(View.INVISIBLE);
        }
    }


    /**
     * Inserts a page of rows ahead of the load-more row. Example: size 30 and marginPagerCount 3
     * set the default index to 26 and scan indices 17–29. Member rows get divider lines; the first
     * OrganStructTextItem found becomes the insert index. If none is found, the rows go in at 26.
     */
    @Override
    public void appendPersons(List<Object> items, int marginPagerCount, boolean isMore) {
        int index = Math.max(this.items.size() - marginPagerCount - 1, 0);
        for (int i = Math.max(this.items.size() - marginPagerCount - 10, 0); i < this.items.size(); i++) {
            if (this.items.get(i) instanceof OrganStructMembersViewItem) {
                ((OrganStructMembersViewItem) this.items.get(i)).setShowDiverLine(true);
            } else if (this.items.get(i) instanceof OrganStructTextItem) {
                index = i;
                break;
            }
        }
        this.items.addAll(index, items);
        // On the last page the load-more row is removed: after inserting 20 rows (size 50), the
        // scan starts at 42, finds the text row that moved there and removes it, then dividers are
        // redrawn.
        if (!isMore) {
            for (int i = Math.max(this.items.size() - marginPagerCount - 5, 0); i < this.items.size(); i++) {
                if (this.items.get(i) instanceof OrganStructMembersViewItem) {
                    ((OrganStructMembersViewItem) this.items.get(i)).setShowDiverLine(true);
                } else if (this.items.get(i) instanceof OrganStructTextItem) {
                    this.items.remove(i);
                    break;
                }
            }
        }
        mainAdapter.notifyDataSetChanged();
    }

    /**
     * Shows or hides the breadcrumb bar as a whole.
     */
    @Override
    public void setOrgPathVisible(Boolean more) {
        crumbView.setVisibility(more ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends the ids of all member rows and manager rows to the view model and starts loading; the
     * result arrives through the observer in observeOnlineStatus. Nothing is requested for an
     * empty list, and ids are not deduplicated.
     */
    public void requestOnlineStatus() {
        JSONArray array = new JSONArray();
        if (!CollectionUtils2.isEmpty(items)) {
            for (Object item : items) {
                if (item instanceof OrganStructMembersViewItem) {
                    PersonDetail pd = ((OrganStructMembersViewItem) item).getPersonDetail();
                    if (pd != null) {
                        array.put(pd.id);
                    }
                }
                if (item instanceof OrganStructManagersItem) {
                    List<PersonDetail> managedsList = ((OrganStructManagersItem) item).getManagers();
                    for (PersonDetail detail : managedsList) {
                        if (detail != null) {
                            array.put(detail.id);
                        }
                    }
                }
            }
            mPcOnlineViewMode.setPersons(array);
            mPcOnlineViewMode.loadOnlineStatus();
        }
    }

    /**
     * Re-applies the watermark when either setting is on; otherwise it overwrites it with empty
     * texts in transparent colors so none shows.
     */
    @Override
    public void onOrgStructChanged() {
        if (CurrentUser.getInstance().isWaterMarkEnabled() ||
                TeamPrefs.isCustomWatermark()) {
            WaterMarkUtil.setDefaultWatermark(this, recyclerView);
        } else {
            WaterMarkUtil.setWatermark(this, recyclerView, "", "",
                    ContextCompat.getColor(this, R.color.transparent),
                    ContextCompat.getColor(this, R.color.transparent));
        }
    }

    /**
     * One-time tip, guarded by an app pref, anchored 15 dp up under the right title button.
     */
    public void showCreateDeptTip() {
        if (AppPrefs.isCreateOrBindDeptGroup()) {
            AppPrefs.setCreateOrBindDeptGroup(false);
            createTipPopup(R.layout.edit_colleague_change_dept_tip, R.id.layout_add_deptmanager_dialog);
            tipPopup.getTipTextView().setText(R.string.navorg_create_or_bind_deptgroup_tips);
            tipPopup.setFocusable(false);
            tipPopup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
            if (!tipPopup.isShowing()) {
                tipPopup.showAsDropDown(titleBar.getTopRightBtn(), 0, -ImageCaptureUtil.dip2px(OrganStructureActivity.this, 15));
            }
        }
    }

    /**
     * In new-style select mode the select-all row is never shown. Otherwise showSearch chooses
     * between the select-all row (department name and check state) and the crumb bar, so exactly
     * one of them is visible.
     */
    @Override
    public void showLoadState(boolean showSearch, boolean isSelectAll, String orgName) {
        boolean showAtTop = TeamPrefs.isNewContactSelectedStyle() && isSelectMode ? false : showSearch;
        selectAllLayout.setVisibility(showAtTop ? View.VISIBLE : View.GONE);
        selectAllRoot.setVisibility(showAtTop ? View.VISIBLE : View.GONE);
        if (showAtTop) {
            deptNameText.setText(TextUtils.isEmpty(orgName) ? "" : orgName);
            selectAllImage.setImageResource(isSelectAll ? R.drawable.common_select_check : R.drawable.common_select_uncheck);
            crumbView.setVisibility(View.GONE);
        } else {
            crumbView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scrolls the crumbs to the last one so the current department stays in view.
     */
    @Override
    public void showOrgPath(List<OrgInfo> orgs) {
        crumbView.setCrumbs(orgs);
        crumbView.scrollToLast();
    }

    /**
     * A null list clears the selection. The list is filled in place because selectedAdapter holds
     * this same instance; afterwards the chips redraw and the bottom bar is recomputed.
     */
    @Override
    public void showSelectedPersons(List<PersonDetail> persons) {
        selectedPersons.clear();
        if (persons != null) {
            selectedPersons.clear();
            selectedPersons.addAll(persons);
        }
        selectedAdapter.notifyDataSetChanged();
        updateBottomBar();
    }

    /**
     * Replaces rows without the online-status request or scroll of showItems; used by the online
     * observer, so it does not trigger another fetch. A null list is ignored.
     */
    public void updateItems(List<Object> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            mainAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Full reload of the list; a null list keeps the old rows. In browse mode it then fetches
     * online status for the new rows and scrolls back to the top after the adapter change.
     */
    @Override
    public void showItems(List<Object> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            mainAdapter.notifyDataSetChanged();
            if (!isSelectMode) {
                requestOnlineStatus();
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.post(scrollToTopRunnable);
                    }
                });
            }
        }
    }

    /**
     * Skipped while the last tip is still showing, so tips do not stack; the tip itself is
     * deferred until the rows exist to anchor it.
     */
    @Override
    public void showDeptDragTip(boolean show) {
        if (show) {
            if (lastTipPopup != null && lastTipPopup.isShowing()) {
                return;
            }
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    mHandler.post(dragTipRunnable);
                }
            });
        }
    }

    /**
     * Only a true value does anything: it queues the create-department tip, which also checks its
     * own one-time pref.
     */
    @Override
    public void setDeptGroupEntryVisible(boolean show) {
        if (!show) {
            return;
        }
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                mHandler.post(createDeptTipRunnable);
            }
        });
    }

    /**
     * Refreshes the shared header's data whenever the header area becomes visible.
     */
    @Override
    public void setHeaderEntryVisible(boolean show) {
        infoRootLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            NavOrgHeaderManager.getInstance(this).notifyDataSetChanged();
        }
    }

    /**
     * Toggles the bottom settings area created in addBottomSetting.
     */
    @Override
    public void setAdminEntryVisible(boolean refreshing) {
        bottomSettingLayout.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    /**
     * The create entry (the empty-member view) shows at the root in browse mode; the list stays.
     */
    @Override
    public void setCreateEntryVisible(boolean visible) {
        emptyMemberView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Queues the edit/delete tip only when edit mode is reported.
     */
    @Override
    public void showDeptSetTip(boolean editMode) {
        if (!editMode) {
            return;
        }

        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                mHandler.post(editTipRunnable);
            }
        });
    }

    @Override
    public void showDeptRemoveTip(boolean allowSelect) {
        // Clears the team pref passed to setColleagueRole and shows the full-screen
        // name-and-managers tip aligned to the right of the title bar's root view.
        if (allowSelect) {
            TeamPrefs.setColleagueRole(false);
            createTipPopup(R.layout.navorg_bottom_setting_tips, R.id.layout_dept_add_people_tip, true);
            tipPopup.getTipTextView().setText(getResources().getString(R.string.navorg_setting_name_and_managers));
            if (!tipPopup.isShowing()) {
                tipPopup.showAtLocation(titleBar.getRootView(), Gravity.RIGHT, 0, 0);
            }
        }
    }

    @Override
    public void showDeptPrivacyTip(boolean showManagers) {
        // Clears the add-people pref and shows that layout full screen, aligned left; no text is
        // set, so the layout supplies it.
        if (showManagers) {
            AppPrefs.setAddPeopleTips(false);
            createTipPopup(R.layout.dialog_dept_add_people_tips, R.id.layout_dept_add_people_tip, true);
            if (!tipPopup.isShowing()) {
                tipPopup.showAtLocation(titleBar.getRootView(), Gravity.LEFT, 0, 0);
            }
        }
    }

    @Override
    public void showDeptAddTip(boolean showBottom) {
        // Shows the boss-and-managers tip. Dismissing it chains straight into showDragTip, so the
        // two tips appear one after the other.
        if (showBottom) {
            TeamPrefs.setDeptSetting(false);
            createTipPopup(R.layout.navorg_bottom_setting_tips, R.id.layout_dept_add_people_tip, true);
            if (lastTipPopup != null) {
                lastTipPopup.getTipTextView().setText(getResources().getString(R.string.navorg_setting_boss_and_managers));
                if (!lastTipPopup.isShowing()) {
                    lastTipPopup.showAtLocation(titleBar.getRootView(), Gravity.RIGHT, 0, 0);
                }
                lastTipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                        showDragTip();
                    }
                });
            }
        }
    }

    /**
     * With a single entry, the plain right button shows it and its click logic above applies. With
     * more, a "more" popup is used, where position 0 opens the department group and position 1
     * routes the stored scheme; any other position returns without dismissing the popup. The
     * scheme is stored in both cases.
     */
    @Override
    public void showTopRightMenu(String schemeUrl, List<String> menuList) {
        if (menuList.size() == 1) {
            titleBar.setPopUpBtnStatus(View.GONE);
            titleBar.setRightBtnStatus(View.VISIBLE);
            titleBar.setRightBtnText(menuList.get(0));
            this.schemeUrl = schemeUrl;
        } else {
            titleBar.setRightBtnStatus(View.GONE);
            titleBar.setPopUpBtnText(ResourceUtils.getString(R.string.contact_more));
            titleBar.setPopUpBtnStatus(View.VISIBLE);
            this.schemeUrl = schemeUrl;
            MenuPopupWindow mWindow = new MenuPopupWindow(this, menuList);
            titleBar.setTopPopClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.showAsDropDown(titleBar.getPopUpBtn(), -125, -50);
                }
            });
            mWindow.setOnMenuItemClickListener(new MenuPopupWindow.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            organStructView.openDeptGroup();
                            break;
                        case 1:
                            SchemeRouter.route(OrganStructureActivity.this, OrganStructureActivity.this.schemeUrl, null, null);
                            break;
                        default:
                            return;
                    }
                    mWindow.dismiss();
                }
            });
        }
    }

    /**
     * The latch from handleHideType wins over any request to show the button.
     */
    @Override
    public void showTopRight(boolean show, String msg) {
        if (show && !rightBtnHidden.get()) {
            titleBar.setRightBtnStatus(View.VISIBLE);
            titleBar.setRightBtnText(msg);
        } else {
            titleBar.setRightBtnStatus(View.INVISIBLE);
        }
    }

    /**
     * Forwards every result, including the profile request code 2, to the presenter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        organStructView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Closes any open tip before navigating, so the popup does not outlive the step; the back
     * routing then matches the title bar's back arrow.
     */
    @Override
    public void onBackPressed() {
        if (tipPopup != null) {
            tipPopup.dismiss();
        }
        if (lastTipPopup != null) {
            lastTipPopup.dismiss();
        }
        if (hideCloseBtn) {
            finish();
        } else {
            organStructView.handleBack();
        }
    }

    /**
     * Only the select-all check image is registered with this listener in the shown code.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_organstruct_selectedall: {
                organStructView.selectAllPending(true);
            }
            break;
        }
    }

    /**
     * The order matters: readIntentExtras creates the lists and flags that the views and adapter
     * use; initAdapter creates the providers used by bindProviderListeners; addBottomSetting
     * precedes initPresenter, which takes its view; the bus registration is undone in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_organstruct_main);
        readIntentExtras();
        initActionBar(this);
        initViews();
        initAdapter();
        addHeaderView();
        addBottomSetting();
        bindProviderListeners();
        initPresenter();
        EventReporter.reportEvent("contact_org_open");
        BusProvider.register(this);
        observeOnlineStatus();
    }

    /**
     * Dismisses any tip still open, resets the singleton header manager so its state does not
     * carry over to the next screen, and unregisters from the event bus.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tipPopup != null) {
            tipPopup.dismiss();
        }
        if (lastTipPopup != null) {
            lastTipPopup.dismiss();
        }
        NavOrgHeaderManager.getInstance(this).reset();
        BusProvider.unregister(this);
    }

    /**
     * Otto subscriber: a compensate-inner-persons event makes the presenter reload the current
     * department; a null event is ignored.
     */
    @Subscribe
    public void refreshViewByCompensateInnerPersons(CompensateInnerPersonsEvent event) {
        if (event == null) {
            return;
        }
        organStructView.refreshOrg();
    }
}
