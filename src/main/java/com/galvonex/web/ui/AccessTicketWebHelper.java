/*
 * Sends a network request for a light app's entry page and then loads the returned URL into the
 * hosted web view. onRefreshRequested starts a cycle through the inner TicketRequester, and each
 * attempt sends a LightAppAccessReq carrying the current appId and urlParams. On success it
 * dismisses any loading dialog, passes the returned colors to the listeners, calls onInitialized
 * and loads the URL. On failure it loads an http URL parameter directly, retries, or reports the
 * view hidden. release cancels the most recent request by its stored id.
 */
package com.galvonex.web.ui;

import android.app.Activity;
import android.text.TextUtils;

import com.melvenix.android.util.LoadingDialogHelper;
import com.galvonex.networksdk.exception.CanceledException;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.LightAppAccessReq;
import com.galvonex.web.core.WebLogHelper;
import com.galvonex.web.view.WebViewHost;

public class AccessTicketWebHelper extends AbsWebController {

    /**
     * Set from NetworkManager.send on each attempt, so every retry overwrites it and release
     * cancels only the latest request; it stays null until the first send.
     */
    private String requestId;
    private TicketRequester ticketRequester = new TicketRequester();

    public AccessTicketWebHelper(Activity activity, WebViewHost webView, WebNavCallback navCallback,
                                 WebStateListener stateListener, VisibilityListener visibilityListener) {
        super(activity, webView, navCallback, stateListener, visibilityListener);
    }

    @Override
    public void release() {
        super.release();
        if (!TextUtils.isEmpty(requestId)) {
            WebLogHelper.log("Ask ticket Release request = " + requestId);
            NetworkManager.getInstance().cancel(requestId);
        }
    }

    @Override
    public void onRefreshRequested() {
        if (isInitialized()) {
            ticketRequester.requestTicket();
        }
    }

    private class TicketRequester {
        private int retryCount = 0;

        void requestTicket() {
            // Resetting gives each refresh a fresh budget. Without it, a refresh after a failed
            // cycle would start at 3, send once as attempt 4, and give up.
            retryCount = 0;
            sendRequest();
        }

        boolean isRetryExhausted() {
            // Checked after sendRequest has already incremented. Attempt 1 fails at count 1 and
            // attempt 2 at count 2, so both retry. Attempt 3 fails at count 3, which makes this
            // true, so a cycle sends at most three times.
            return retryCount >= 3;
        }

        void sendRequest() {
            retryCount++;
            WebLogHelper.log("Ready ask ticket,and appId = " + appId + ",requestTime = " + retryCount);
            LightAppAccessReq req = new LightAppAccessReq(new Response.ResponseCallback() {

                @Override
                protected void onFail(NetworkException e) {
                    WebLogHelper.log("Ask ticket is fail,and exception message = " + e.getMessage() + "|appId=" + appId);
                    // Branch order matters. A cancelled request is only logged, so it neither
                    // falls back nor retries, and an http fallback URL is preferred over retrying.
                    if (e instanceof CanceledException) {
                        WebLogHelper.log("Ask ticket is fail,and exception is cancel");
                    } else if (!TextUtils.isEmpty(urlParams) && urlParams.startsWith("http")) {
                        WebLogHelper.log("Ask ticket is fail,but url = " + urlParams);
                        // This fallback ends the cycle without calling onInitialized.
                        webView.getWebView().loadUrl(urlParams);
                        navCallback.parseUrl(urlParams);
                    } else if (isRetryExhausted()) {
                        WebLogHelper.log("Ask ticket is fail,overtime");
                        visibilityListener.onVisibilityChanged(false);
                    } else {
                        WebLogHelper.log("Ask ticket is fail,retry");
                        // 请求失败时重试，最多请求3次
                        sendRequest();
                    }
                }

                protected void onAccessSucceeded(LightAppAccessReq.LightAppAccessParam result) {
                    if (LoadingDialogHelper.getInstance().isShowing()) {
                        LoadingDialogHelper.getInstance().dismiss();
                    }
                    String url = result.getUrl();
                    if (TextUtils.isEmpty(url)) {
                        // 未返回地址时，使用打开时携带的地址
                        url = urlParams;
                    }
                    WebLogHelper.log("Ask ticket is success,and url = " + url);

                    // 已经请求到首页地址
                    stateListener.onTitleReceived(result.getTitlePbColor());
                    navCallback.onLoadUrl(result.getTitleBgColor());
                    navCallback.onCloseRequested();
                    onInitialized();
                    webView.getWebView().loadUrl(url);
                    navCallback.parseUrl(url);
                }

                @Override
                protected void onSuccess(Object result) {
                    // The result arrives untyped, and the cast throws ClassCastException for
                    // anything other than a LightAppAccessParam.
                    onAccessSucceeded((LightAppAccessReq.LightAppAccessParam) result);
                }
            });
            // Both values are read each time an attempt is built, so a retry uses the current
            // appId and urlParams.
            req.setAppid(appId);
            req.setUrlParam(urlParams);
            requestId = NetworkManager.getInstance().send(req);
        }
    }

}
