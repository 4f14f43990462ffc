/*
 * Specializes WebViewController for the X5 engine. Each factory hook returns an X5 settings
 * configurator, web client or chrome client, and bindHandlers installs both clients on the view.
 * The hooks cast their generic arguments to X5 types, so they need the X5 objects this controller
 * creates; any other type throws ClassCastException. The protected create methods let a subclass
 * substitute its own X5 objects.
 */
package com.galvonex.web.x5;

import android.app.Activity;

import com.galvonex.web.chrome.ChromeClientDelegate;
import com.galvonex.web.client.WebClientHandler;
import com.galvonex.web.view.WebSettingsWrapper;
import com.galvonex.web.view.WebViewBase;
import com.galvonex.web.view.WebViewController;

public class X5WebViewController extends WebViewController {
    public X5WebViewController(Activity activity, X5WebView webView, boolean supportJs) {
        super(activity, webView, supportJs);
    }

    @Override
    protected WebSettingsWrapper createWebSettings(WebViewBase webView) {
        // The cast needs the view to be an X5WebView, which the constructor's parameter type
        // ensures for the view passed in.
        return createBridge((X5WebView) webView);
    }

    protected WebSettingsWrapper createBridge(X5WebView webView) {
        return new X5WebViewConfigurator(webView);
    }

    @Override
    protected void bindHandlers(WebViewBase webView, WebClientHandler.WebClientProvider webViewClient, ChromeClientDelegate.ChromeClientOwner chromeClient) {
        // These casts succeed for the clients produced by createWebViewClient and
        // createChromeClient below.
        setClients((X5WebView) webView, (X5WebViewClient) webViewClient, (X5ChromeClient) chromeClient);
    }
    protected void setClients(X5WebView webView, X5WebViewClient webViewClient, X5ChromeClient chromeClient) {
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
    }

    @Override
    protected ChromeClientDelegate.ChromeClientOwner createExtensionHandler() {
        return createChromeClient();
    }

    @Override
    protected WebClientHandler.WebClientProvider createBridgeHandler() {
        return createWebViewClient();
    }

    protected X5WebViewClient createWebViewClient() {
        return new X5WebViewClient(mActivity);
    }

    protected X5ChromeClient createChromeClient() {
        return new X5ChromeClient(mActivity);
    }
}
