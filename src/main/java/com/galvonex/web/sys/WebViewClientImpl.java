/*
 * Passes the platform WebViewClient callbacks of a WebView to a ResourceInterceptWebClient helper:
 * page start and finish, history updates, resource loads, load, HTTP and SSL errors, request
 * interception and URL overrides. For interception the helper is given resourceResolver, which
 * turns a content type, encoding and stream into a WebResourceResponse and sets its headers, so
 * the helper does not build platform responses itself. Where the helper returns null or false, the
 * WebViewClient default runs instead. getWebClient returns the same helper, so outside code works
 * with the instance that receives these events.
 */
package com.galvonex.web.sys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvonex.web.client.ExtWebClientProvider;
import com.galvonex.web.client.ResourceInterceptWebClient;
import com.galvonex.web.client.BaseWebViewClient;
import com.galvonex.web.client.WebClientHandler;
import com.galvonex.web.core.StreamDecoder;

import java.io.InputStream;
import java.util.Map;

public class WebViewClientImpl extends WebViewClient implements ExtWebClientProvider {

    /**
     * Created once per client from the activity; the same instance serves every callback below.
     */
    private ResourceInterceptWebClient<WebView> clientHelper;
    /**
     * Handed to the helper on each interception; decode wraps the stream in a new
     * WebResourceResponse and applyHeaders sets the given map as that response's headers.
     */
    private StreamDecoder<WebResourceResponse> resourceResolver = new StreamDecoder<WebResourceResponse>() {

        @Override
        public WebResourceResponse decode(String contentType, String encoding, InputStream stream) {
            return createResponse(contentType, encoding, stream);
        }

        @Override
        public void applyHeaders(WebResourceResponse response, Map<String, String> headers) {
            setHeaders(response, headers);
        }

        public void setHeaders(WebResourceResponse response, Map<String, String> headers) {
            response.setResponseHeaders(headers);
        }

        public WebResourceResponse createResponse(String mime, String encoding, InputStream data) {
            return new WebResourceResponse(mime, encoding, data);
        }
    };

    public WebViewClientImpl(Activity activity) {
        this.clientHelper = new ResourceInterceptWebClient<>(activity, false);
    }

    @Override
    public WebClientHandler getWebClient() {
        return clientHelper;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        clientHelper.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        clientHelper.onLoadResource(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        clientHelper.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        // Unlike the other callbacks here, the helper hears of the page start before super runs.
        clientHelper.onPageStarted(url);
        super.onPageStarted(webView, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // This older overload passes true and false for the helper's two trailing flags, while the
        // newer overload below passes the request's main-frame flag and true.
        clientHelper.onReceiveError(view.getUrl(), errorCode, failingUrl, true, false);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // super is called only below M and the helper is notified only from M on, so the two
        // checks never both hold.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            super.onReceivedError(view, request, error);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request URL is passed as the failing URL here, and the main
            // frame flag comes from the request.
            clientHelper.onReceiveError(view.getUrl(), error.getErrorCode(), request.getUrl().toString(), request.isForMainFrame(), true);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // Only the request URI and status code reach the helper; the response body and headers are
        // not passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clientHelper.onReceivedHttpError(request.getUrl(), errorResponse.getStatusCode());
        }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // Whether to cancel or proceed is left to the helper, which gets the context, the current
        // page URL and the primary error code; the adapter forwards its choice to the platform
        // handler.
        clientHelper.onReceivedSslError(view.getContext(), view.getUrl(), error.getPrimaryError(), new BaseWebViewClient.SslErrorCallback() {

            @Override
            public void cancel() {
                handler.cancel();
            }

            @Override
            public void proceed() {
                handler.proceed();
            }
        });
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // From LOLLIPOP the request's URL is passed with a leading true; a null response from the
        // helper falls through to the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebResourceResponse response = clientHelper.shouldInterceptRequest(true, request.getUrl().toString(), resourceResolver);
            if (response != null) {
                return response;
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    @SuppressWarnings("deprecation")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // The URL-only overload passes false as the first argument and otherwise matches the
        // request-based one.
        WebResourceResponse response = clientHelper.shouldInterceptRequest(false, url, resourceResolver);
        if (response != null) {
            return response;
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The helper sees both the requested URL and the page currently shown; true tells the
        // WebView not to load the URL itself.
        if (clientHelper.shouldOverrideUrlLoading(view, url, view.getUrl())) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
