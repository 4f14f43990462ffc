/*
 * Contract for the object that owns a web view and its settings. It gathers listener registration,
 * bridge access and activity-result handling from the extended interfaces, and adds user agent,
 * app id, cache mode, back press and destroy handling. WebViewController implements it, and
 * SampleWebView returns it from getWebControl.
 */
package com.galvonex.web.view;

import com.dornemex.xuntong.lightapp.runtime.listener.ActionListener;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.ReloadListener;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.ResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.DefaultSetupFlow;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.galvonex.web.core.WebBridge;

public interface WebViewHost<WV extends WebViewBase> extends
        ActionListener.ListenerRegistrar,
        ResultListener.ResultListenerAware,
        ReloadListener.ReloadListenerAware,
        ActivityResultListener,
        WebBridge.BridgeProvider,
        ProgressListener.ProgressListenerAware,
        ScrollListener.ScrollListenerAware,
        JsMessageListener.JsMessageAware {
    void appendUserAgent(String append);

    WV getWebView();

    String getAppId();

    DefaultSetupFlow.SetupListener getHybridCallback();

    WebSettingsWrapper getWebSettings();

    boolean onBackPressed();

    void onDestroy();

    void setAppId(String appId);

    void setCacheMode(int cacheMode);
}
