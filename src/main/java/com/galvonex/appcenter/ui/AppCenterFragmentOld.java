/*
 * Shows a list of apps in one of four modes chosen by showType, with a search bar in mode 2 and an
 * ad banner header in mode 1. onCreateView maps showType to a category key in mCategory, builds
 * the list, banner and search bar, and then attaches an AppCenterPresenter that pushes results
 * back through the view callbacks: showApps, showAds, showLoadingState and setEmptyVisibility. An
 * AppCenterModelOld registered in onCreate carries out app removal and reports the outcome through
 * onRemoveAppSuccess or onRemoveAppError. A bus subscriber reloads the list, or reruns the search,
 * when an ItemType event of type 0 to 3 arrives. setCategory or setShowType must be called before
 * onCreateView, because showType and category are read there.
 */
package com.galvonex.appcenter.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.melvenix.android.base.BaseEvent;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.BusProvider;
import com.dornemex.eas.eclite.model.CommonAd;
import com.galvonex.appcenter.AppCenterR;
import com.galvonex.appcenter.helper.AppOpenHelper;
import com.galvonex.newappcenter.ui.search.AppSearchActivity;
import com.galvonex.appcenter.adapter.AppListAdapter2;
import com.galvonex.appcenter.entity.AppCategory;
import com.galvonex.appcenter.model.AppCenterModelOld;
import com.galvonex.appcenter.ui.presenter.AppCenterPresenter;
import com.galvonex.appcenter.ui.contract.AppCenterViewContract;
import com.galvonex.appcenter.view.AppBannerContainer;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.newappcenter.itemtype.ItemType;
import com.galvonex.newappcenter.ui.detail.AppDetailActivity;
import com.galvonex.newappcenter.ui.detail.AppModifyScopeActivity;
import com.galvonex.newappcenter.util.AppLauncher;
import com.galvonex.room.appcenter.AppEntity;
import com.galvonex.service.appmodule.AppModuleServiceFacade;
import com.galvonex.service.appmodule.AppWebNavigator;
import com.galvonex.utils.dialog.DialogBuilder;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.List;

/**
 * 应用中心 fragment
 */
public class AppCenterFragmentOld extends KDBaseFragment implements View.OnClickListener, AppCenterModelOld.AppEditListener, AppCenterViewContract.AppCenterViewCallback {

    private ListView listView;
    private View noDataView;
    private AppListAdapter2 adapter;
    /**
     * Registered with the bus in onCreate and unregistered in onDestroy, so it receives events
     * only between those two callbacks.
     */
    private PortalModelSubscriber portalSubscriber = new PortalModelSubscriber();

    private EditText searchEdit;
    private ImageView searchClear;

    /**
     * Created in onCreate and used here only for removeApp; its results come back through the
     * AppEditListener callbacks of this fragment.
     */
    private AppCenterModelOld model;

    // 搜索框
    protected View searchBox;

    private TextView searchButton;

    /**
     * Set by setCategory. Its categoryId is read only for showType 1, but the object is passed to
     * every refreshAppList call.
     */
    private AppCategory category = null;
    private LoadingFooter loadingFooter;
    private View dividerView;

    /**
     * Category key sent to the presenter for loads and searches; it is derived from showType in
     * onCreateView.
     */
    private String mCategory = null;
    /**
     * Starts at 1 and is never changed in this class, so every refresh asks for page 1.
     */
    private int mCurrentPage = 1;
    private int appCount;
    /**
     * 0 is recommended, 1 is a given category, 2 is search box and 3 is opened apps, matching the
     * switch in onCreateView.
     */
    private int showType;

    /**
     * Created in onCreateView, so any callback that can run earlier has to cope with null.
     */
    private AppCenterPresenter presenter;
    private AppBannerContainer bannerContainer;

    /**
     * 初始化EditText
     */
    private void initSearchBar(View view) {
        searchBox = view.findViewById(AppCenterR.IdRes.app_center_searchbox);
        // The search box is visible only in search mode (showType 2) and hidden in the other
        // modes.
        searchBox.setVisibility(showType == 2 ? View.VISIBLE : View.GONE);

        searchEdit = view.findViewById(AppCenterR.IdRes.txtSearchedit);
        searchEdit.setHint(ResourceUtils.getString(AppCenterR.StringRes.app_center_2));

        searchButton = view.findViewById(AppCenterR.IdRes.searchBtn);
        searchButton.setText(AppCenterR.StringRes.app_detail_8);
        searchButton.setVisibility(View.VISIBLE);

        searchClear = view.findViewById(AppCenterR.IdRes.search_header_clear);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s. Clearing the text also hides the empty-state
                // view, so a "no results" view from the last search disappears.
                String ss = searchEdit.getText().toString();
                if (ss != null && ss.length() > 0) {
                    searchClear.setVisibility(View.VISIBLE);
                } else {
                    searchClear.setVisibility(View.GONE);
                    noDataView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's search action or an Enter key; event can be null for IME
                // actions, hence the check. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    presenter.search(searchEdit.getText().toString().trim(), mCategory);
                    return true;
                }
                return false;
            }
        });
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which hides the clear button and the
                // empty view; it does not rerun the search.
                searchEdit.setText("");
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the separate search screen instead of searching inside this list.
                AppSearchActivity.AppSearchLauncher.start(mActivity);
            }
        });

    }

    private void initListView(View view) {

        // The banner container is created for every showType, but it is bound to a view only in
        // showType 1.
        bannerContainer = new AppBannerContainer<CommonAd>(mActivity) {

            public void onAdSelected(CommonAd ad, int pos) {
                AppModuleServiceFacade.getAppAdProvider().onAdShow(ad);
            }

            public void bindAd(CommonAd ad, ImageView bannerIv, View closeBtn) {
                ImageLoaderUtils.displayImage(AppCenterFragmentOld.this.mActivity, ad.pictureUrl, bannerIv, AppCenterR.DrawableRes.appstore_img_bannerplaceholder);
                closeBtn.setVisibility(ad.canClose ? View.VISIBLE : View.GONE);
                // Reports an ad show each time an item is bound; onAdSelected reports another show
                // when the item is selected.
                AppModuleServiceFacade.getAppAdProvider().onAdShow(ad);
            }

            @Override
            public void bindItemView(CommonAd adObj, ImageView bannerIv, View closeBtn) {
                bindAd(adObj, bannerIv, closeBtn);
            }

            @Override
            public void onItemClick(CommonAd adObj) {
                CommonAd ad = adObj;
                onAdClick(ad);
            }

            // The analytics event is logged even for a null ad; only a non-null ad opens its
            // detailUrl, titled with ad.title, and is reported as clicked.
            public void onAdClick(CommonAd ad) {
                AnalyticsUtils.logEvent("pinpaiClick");
                if (ad != null) {
                    AppModuleServiceFacade.getJumpProvider()
                            .openUrl(AppCenterFragmentOld.this.mActivity, ad.detailUrl, null, null, ad.title, null);
                    AppModuleServiceFacade.getAppAdProvider().onAdClick(ad);
                }
            }

            @Override
            public void onItemClose(CommonAd item, int position) {
                AppModuleServiceFacade.getAppAdProvider().onAdClose(item);
            }

            public void onBannerSelected(Object adObj, int pos) {
                // The cast requires every banner item to be a CommonAd.
                CommonAd ad = (CommonAd) adObj;
                onAdSelected(ad, pos);
            }
        };

        initSearchBar(view);

        noDataView = view.findViewById(AppCenterR.IdRes.app_center_nodata);
        listView = view.findViewById(AppCenterR.IdRes.app_center_listview);

        if (showType == 2) {
            // Search mode removes the list's top padding and keeps the other three sides.
            listView.setPadding(listView.getPaddingLeft(), 0, listView.getPaddingRight(), listView.getPaddingBottom());
        }
        // The footer is added before setAdapter so that it wraps the adapter and can show paging
        // state through showLoadingState.
        loadingFooter = new LoadingFooter(mActivity);
        listView.addFooterView(loadingFooter.getView());
        // Only showType 1 gets the header holding the banner and divider. For other types,
        // dividerView stays null and the banner is never attached, which is why showAds
        // null-checks the divider.
        if (showType == 1) {
            View headView = LayoutInflater.from(mActivity).inflate(AppCenterR.LayoutRes.fag_common_app_header_diver, null);
            dividerView = headView.findViewById(AppCenterR.IdRes.tv_divider_line);

            bannerContainer.bindView(headView);
            listView.addHeaderView(headView, null, false);
        }

        adapter = new AppListAdapter2(mActivity, showType);
        listView.setAdapter(adapter);
        adapter.setListener(new AppListAdapter2.AppItemListener() {

            // Despite its name, this callback asks for confirmation to remove the app.
            @Override
            public void onOpenApp(int postion, final AppEntity entity) {
                showDeleteDialog(entity);
            }

            @Override
            public void onDetail(int position, AppEntity app) {
                // Opens the scope screen in its simple form for this app.
                AppModifyScopeActivity.startSimple(getActivity(), app.getAppId(), app.getAppName());
            }

            @Override
            public void onShare(int position, AppEntity entity) {
                // Adds the app for the current user; only a failure gives feedback, shown as a
                // toast.
                AppOpenHelper.addAppToUser(getContext(), entity, new AppOpenHelper.AppOpenCallback() {
                    @Override
                    public void onSuccess(String appId) {
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtils2.showToast(getContext(), msg);
                    }

                    @Override
                    public void onFinished(boolean isSuccess) {
                    }
                });
            }

            @Override
            public void onRemove(int postion, AppEntity app) {
                // Items without an app id are ignored.
                if (StringUtils2.isBlank(app.getAppId())) {
                    return;
                }
                int openStatus = app.getOpenStatus();
                // Status 1 either opens the access-control web page or, when there is no such
                // page, the scope screen. Statuses 0, 2 and 3 add the app for the user, and any
                // other status does nothing.
                switch (openStatus) {
                    case 1:
                        // The web page is used only when access control is on and an index URL is
                        // present. Otherwise the scope screen opens with the flag set to true.
                        if (app.getAccessControl() && !TextUtils.isEmpty(app.getAccessControlIndexUrl())) {
                            AppWebNavigator.openAppWithParams(getActivity(), app);
                            return;
                        } else {
                            AppModifyScopeActivity.start(getActivity(), app.getAppId(), app.getAppName(), true);
                        }
                        break;
                    case 0:
                    case 2:
                    case 3:
                        AppOpenHelper.addAppToUser(getContext(), app, new AppOpenHelper.AppOpenCallback() {
                            @Override
                            public void onSuccess(String appId) {
                            }

                            @Override
                            public void onError(String msg) {
                                ToastUtils2.showToast(getContext(), msg);
                            }

                            @Override
                            public void onFinished(boolean isSuccess) {
                            }
                        });
                        break;
                }
            }

            @Override
            public void onModifyScope(int postion, final AppEntity source) {
                // Despite its name, this callback launches the app.
                AppLauncher.launchApp(getActivity(), source);
            }

        });
    }

    private void initItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views: one in showType 1, none otherwise. For
                // example, with the banner header, a tap at position 3 maps to adapter item 2.
                AppEntity app = adapter.getItem(position - listView.getHeaderViewsCount());
                // The tap is skipped when the adapter returns no item for the computed index.
                if (app == null) return;
                // The second argument labels the user's role: app manager or ordinary user, as
                // reported by TeamPrefs.isAppManager.
                AnalyticsUtils.traceEvent("app_detail_open", TeamPrefs.isAppManager() ? "应用管理员" : "普通用户");
                AppDetailActivity.start(mActivity, app, false);
            }
        });
    }

    /**
     * Confirming starts the removal and shows a loading dialog. onRemoveAppSuccess or
     * onRemoveAppError dismisses that dialog.
     */
    private void showDeleteDialog(final AppEntity app) {
        new DialogBuilder()
                .setTitle(getString(AppCenterR.StringRes.enterprise_is_delete, app.getAppName()))
                .setContent(String.format(AppContextHolder.getContext().getString(AppCenterR.StringRes.remove_app_warm)))
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setLeftText(AppContextHolder.getContext().getResources().getString(AppCenterR.StringRes.btn_dialog_cancel))
                .setRightText(AppContextHolder.getContext().getString(AppCenterR.StringRes.delete))
                .setRightListener(new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        model.removeApp(app.getAppId(), app);
                        LoadingDialogHelper.getInstance().showLoading(getActivity(), ResourceUtils.getString(AppCenterR.StringRes.app_center_1));
                    }
                }).create(getActivity());
    }


    /**
     * The category key is worked out from showType and category only in onCreateView. Calling this
     * afterwards changes which loads run, but not mCategory.
     */
    public void setCategory(int showType, AppCategory category) {
        this.showType = showType;
        this.category = category;
    }

    public void onEvent(BaseEvent event) {

    }

    @Override
    public void showAds(List<CommonAd> ads) {
        // The divider is hidden first and shown again only when there are no ads. For example, a
        // null or empty list shows the divider, while three ads hide it behind the banner.
        if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
        }
        if (bannerContainer != null) {
            bannerContainer.setBanners(ads);
        }
        if (ads == null || ads.isEmpty()) {
            if (dividerView != null) {
                dividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void accept(BaseEvent event) {
        onEvent(event);
    }

    @Override
    public void onRemoveAppSuccess(AppEntity app) {
        // The ItemType(2) event also reaches this fragment's own subscriber. In search mode, that
        // event reruns the current query instead of the refresh below.
        BusProvider.getBus().postOnMain(new ItemType(2));
        if (showType != 2) {
            presenter.refreshAppList(category, mCurrentPage, mCategory);
        }
        LoadingDialogHelper.getInstance().dismissLoading();
    }

    @Override
    public void onSortAppsSuccess(List<AppEntity> recommendAppList) {

    }

    @Override
    public void onLoadRecommendAppListSuccess(List<AppEntity> recommendAppList) {

    }

    @Override
    public void showLoadingState(LoadingFooter.State state) {
        loadingFooter.setState(state);
    }

    @Override
    public void showApps(int loadType, List<AppEntity> dataList) {
        // A loadType of 1 replaces the list; any other value appends the data as a further page.
        if (loadType == 1) {
            adapter.setData(dataList);
        } else {
            adapter.addData(dataList);
        }
    }

    @Override
    public void onActivityAttached(Activity activity) {
        super.onActivityAttached(activity);
        // This can run before onCreateView, when the presenter is still null. In that case the
        // first load is left to onActivityCreated.
        if (showType != 2 && presenter != null) {
            presenter.refreshAppList(category, mCurrentPage, mCategory);
        }
    }

    public void setShowType(int type) {
        showType = type;
    }

    @Override
    public void showTotalCount(int count) {
        appCount = count;
    }

    @Override
    public void setEmptyVisibility(int visibility) {
        noDataView.setVisibility(visibility);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Non-search modes load immediately. Search mode shows nothing until a query is entered.
        if (showType != 2) {
            presenter.refreshAppList(category, mCurrentPage, mCategory);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 101 triggers a refresh whatever the resultCode is. Unlike the other
        // refreshes, this one does not skip search mode.
        if (requestCode == 101) {
            presenter.refreshAppList(category, mCurrentPage, mCategory);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        BusProvider.getBus().register(portalSubscriber);
        // Registration here is paired with unregister in onDestroy.
        model = new AppCenterModelOld();
        model.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppCenterR.LayoutRes.fag_app_center, container, false);

        // The default is set before the switch. As a result, any showType outside 0 to 3, and
        // showType 1 with a null category, both use "app_recommend".
        mCategory = "app_recommend";
        switch (showType) {
            case 0:
                mCategory = "app_recommend";
                break;
            case 1:
                if (category != null) mCategory = category.categoryId;
                break;
            case 2:
                mCategory = "app_searchbox";
                break;
            case 3:
                mCategory = "app_opened";
                break;
        }

        initListView(view);
        initItemClick();

        // The presenter is attached after the list and adapter exist, so its view callbacks can
        // reach them. The search listeners read the presenter only when an event fires.
        presenter = new AppCenterPresenter();
        presenter.attachView(this);
        presenter.setShowType(showType);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getBus().unregister(portalSubscriber);
        model.unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The presenter and banner are released in onDetach. The bus and model registrations are
        // released in onDestroy.
        if (presenter != null) presenter.onDestroy();
        if (bannerContainer != null) {
            bannerContainer.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // bannerContainer is created in onCreateView, so this forwarding relies on the view having
        // been created.
        bannerContainer.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        bannerContainer.onResume();
    }

    @Override
    public void onRemoveAppError(String msg) {
        LoadingDialogHelper.getInstance().dismissLoading();
        ToastUtils2.showToast(getContext(), msg);
    }

    @Override
    public void onSortAppsError(String msg) {

    }

    @Override
    public void onLoadRecommendAppListError(String error) {

    }

    private class PortalModelSubscriber {
        @Subscribe
        public void onPortalModelChange(ItemType bean) {
            int type = bean.getType();
            // Event types 0 to 3 trigger a reload; other types are ignored. In search mode, the
            // current trimmed text is searched again, even when it is empty.
            if (type == 0 || type == 1 || type == 2 || type == 3) {
                if (showType != 2) {
                    presenter.refreshAppList(category, mCurrentPage, mCategory);
                } else {
                    presenter.search(searchEdit.getText().toString().trim(), mCategory);
                }
            }
        }

    }

}
