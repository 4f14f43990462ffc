/*
 * Adapts the X5 WebViewClient to a ResourceInterceptWebClient helper. Most callbacks run super
 * first and then tell the helper; onPageStarted does the reverse. Each request-interception
 * overload asks the helper first and falls back to the X5 default when the helper returns null.
 * responseHelper lets the generic helper build X5 response objects. SSL errors are settled only by
 * the helper, through a cancel or proceed callback.
 */
package com.galvonex.web.x5;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.galvonex.web.client.BaseWebViewClient;
import com.galvonex.web.client.ExtWebClientProvider;
import com.galvonex.web.client.ResourceInterceptWebClient;
import com.galvonex.web.client.WebClientHandler;
import com.galvonex.web.core.StreamDecoder;

import java.io.InputStream;
import java.util.Map;

public class X5WebViewClient extends WebViewClient implements ExtWebClientProvider {

    /**
     * Typed on X5's WebView, so the helper's callbacks receive the engine's own view type.
     */
    private ResourceInterceptWebClient<WebView> clientHelper;

    public X5WebViewClient(Activity activity) {
        clientHelper = new ResourceInterceptWebClient<>(activity, true);
    }

    @Override
    public WebClientHandler getWebClient() {
        return clientHelper;
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String url, boolean isForceReload) {
        super.doUpdateVisitedHistory(webView, url, isForceReload);
        clientHelper.doUpdateVisitedHistory(webView, url, isForceReload);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        clientHelper.onLoadResource(url);
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        super.onPageFinished(webView, s);
        clientHelper.onPageFinished(webView, s);
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        // The helper sees the new URL before super runs.
        clientHelper.onPageStarted(s);
        super.onPageStarted(webView, s, bitmap);
    }

    @Override
    public void onReceivedError(WebView webView, int i, String s, String s1) {
        super.onReceivedError(webView, i, s, s1);
        // This older overload has no request object, so the main-frame flag is passed as true and
        // s1, the failing URL, is reported. The final flag is false here and true in the
        // request-based overload below.
        clientHelper.onReceiveError(webView.getUrl(), i, s1, true, false);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        // The request-based overload reports the request's own URL and its real main-frame flag.
        clientHelper.onReceiveError(webView.getUrl(), webResourceError.getErrorCode(), webResourceRequest.getUrl().toString(), webResourceRequest.isForMainFrame(), true);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        clientHelper.onReceivedHttpError(request.getUrl(), errorResponse.getStatusCode());
    }

    @Override
    public void onReceivedSslError(final WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {
        // super is not called, so the X5 handler is settled only when the helper calls cancel or
        // proceed.
        clientHelper.onReceivedSslError(webView.getContext(), webView.getUrl(), sslError.getPrimaryError(), new BaseWebViewClient.SslErrorCallback() {
            @Override
            public void cancel() {
                sslErrorHandler.cancel();
            }

            @Override
            public void proceed() {
                sslErrorHandler.proceed();
            }
        });
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        // The first argument is true for the request-based overloads and false for the legacy
        // string overload. A null answer from the helper means the default loading runs.
        WebResourceResponse resp = clientHelper.shouldInterceptRequest(true, webResourceRequest.getUrl().toString(), responseHelper);

        return resp != null ? resp : super.shouldInterceptRequest(webView, webResourceRequest);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest, Bundle bundle) {
        WebResourceResponse resp = clientHelper.shouldInterceptRequest(true, webResourceRequest.getUrl().toString(), responseHelper);

        return resp != null ? resp : super.shouldInterceptRequest(webView, webResourceRequest, bundle);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
        WebResourceResponse resp = clientHelper.shouldInterceptRequest(false, s, responseHelper);

        return resp != null ? resp : super.shouldInterceptRequest(webView, s);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The helper receives the target URL and the current page URL. True stops the WebView from
        // loading the target itself.
        if (clientHelper.shouldOverrideUrlLoading(view, url, view.getUrl())) {
            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }


    /**
     * Gives the generic helper a way to build X5 WebResourceResponse objects from a stream and to
     * set their headers without depending on X5 types.
     */
    private StreamDecoder<WebResourceResponse> responseHelper = new StreamDecoder<WebResourceResponse>() {
        @Override
        public WebResourceResponse decode(String encoding, String mimeType, InputStream inputStream) {
            return new WebResourceResponse(encoding, mimeType, inputStream);
        }

        @Override
        public void applyHeaders(WebResourceResponse webResourceResponse, Map<String, String> headers) {
            webResourceResponse.setResponseHeaders(headers);
        }
    };
}
