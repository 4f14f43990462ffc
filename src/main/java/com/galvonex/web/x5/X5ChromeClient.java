/*
 * Adapts the X5 WebChromeClient callbacks to a shared WebChromeHelper. Each X5 callback or result
 * object is wrapped in one of the helper's own callback interfaces, so the helper never touches X5
 * types. JS dialogs, geolocation, console messages, custom views and file choosers are all decided
 * by the helper. For showing and hiding a custom view, the X5 default runs only when the helper
 * returns false. For progress and title, super runs first and the helper is told afterward. The
 * helper is exposed through getChromeClient.
 */
package com.galvonex.web.x5;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.galvonex.web.chrome.ChromeClientDelegate;
import com.galvonex.web.chrome.WebChromeHelper;

public class X5ChromeClient extends WebChromeClient implements ChromeClientDelegate.ChromeClientOwner {

    /**
     * Created once per client and bound to the activity passed to the constructor.
     */
    private WebChromeHelper chromeHost;

    public X5ChromeClient(Activity activity) {
        chromeHost = new WebChromeHelper(activity);
    }

    @Override
    public ChromeClientDelegate getChromeClient() {
        return chromeHost;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // The helper's return value tells X5 whether the console message was handled.
        return chromeHost.logConsoleMessage(consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        // The wrapper forwards the helper's decision (origin, allow, retain) unchanged to the X5
        // callback.
        chromeHost.handleGeolocationPermission(origin, new WebChromeHelper.GeolocationCallback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                callback.invoke(origin, allow, retain);
            }
        });
    }

    @Override
    public void onHideCustomView() {
        // True means the helper has already taken the custom view down, so the X5 default is
        // skipped.
        if(chromeHost.hideCustomView()) {
            return;
        }

        super.onHideCustomView();
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, final JsResult jsResult) {
        // When this returns true, the page waits until the helper calls confirm or cancel on the
        // wrapped result.
        return chromeHost.handleJsAlert(message, new WebChromeHelper.JsConfirmCallback() {
            @Override
            public void cancel() {
                jsResult.cancel();
            }

            @Override
            public void confirm() {
                jsResult.confirm();
            }
        });
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, final JsResult jsResult) {
        return chromeHost.handleJsConfirm(message, new WebChromeHelper.JsConfirmCallback() {
            @Override
            public void cancel() {
                jsResult.cancel();
            }

            @Override
            public void confirm() {
                jsResult.confirm();
            }
        });
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, final JsPromptResult jsPromptResult) {
        // Prompts need both confirm forms. confirm(String) returns the entered text to the page,
        // while confirm() accepts without a value.
        return chromeHost.handleJsPrompt(message, defaultValue, new WebChromeHelper.JsPromptCallback() {
            @Override
            public void cancel() {
                jsPromptResult.cancel();
            }

            @Override
            public void confirm() {
                jsPromptResult.confirm();
            }

            @Override
            public void confirm(String result) {
                jsPromptResult.confirm(result);
            }
        });
    }

    @Override
    public void onProgressChanged(WebView webView, int i) {
        super.onProgressChanged(webView, i);
        // The helper receives the current URL along with the progress value.
        chromeHost.reportProgress(webView.getUrl(), i);
    }

    @Override
    public void onReceivedTitle(WebView webView, String s) {
        super.onReceivedTitle(webView, s);
        chromeHost.notifyTitle(s);
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        // The adapter lets the helper later tell X5 that the custom view was hidden.
        if(chromeHost.showCustomView(view, new CustomViewCallbackAdapter(customViewCallback))) {
            return;
        }
        super.onShowCustomView(view, customViewCallback);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // FileChooserParams is flattened into accept types, mode and capture flag. When this
        // returns true, the chosen URIs are expected to arrive through filePathCallback.
        return chromeHost.showFileChooser(filePathCallback, fileChooserParams.getAcceptTypes(), fileChooserParams.getMode(), fileChooserParams.isCaptureEnabled());
    }


    /**
     * A static nested class, so it holds only the X5 callback and no reference to the outer
     * client.
     */
    private static class CustomViewCallbackAdapter implements WebChromeHelper.CustomViewHiddenListener {
        private IX5WebChromeClient.CustomViewCallback callback;
        public CustomViewCallbackAdapter(IX5WebChromeClient.CustomViewCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onCustomViewHidden() {
            callback.onCustomViewHidden();
        }
    }
}
