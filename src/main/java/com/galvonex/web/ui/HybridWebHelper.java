/*
 * Loads a light app through HybridEnvManager.setupApp instead of a network request. initParams and
 * refreshView each build a new HybridLoader from the web view's hybrid callback and the URL
 * parameters, while onRefreshRequested reuses the existing loader. The loader records the info
 * from a successful setup and posts listener updates to its UI handler. getRefreshState reports
 * that info's version, or -1 when none is recorded.
 */
package com.galvonex.web.ui;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.DefaultSetupFlow;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.HybridEnvManager;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.HybridItemInfo;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.webapp.HybridAppInfo;
import com.galvonex.web.view.WebViewHost;

public class HybridWebHelper extends AbsWebController {

    /**
     * Replaced by every initParams and refreshView call. Because the recorded info lives on the
     * loader, replacing it returns getRefreshState to -1 until the new setup succeeds.
     */
    private HybridLoader hybridLoader;

    public HybridWebHelper(Activity activity, WebViewHost webView, WebNavCallback navCallback,
                           WebStateListener stateListener, VisibilityListener visibilityListener) {
        super(activity, webView, navCallback, stateListener, visibilityListener);
    }

    @Override
    public void refreshView() {
        hybridLoader = new HybridLoader(webView.getHybridCallback(), urlParams);
        HybridEnvManager.getInstance().setupApp(appId, hybridLoader, true);
    }

    @Override
    public int getRefreshState() {
        // -1 stands for "no loaded version": no loader yet, no successful setup, or info without a
        // version. The null check must come before the return, where getVersion is unboxed.
        if (hybridLoader == null) {
            return -1;
        }

        HybridAppInfo loadedInfo = hybridLoader.getLoadedInfo();
        if (hybridLoader == null || loadedInfo == null || loadedInfo.getVersion() == null) {
            return -1;
        }

        return loadedInfo.getVersion();
    }

    @Override
    public void initParams(String appId, String urlParams) {
        super.initParams(appId, urlParams);
        this.hybridLoader = new HybridLoader(webView.getHybridCallback(), urlParams);
    }

    @Override
    public void onRefreshRequested() {
        if (isInitialized()) {
            // Runs only once isInitialized is true. It keeps the current loader, so the previously
            // recorded info survives until the next success overwrites it.
            onInitialized();
            HybridEnvManager.getInstance().setupApp(appId, hybridLoader, true);
        }
    }

    private class HybridLoader extends DefaultSetupFlow {

        private HybridAppInfo loadedInfo;

        public HybridLoader(SetupListener setupListener, String url) {
            super(setupListener, url);
        }

        @Override
        public void onSetupSuccess(final HybridAppInfo info) {
            super.onSetupSuccess(info);
            loadedInfo = info;
            // Listener calls are posted to mUiHandler, so they run on that handler's thread, not
            // the caller's.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    navCallback.onLoadUrl(info.getLocalPath());
                    stateListener.onTitleReceived(info.getDownloadUrl());
                }
            });
        }

        @Override
        public void onSetupFromNet(String appId, final HybridItemInfo itemInfo) {
            // A setup from the network records no info, so getRefreshState is unchanged by it.
            super.onSetupFromNet(appId, itemInfo);
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    navCallback.onLoadUrl(itemInfo.getDownloadUrl());
                    stateListener.onTitleReceived(itemInfo.getLocalPath());
                }
            });
        }

        public HybridAppInfo getLoadedInfo() {
            return loadedInfo;
        }
    }
}
