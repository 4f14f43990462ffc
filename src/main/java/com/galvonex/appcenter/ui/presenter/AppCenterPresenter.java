/*
 * Loads app center lists and search results on background tasks and pushes them to an attached
 * view callback. refreshAppList cancels any pending list task and submits a new one. That task
 * picks recommended, opened or category apps by appType and, for page 1 with show type 0, also
 * fetches ads. search does the same for keyword queries under its own task id, and onDestroy
 * cancels both ids. attachView must be called before refreshAppList or a non-empty search, since
 * both call the view at once. The background run fills fields of the anonymous callback, which
 * onSuccess or onError then read.
 */
package com.galvonex.appcenter.ui.presenter;

import android.text.TextUtils;
import android.view.View;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.view.LoadingFooter;
import com.dornemex.eas.eclite.model.CommonAdList;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.appcenter.entity.AppCategory;
import com.galvonex.appcenter.request.CustAllAppListRequest;
import com.galvonex.appcenter.request.RecommendAppListRequest;
import com.galvonex.appcenter.request.SearchAppRequest;
import com.galvonex.appcenter.ui.contract.AppCenterViewContract;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.room.appcenter.AppEntity;
import com.galvonex.service.appmodule.AppModuleServiceFacade;

import java.util.ArrayList;
import java.util.List;

public class AppCenterPresenter implements AppCenterViewContract.Presenter {

    private AppCenterViewContract.AppCenterViewCallback view;

    @Override
    public void start() {
    }

    /**
     * Ids of the latest submitted list and search tasks; each is cancelled before a replacement is
     * submitted and again in onDestroy.
     */
    private int appListRequestId;
    private int searchRequestId;


    /**
     * 0 lets ads be fetched with the first page; any other value set through setShowType skips
     * them.
     */
    private int showType = 0;

    /**
     * Searches with the category name as the keyword, and page is not sent. An empty list comes
     * back on failure or when the result has no apps, so this path never returns null.
     */
    private List<AppEntity> queryCategoryApps(AppCategory category, int page) {
        List<AppEntity> apps = new ArrayList<>();
        SearchAppRequest request = new SearchAppRequest(null);
        request.setParams(Me.get().open_eid, UserPrefs.getLoginAccount(), category.categoryName);
        Response response = NetworkManager.getInstance().performRequest(request);
        if (response.isSuccess()) {
            SearchAppRequest.SearchAppResult result = (SearchAppRequest.SearchAppResult) response.getResult();
            if (result.getApps() != null && !result.getApps().isEmpty()) {
                apps = result.getApps();
            }
        }
        return apps;
    }

    /**
     * Shows the loading footer first, then runs the fetch on a background task whose callback
     * object holds the results for onSuccess.
     */
    private void loadAppList(final AppCategory category, final int page, final String appType) {
        view.showLoadingState(LoadingFooter.State.Loading);
        appListRequestId = BackgroundTask.submit(category, new BackgroundTask.NetworkTaskCallback<AppCategory>() {
            List<AppEntity> apps;
            List<CommonAdList> adList;

            public void fetchAppList(AppCategory category) throws AbsException {
                if ("app_recommend".equals(appType)) {
                    apps = queryRecommendApps(page);
                } else if ("app_opened".equals(appType)) {
                    apps = queryOpenedApps(page);
                } else {
                    apps = queryCategoryApps(category, page);
                }
                // Ads are requested only with page 1 when showType is 0. A failure there is only
                // logged and leaves adList null, so the apps are still shown.
                if (showType == 0 && page == 1) {
                    try {
                        adList = AppModuleServiceFacade.getAppAdProvider().fetchAds();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void run(AppCategory category) throws AbsException {
                fetchAppList(category);
            }


            @Override
            public void onSuccess(AppCategory category) {
                // The count shown is the size of the list just fetched, not a separate server
                // total.
                view.showTotalCount(apps.size());
                view.showApps(page, apps);
                // Only the first CommonAdList is used, and its ads go to the view only when
                // present.
                if (adList != null && !adList.isEmpty()) {
                    CommonAdList ads = adList.get(0);
                    if (ads != null && ads.ads != null) {
                        view.showAds(ads.ads);
                    }
                }
                view.showLoadingState(LoadingFooter.State.TheEnd);
            }

            @Override
            public void onError(AppCategory category, AbsException e) {
                // On error the only view update is ending the loading footer.
                view.showLoadingState(LoadingFooter.State.TheEnd);
            }

        });
    }

    /**
     * 获取推荐应用列表
     */
    private List<AppEntity> queryRecommendApps(int page) {
        List<AppEntity> apps = new ArrayList<>();
        RecommendAppListRequest request = new RecommendAppListRequest(null);
        Response response = NetworkManager.getInstance().performRequest(request);
        if (response.isSuccess()) {
            // On success the raw result is cast to a list; otherwise the empty list is returned.
            // page is not sent with the request.
            return (List<AppEntity>) response.getResult();
        }
        return apps;
    }

    /**
     * 获取已开通应用
     */
    private List<AppEntity> queryOpenedApps(int page) {
        List<AppEntity> apps = new ArrayList<>();
        Response response = NetworkManager.getInstance().performRequest(new CustAllAppListRequest(null));
        if (response.isSuccess()) {
            return (List<AppEntity>) response.getResult();
        }
        return apps;
    }

    /**
     * Trims the keyword before sending and uses the same empty-list fallback as queryCategoryApps.
     */
    private List<AppEntity> searchApps(String keyword) {
        List<AppEntity> apps = new ArrayList<>();
        SearchAppRequest request = new SearchAppRequest(null);
        request.setParams(Me.get().open_eid, UserPrefs.getLoginAccount(), keyword.trim());

        Response response = NetworkManager.getInstance().performRequest(request);
        if (response.isSuccess()) {

            SearchAppRequest.SearchAppResult result = (SearchAppRequest.SearchAppResult) response.getResult();
            if (result.getApps() != null && !result.getApps().isEmpty()) {
                apps = result.getApps();
            }
        }
        return apps;
    }

    /**
     * Cancels the previous list task before submitting the new one, then asks the ad provider to
     * preload.
     */
    public void refreshAppList(AppCategory category, int page, String appType) {
        BackgroundTask.getManager().getQueue().cancel(appListRequestId, true);
        loadAppList(category, page, appType);
        AppModuleServiceFacade.getAppAdProvider().preloadAds();
    }

    public void attachView(AppCenterViewContract.AppCenterViewCallback view) {
        this.view = view;
    }

    public void search(String q, String tag) {
        // A null or empty query returns at once and leaves the list and footer untouched.
        if (TextUtils.isEmpty(q)) {
            return;
        }
        BackgroundTask.getManager().getQueue().cancel(searchRequestId, true);
        view.showLoadingState(LoadingFooter.State.Loading);
        searchRequestId = BackgroundTask.submit(q, new BackgroundTask.NetworkTaskCallback<String>() {
            List<AppEntity> apps;
            int appCount = 0;

            public void searchInBackground(String q) throws AbsException {
                apps = searchApps(q);
                appCount = apps.size();
            }

            @Override
            public void run(String q) throws AbsException {
                searchInBackground(q);
            }

            @Override
            public void onSuccess(String q) {
                view.showApps(1, apps);
                view.showLoadingState(LoadingFooter.State.TheEnd);
                // The empty view depends on the result count: 0 results gives VISIBLE, 3 results
                // gives GONE.
                view.setEmptyVisibility(appCount > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError(String q, AbsException e) {
                view.showLoadingState(LoadingFooter.State.TheEnd);
                // appCount is set only after searchApps returns, so a failure before that shows
                // the empty view.
                view.setEmptyVisibility(appCount > 0 ? View.GONE : View.VISIBLE);
            }

        });
    }

    public void setShowType(int i) {
        this.showType = i;
    }

    /**
     * Cancels both the list and the search task by their last submitted ids.
     */
    public void onDestroy() {
        BackgroundTask.getManager().getQueue().cancel(appListRequestId, true);
        BackgroundTask.getManager().getQueue().cancel(searchRequestId, true);
    }
}
