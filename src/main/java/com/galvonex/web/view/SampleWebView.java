/*
 * A FrameLayout that picks an X5 or system web engine in init, then inflates the matching layout
 * and wraps its web view in a controller on the first getWebControl call. The engine choice comes
 * from the WebManager core setting: 0 asks QbSdk whether X5 can load and WebManager whether web
 * views are enabled, 1 forces X5, and any other value forces the system engine. setUseX5 and
 * setDisableYzjUserAgent take effect only if called before that first getWebControl, since the
 * controller is built once and cached. The context must be an Activity, because it is cast to one
 * for the controller and the fullscreen calls.
 */
package com.galvonex.web.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.jgxxjs.yzj.R;
import com.tencent.smtt.sdk.QbSdk;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.log.Logger;
import com.galvonex.utils.FullscreenUtils;
import com.galvonex.web.core.WebManager;
import com.galvonex.web.sys.SysWebView;
import com.galvonex.web.sys.SysWebViewController;
import com.galvonex.web.x5.X5WebView;
import com.galvonex.web.x5.X5WebViewController;

public class SampleWebView extends FrameLayout {
    private static final String TAG = "SampleWebView";
    private WebViewHost webControl;
    private boolean useX5;
    private boolean fullscreen;
    private boolean disableYzjUserAgent;
    public SampleWebView(Context context) {
        super(context);
        init(context, null);
    }

    public SampleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    public SampleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * A null argument keeps the engine chosen in init.
     */
    public void setUseX5(Boolean useX5) {
        if (useX5 != null)
            this.useX5 = useX5;
    }

    public boolean isUseX5() {
        return useX5;
    }

    public WebViewHost getWebControl() {
        // Built once; later calls return the cached controller even if useX5 or the user agent
        // flag has changed since.
        if (webControl == null) {
            Logger.d(TAG, "getWebControl: isX5 = " + useX5);
            int layout = useX5 ? R.layout.web_merge_x5_web : R.layout.web_merge_sys_web;
            // Inflation merges the layout into this view; each layout must contain a view with id
            // web_merge_wv that implements WebViewBase and matches the engine's concrete view
            // type, or the casts below fail.
            View.inflate(getContext(), layout, this);
            WebViewBase webW = (WebViewBase) findViewById(R.id.web_merge_wv);
            webControl = useX5 ?
                    new X5WebViewController((Activity) getContext(), (X5WebView) webW,disableYzjUserAgent)
                    : new SysWebViewController((Activity) getContext(), (SysWebView) webW,disableYzjUserAgent);
        }
        return webControl;
    }

    public void init(Context context, AttributeSet attrs) {
        Logger.i(TAG, "init: ");
        int coreSetting = WebManager.getInstance().getCoreSetting();
        if (coreSetting == 0) {
            useX5 = QbSdk.canLoadX5(AppContextHolder.getContext()) && WebManager.getInstance().isWebViewEnabled();
        } else if (coreSetting == 1) {
            useX5 = true;
        } else {
            useX5 = false;
        }
    }

    public void setFullscreen(boolean fullscreen) {
        // Acts only on a change of state, so repeated calls with the same value do nothing.
        if (fullscreen && !this.fullscreen) {
            FullscreenUtils.enterFullscreen((Activity) getContext(), this);
            this.fullscreen = true;
        } else if (!fullscreen && this.fullscreen) {
            FullscreenUtils.exitFullscreen((Activity) getContext(), this);
            this.fullscreen = false;
        }
    }

    public void setDisableYzjUserAgent(boolean disable){
        this.disableYzjUserAgent = disable;
    }

}
