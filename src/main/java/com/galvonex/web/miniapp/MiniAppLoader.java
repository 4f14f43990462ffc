/*
 * Loads one mini app package into a web host. initParams builds the package data from appId, pid
 * and url and wraps the web view's hybrid callback, and onRefreshRequested asks the repository for
 * remote data and then has HybridEnvManager load the package. Setup results come back through
 * MiniAppHybridCallback, which posts UI work to the main handler to show errors, update the
 * presenter and loading view, and redirect. setPid must run before initParams.
 */
package com.galvonex.web.miniapp;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.NavigationController;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.DefaultSetupFlow;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.HybridEnvManager;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.HybridItemInfo;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.SetupFlow;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.webapp.HybridAppInfo;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.web.core.WebLogHelper;
import com.galvonex.web.miniapp.data.MiniAppPackage;
import com.galvonex.web.miniapp.data.MiniAppRemoteData;
import com.galvonex.web.miniapp.source.MiniAppRepository;
import com.galvonex.web.miniapp.source.MiniAppSource;
import com.galvonex.web.ui.AbsWebController;
import com.galvonex.web.view.WebViewHost;

public class MiniAppLoader extends AbsWebController {

    /**
     * Null until initParams; onRefreshRequested prepares its source file both before the remote
     * check and again before loading.
     */
    private MiniAppPackage dataStore;
    private String pid;
    private SetupFlow callback;

    public MiniAppLoader(Activity hostActivity, WebViewHost webViewHost, WebNavCallback navCallback, WebStateListener stateListener, VisibilityListener visibilityListener) {
        super(hostActivity, webViewHost, navCallback, stateListener, visibilityListener);
    }

    @Override
    public void initParams(String appId, String url) {
        dataStore = new MiniAppPackage();
        dataStore.init(appId, pid, url);
        super.initParams(appId, url);
        // Built after super.initParams, with the web view's own hybrid callback as its listener,
        // so setup results reach the web view as well as this class.
        callback = new MiniAppHybridCallback(webView.getHybridCallback(), url);
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * Does nothing unless isInitialized() holds. Each call checks the server for the package
     * (fetching a newer one), then asks HybridEnvManager to load what the cache holds.
     */
    @Override
    public void onRefreshRequested() {
        if (isInitialized()) {
            dataStore.prepareSourceFile();
            // Success, no update and failure all end in onNoUpdate, so the package is loaded
            // through HybridEnvManager whatever the remote check returns, and the failure message
            // is not shown.
            MiniAppRepository.getInstance().loadRemote(dataStore, new MiniAppSource.Callback() {
                @Override
                public void onSuccess(MiniAppRemoteData remoteData) {
                    onNoUpdate();
                }

                @Override
                public void onNoUpdate() {
                    dataStore.prepareSourceFile();
                    HybridEnvManager.getInstance().loadMiniApp(dataStore, callback);
                }

                @Override
                public void onFail(String msg) {
                    onNoUpdate();
                }
            });
        }
    }

    private class MiniAppHybridCallback extends DefaultSetupFlow {

        MiniAppHybridCallback(SetupListener listener, String pullPath) {
            super(listener, pullPath);
        }

        @Override
        public void onSetupError(int appVersion, String errMsg, HybridAppInfo appInfo) {
            // The toast and finish run on the UI thread; a setup error closes the whole host
            // activity.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppContextHolder.getApplication(), errMsg, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
            });

        }

        @Override
        public void onSetupSuccess(final HybridAppInfo appInfo) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // With the controller's wiring stateListener is MiniAppLoadingView, whose
                    // onPageLoadStart hides the loading layout and shows the web view.
                    stateListener.onPageLoadStart();
                    // Only a MiniAppPagePresenter gets the app name, icon, subtitle and navigation
                    // style; the subtitle is set only when both paths are non-empty.
                    if (navCallback instanceof MiniAppPagePresenter) {
                        ((MiniAppPagePresenter) navCallback).setAppInfo(appInfo.getAppName(), appInfo.getIcon());
                        NavigationController controller = ((MiniAppPagePresenter) navCallback).navigationListener;
                        if (!TextUtils.isEmpty(appInfo.getFirstLoadPath()) && !TextUtils.isEmpty(appInfo.getLocalPath())) {
                            controller.setSubtitle(appInfo.getFirstLoadPath(), appInfo.getLocalPath());
                        }
                        if (!TextUtils.isEmpty(appInfo.getBackupUrl())) {
                            controller.setNavigationStyle(appInfo.getBackupUrl());
                        }
                    }
                    stateListener.onPageStarted(appInfo.getAppName(), appInfo.getIcon());
                    navCallback.onRedirect(appInfo.getBaseServerPath());
                    navCallback.onCloseRequested();
                }
            });
            // These calls are not posted, so they can run before the UI steps above.
            listener.onDataItemReady(appInfo);
            listener.onUrlReady(appInfo.getFirstLoadUrl());
            WebLogHelper.log("miniapp onAvailable dataItem = "
                    + appInfo.getAppId()
                    + " | firstLoadPath = " + appInfo.getFirstLoadUrl());
        }

        @Override
        public void onSetupFromNet(String url, HybridItemInfo latestItemInfo) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // With the controller's wiring this shows the loading layout again through
                    // MiniAppLoadingView.onPageLoadFinish.
                    stateListener.onPageLoadFinish();
                }
            });
        }
    }
}
