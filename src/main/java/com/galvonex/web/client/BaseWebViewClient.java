/*
 * Implements the shared WebView client behaviour that concrete clients build on. Request
 * interception falls back from the app's local resources to bundled assets. Navigation is routed
 * through local-resource checks, the bridge and a scheme whitelist, and load errors are logged and
 * reported. Page start, finish and history events go to an optional page listener, and each
 * finished page gets the JS bridge injected. The listener, bridge and app id arrive after
 * construction through setPageCallback, accept and setAppId, and the bridge must be set before
 * onLoadResource or bridge-host navigation because it is used without a null check.
 */
package com.galvonex.web.client;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.model.app.LightAppErrorReportModel;
import com.melvenix.android.util.AnalyticsUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.xuntong.lightapp.runtime.listener.ActionListener;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsBridgeInjector;
import com.dornemex.xuntong.lightapp.runtime.sa.bridge.BridgeHost;
import com.galvonex.log.Logger;

import com.galvonex.utils.Md5Utils;
import com.galvonex.web.core.BundledAssetLoader;
import com.galvonex.web.core.LocalResourceHandler;
import com.galvonex.web.core.StreamDecoder;
import com.galvonex.web.core.WebBridge;
import com.galvonex.web.core.WebLogHelper;
import com.galvonex.web.core.WebManager;

import java.net.URI;
import java.util.regex.Pattern;

/**
 * Web View相关操作基础实现类，实现自定义WebViewClient通用功能
 */
public abstract class BaseWebViewClient<T extends View> implements WebViewDelegate {

    private final String TAG;
    /**
     * Used for local resource lookup and error reports; it stays null until setAppId is called.
     */
    private String appId;
    private Activity activity;
    private ActionListener pageListener;
    private WebBridge urlHandler;
    private boolean x5Enabled;
    /**
     * Receives the HTTP and load errors whose codes match mPattern; it is registered with this
     * client in the constructor.
     */
    private LightAppErrorReportModel errorReporter = new LightAppErrorReportModel();
    /**
     * Matches text that starts with 4 or 5 followed by two digits: "404" and "503" match, while
     * "200" and "-2" do not; find() has no end anchor, so "4041" also matches.
     */
    private Pattern mPattern = Pattern.compile("^[4,5]{1}[0-9]{2}");

    BaseWebViewClient(Activity activity, boolean x5Enabled) {
        this.TAG = getClass().getSimpleName();
        this.activity = activity;
        this.x5Enabled = x5Enabled;
        this.errorReporter.register(this);
    }

    private void log(String log) {
        Logger.i(TAG, this.x5Enabled + "|" + log);
    }

    /* start 基础WebViewClient方法 start*/
    public void onLoadResource(String url) {
        log("onLoadResource: ");
        urlHandler.parse(url);
    }

    public <WRR> WRR shouldInterceptRequest(boolean isMain, String url, StreamDecoder<WRR> decoder) {
        log("shouldInterceptRequest: " + isMain);
        // The app's local resources are tried first, then bundled assets; a null result means
        // neither had the URL and the caller loads it normally. isMain is only logged.
        WRR webResourceResponse = LocalResourceHandler.getInstance().loadResource(url, this.appId, decoder);
        if (webResourceResponse == null) {
            //检查app是否有资源包，有则返回寻找资源包的数据，没有则按照默认方式处理
            webResourceResponse = BundledAssetLoader.getInstance().loadAsset(url, decoder);
        }
        return webResourceResponse;
    }

    public void onReceivedSslError(Context context, String url, int error, final SslErrorCallback sslErrorCallback) {

        String pfx = x5Enabled ? "X5" : "";
        // Builds the analytics key from an "X5" prefix when X5 is on, an MD5 hash of the user's
        // default phone and the URL, e.g. "X5WebView-onReceivedSslError/<hash>/<url>".
        String from = String.format("%sWebView-onReceivedSslError/%s/%s", pfx, Md5Utils.MD5(Me.get().defaultPhone), url);
        WebLogHelper.log("onReceivedSslError,url= " + url + " ,primaryError=" + error + " ,trackError=" + from);
        AnalyticsUtils.trackEvent(from);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        int messageId;

        // Picks the message for the known SslError codes; any other code falls back to the generic
        // invalid-certificate text.
        switch (error) {
            case SslError.SSL_EXPIRED:
                messageId = R.string.error_ssl_expired;
                break;

            case SslError.SSL_IDMISMATCH:
                messageId = R.string.error_ssl_idmismatch;
                break;

            case SslError.SSL_NOTYETVALID:
                messageId = R.string.error_ssl_not_yet_valid;
                break;

            case SslError.SSL_UNTRUSTED:
                messageId = R.string.error_ssl_untrusted;
                break;

            case SslError.SSL_DATE_INVALID:
                messageId = R.string.error_ssl_date_invalid;
                break;

            case SslError.SSL_INVALID:
                messageId = R.string.error_ssl_invalid;
                break;
            default:
                messageId = R.string.error_ssl_cert_invalid;
        }

        // The dialog can't be closed by the back key or an outside touch, so the load waits until
        // the user picks continue (proceed) or cancel.
        builder.setTitle(R.string.error_ssl)
                .setCancelable(false)
                .setMessage(messageId)
                .setPositiveButton(R.string.error_ssl_continue,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                sslErrorCallback.proceed();
                            }
                        })
                .setNegativeButton(R.string.error_ssl_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                sslErrorCallback.cancel();
                            }
                        })
                .create()
                .show();
    }

    public interface SslErrorCallback {
        void proceed();

        void cancel();
    }

    public void onReceivedHttpError(Uri uri, int statusCode) {
        WebLogHelper.log("onReceivedHttpError,url = " + " " + uri.getHost() + " , statusCode = " + statusCode);
        String url = "";
        String code = "";
        // Only status codes matching mPattern are reported: 404 is sent as "404" with the full URI
        // string, while 302 is only logged.
        if (mPattern.matcher(statusCode + code).find()) {
            if (uri != null) {
                url = uri.toString();
            }
            errorReporter.reportAppError(statusCode + code, appId, Me.get().openId, url);
        }
    }

    @Override
    public void setPageCallback(ActionListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void accept(WebBridge urlHandler) {
        this.urlHandler = urlHandler;
    }

    public void onReceiveError(String url, int errorCode, String description, boolean isMainRequest, boolean sdk23) {
        // When sdk23 is true and the device is below API 23 (M), the error is ignored.
        if (sdk23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        String code = "";
        // Only codes matching mPattern are reported, with the description (null becomes empty) in
        // the slot where the HTTP path sends the URL.
        if (mPattern.matcher(errorCode + code).find()) {
            if (description == null) {
                description = "";
            }
            errorReporter.reportAppError(errorCode + code, appId, Me.get().openId, description);
        }
    }

    public boolean shouldOverrideUrlLoading(T view, String url, String webViewUrl) {
        log("shouldOverrideUrlLoading url = " + url + "\n webViewUrl = " + webViewUrl);
        // Checks run in order, so a local-resource URL is consumed even when it also starts with
        // http.
        if (url == null) {
            return false;
        } else if (LocalResourceHandler.getInstance().isLocalResource(url)) {
            return true;
        } else if (view instanceof BridgeHost && urlHandler.parse(url)) {
            return true;
        } else if (url.startsWith("http")
                || url.startsWith("content:")
                || url.startsWith("file:")) {
            return false;
        } else {
            try {
                URI uri = URI.create(url);
                // Any other scheme is opened by an external app, and only if the WebManager
                // whitelist allows it.
                if (WebManager.getInstance().isWhiteScheme(uri.getScheme())) {
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(it);
                }
            } catch (Exception e) {
                Logger.i(TAG, e.getMessage());
            }
            // Returns true even when the scheme is not whitelisted or parsing threw, so such URLs
            // never load inside the view.
            return true;
        }
    }

    public void doUpdateVisitedHistory(T view, String url, boolean isReload) {
        log("doUpdateVisitedHistory url:" + url);
        if (null != pageListener) {
            // Forwards the URL to the listener's onFailed callback on every history update.
            pageListener.onFailed(url);
        }
    }
    /*end 基础WebViewClient方法 end*/

    public void onPageFinished(T view, String url) {
        WebLogHelper.logMessage("onPageFinished " + url, true);
        if (null != pageListener) {
            pageListener.onCancelled(url);
        }
        // The cast requires the view to implement BridgeHost; the bridge is injected into every
        // finished page.
        JsBridgeInjector.injectBridge((BridgeHost) view);
    }


    public void onPageStarted(String url) {
        WebLogHelper.logMessage("onPageStarted " + url, true);
        if (null != pageListener) {
            pageListener.onSelected(url);
        }
    }

    /* start WebViewDelegate 相关方法start*/

    @Override
    public void setAppId(String appId) {
        this.appId = appId;
    }
    /* end WebViewDelegate 相关方法end*/
}
