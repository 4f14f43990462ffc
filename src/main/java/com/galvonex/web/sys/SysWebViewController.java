/*
 * Plugs the platform WebView into the generic WebViewController by supplying SysWebSettings, a
 * WebViewClientImpl and a ChromeClient, and by attaching both clients to the view. The overridden
 * factory and bind methods take base types and cast them back to the concrete classes, which holds
 * because the constructor only accepts a SysWebView and the create methods return these concrete
 * types.
 */
package com.galvonex.web.sys;

import android.app.Activity;

import com.galvonex.web.chrome.ChromeClientDelegate;
import com.galvonex.web.client.WebClientHandler;
import com.galvonex.web.ui.FullscreenHost;
import com.galvonex.web.view.WebSettingsWrapper;
import com.galvonex.web.view.WebViewBase;
import com.galvonex.web.view.WebViewController;

public class SysWebViewController extends WebViewController {

    public SysWebViewController(Activity activity, SysWebView webView, boolean supportJS) {
        super(activity, webView, supportJS);
    }

    /**
     * Protected so a subclass can supply its own settings wrapper while keeping the SysWebView
     * type.
     */
    protected WebSettingsWrapper createSettings(SysWebView webView) {
        return new SysWebSettings(webView);
    }

    @Override
    protected WebSettingsWrapper createWebSettings(WebViewBase webView) {
        return createSettings((SysWebView) webView);
    }

    @Override
    protected ChromeClientDelegate.ChromeClientOwner createExtensionHandler() {
        return createChromeClient();
    }

    @Override
    protected WebClientHandler.WebClientProvider createBridgeHandler() {
        return createWebViewClient();
    }

    protected void bindClients(SysWebView view, WebViewClientImpl client, ChromeClient chromeClient) {
        view.setWebViewClient(client);
        view.setWebChromeClient(chromeClient);
    }

    @Override
    protected void bindHandlers(WebViewBase webViewBase, WebClientHandler.WebClientProvider webClientProvider, ChromeClientDelegate.ChromeClientOwner chromeClient) {
        // Subclasses overriding createWebViewClient or createChromeClient keep these casts valid
        // as long as they return the declared types.
        bindClients((SysWebView) webViewBase, (WebViewClientImpl) webClientProvider, (ChromeClient) chromeClient);
    }

    protected WebViewClientImpl createWebViewClient() {
        return new WebViewClientImpl(mActivity);
    }

    protected ChromeClient createChromeClient() {
        // Fullscreen needs both conditions: the activity implements FullscreenHost and reports it
        // enabled; any other activity gets a plain ChromeClient.
        if (mActivity instanceof FullscreenHost) {
            FullscreenHost fullscreenHost = (FullscreenHost) this.mActivity;
            if (fullscreenHost.isFullscreenEnabled()) {
                return new FullscreenChromeClient(mActivity);
            }
        }
        return new ChromeClient(mActivity);
    }
}
