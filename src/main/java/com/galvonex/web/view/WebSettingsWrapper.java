/*
 * Engine-neutral web view settings, with cookie lookup, script interface registration, download
 * listener and client wiring, so that one controller can configure either engine through a single
 * type.
 */
package com.galvonex.web.view;

import android.webkit.JavascriptInterface;

public interface WebSettingsWrapper {

    @JavascriptInterface
    void addJavascriptInterface(Object o, String name);

    /**
     * The controller calls this after the zoom and password setters and before the file access,
     * media, font, storage, cache and location ones.
     */
    void applyDefaultSettings();

    /**
     * The controller's download handler uses this to send the cookie for the download URL along
     * with the file info.
     */
    String getCookie(String url);

    String getUserAgentString();

    void removeJavascriptInterface(String jsBridge);

    void setAllowFileAccess(boolean allowFileAccess);

    void setAllowFileAccessFromFileURLs(boolean arg);

    void setAllowUniversalAccessFromFileURLs(boolean b);

    void setAppCacheEnabled(boolean enabled);

    void setAppCacheMaxSize(long maxSize);

    void setAppCachePath(String appCachePath);

    void setBuiltInZoomControls(boolean enabled);

    void setCacheMode(int cacheMode);

    void setDatabaseEnabled(boolean dbOption);

    void setDefaultFixedFontSize(int size);

    void setDefaultFontSize(int size);

    void setDisplayZoomControls(boolean enabled);

    void setDomStorageEnabled(boolean enabled);

    void setGeolocationDatabasePath(String dbPath);

    void setGeolocationEnabled(boolean enabled);

    void setJavaScriptEnabled(boolean enabled);

    void setLoadWithOverviewMode(boolean overview);

    /**
     * Declared to throw NoSuchMethodError; the controller catches it and goes on configuring the
     * remaining settings.
     */
    void setMediaPlaybackRequiresUserGesture(boolean requires) throws NoSuchMethodError;

    void setDownloadListener(DownloadCallback listener);

    void setMinimumFontSize(int size);

    void setMinimumLogicalFontSize(int size);

    void setMixedContentMode(int mode);

    void setSavePassword(boolean save);

    void setSupportZoom(boolean enabled);

    void setUseWideViewPort(boolean enabled);

    void setUserAgentString(String userAgent);

    /**
     * The controller passes true here, with a long-click listener built from the same view and
     * this settings object.
     */
    void setWebClient(boolean userX5, WebViewLongClickListener webViewLongClickListener);

    void setWebContentsDebuggingEnabled(boolean enabled);

    void setBackgroundColor(int color);

}
