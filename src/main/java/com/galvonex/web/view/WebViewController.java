/*
 * Shared base that wires a web view to a bridge, a page client and a chrome client, then
 * configures either engine through abstract factories. The constructor's order matters: subclasses
 * create the handlers and the settings wrapper, both clients receive the bridge, bindHandlers
 * attaches them to the view, and only then are the view and its settings configured. After
 * construction, setAppId, the listener setters and the hybrid callback push state into the page
 * client, while back presses, activity results and destroy go to the chrome client, the bridge and
 * the view.
 */
package com.galvonex.web.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import androidx.core.content.ContextCompat;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.ActivityUtils;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.xuntong.lightapp.runtime.listener.ActionListener;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.ReloadListener;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.ResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.PageFinishListener;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.DefaultSetupFlow;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.webapp.HybridAppInfo;
import com.galvonex.networksdk.NetworkConfig;
import com.galvonex.log.Logger;
import com.galvonex.utils.FileNameUtil;
import com.galvonex.utils.PathUtils;
import com.galvonex.web.chrome.ChromeClientDelegate;
import com.galvonex.web.client.WebClientHandler;
import com.galvonex.web.core.DefaultWebBridge;
import com.galvonex.web.core.WebBridge;
import com.galvonex.web.core.WebLogHelper;
import com.galvonex.web.core.WebManager;

/**
 * WV is the concrete web view, WVC supplies the page client and WVCC supplies the chrome client; a
 * subclass fixes all three for one engine.
 */
public abstract class WebViewController<WV extends WebViewBase, WVC extends WebClientHandler.WebClientProvider,
        WVCC extends ChromeClientDelegate.ChromeClientOwner> implements WebViewHost<WV> {
    private static final String TAG = "a";
    protected Activity mActivity;

    private WebSettingsWrapper webSettings;
    private WebBridge webCallback;
    /**
     * Null until setAppId receives a non-null value; the download handler reads it to choose
     * between the in-app and external download paths.
     */
    private String mAppId;
    /**
     * Both handlers are created once in the constructor; extensionHandler gives the chrome client
     * and bridgeHandler the page client.
     */
    private WVCC extensionHandler;
    private WVC bridgeHandler;
    private WV webView;

    public WebViewController(Activity activity, WV webView,boolean disableYZjUA) {
        this.mActivity = activity;
        this.webView = webView;
        // The bridge is built before the factory calls so it can be handed to both clients just
        // below.
        this.webCallback = new DefaultWebBridge(activity, webView);
        // These factory methods run inside the superclass constructor, before any subclass field
        // initializers, so implementations must rely only on their arguments and inherited state.
        this.bridgeHandler = createBridgeHandler();
        this.extensionHandler = createExtensionHandler();
        this.webSettings = createWebSettings(webView);

        // Each client gets the bridge through accept before bindHandlers attaches the clients to
        // the view.
        this.bridgeHandler.getWebClient().accept(webCallback);
        this.extensionHandler.getChromeClient().accept(webCallback);

        bindHandlers(webView, bridgeHandler, extensionHandler);
        initView();
        configureWebSettings(disableYZjUA);

        // Adds a page-finished listener that switches the wide viewport off after
        // configureWebSettings switched it on.
        webCallback.withArgs(new ViewPortResetHandler());
    }

    private void initView() {
        this.webSettings.setWebContentsDebuggingEnabled(TeamPrefs.isWebViewRemoteDebugOpen());//需要打开远程调试
        // Three named script interfaces are removed before the controller adds its own,
        // AndroidInterface.
        this.webSettings.removeJavascriptInterface("accessibility");
        this.webSettings.removeJavascriptInterface("accessibilityTraversal");
        this.webSettings.removeJavascriptInterface("searchBoxJavaBridge_");
        this.webSettings.addJavascriptInterface(new JsBridge(), "AndroidInterface");
        this.webSettings.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.bg1));
        this.webSettings.setDownloadListener(new DownloadHandler());// 支持下载功能
        // The view is passed both as a View and as WebViewBase, so the concrete web view must be
        // an Android View or this cast fails.
        this.webSettings.setWebClient(true, new WebViewLongClickListener(mActivity, (View) webView, webView, webSettings));
    }

    /**
     * Sends a download either to the app's file preview screen or to another app through
     * ACTION_VIEW, based on a preference and the current app id.
     */
    private class DownloadHandler implements DownloadCallback {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, String referer) {
            String appId = mAppId;
            // The in-app path needs the preference on and an app id other than the two listed; a
            // null id matches neither, so it also takes the in-app path when the preference is on.
            if (AppPrefs.isUseYzjFileDownloadEnabled() && !"101091498".equals(appId) && !"10779".equals(appId)) {
                KdFileInfo mfile = new KdFileInfo();
                mfile.setNonFileIdDownloadUrl(url);
                mfile.setFileLength(contentLength);
                mfile.setFileType(mimetype);
                /*up Cookie*/
                String cookie = webSettings.getCookie(url);
                mfile.setCookie(cookie);
                mfile.setInterceptDownloadRefer(referer);

                // Derives further file info from the MIME type, the URL and the content
                // disposition.
                FileNameUtil.applyFileInfo(mimetype, url, contentDisposition, mfile);

                Intent it = new Intent();
                it.setClass(mActivity, FilePreviewActivity.class);
                it.putExtra("previewfile", mfile);
                mActivity.startActivity(it);

                // If the download URL equals the view's current URL, the view goes back one page,
                // or the activity finishes when there is no history and it is not already
                // finishing.
                if (TextUtils.equals(url, webView.getUrl())) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else if (!ActivityUtils.isActivityFinishing(mActivity)) {
                        mActivity.finish();
                    }
                }
            } else {
                // Any failure to parse the URL or start an activity for it, such as no app
                // handling the intent, is printed and otherwise ignored.
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            uri);
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Registered for page scripts as AndroidInterface; call hands each message to the bridge.
     */
    private class JsBridge {
        @JavascriptInterface
        public String call(final String message) {
            WebLogHelper.log("AndroidInterface call: " + message);
            // 需要切回主线程
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webCallback.parse(message);
                }
            });
            // The empty string is returned before the posted parse runs, so a script gets no
            // result from call itself.
            return "";
        }
    }

    private void configureWebSettings(boolean disableYZjUA) {
        webSettings.setJavaScriptEnabled(true);

        /*user_agent */
        if (!disableYZjUA){
            String useAgent = NetworkConfig.getInstance().getUserAgent();
            String webAgentString = webSettings.getUserAgentString();
            // The network user agent comes first, then the engine's own string, then a semicolon;
            // for example "A" and "B" give "AB;", with no separator between them.
            webSettings.setUserAgentString(useAgent + webAgentString + ";");
        }
        WebLogHelper.log("UserAgent = " + webSettings.getUserAgentString());

        /*缩放设置*/
        webSettings.setSupportZoom(true);          //支持缩放
        webSettings.setBuiltInZoomControls(true); //是否使用内置缩放机制
        webSettings.setUseWideViewPort(true); //自适应屏幕
        webSettings.setSavePassword(false);

        webSettings.applyDefaultSettings();

        /*文件存取设置*/
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(false);// 关闭js访问本地文件

        /*禁止文件URL访问其他源。*/
        webSettings.setAllowFileAccessFromFileURLs(false);
        // 禁用通用的访问URL文件权限
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // NoSuchMethodError is caught and printed so that the settings below still apply.
        try {
            boolean bPlayback = WebManager.getInstance().isMediaPlaybackRequiresUserGesture();
            //开启音频播放是否需要用户手势
            // 播放需要用户手势 true false
            webSettings.setMediaPlaybackRequiresUserGesture(bPlayback);
        } catch (java.lang.NoSuchMethodError e) {
            e.printStackTrace();
        }

        // The mixed content mode is set only from API 21, where WebSettings defines this constant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSettings.setMinimumFontSize(8);                  //设置 WebView 支持的最小字体大小
        webSettings.setMinimumLogicalFontSize(8);
        webSettings.setDefaultFontSize(16);                 //设置 WebView 字体的大小
        webSettings.setDefaultFixedFontSize(13);

        webSettings.setLoadWithOverviewMode(true); // 是否使用预览模式加载界面

        webSettings.setDomStorageEnabled(true);                       //开启本地DOM存储
        // 10 * 1024 * 1024 is 10485760 bytes.
        webSettings.setAppCacheMaxSize(10 * 1024 * 1024);             //设置缓冲大小，10M
        String cacheDir = PathUtils.getWebCacheDir();
        webSettings.setAppCachePath(cacheDir);
        webSettings.setAppCacheEnabled(true);                         //开启应用程序缓存

        /*数据库设置*/
        webSettings.setDatabaseEnabled(true);                         //开启数据库存储

        /*地理位置*/
        String dbPath = PathUtils.getWebGeolocationDir();
        webSettings.setGeolocationEnabled(true);                    //开启地理位置支持
        webSettings.setGeolocationDatabasePath(dbPath); //设置地理位置路径
    }

    @Override
    public void appendUserAgent(String append) {
        // Appends to the current string, so repeated calls add up; for example "UA;" plus "x"
        // gives "UA;x;".
        webSettings.setUserAgentString(webSettings.getUserAgentString() + append + ";");
        WebLogHelper.log("after appendUserAgent，UserAgent = " + webSettings.getUserAgentString());
    }

    /**
     * Called from the constructor after both handlers exist, with the same view the controller
     * holds.
     */
    protected abstract WebSettingsWrapper createWebSettings(WV webView);

    @Override
    public final void setListener(ActionListener actionListener) {
        // 轻应用配置的监听器
        bridgeHandler.getWebClient().setPageCallback(actionListener);
    }

    @Override
    public final void attach(ResultListener resultListener) {
        // 轻应用配置的监听器
        bridgeHandler.getWebClient().attach(resultListener);
    }

    @Override
    public final void attach(ReloadListener reloadListener) {

    }


    /**
     * 绑定各种处理者
     *
     * @param webView
     */
    protected abstract void bindHandlers(WV webView, WVC bridgeHandler, WVCC extensionHandler);

    @Override
    public void setProgressListener(ProgressListener progressListener) {
        // Progress updates and script messages are both delivered through the chrome client.
        extensionHandler.getChromeClient().setProgressListener(progressListener);
    }

    @Override
    public void setJsMessageListener(JsMessageListener jsMessageListener) {
        extensionHandler.getChromeClient().setJsMessageListener(jsMessageListener);
    }

    @Override
    public final WebBridge getJsBridge() {
        return webCallback;
    }


    protected abstract WVCC createExtensionHandler();

    protected abstract WVC createBridgeHandler();

    @Override
    public final WV getWebView() {
        return webView;
    }

    @Override
    public String getAppId() {
        return mAppId;
    }

    @Override
    public final DefaultSetupFlow.SetupListener getHybridCallback() {
        // Each call returns a new callback, and every one of them acts on this controller.
        return new HybridCallback();
    }

    @Override
    public WebSettingsWrapper getWebSettings() {
        return webSettings;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chrome client sees the result before the bridge; the method returns false whatever
        // either does with it.
        this.extensionHandler.getChromeClient().onActivityResult(requestCode, resultCode, data);
        this.webCallback.onActivityResult(requestCode, resultCode, data);
        return false;
    }

    @Override
    public final boolean onBackPressed() {
        // The chrome client gets the first chance to consume the press, then one step of web
        // history; false is returned only when neither took it.
        if (extensionHandler.getChromeClient().handleBackPressed()) {
            return true;
        }
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public final void onDestroy() {
        // Detaches the view, releases the chrome client and bridge, then stops, clears and
        // destroys the view; an exception at any step is printed and the steps after it are
        // skipped.
        try {
            if (webView instanceof View) {
                ViewGroup parent = (ViewGroup) ((View) webView).getParent();
                if (parent != null) {
                    parent.removeView((View) webView);
                }
            }
            extensionHandler.getChromeClient().onDestroy();
            webCallback.release();

            webView.stopLoading();
            webView.clearHistory();
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public final void setAppId(String appId) {
        // A null id is ignored, leaving the previous id in both the controller and the page
        // client.
        if (appId != null) {
            mAppId = appId;
            bridgeHandler.getWebClient().setAppId(appId);
        }
    }


    @Override
    public void setCacheMode(int cacheMode) {
        this.webSettings.setCacheMode(cacheMode);
    }

    @Override
    public final void setWebViewScrollChangedListener(ScrollListener listener) {
        webView.setWebViewScrollChangedListener(listener);
    }

    /**
     * 混合应用数据与地址就绪的回调
     */
    private class HybridCallback implements DefaultSetupFlow.SetupListener {
        @Override
        public void onDataItemReady(HybridAppInfo hybridAppInfo) {
            Logger.i(TAG, "onDataAvailable: " + hybridAppInfo.getAppId() + "|" + hybridAppInfo.getFirstLoadUrl());
            // Goes through setAppId, so a null app id in the info leaves the current id unchanged
            // while the info is still bound to the page client.
            setAppId(hybridAppInfo.getAppId());
            bridgeHandler.getWebClient().bindHybridCallback(hybridAppInfo);
        }

        @Override
        public void onUrlReady(String url) {
            webView.loadUrl(url);
        }
    }

    private class ViewPortResetHandler implements PageFinishListener {
        @Override
        public void onPageFinished() {
            webSettings.setUseWideViewPort(false);
        }
    }

}
