/*
 * Shows a list of apps fetched from the server for either a brand or a developer app id, both read
 * from the launching intent. onCreate reads the intent, sets the title, builds the list with a
 * header banner, then starts one of two request paths. Each path's response handler may replace
 * the title with the response's developers text, then runs a background pass that marks apps found
 * in the local AppRepository with status 2 before the adapter receives the list. An Otto
 * subscriber re-runs the same request on every ItemType event, and onResume recomputes the status
 * of each shown entity. onDestroy cancels the last background task and unregisters the subscriber.
 */
package com.galvonex.appcenter.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.appcenter.R;
import com.galvonex.appcenter.adapter.AppActionAdapter;
import com.galvonex.appcenter.entity.LightAppBrand;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.galvonex.appcenter.request.AppGetAppListByBrandRequest;
import com.galvonex.appcenter.request.AppGetUnderlineDomainRequest;
import com.galvonex.appcenter.request.AppListResponse;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.newappcenter.repository.AppRepository;
import com.galvonex.newappcenter.itemtype.ItemType;
import com.galvonex.newappcenter.ui.detail.AppDetailActivity;
import com.galvonex.room.appcenter.AppEntity;
import com.galvonex.service.appmodule.AppModuleServiceFacade;

import java.util.List;

/**
 * 功能描述：通过品牌和开发商，获取列表，展示的界面
 */
public class AppCenterNetActivity extends SwipeBackActivity {

    /**
     * Read from the intent by parseIntent. When it is non-null it wins over developerAppId, both
     * in onCreate and in the change subscriber.
     */
    private LightAppBrand brand;
    private String developerAppId;
    /**
     * Defaults to true when the intent lacks the extra. It only gates banner loading on the brand
     * path.
     */
    private boolean showBanner;
    private AppActionAdapter adapter;


    private ListView listView;
    private View noDataView;

    private ImageView bannerView;

    /**
     * Token of the most recently started BackgroundTask. Each new task overwrites it, and
     * onDestroy cancels whichever token it holds at that moment.
     */
    private int requestToken;

    /**
     * Holds the brand id or the developer app id, whichever onCreate picked. It stays unset when
     * neither is present.
     */
    private String mCategory;

    /**
     * Created with the activity so that the same instance is passed to both register and
     * unregister.
     */
    private NetAppChangeSubscriber changeSubscriber = new NetAppChangeSubscriber();


    /**
     * Otto delivers each posted ItemType while this object is registered. The event's content is
     * ignored: it always reloads from the source onCreate chose, checking brand first, and shows
     * the empty view when there is none.
     */
    public class NetAppChangeSubscriber {
        @com.squareup.otto.Subscribe
        public void onAppChangeEvent(ItemType changeEvent) {
            if (brand != null) {
                loadBrandApps(brand);
            } else if (!TextUtils.isEmpty(developerAppId)) {
                loadDomainApps(developerAppId);
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Must run after setContentView and before any load starts, because the request callbacks
     * write to adapter and noDataView.
     */
    private void initViews() {

        noDataView = findViewById(R.id.app_center_nodata);
        //列表信息
        listView = findViewById(R.id.app_center_listview);
        //banner 加载
        View headView = LayoutInflater.from(AppCenterNetActivity.this)
                .inflate(R.layout.auto_pager_app_item, null);
        bannerView = headView.findViewById(R.id.iv_pager_item);
        ResourceUtils.setViewSize(bannerView, 0, ResourceUtils.getScaledDimen(this));
        // The header is added as non-selectable with null data. This shifts every ListView
        // position by the header count, which the click handler subtracts.
        listView.addHeaderView(headView, null, false);


        adapter = new AppActionAdapter(this);
        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with one header, a tap on ListView position 1 reads adapter item 0.
                AppEntity entity =
                        adapter.getItem(position - listView.getHeaderViewsCount());
                // A null item ends the click without opening anything.
                if (entity == null) {
                    return;
                }

                if (entity.getAppType() == 5) {
                    //类型为5的应用通过跳转服务打开
                    AppModuleServiceFacade.getJumpProvider().openDetail(AppCenterNetActivity.this, entity.getPid());
                } else {
                    AppDetailActivity.start(AppCenterNetActivity.this, entity, false);
                }

            }
        });
    }


    /**
     * 根据品牌去加载相关应用
     */
    private void loadBrandApps(final LightAppBrand brand) {
        // On a network failure only the empty view is shown, and any list already in the adapter
        // stays in place.
        AppGetAppListByBrandRequest appGetAppListByBrandRequest = new AppGetAppListByBrandRequest(new Response.ResponseCallback<AppListResponse>() {
            @Override
            protected void onSuccess(AppListResponse appListResponse) {
                handleResponse(appListResponse);
            }

            @Override
            protected void onFail(NetworkException e) {
                noDataView.setVisibility(View.VISIBLE);
            }

            protected void handleResponse(final AppListResponse appListResponse) {
                if (ActivityUtils.isActivityFinished(AppCenterNetActivity.this)) {//界面已关闭则不再处理
                    return;
                }
                final List<AppEntity> apps = appListResponse.apps;
                // A non-empty developers string from the response replaces the brand name that
                // onCreate put in the title.
                if (!StringUtils2.isEmpty(appListResponse.developers)) {
                    mTitleBar.setTopTitle(appListResponse.developers);
                }

                // The repository lookups run off the main thread in run(). onSuccess then updates
                // the views with the same list, and onFail shows the empty view. The token is kept
                // so onDestroy can cancel the task.
                requestToken = BackgroundTask.runInBackground(null, new BackgroundTask.NetworkTaskCallback<Object>() {

                    @Override
                    public void onSuccess(Object param) {
                        // A null or empty result shows the empty view and leaves the adapter's
                        // earlier data untouched.
                        if (apps == null || apps.isEmpty()) {
                            noDataView.setVisibility(View.VISIBLE);
                        } else {
                            noDataView.setVisibility(View.GONE);
                            adapter.setDataList(apps);
                        }
                    }

                    @Override
                    public void onFail(Object tag, AbsException e) {
                        noDataView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void run(Object param) throws AbsException {
                        // Only matches are changed, and entities not found keep the status they
                        // arrived with. Example: of three returned apps with one stored locally,
                        // only that one becomes 2.
                        if (apps == null || apps.isEmpty()) {
                            return;
                        }
                        for (AppEntity entity : apps) {
                            if (AppRepository.getAppById(entity.getAppId()) != null) {
                                entity.setReqStatus(2);
                            }
                        }
                    }
                });
            }
        });
        // The brand id is set after construction and before enqueue, so the queued request carries
        // it.
        appGetAppListByBrandRequest.brandId = brand.brandId;
        NetworkManager.getInstance().enqueue(appGetAppListByBrandRequest);
    }


    /**
     * 刷新任务状态
     */
    private void refreshAppStatus() {
        if (adapter == null) {
            return;
        }

        // Unlike the load paths, this pass sets every entity: 2 when the repository has it, 0
        // otherwise. So an app removed while the screen was paused drops back to 0. The adapter's
        // live list is read on the background thread and redrawn on success, and a failure changes
        // nothing.
        requestToken = BackgroundTask.runInBackground(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            @Override
            public void onSuccess(Object param) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Object tag, AbsException e) {
            }

            @Override
            public void run(Object param) throws AbsException {
                // A null or empty list skips the loop, but onSuccess still notifies the adapter.
                if (adapter.getDataList() == null || adapter.getDataList().isEmpty()) {
                    return;
                }
                for (AppEntity entity : adapter.getDataList()) {
                    entity.setReqStatus(AppRepository.getAppById(entity.getAppId()) != null ? 2 : 0);
                }
            }
        });
    }


    private void parseIntent(Intent intent) {
        // finish() only requests closing. onCreate still continues after this returns, and with no
        // brand or developer id it ends by showing the empty view.
        if (intent == null) {
            finish();
            return;
        } else {
            brand = (LightAppBrand) intent
                    .getSerializableExtra("bundle_extra_lightapp");
            developerAppId = intent.getStringExtra("bundle_extra_developer_appid");
            showBanner = intent.getBooleanExtra("bundle_extra_banner", true);
        }
    }


    /**
     * 根据开发者的消息，去加载的相关的信息
     */
    private void loadDomainApps(final String developerAppId) {
        // Same flow as loadBrandApps, except the request is keyed by the developer app id. The
        // response handling is identical.
        AppGetUnderlineDomainRequest appGetAppListByBrandRequest = new AppGetUnderlineDomainRequest(new Response.ResponseCallback<AppListResponse>() {
            @Override
            protected void onSuccess(AppListResponse appListResponse) {
                handleResponse(appListResponse);
            }

            @Override
            protected void onFail(NetworkException e) {
                noDataView.setVisibility(View.VISIBLE);
            }

            protected void handleResponse(final AppListResponse appListResponse) {
                if (ActivityUtils.isActivityFinished(AppCenterNetActivity.this)) {//界面已关闭则不再处理
                    return;
                }
                final List<AppEntity> apps = appListResponse.apps;
                if (!StringUtils2.isEmpty(appListResponse.developers)) {
                    mTitleBar.setTopTitle(appListResponse.developers);
                }

                requestToken = BackgroundTask.runInBackground(null, new BackgroundTask.NetworkTaskCallback<Object>() {

                    @Override
                    public void onSuccess(Object param) {
                        if (apps == null || apps.isEmpty()) {
                            noDataView.setVisibility(View.VISIBLE);
                        } else {
                            noDataView.setVisibility(View.GONE);
                            adapter.setDataList(apps);
                        }
                    }

                    @Override
                    public void onFail(Object tag, AbsException e) {
                        noDataView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void run(Object param) throws AbsException {
                        if (apps == null || apps.isEmpty()) {
                            return;
                        }
                        for (AppEntity entity : apps) {
                            if (AppRepository.getAppById(entity.getAppId()) != null) {
                                entity.setReqStatus(2);
                            }
                        }
                    }
                });
            }
        });
        // Set before enqueue so the queued request carries the id.
        appGetAppListByBrandRequest.appId = developerAppId;
        NetworkManager.getInstance().enqueue(appGetAppListByBrandRequest);
    }


    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        // This title is a default chosen by the TeamPrefs flag. onCreate overwrites it when a
        // brand or developer id is present.
        mTitleBar.setTopTitle(TeamPrefs.isAppCenterType3()
                ? R.string.ext_54
                : R.string.app_center);
        mTitleBar.setRightBtnStatus(View.VISIBLE);
        mTitleBar.setRightBtnIcon(R.drawable.selector_nav_btn_search);
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle dataBundle = new Bundle();
                // The search button opens AppCenterActivityOld with show type 2, the same bundle
                // AppMarketActivity and AppOperatorActivity send.
                dataBundle.putInt("BUNDLE_SHOW_TYPE", 2);
                ActivityIntentTools.gotoActivity(AppCenterNetActivity.this, AppCenterActivityOld.class, dataBundle);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_app_center);
        // initActionBar must come before the mTitleBar calls below, and parseIntent must come
        // before the title and load choices that read its fields.
        initActionBar(this);
        mTitleBar.setVisibility(View.VISIBLE);

        parseIntent(getIntent());
        mTitleBar.setVisibility(View.VISIBLE);

        //已经解析到数据了
        if (brand != null) {
            mTitleBar.setTopTitle(brand.brandName);
            mCategory = brand.brandId;
        } else if (!TextUtils.isEmpty(developerAppId)) {
            mTitleBar.setTopTitle(R.string.ext_55);
            mCategory = developerAppId;
        }
        initViews();
        //初始化，加载数据
        if (brand != null) {
            loadBrandApps(brand);
            // The banner is requested only on the brand path, and only when bannerPath is
            // non-empty and showBanner is true. In every other case its visibility is not touched
            // here.
            if (!StringUtils2.isEmpty(brand.bannerPath) && showBanner) {
                bannerView.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithListener(AppCenterNetActivity.this, brand.bannerPath, bannerView,
                        R.drawable.appstore_img_bannerplaceholder, new com.attosoft.imagechoose.compat.ImageLoadListener() {
                            @Override
                            public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                                // The start and failure callbacks do nothing, so on failure the
                                // placeholder drawable remains.
                                bannerView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingStarted(String uri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String uri, View view) {

                            }
                        });
            }
        } else if (!TextUtils.isEmpty(developerAppId)) {
            loadDomainApps(developerAppId);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }

        // Registered only after the first load has been enqueued, so events before this point do
        // not trigger a reload.
        BusProvider.register(changeSubscriber);
    }


    @Override
    protected void onDestroy() {
        // The background task is cancelled before super.onDestroy, and the bus is unregistered
        // after it.
        BackgroundTask.getInstance().getTaskManager().cancel(requestToken, true);
        super.onDestroy();
        BusProvider.unregister(changeSubscriber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on first start, right after onCreate. At that point the list is usually still
        // empty, so the pass only redraws.
        refreshAppStatus();
    }
}
