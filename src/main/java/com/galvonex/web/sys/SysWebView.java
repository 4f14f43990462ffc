/*
 * A platform WebView that implements WebViewBase, mapping its size, scroll, hit test and
 * JavaScript calls onto WebView methods and forwarding scroll changes to one optional listener.
 */
package com.galvonex.web.sys;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.galvonex.web.view.ScrollListener;
import com.galvonex.web.view.WebHitTestResult;
import com.galvonex.web.view.WebViewBase;

public class SysWebView extends WebView implements WebViewBase {

    /**
     * At most one listener is held; a later set replaces it, and null stops forwarding.
     */
    private ScrollListener scrollListener;

    public SysWebView(Context context) {
        super(context);
    }

    public SysWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SysWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void scrollToTop() {
        scrollTo(0, 0);
    }

    @Override
    public void evaluateJs(String js, ValueCallback<String> cb) {
        // evaluateJavascript exists from KITKAT; older versions hand the string to loadUrl
        // instead, and cb is not used on that path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(js, cb);
        } else {
            loadUrl(js);
        }
    }

    @Override
    public int getWebHeight() {
        return getHeight();
    }

    @Override
    public WebHitTestResult getWebHitTestResult() {
        HitTestResult result = getHitTestResult();
        // A null platform result maps to WebHitTestResult.empty(); otherwise its type and extra
        // are passed to WebHitTestResult.of.
        if (result != null) {
            return WebHitTestResult.of(result.getType(), result.getExtra());
        }
        return WebHitTestResult.empty();
    }

    @Override
    public int getWebWidth() {
        return getWidth();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // The listener gets the current vertical scroll first, then the new and old left and
            // top offsets.
            scrollListener.onScrollChanged(getScrollY(), l, t, oldl, oldt);
        }
    }

    @Override
    public void setWebViewScrollChangedListener(ScrollListener listener) {
        scrollListener = listener;
    }
}
