/*
 * Adapts one smtt SDK WebView to the app's WebSettingsWrapper interface, so callers can configure
 * pages without touching the SDK types. Most methods forward straight to either the view or the
 * WebSettings object fetched once in the constructor. Only two translate anything: the download
 * relay adds the page's original URL to each event, and setWebClient attaches or removes the touch
 * listener by a flag. Cookies and content debugging go through static SDK entry points, so they
 * act beyond this one view.
 */
package com.galvonex.web.x5;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.galvonex.web.view.DownloadCallback;
import com.galvonex.web.view.WebSettingsWrapper;
import com.galvonex.web.view.WebViewLongClickListener;

public class X5WebViewConfigurator implements com.galvonex.web.view.WebSettingsWrapper {
    private WebView webView;
    /**
     * Fetched once in the constructor, so every settings setter below acts on this one settings
     * instance.
     */
    private WebSettings webSettings;

    /**
     * Needs a non-null view, since getSettings is called on it straight away.
     */
    public X5WebViewConfigurator(WebView webView) {
        this.webView = webView;
        this.webSettings = webView.getSettings();
    }

    @Override
    public void setDownloadListener(final DownloadCallback callback){
        // Replaces any download listener already on the view with one that relays each event to
        // the callback.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String mimeType, String userAgent, String contentDescription, String url, long contentLength) {
                // The extra last argument is the view's original URL, read when the download
                // starts rather than when the listener is registered.
                callback.onDownloadStart(mimeType, userAgent, contentDescription, url, contentLength,webView.getOriginalUrl());
            }
        });
    }

    @Override
    public void setWebClient(boolean isLog, WebViewLongClickListener longClickListener) {
        // The long-click listener is attached as a touch listener only when isLog is true; false
        // passes null, which removes whatever touch listener the view had.
        webView.setOnTouchListener(isLog ? longClickListener : null);
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    @Override
    public void applyDefaultSettings() {
        // The only setting applied here is the NORMAL layout algorithm; every other setting keeps
        // its current value.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    }

    @Override
    public String getCookie(String url) {
        // Reads from the process-wide CookieManager singleton, not from this view, so the cookie
        // is not tied to this view.
        return CookieManager.getInstance().getCookie(url);
    }

    @Override
    public String getUserAgentString() {
        return webSettings.getUserAgentString();
    }

    @Override
    public void removeJavascriptInterface(String name) {
        webView.removeJavascriptInterface(name);
    }

    @Override
    public void setAllowFileAccess(boolean allow) {
        webSettings.setAllowFileAccess(allow);
    }

    @Override
    public void setAllowFileAccessFromFileURLs(boolean allow) {
        webSettings.setAllowFileAccessFromFileURLs(allow);
    }

    @Override
    public void setAllowUniversalAccessFromFileURLs(boolean allow) {
        webSettings.setAllowUniversalAccessFromFileURLs(allow);
    }

    @Override
    public void setAppCacheEnabled(boolean flag) {
        webSettings.setAppCacheEnabled(flag);
    }

    @Override
    public void setAppCacheMaxSize(long appCacheMaxSize) {
        webSettings.setAppCacheMaxSize(appCacheMaxSize);
    }

    @Override
    public void setAppCachePath(String appCachePath) {
        webSettings.setAppCachePath(appCachePath);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Acts on the view itself, unlike the neighbouring setters that go through webSettings.
        webView.setBackgroundColor(color);
    }

    @Override
    public void setBuiltInZoomControls(boolean enabled) {
        webSettings.setBuiltInZoomControls(enabled);
    }

    @Override
    public void setCacheMode(int mode) {
        // The mode integer is passed through unchanged, with no range check here.
        webSettings.setCacheMode(mode);
    }

    @Override
    public void setDatabaseEnabled(boolean flag) {
        webSettings.setDatabaseEnabled(flag);
    }

    @Override
    public void setDefaultFixedFontSize(int size) {
        webSettings.setDefaultFixedFontSize(size);
    }

    @Override
    public void setDefaultFontSize(int size) {
        webSettings.setDefaultFontSize(size);
    }

    @Override
    public void setDisplayZoomControls(boolean enabled) {
        webSettings.setDisplayZoomControls(enabled);
    }

    @Override
    public void setDomStorageEnabled(boolean flag) {
        webSettings.setDomStorageEnabled(flag);
    }

    @Override
    public void setGeolocationDatabasePath(String databasePath) {
        webSettings.setGeolocationDatabasePath(databasePath);
    }

    @Override
    public void setGeolocationEnabled(boolean flag) {
        webSettings.setGeolocationEnabled(flag);
    }

    @Override
    public void setJavaScriptEnabled(boolean flag) {
        webSettings.setJavaScriptEnabled(flag);
    }

    @Override
    public void setLoadWithOverviewMode(boolean overview) {
        webSettings.setLoadWithOverviewMode(overview);
    }

    @Override
    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        webSettings.setMediaPlaybackRequiresUserGesture(require);
    }

    @Override
    public void setMinimumFontSize(int size) {
        webSettings.setMinimumFontSize(size);
    }

    @Override
    public void setMinimumLogicalFontSize(int size) {
        webSettings.setMinimumLogicalFontSize(size);
    }

    @Override
    public void setMixedContentMode(int mode) {
        webSettings.setMixedContentMode(mode);
    }

    @Override
    public void setSavePassword(boolean save) {
        webSettings.setSavePassword(save);
    }

    @Override
    public void setSupportZoom(boolean support) {
        webSettings.setSupportZoom(support);
    }

    @Override
    public void setUseWideViewPort(boolean use) {
        webSettings.setUseWideViewPort(use);
    }

    @Override
    public void setUserAgentString(String ua) {
        webSettings.setUserAgentString(ua);
    }

    @Override
    public void setWebContentsDebuggingEnabled(boolean enable) {
        // A static call, so it switches debugging for every WebView of the SDK in the process, not
        // just this one.
        WebView.setWebContentsDebuggingEnabled(enable);
    }



}
