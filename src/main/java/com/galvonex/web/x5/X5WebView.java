/*
 * Wraps the X5 WebView in the app's WebViewBase interface so that shared controller code can drive
 * it. It adds scroll-to-top, JS evaluation with a platform ValueCallback, size queries on the
 * engine's inner view, and conversion of hit-test results. Scroll changes are forwarded to at most
 * one listener.
 */
package com.galvonex.web.x5;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.ValueCallback;

import com.tencent.smtt.sdk.WebView;
import com.galvonex.web.view.ScrollListener;
import com.galvonex.web.view.WebHitTestResult;
import com.galvonex.web.view.WebViewBase;

/**
 * @class X5WebView
 * @brief 自定义 X5 WebView，支持滚动监听与 JS 执行回调。
 */
public class X5WebView extends WebView implements WebViewBase {
    private ScrollListener scrollListener;

    public X5WebView(Context context) {
        super(context);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public X5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void scrollToTop() {
        // Child 0 holds the page content, so this child is scrolled rather than the wrapper
        // itself. Without a child, nothing happens.
        if (this.getChildAt(0) != null) {
            this.getChildAt(0).scrollTo(0, 0);
        }
    }

    @Override
    public void evaluateJs(String js, final ValueCallback<String> callback) {
        // The X5 callback result is cast to String and passed to the platform callback. In the
        // older-SDK branch, the callback is never called, and js runs only if it is a javascript:
        // URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(js, new com.tencent.smtt.sdk.ValueCallback(){
                @Override
                public void onReceiveValue(Object o) {
                    handleResult((String) o);
                }

                public void handleResult(String o) {
                    callback.onReceiveValue(o);
                }
            });
        } else {
            loadUrl(js);
        }
    }

    @Override
    public int getWebHeight() {
        // Returns 0 while the engine's inner view is not available.
        return getView() != null ? getView().getHeight() : 0;
    }

    @Override
    public WebHitTestResult getWebHitTestResult() {
        // A null hit test is mapped to WebHitTestResult.empty() rather than null, so callers can
        // read its type without a null check.
        HitTestResult hitTestResult = getHitTestResult();
        if (hitTestResult != null) {
            return WebHitTestResult.of(hitTestResult.getType() , hitTestResult.getExtra());
        }
        return WebHitTestResult.empty();
    }

    @Override
    public int getWebWidth() {
        return getView() != null ? getView().getWidth() : 0;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // The listener gets the engine's own scroll Y followed by the raw scroll values. Only
            // the last listener set is notified.
            scrollListener.onScrollChanged(getWebScrollY(), l, t, oldl, oldt);
        }

    }

    @Override
    public void setWebViewScrollChangedListener(ScrollListener listener) {
        this.scrollListener = listener;
    }
}
