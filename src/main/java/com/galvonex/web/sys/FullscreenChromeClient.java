/*
 * Adds fullscreen handling on top of ChromeClient: showing and hiding a custom view goes to the
 * helper first, and the default WebChromeClient behaviour runs only when the helper reports it did
 * not handle the call.
 */
package com.galvonex.web.sys;

import android.app.Activity;
import android.view.View;

import com.galvonex.web.chrome.WebChromeHelper;

public class FullscreenChromeClient extends ChromeClient {

    public FullscreenChromeClient(Activity activity) {
        super(activity);
    }

    @Override
    public void onHideCustomView() {
        if (chromeHelper.hideCustomView()) {
            return;
        }
        super.onHideCustomView();
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (chromeHelper.showCustomView(view, new CustomViewCallbackWrapper(callback))) {
            return;
        }
        super.onShowCustomView(view, callback);
    }

    /**
     * Adapts the platform callback to the helper's listener, so the helper can tell the WebView
     * when the custom view is gone.
     */
    private static class CustomViewCallbackWrapper implements WebChromeHelper.CustomViewHiddenListener {

        private CustomViewCallback callback;

        public CustomViewCallbackWrapper(CustomViewCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onCustomViewHidden() {
            callback.onCustomViewHidden();
        }
    }
}
