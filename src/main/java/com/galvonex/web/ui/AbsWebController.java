/*
 * Abstract base for web controllers. A static factory picks one of two concrete helpers from the
 * light-app flag. The constructor stores the activity, the web view host and three listener
 * interfaces, which subclasses use to report navigation, page-load state and visibility.
 * initParams records the app id and URL parameters and sets the flag read by isInitialized.
 * refreshView, onInitialized and release do nothing by default, and getRefreshState returns -1, so
 * subclasses override only what they need.
 */
package com.galvonex.web.ui;

import android.app.Activity;
import android.graphics.Bitmap;

import com.galvonex.web.view.WebViewHost;

/**
 * Desc:web控制器
 */
public abstract class AbsWebController implements WebControllerContract {
    protected WebViewHost webView;
    protected String appId;
    private Activity activity;
    protected String urlParams;
    private boolean initialized;
    protected WebNavCallback navCallback;
    protected WebStateListener stateListener;
    protected VisibilityListener visibilityListener;

    /**
     * Returns HybridWebHelper when isLightApp is true and AccessTicketWebHelper otherwise. Both
     * receive the same activity, web view and listeners.
     */
    public static AbsWebController create(boolean isLightApp, Activity activity, WebViewHost webView,
                                          WebNavCallback navCallback, WebStateListener stateListener,
                                          VisibilityListener visibilityListener) {
        return isLightApp ? new HybridWebHelper(activity, webView, navCallback,
                stateListener, visibilityListener) : new AccessTicketWebHelper(activity, webView,
                navCallback, stateListener, visibilityListener);
    }

    public AbsWebController(Activity activity, WebViewHost webView, WebNavCallback navCallback, WebStateListener stateListener,
                            VisibilityListener visibilityListener) {
        this.activity = activity;
        this.webView = webView;
        this.navCallback = navCallback;
        this.stateListener = stateListener;
        this.visibilityListener = visibilityListener;
    }

    public interface WebNavCallback {
        void onLoadUrl(String url);

        void onRedirect(String url);

        void onCloseRequested();

        void parseUrl(String url);
    }

    public interface WebStateListener {
        void onTitleReceived(String title);

        void onPageStarted(String url, Bitmap favicon);

        void onPageLoadStart();

        void onPageLoadFinish();
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    @Override
    public void refreshView() {
        // do nothing default
    }

    @Override
    public int getRefreshState() {
        // Default refresh state for controllers that do not override it.
        return -1;
    }

    public boolean isInitialized() {
        return initialized;
    }

    protected void onInitialized() {
        // do nothing default
    }

    @Override
    public void initParams(String appId, String urlParams) {
        this.appId = appId;
        this.urlParams = urlParams;
        // Set after both values, so isInitialized turns true only once initParams has run. A
        // second call overwrites appId and urlParams.
        this.initialized = true;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getAppId() {
        return appId;
    }

    public void release() {
        // do nothing default
    }
}
