/*
 * Wires a light-app page into its host activity. The constructor builds the title and progress
 * controllers and the close-button binder, then registers JS bridge operations, broadcast actions
 * and a keyboard observer. Loading begins in setWebParams. An app id leads to an app-center query
 * whose isHybrid answer chooses the controller passed to AbsWebController.create, while a bare URL
 * is loaded straight into the web engine. Inner adapters give the bridge the current appId,
 * navigation and refresh state by reading outer fields at call time. pause, resume and destroy
 * must follow the activity lifecycle, and destroy unregisters the receiver registered at
 * construction.
 */
package com.galvonex.web.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.DensityUtils;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.AppIdProvider;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.AppInfoProvider;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.RefreshHost;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.WebNavigator;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.model.KeyboardHelper;
import com.dornemex.xuntong.lightapp.runtime.sa.model.PermissionManager;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.CreateBleConnectionOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice.GoBackOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice.NewDataReportOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.KeyboardEventData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.storage.ClearStorageOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.storage.StorageGetOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.storage.StorageRemoveOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.storage.StorageSetOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.video.VideoDownloadOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.video.VideoPlayOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.video.VideoSelectOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.video.VideoStartRecordOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.video.VideoUploadOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.power.WakeLockController;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.galvonex.web.core.WebManager;
import com.galvonex.config.FeatureConfigsManager;
import com.galvonex.location.LocationLog;
import com.galvonex.log.Logger;
import com.galvonex.newappcenter.bean.MessageMainBean;
import com.galvonex.service.appcenter.AppCenterServiceFacade;
import com.galvonex.service.appcenter.IAppCenterService;
import com.galvonex.web.callback.PageLocation;
import com.galvonex.web.core.WebLogHelper;
import com.galvonex.web.view.SampleWebView;
import com.galvonex.web.view.WebViewBase;
import com.galvonex.web.view.WebViewHost;

// 核心控制器，管理JS操作、广播和由appId决定的Hybrid/Access控制器
public class LightAppWebHelper implements ActivityResultListener, CloseCallback {
    private static final String TAG = "h";

    private Activity activity;
    private WebViewHost webControl;
    /**
     * Only read by registerReceivers and registerOperations, which run from the constructor, so it
     * cannot be changed later.
     */
    private boolean shareEnabled;
    /**
     * Registered once in init and unregistered in destroy, which makes destroy single-use.
     */
    private BroadcastReceiver activityReceiver = new ActionReceiver();
    private WebParams webParams;
    /**
     * One report instance shared with the JS bridge through NewDataReportProvider for the helper's
     * whole life.
     */
    private NewDataReportOperation.NewDataReport newDataReport = new NewDataReportOperation.NewDataReport();
    /**
     * Handed to the JS bridge; pause and destroy both switch its screen-awake flag off.
     */
    private WakeLockController sessionState = new WakeLockController();
    private SampleWebView webView;
    private KeyboardHelper.KeyboardListener keyboardListener;
    // 当前轻应用的Web视图
    private WebViewBase webEngine;
    /**
     * Read by AppInfoSource and AppIdSupplier at each call, so bridge operations always see the
     * latest setAppId value.
     */
    private String appId;
    // 委托模式
    private AbsWebController currentController;
    private WebTitleController titleController;
    // 页面加载时的进度条显示
    private ProgressBarController progressController;
    // 页面的关闭按钮响应事件
    private CloseButtonBinder callbackBridge;
    // 首次打开轻应用时会进行resume，忽略第一次
    private boolean skipFirstResume = true;

    /**
     * The engine flag is applied to the view before webControl and webEngine are fetched from it.
     * init reads the activity's decor view, so the activity must already have a window.
     */
    public LightAppWebHelper(Activity target, SampleWebView sampleWebView, boolean enableShare, Boolean x5Enabled) {
        this.activity = target;
        this.shareEnabled = enableShare;
        this.webView = sampleWebView;
        sampleWebView.setUseX5(x5Enabled);
        this.webControl = sampleWebView.getWebControl();
        this.webEngine = webControl.getWebView();
        this.titleController = new WebTitleController(target, webControl);
        this.progressController = new ProgressBarController(target, webControl);
        this.callbackBridge = new CloseButtonBinder(this);
        WebLogHelper.log("WebHelper is created,and x5 is " + sampleWebView.isUseX5());
        init();
        if (!sampleWebView.isUseX5()) {
            WebManager.initTbsCore(activity);
        }
    }

    private void loadAppInfo(final String appId) {
        // Reuse path: a controller that is initialized and already bound to the same appId is only
        // refreshed, with no app-center query and no release.
        if (currentController != null && currentController.isInitialized() && TextUtils.equals(appId, currentController.getAppId())) {
            currentController.onRefreshRequested();
            return;
        }
        AppCenterServiceFacade.askInfo(appId, new IAppCenterService.AskInfoCallback() {
            @Override
            public void onAskInfo(boolean isHybrid) {
                Logger.info(TAG, "onSuccess: isHybrid= " + isHybrid);
                WebLogHelper.log("Hybrid is " + isHybrid);
                // Releases the previous controller before replacing it.
                if (currentController != null) {
                    currentController.release();
                }
                currentController = AbsWebController.create(isHybrid, activity, webControl, titleController, progressController, callbackBridge);
                // 获取打开轻应用时携带的参数
                String urlParams = webParams.getUrlParams();
                // For a cloudhub lightapp link that carries urlparam=, only the decoded value of
                // that query parameter replaces the whole link; any other string is passed on
                // unchanged.
                if (!TextUtils.isEmpty(urlParams) && urlParams.startsWith("cloudhub://lightapp")
                        && urlParams.contains("urlparam=")) {
                    Uri uri = Uri.parse(urlParams);
                    urlParams = uri.getQueryParameter("urlparam");
                }
                loadHybridUrl(currentController, appId, urlParams);
            }
        });
    }

    /**
     * The parameters are stored first because the refresh that follows works from the app id and
     * URL just set.
     */
    private void loadHybridUrl(WebControllerContract controller, String appId, String url) {
        controller.initParams(appId, url);
        controller.onRefreshRequested();
    }

    private void registerReceivers() {
        IntentFilter customs = new IntentFilter();
        // The share and finish actions are subscribed only when sharing is enabled. The
        // network-state and invite actions are always subscribed.
        if (shareEnabled) {
            customs.addAction("light_app_share");
            customs.addAction("light_app_share_cancel");
            customs.addAction("define_webview_finish");
        }
        customs.addAction("com.dornemex.xt.net_state");
        customs.addAction("com.galvonex.share.invitejoingroup");
        activity.registerReceiver(activityReceiver, customs);
    }

    private void registerOperations() {
        NavigationBridge navigationBridge = new NavigationBridge();
        AppInfoSource appIdProvider = new AppInfoSource();
        // PageLocation.FixedInterceptor receives the inverse of shareEnabled.
        webControl.getJsBridge().withArgs(navigationBridge, sessionState, new AppIdSupplier(), new HybridCallback(),
                new PageLocation.FixedInterceptor(!shareEnabled))
                .register(GoBackOperation.class, navigationBridge)
                .register(StorageGetOperation.class, appIdProvider)
                .register(StorageSetOperation.class, appIdProvider)
                .register(StorageRemoveOperation.class, appIdProvider)
                .register(ClearStorageOperation.class, appIdProvider)
                .register(CreateBleConnectionOperation.class, appIdProvider)
                .register(NewDataReportOperation.class, new NewDataReportProvider(newDataReport))
                .register(VideoDownloadOperation.class, appIdProvider)
                .register(VideoPlayOperation.class, appIdProvider)
                .register(VideoSelectOperation.class, appIdProvider)
                .register(VideoStartRecordOperation.class, appIdProvider)
                .register(VideoUploadOperation.class, appIdProvider);
    }

    private void init() {
        // Runs once from the constructor. Keyboard changes on the decor view reach the page
        // through KeyboardEventListener.
        registerOperations();
        registerReceivers();
        KeyboardHelper.getInstance().observeKeyboard(activity.getWindow().getDecorView(), new KeyboardEventListener());
    }

    private void postAppearEvent(boolean postVisible) {
        JsEvent event = postVisible ? JsEvent.APPEAR : JsEvent.DISAPPEAR;
        WebLogHelper.logMessage("postJsEvent :" + event, true);
        webControl.getJsBridge().onEvent(event, null);
    }

    public void setAppId(String appId) {
        this.appId = appId;
        // Both this helper and the web control hold the id, and both are updated together.
        this.webControl.setAppId(appId);
    }

    public void setProgressBar(ProgressBar progressBar) {
        progressController.setProgressBar(progressBar);
    }

    public void setTitleViews(RelativeLayout ctrTitle, ViewGroup container, TitleBar titleBar) {
        titleController.bindViews(ctrTitle, container, titleBar);
    }

    public void setKeyboardListener(KeyboardHelper.KeyboardListener listener) {
        this.keyboardListener = listener;
    }

    /**
     * webParams must be non-null because toString is called on it. The title controller and app id
     * are set up before onCloseClicked, which starts loading from these params.
     */
    public void setWebParams(WebParams webParams) {
        this.webParams = webParams;
        WebLogHelper.log(webParams.toString());
        titleController.init(webParams);
        setAppId(webParams.getAppId());
        onCloseClicked();
    }

    public void attachView(View view) {
        callbackBridge.bindCloseButton(view);
    }

    public void resetTitle() {
        titleController.finishWithResult();
    }

    public SampleWebView getWebView() {
        return webView;
    }

    public void loadUrlOrApp(String urlOrApp, String params) {
        if (currentController != null) {
            currentController.release();
        }
        if (TextUtils.isEmpty(urlOrApp)) {
            WebLogHelper.log("Just load url : " + params);
            webEngine.loadUrl(params);
            titleController.parseUrl(params);
        } else {
            // The first argument is false, so this path never asks the app center and uses
            // urlOrApp as the app id.
            currentController = AbsWebController.create(false, activity, webControl, titleController, progressController, callbackBridge);
            loadHybridUrl(currentController, urlOrApp, params);
        }
    }

    public void destroy() {
        titleController.destroy();
        // The bus message is posted on the main thread only when the params request a close event.
        if (webParams != null && webParams.isPostCloseEvent()) {
            MessageMainBean message = new MessageMainBean(3);
            BusProvider.getBus().postOnMain(message);
        }
        sessionState.setScreenAwake(false);
        // A second destroy would throw IllegalArgumentException here, because the receiver is no
        // longer registered.
        activity.unregisterReceiver(activityReceiver);
        webControl.onDestroy();
        // Stops location tracking, including the continuous listener kept under the
        // JSContinuousLocation key.
        LocationLog.getInstance().stopLocating();
        LocationLog.getInstance().stopContinuousListener("JSContinuousLocation");
    }

    public WebViewHost getWebControl() {
        return webControl;
    }

    public boolean handleBack() {
        // The title controller gets the first chance at back. If it declines, the web control
        // decides, and false from both tells the caller nothing consumed the press.
        if (titleController.handleBack()) {
            return true;
        }
        return webControl.onBackPressed();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return webControl.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void pause() {
        sessionState.setScreenAwake(false);
        postAppearEvent(false);
    }

    public void resume() {
        // Only resume has a first-time skip, so the page's first appear/disappear event is the
        // DISAPPEAR from the first pause.
        if (skipFirstResume) {
            skipFirstResume = false;
        } else {
            postAppearEvent(true);
        }
    }

    @Override
    public void onCloseClicked() {
        // Returns early until setWebParams has supplied params.
        if (webParams == null) {
            return;
        }
        // An app id takes precedence over URL params, and with neither set nothing is loaded.
        if (!TextUtils.isEmpty(webParams.getAppId())) {
            WebLogHelper.log("Ready load appId : " + webParams.getAppId());
            loadAppInfo(webParams.getAppId());
            if (webView != null) {
                // Fullscreen follows the lightAppWaterMarkEnable feature config, which defaults to
                // false when unset.
                webView.setFullscreen(FeatureConfigsManager.getInstance().getBoolean("lightAppWaterMarkEnable", false));
            }
        } else if (!TextUtils.isEmpty(webParams.getUrlParams())) {
            WebLogHelper.log("Just load url : " + webParams.getUrlParams());
            webEngine.loadUrl(webParams.getUrlParams());
            titleController.parseUrl(webParams.getUrlParams());
        }
    }

    private class HybridCallback implements RefreshHost {

        @Override
        public void refreshView() {
            // Delegates to whichever controller is current at call time, so after a switch the
            // bridge reaches the new one. Without a controller it returns -1, the same value
            // HybridWebHelper uses for "no loaded version".
            if (currentController != null) {
                currentController.refreshView();
            }
        }

        @Override
        public int getRefreshState() {
            if (currentController != null) {
                return currentController.getRefreshState();
            }
            return -1;
        }

    }

    /**
     * Handed to the storage, BLE and video operations, and reads appId at each call rather than
     * capturing it.
     */
    private class AppInfoSource implements AppInfoProvider {

        @Override
        public String getAppId() {
            return appId;
        }
    }

    private class AppIdSupplier implements AppIdProvider {
        @Override
        public String getAppId() {
            return appId;
        }
    }

    private static class NewDataReportProvider implements NewDataReportOperation.ReportSource {

        private NewDataReportOperation.NewDataReport newDataReport;

        private NewDataReportProvider(NewDataReportOperation.NewDataReport newDataReport) {
            this.newDataReport = newDataReport;
        }

        @Override
        public NewDataReportOperation.NewDataReport getReport() {
            return newDataReport;
        }
    }

    /**
     * Adapter that lets bridge operations such as GoBackOperation move through the web engine's
     * history.
     */
    private class NavigationBridge implements WebNavigator {
        @Override
        public void clearHistory() {
            webEngine.clearHistory();
        }

        @Override
        public boolean canGoBackOrForward(int steps) {
            return webEngine.canGoBackOrForward(steps);
        }

        @Override
        public void goBackOrForward(int steps) {
            webEngine.goBackOrForward(steps);
        }

        @Override
        public void reload() {
            webEngine.reload();
        }
    }

    private class KeyboardEventListener implements KeyboardHelper.KeyboardListener {

        private void dispatchKeyboardEvent(KeyboardEventData data) {
            // Screen size is always filled in, but the web view size is read and the event sent
            // only while the activity is still valid.
            data.screenWidth = DensityUtils.getScreenWidth(MelvenixApplication.getContext());
            data.screenHeight = DensityUtils.getScreenHeight(MelvenixApplication.getContext());
            if (ActivityUtils.isActivityValid(activity)) {
                data.webViewWidth = webControl.getWebView().getWebWidth();
                data.webViewHeight = webControl.getWebView().getWebHeight();
                webControl.getJsBridge().onEvent(JsEvent.KEYBOARD_CHANGE, data);
            }
        }

        @Override
        public void onKeyboardHidden() {
            KeyboardEventData eventData = new KeyboardEventData();
            // The page receives visibility as 0 or 1. When hidden, the height is 0.
            eventData.visible = 0;
            eventData.height = 0;
            dispatchKeyboardEvent(eventData);
            // The optional outer listener is notified after the JS event has been dispatched.
            if (keyboardListener != null) {
                keyboardListener.onKeyboardHidden();
            }
        }

        @Override
        public void onLayoutUnchanged() {
            if (keyboardListener != null) {
                keyboardListener.onLayoutUnchanged();
            }
        }

        @Override
        public void onKeyboardShown(int keyboardHeight) {
            KeyboardEventData eventData = new KeyboardEventData();
            eventData.visible = 1;
            eventData.height = keyboardHeight;
            dispatchKeyboardEvent(eventData);
            if (keyboardListener != null) {
                keyboardListener.onKeyboardShown(keyboardHeight);
            }
        }
    }

    private class ActionReceiver extends BroadcastReceiver {

        /**
         * Captured when the helper is constructed, and an event fires only when the state differs
         * from this stored value. For example, if it starts true, an offline broadcast sends
         * NETWORK_DIS_AVAILABLE and stores false, and a second offline broadcast sends nothing.
         */
        private boolean networkAvailable = NetworkStateReceiver.isNetworkAvailable();

        @Override
        public void onReceive(Context context, Intent intent) {
            // Switching on a null String throws NullPointerException, so a missing action is
            // filtered out first.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            final String action = intent.getAction();
            switch (action) {
                case "light_app_share":
                case "light_app_share_cancel":
                case "define_webview_finish":
                    // These actions arrive only when shareEnabled registered them, and each one
                    // just finishes the activity.
                    activity.finish();
                    break;
                case "com.dornemex.xt.net_state":
                    boolean current = NetworkStateReceiver.isNetworkAvailable();
                    if (networkAvailable != current) {
                        networkAvailable = current;
                        webControl.getJsBridge().onEvent(networkAvailable
                                ? JsEvent.NETWORK_AVAILABLE : JsEvent.NETWORK_DIS_AVAILABLE, null);
                    }
                    break;
                default:
                    // The only registered action that reaches here is the invite-to-group one,
                    // which is forwarded to the JS bridge.
                    webControl.getJsBridge().dispatchIntent(context, intent);
                    break;
            }
        }
    }
}
