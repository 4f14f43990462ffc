package com.galvonex.web.sys;

import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galvonex.web.view.DownloadCallback;
import com.galvonex.web.view.WebSettingsWrapper;
import com.galvonex.web.view.WebViewLongClickListener;

/**
 * {@link WebSettingsWrapper} backed by a system {@link android.webkit.WebView}.
 */
public class SysWebSettings implements WebSettingsWrapper {

    private WebSettings webSettings;

    private WebView webView;

    public SysWebSettings(WebView webView) {
        this.webView = webView;
        // Settings are fetched once and cached, since they belong to this WebView for its whole
        // life.
        this.webSettings = webView.getSettings();
    }

    /**
     * Registers a listener for download events.
     *
     * @param downloadCallback the listener that will be notified of download events.
     */
    @Override
    public void setDownloadListener(final DownloadCallback downloadCallback) {
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The page's original URL is passed as an extra argument so the callback can tell
                // where the download began.
                downloadCallback.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength, webView.getOriginalUrl());
            }
        });
    }

    /**
     * Sets the long click listener of the WebView, or clears it when disabled.
     *
     * @param enabled  whether the listener is set.
     * @param listener the listener that will be notified of WebView long click events.
     */
    @Override
    public void setWebClient(boolean enabled, WebViewLongClickListener listener) {
        // Passing null removes any listener already set, so a disabled call also clears an earlier
        // one.
        webView.setOnLongClickListener(enabled ? listener : null);
    }

    /**
     * Injects the supplied Java object into this WebView under the given name.
     *
     * @param object a Java object to inject.
     * @param name   the name used to reference the object from JavaScript.
     */
    @Override
    public void addJavascriptInterface(Object object, String name) {
        // Every public annotated method of the object becomes callable by any page this WebView
        // loads.
        webView.addJavascriptInterface(object, name);
    }

    /**
     * Applies default configurations: uses the normal layout algorithm.
     */
    @Override
    public void applyDefaultSettings() {
        // Only the layout algorithm is set; every other setting keeps its current value.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    }

    /**
     * Gets the cookies for the url.
     *
     * @param url the url which associates with cookies.
     * @return the corresponded cookies.
     */
    @Override
    public String getCookie(String url) {
        // Reads the process-wide CookieManager, so cookies are shared with every WebView in the
        // app, not just this one.
        return CookieManager.getInstance().getCookie(url);
    }

    /**
     * Gets user agent configured for the webview.
     *
     * @return user agent string of the webview.
     */
    @Override
    public String getUserAgentString() {
        return webSettings.getUserAgentString();
    }

    /**
     * Removes a previously injected Java object from this WebView.
     * See {@link #addJavascriptInterface}.
     *
     * @param name the name used to expose the object previously injected.
     */
    @Override
    public void removeJavascriptInterface(String name) {
        webView.removeJavascriptInterface(name);
    }

    /**
     * Enables or disables file access within the WebView.
     *
     * @param allow whether to allow file access.
     */
    @Override
    public void setAllowFileAccess(boolean allow) {
        // Affects file scheme URLs only; asset and resource URLs are not governed by this setting.
        webSettings.setAllowFileAccess(allow);
    }

    /**
     * Sets whether JavaScript running in the context of a file scheme URL should be allowed to access content from other file
     * scheme URLs.
     *
     * @param allow whether such access is allowed.
     */
    @Override
    public void setAllowFileAccessFromFileURLs(boolean allow) {
        // Ignored when universal access from file URLs is enabled, since that setting is broader.
        webSettings.setAllowFileAccessFromFileURLs(allow);
    }

    /**
     * Sets whether JavaScript running in the context of a file scheme URL should be allowed to access content from any
     * origin.
     *
     * @param allow whether such access is allowed.
     */
    @Override
    public void setAllowUniversalAccessFromFileURLs(boolean allow) {
        // When true, file scheme pages can read any origin, which overrides the same origin rules.
        webSettings.setAllowUniversalAccessFromFileURLs(allow);
    }

    /**
     * Sets whether the application cache is enabled or disabled.
     *
     * @param flag true to enable application cache.
     */
    @Override
    public void setAppCacheEnabled(boolean flag) {
        // Application cache APIs are deprecated on newer platforms, where this call may have no
        // effect.
        webSettings.setAppCacheEnabled(flag);
    }

    /**
     * Sets the maximum size of the application cache content.
     *
     * @param size the maximum size of application cache.
     */
    @Override
    public void setAppCacheMaxSize(long size) {
        webSettings.setAppCacheMaxSize(size);
    }

    /**
     * Sets the path to the application cache files.
     *
     * @param path the directory to store application cache files.
     */
    @Override
    public void setAppCachePath(String path) {
        // The cache path should be set once, before the cache is first used; later changes may be
        // ignored.
        webSettings.setAppCachePath(path);
    }

    /**
     * Sets web view background color.
     *
     * @param color the color used for background.
     */
    @Override
    public void setBackgroundColor(int color) {
        webView.setBackgroundColor(color);
    }

    /**
     * Sets whether the WebView should use its built-in zoom mechanisms.
     * Whether on-screen controls are displayed can be set with {@link #setDisplayZoomControls}.
     *
     * @param enabled whether the zoom mechanisms built into WebView are used.
     */
    @Override
    public void setBuiltInZoomControls(boolean enabled) {
        webSettings.setBuiltInZoomControls(enabled);
    }

    /**
     * Sets the cache mode for web resources. Constants are defined in {@link WebSettings}.
     *
     * @param mode the cache mode.
     *
     * @see WebSettings#setCacheMode(int)
     */
    @Override
    public void setCacheMode(int mode) {
        // Takes WebSettings constants such as LOAD_DEFAULT or LOAD_NO_CACHE; other values are
        // passed through unchecked.
        webSettings.setCacheMode(mode);
    }

    /**
     * Sets whether the database storage API is enabled.
     *
     * @param flag true to enable database api.
     */
    @Override
    public void setDatabaseEnabled(boolean flag) {
        webSettings.setDatabaseEnabled(flag);
    }

    /**
     * Sets the default fixed font size.
     *
     * @param size the font size.
     */
    @Override
    public void setDefaultFixedFontSize(int size) {
        webSettings.setDefaultFixedFontSize(size);
    }

    /**
     * Sets the default font size.
     *
     * @param size the font size.
     */
    @Override
    public void setDefaultFontSize(int size) {
        webSettings.setDefaultFontSize(size);
    }

    /**
     * Sets whether the WebView should display on-screen zoom controls when using the built-in zoom mechanisms.
     * See {@link #setBuiltInZoomControls}.
     *
     * @param enabled whether the WebView should display on-screen zoom controls.
     */
    @Override
    public void setDisplayZoomControls(boolean enabled) {
        webSettings.setDisplayZoomControls(enabled);
    }

    /**
     * Sets whether the DOM storage API is enabled.
     *
     * @param flag true to enable DOM storage api.
     */
    @Override
    public void setDomStorageEnabled(boolean flag) {
        webSettings.setDomStorageEnabled(flag);
    }

    /**
     * Sets the path used for the Geolocation database.
     *
     * @param path the directory where the geolocation database should be stored.
     *
     * @see WebSettings#setGeolocationDatabasePath(String)
     */
    @Override
    public void setGeolocationDatabasePath(String path) {
        webSettings.setGeolocationDatabasePath(path);
    }

    /**
     * Sets whether Geolocation API is enabled.
     *
     * @param flag whether Geolocation API is enabled.
     *
     * @see WebSettings#setGeolocationEnabled(boolean)
     */
    @Override
    public void setGeolocationEnabled(boolean flag) {
        webSettings.setGeolocationEnabled(flag);
    }

    /**
     * Tells the WebView to enable JavaScript execution.
     *
     * @param flag true if the WebView should execute JavaScript
     */
    @Override
    public void setJavaScriptEnabled(boolean flag) {
        // Must be enabled for addJavascriptInterface objects and evaluateScript to work on a page.
        webSettings.setJavaScriptEnabled(flag);
    }

    /**
     * Sets whether the WebView loads pages in overview mode.
     *
     * @param overview whether the WebView loads pages in overview mode
     */
    @Override
    public void setLoadWithOverviewMode(boolean overview) {
        // Mostly matters together with a wide viewport, where the page is zoomed out to fit the
        // screen width.
        webSettings.setLoadWithOverviewMode(overview);
    }

    /**
     * Sets whether the user needs to perform a gesture to start media playback.
     *
     * @param require whether user gesture is required
     */
    @Override
    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        webSettings.setMediaPlaybackRequiresUserGesture(require);
    }

    /**
     * Sets the minimum font size used by WebView.
     *
     * @param size minimum font size.
     */
    @Override
    public void setMinimumFontSize(int size) {
        webSettings.setMinimumFontSize(size);
    }

    /**
     * Sets the minimum logical font size.
     *
     * @param size minimum logical font size.
     */
    @Override
    public void setMinimumLogicalFontSize(int size) {
        webSettings.setMinimumLogicalFontSize(size);
    }

    /**
     * Configures the WebView's behavior when loading a page that contains a mix of content from secure origins (HTTPS) and insecure
     * origins (HTTP).
     *
     * @param mode the mixed content mode, see constants defined in {@link WebSettings}.
     *
     * @see WebSettings#MIXED_CONTENT_ALWAYS_ALLOW
     * @see WebSettings#MIXED_CONTENT_NEVER_ALLOW
     * @see WebSettings#MIXED_CONTENT_COMPATIBILITY_MODE
     */
    @Override
    public void setMixedContentMode(int mode) {
        // Mixed content mode exists from Lollipop; the call reaches WebSettings with no version
        // check here.
        webSettings.setMixedContentMode(mode);
    }

    /**
     * Sets whether the WebView should save passwords.
     *
     * @param save whether the WebView should save passwords
     */
    @Override
    public void setSavePassword(boolean save) {
        // Deprecated on newer platforms, where passwords are no longer saved whatever the flag is.
        webSettings.setSavePassword(save);
    }

    /**
     * Sets whether the WebView should support zooming.
     * The particular zoom mechanisms that should be used can be set with {@link #setBuiltInZoomControls}.
     *
     * @param support whether the WebView should support zoom
     */
    @Override
    public void setSupportZoom(boolean support) {
        webSettings.setSupportZoom(support);
    }

    /**
     * Sets whether the WebView should use a wide viewport.
     *
     * @param use whether the WebView uses a wide viewport
     */
    @Override
    public void setUseWideViewPort(boolean use) {
        webSettings.setUseWideViewPort(use);
    }

    /**
     * Sets the user agent of the WebView.
     *
     * @param useragent the user agent to use
     */
    @Override
    public void setUserAgentString(String useragent) {
        webSettings.setUserAgentString(useragent);
    }

    /**
     * Enables or disables debugging of web contents.
     * @param flag enable or not.
     */
    @Override
    public void setWebContentsDebuggingEnabled(boolean flag) {
        // Static call: it turns debugging on or off for every WebView in the process, not just
        // this one.
        WebView.setWebContentsDebuggingEnabled(flag);
    }
}
