/*
 * Extends the base client with a third source for intercepted requests and a listener for failed
 * main-frame network loads. Requests go through the base chain first (local resources, then
 * bundled assets) and only then to the hybrid interceptor, which needs the app config passed in
 * through bindHybridCallback. Errors still go through the base reporting before the listener
 * check.
 */
package com.galvonex.web.client;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebViewClient;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.ResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.webapp.HybridAppInfo;
import com.galvonex.log.Logger;
import com.galvonex.web.core.HybridInterceptorHelper;
import com.galvonex.web.core.StreamDecoder;
import com.galvonex.web.core.WebLogHelper;

/**
 * 处理本地资源相关功能的WebViewClient
 */
public class ResourceInterceptWebClient<T extends View> extends BaseWebViewClient<T> implements WebClientHandler {

    private static final String TAG = "a";

    private ResultListener errorListener;

    private HybridInterceptorHelper resourceInterceptor = new HybridInterceptorHelper();

    public ResourceInterceptWebClient(Activity activity, boolean x5Enabled) {
        super(activity, x5Enabled);
    }

    @Override
    public <WRR> WRR shouldInterceptRequest(boolean isMain, String url, StreamDecoder<WRR> decoder) {
        String logHint = "shouldInterceptRequest,fromWebResourceRequest=" + isMain + ",url=" + url;
        WebLogHelper.log(logHint + " begin");
        // A hit from the base chain wins; the hybrid interceptor is asked only when it returns
        // null.
        WRR webResourceResponse = super.shouldInterceptRequest(isMain, url, decoder);
        if (webResourceResponse == null) {
            webResourceResponse = resourceInterceptor.loadContent(url, decoder);
        }
        WebLogHelper.log(logHint + " ,and webResourceResponse is " + ((webResourceResponse == null) ? "empty" : "exits"));
        return webResourceResponse;
    }

    @Override
    public void attach(ResultListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void onReceiveError(String url, int errorCode, String description, boolean isMainRequest, boolean sdk23) {
        Logger.d(TAG, "onReceiveError: " + errorCode + "|" + description);
        WebLogHelper.log("onReceiveError,url=" + url + " ,errorCode=" + errorCode);
        super.onReceiveError(url, errorCode, description, isMainRequest, sdk23);

        // Only timeout and host-lookup failures count; both are negative WebViewClient constants,
        // so the base pattern never reports them.
        boolean isNetworkError = (errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_HOST_LOOKUP);

        //特殊url回调处理
        if (errorListener != null
                && url != null
                && TextUtils.equals(url, description)
                && isNetworkError
                && isMainRequest) {
            // Fires only when a listener is attached, the request is the main frame and the
            // description text equals the URL.
            errorListener.onResult(errorCode, description);
        }
    }

    @Override
    public void bindHybridCallback(HybridAppInfo webInfo) {
        resourceInterceptor.setWebAppConfig(webInfo);
    }
}
