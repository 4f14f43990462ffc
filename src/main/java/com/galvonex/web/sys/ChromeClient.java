/*
 * Routes WebView browser-side events to a WebChromeHelper built from the activity: console output,
 * geolocation and media permission prompts, JavaScript alert, confirm and prompt dialogs, load
 * progress, titles and file choosers. Each platform callback object is wrapped in a small adapter
 * of the helper's own callback type, so the helper never touches the WebView result classes and
 * answers later through that adapter. The helper is also exposed as the ChromeClientDelegate, so
 * code holding this client reaches the same instance that handles its events.
 */
package com.galvonex.web.sys;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.galvonex.web.chrome.ChromeClientDelegate;
import com.galvonex.web.chrome.WebChromeHelper;
import com.galvonex.web.core.WebManager;
import com.galvonex.log.Logger;

import java.util.Arrays;

public class ChromeClient extends WebChromeClient implements ChromeClientDelegate.ChromeClientOwner {

    /**
     * Created once in the constructor; protected so subclasses, such as the fullscreen client,
     * route their own callbacks through the same helper.
     */
    protected WebChromeHelper chromeHelper;

    public ChromeClient(Activity activity) {
        this.chromeHelper = new WebChromeHelper(activity);
    }

    @Override
    public ChromeClientDelegate getChromeClient() {
        return chromeHelper;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Only the text, line number and source id are passed on; the message level is not.
        return chromeHelper.logConsoleMessage(consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // The adapter only relays origin, allow and retain to the platform callback, so the
        // helper's decision reaches the WebView unchanged.
        chromeHelper.handleGeolocationPermission(origin, new WebChromeHelper.GeolocationCallback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                callback.invoke(origin, allow, retain);
            }
        });
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // The helper's return value tells the WebView whether this client takes over the dialog;
        // the adapter forwards the user's choice to result.
        return chromeHelper.handleJsAlert(message, new WebChromeHelper.JsConfirmCallback() {
            @Override
            public void cancel() {
                result.cancel();
            }

            @Override
            public void confirm() {
                result.confirm();
            }
        });
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        return chromeHelper.handleJsConfirm(message, new WebChromeHelper.JsConfirmCallback() {
            @Override
            public void cancel() {
                result.cancel();
            }

            @Override
            public void confirm() {
                result.confirm();
            }
        });
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        // The adapter keeps both confirm forms, so the helper can accept with or without a typed
        // value.
        return chromeHelper.handleJsPrompt(message, defaultValue, new WebChromeHelper.JsPromptCallback() {
            @Override
            public void cancel() {
                result.cancel();
            }

            @Override
            public void confirm() {
                result.confirm();
            }

            @Override
            public void confirm(String value) {
                result.confirm(value);
            }
        });
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Logs the requested resources, then leaves granting or denying to the shared WebManager,
        // which is given the helper's activity.
        Logger.debug("onPermissionRequest", "onPermissionRequest: " + Arrays.toString(request.getResources()));
        WebManager.getInstance().handlePermissionRequest(chromeHelper.getActivity(), request);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // super runs first; the progress is reported together with the view's current URL.
        chromeHelper.reportProgress(view.getUrl(), newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        chromeHelper.notifyTitle(title);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
        // FileChooserParams is unpacked into accept types, mode and capture flag; the helper's
        // return is handed straight back to the WebView.
        return chromeHelper.showFileChooser(callback, fileChooserParams.getAcceptTypes(), fileChooserParams.getMode(), fileChooserParams.isCaptureEnabled());
    }
}
