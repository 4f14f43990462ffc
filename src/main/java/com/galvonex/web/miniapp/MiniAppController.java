/*
 * Runs one mini app inside a host activity. The constructor wraps the given web view host and
 * builds the page presenter, the loading view and the close-button binder, then registers
 * JavaScript bridge operations, broadcast actions and a keyboard observer. open stores the
 * parameters and the appId and reaches loadApp through onCloseClicked, which creates a
 * MiniAppLoader once and afterwards only asks it to refresh. Back presses, activity results, pause
 * and resume are passed on to the presenter, the web host and the bridge, and bridge events tell
 * page script about appearance, network and keyboard changes. The activity must call destroy once
 * to release the receiver and the web host.
 */
package com.galvonex.web.miniapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import android.util.Pair;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.StartupSettings;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ScreenUtils;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.AppInfoProvider;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.WebNavigator;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEvent;
import com.galvonex.web.core.WebManager;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.model.KeyboardHelper;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.CreateBleConnectionOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice.GoBackOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice.NewDataReportOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.KeyboardEventData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp.MiniAppContext;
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
import com.galvonex.web.core.WebLogHelper;
import com.galvonex.web.ui.CloseButtonBinder;
import com.galvonex.web.ui.CloseCallback;
import com.galvonex.web.view.SampleWebView;
import com.galvonex.web.view.WebViewBase;
import com.galvonex.web.view.WebViewHost;

public class MiniAppController implements ActivityResultListener, CloseCallback {

    /**
     * Created along with the controller, so its network snapshot is taken at construction; it is
     * registered in init and removed in destroy.
     */
    private BroadcastReceiver broadcastReceiver = new AppBroadcastReceiver();
    /**
     * One report object that the controller hands to NewDataReportOperation through
     * DataReportProvider for its whole life.
     */
    private NewDataReportOperation.NewDataReport newDataReport = new NewDataReportOperation.NewDataReport();
    /**
     * Given to the bridge as a shared argument; pause and destroy turn screen-awake off through
     * it.
     */
    private WakeLockController lifecycleHelper = new WakeLockController();
    /**
     * Makes resume skip its first call, so APPEAR is sent only when the page comes back after a
     * pause and not on the first show.
     */
    private boolean firstResume = true;

    private Activity activity;
    /**
     * Null until the first loadApp; after that it is reused, so later loads only refresh it.
     */
    private MiniAppLoader miniAppLoader;
    private MiniAppPagePresenter layoutHelper;
    private MiniAppLoadingView loadingView;
    private WebViewHost webControl;
    private WebViewBase webView;
    private String appId;
    private CloseButtonBinder viewBinder;

    /**
     * Null until open; onCloseClicked and MiniAppOperationCallback.refresh both read it.
     */
    private MiniAppParams miniAppParams;
    /**
     * Optional extra receiver of keyboard callbacks; KeyboardEventDispatcher forwards to it only
     * when it is non-null.
     */
    private KeyboardHelper.KeyboardListener keyboardListener;

    public MiniAppController(Activity activity, SampleWebView sampleWebView, Boolean isX5Enable) {
        this.activity = activity;
        // The X5 choice is applied before the host and web view are read, and isUseX5 is read back
        // below rather than taken from isX5Enable.
        sampleWebView.setUseX5(isX5Enable);
        webControl = sampleWebView.getWebControl();
        webView = webControl.getWebView();
        layoutHelper = new MiniAppPagePresenter(activity, webControl);
        loadingView = new MiniAppLoadingView(activity, webControl);
        viewBinder = new CloseButtonBinder(this);
        WebLogHelper.log("MiniAppHelper is created,and x5 is " + sampleWebView.isUseX5());
        // init needs webControl set above, because it adds the user agent and registers bridge
        // operations on it.
        init();
        if (!sampleWebView.isUseX5()) {
            WebManager.initTbsCore(activity);
        }
    }

    /**
     * Writes the id to both the controller and the web host; AppIdProvider reads the first and
     * MiniAppOperationCallback the second, so the two must be set together.
     */
    private void setAppIdInternal(String appId) {
        this.appId = appId;
        this.webControl.setAppId(appId);
    }

    //注册广播
    private void registerReceivers() {
        // Broadcasts with these actions reach AppBroadcastReceiver; the last action has no case of
        // its own there and goes to the bridge through dispatchIntent.
        final IntentFilter intf = new IntentFilter();
        intf.addAction("light_app_share");
        intf.addAction("light_app_share_cancel");
        intf.addAction("define_webview_finish");
        intf.addAction("com.dornemex.xt.net_state");
        intf.addAction("com.galvonex.share.invitejoingroup");
        activity.registerReceiver(broadcastReceiver, intf);
    }

    private void registerJsOperations() {
        // withArgs hands the navigator, the lifecycle helper and the mini app context to the
        // operations; the navigator is also the specific argument for GoBackOperation.
        HistoryNavigator navigationController = new HistoryNavigator();
        // One provider serves all storage, Bluetooth and video operations; each reads the
        // controller's appId when it asks, so it sees the value set by open even though
        // registration happens earlier, in the constructor.
        AppIdProvider appIdProvider = new AppIdProvider();
        webControl.getJsBridge()
                .withArgs(navigationController, lifecycleHelper, new MiniAppOperationCallback())
                .register(GoBackOperation.class, navigationController)
                .register(StorageGetOperation.class, appIdProvider)
                .register(StorageSetOperation.class, appIdProvider)
                .register(StorageRemoveOperation.class, appIdProvider)
                .register(ClearStorageOperation.class, appIdProvider)
                .register(CreateBleConnectionOperation.class, appIdProvider)
                .register(NewDataReportOperation.class, new DataReportProvider(newDataReport))
                .register(VideoDownloadOperation.class, appIdProvider)
                .register(VideoPlayOperation.class, appIdProvider)
                .register(VideoSelectOperation.class, appIdProvider)
                .register(VideoStartRecordOperation.class, appIdProvider)
                .register(VideoUploadOperation.class, appIdProvider);
    }

    private void loadApp() {
        // A loader that is already initialized is reused: opening again or a later close click
        // only refreshes it.
        if (miniAppLoader != null && miniAppLoader.isInitialized()) {
            miniAppLoader.onRefreshRequested();
            return;
        }
        miniAppLoader = new MiniAppLoader(activity, webControl, layoutHelper, loadingView, viewBinder);
        // pid must be set before initParams, which passes it into the package data.
        miniAppLoader.setPid(miniAppParams.getPid());
        miniAppLoader.initParams(miniAppParams.getAppId(), miniAppParams.getUrl());
        // When this preference is on and a load setting exists for the appId, the URL held as the
        // pair's second element is loaded directly and the normal refresh is skipped; otherwise
        // control falls through to onRefreshRequested.
        if (AppPrefs.isHybridColorEggsEnabled()) {
            Pair appUrl = StartupSettings.getAppLoadSetting(miniAppParams.getAppId());
            if (appUrl != null) {
                getWebControl().getWebView().loadUrl((String) appUrl.second);
                return;
            }
        }
        miniAppLoader.onRefreshRequested();
    }

    private void init() {
        //添加小程序框架的 UserAgent 标识
        webControl.appendUserAgent("miniapp/0.0.1");
        registerJsOperations();
        registerReceivers();
        // Keyboard changes anywhere in the window's decor view are reported to
        // KeyboardEventDispatcher.
        KeyboardHelper.getInstance().observeKeyboard(activity.getWindow().getDecorView(), new KeyboardEventDispatcher());
    }

    private void dispatchAppearState(boolean appears) {
        // Sent with no payload; pause always sends DISAPPEAR, and every resume after the first
        // sends APPEAR.
        JsEvent event = appears ? JsEvent.APPEAR : JsEvent.DISAPPEAR;
        webControl.getJsBridge().onEvent(event, null);
    }

    public void initViews(RelativeLayout container, ViewGroup actionBar, MiniAppTitleBar titleBar) {
        layoutHelper.bindViews(container, actionBar, titleBar);
    }

    public void open(MiniAppParams params) {
        miniAppParams = params;
        WebLogHelper.log(params.toString());
        // The params are stored and the appId is set before onCloseClicked runs, because its guard
        // returns early when miniAppParams is null or has an empty appId.
        layoutHelper.loadApp(params);
        setAppIdInternal(params.getAppId());
        // This call is what starts loading; the same path runs when the close-button callback
        // fires.
        onCloseClicked();
    }

    public void bindView(View view) {
        viewBinder.bindCloseButton(view);
    }

    public void refreshTitleBar() {
        layoutHelper.finishWithResult();
    }

    public void destroy() {
        layoutHelper.destroy();
        lifecycleHelper.setScreenAwake(false);
        // The receiver is registered only once, in init, so destroy must run only once; a second
        // unregisterReceiver call for the same receiver throws IllegalArgumentException.
        activity.unregisterReceiver(broadcastReceiver);
        webControl.onDestroy();
    }

    public void initLoadingView(ViewGroup container) {
        loadingView.bindViews(container);
    }

    public String getAppId() {
        return appId;
    }

    public WebViewHost getWebControl() {
        return webControl;
    }

    public boolean handleBack() {
        // The presenter gets the first chance at back; only when it declines does the web host
        // try, and its result tells the activity whether back was used.
        if (layoutHelper.handleBack()) {
            return true;
        }
        return webControl.onBackPressed();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go straight to the web host; the return value reports whether it
        // handled them.
        return webControl.onActivityResult(requestCode, resultCode, data);
    }

    public void pause() {
        lifecycleHelper.setScreenAwake(false);
        dispatchAppearState(false);
    }

    public void resume() {
        // Example: create, resume (skipped), pause (DISAPPEAR sent), resume (APPEAR sent).
        if (firstResume) {
            firstResume = false;
            return;
        }
        dispatchAppearState(true);
    }

    @Override
    public void onCloseClicked() {
        // Guards loadApp: before open, or when the appId is empty, a close click does nothing.
        if (miniAppParams == null || TextUtils.isEmpty(miniAppParams.getAppId())) {
            return;
        }
        WebLogHelper.log("Ready load appId : " + miniAppParams.getAppId());
        loadApp();
    }

    private class AppBroadcastReceiver extends BroadcastReceiver {
        /**
         * Last known network state; it starts from the value read at construction and changes only
         * when a broadcast reports a different state.
         */
        private boolean networkAvailable;

        AppBroadcastReceiver() {
            networkAvailable = NetworkStateReceiver.isNetworkAvailable();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                // Any of these three actions closes the host activity.
                case "light_app_share":
                case "light_app_share_cancel":
                case "define_webview_finish":
                    activity.finish();
                    break;
                case "com.dornemex.xt.net_state":
                    // Example: the saved value is true and a broadcast arrives while offline, so
                    // currentAvailable is false, the saved value becomes false and
                    // NETWORK_DIS_AVAILABLE is sent; a repeat broadcast while still offline sends
                    // nothing.
                    boolean currentAvailable = NetworkStateReceiver.isNetworkAvailable();
                    if (currentAvailable != networkAvailable) {
                        networkAvailable = currentAvailable;
                        JsEvent event = networkAvailable ? JsEvent.NETWORK_AVAILABLE : JsEvent.NETWORK_DIS_AVAILABLE;
                        webControl.getJsBridge().onEvent(event, null);
                    }
                    break;
                default:
                    // Reached by the invite-join-group action and by any other action that gets
                    // through, which is handed to the bridge together with its context.
                    webControl.getJsBridge().dispatchIntent(context, intent);
                    break;
            }
        }
    }

    /**
     * Context given to bridge operations; its appId comes from the web host, which
     * setAppIdInternal keeps equal to the controller's field.
     */
    private class MiniAppOperationCallback implements MiniAppContext {
        @Override
        public String getAppId() {
            return getWebControl().getAppId();
        }

        @Override
        public void refresh() {
            // Refresh restarts the mini app in a new activity with the same params and the flag
            // true, then finishes this activity instead of reloading in place.
            MiniAppActivity.startMiniApp(activity, miniAppParams, true);
            activity.finish();
        }
    }

    private class AppIdProvider implements AppInfoProvider {

        @Override
        public String getAppId() {
            return appId;
        }
    }

    private class KeyboardEventDispatcher implements KeyboardHelper.KeyboardListener {
        private void dispatchKeyboardEvent(KeyboardEventData data) {
            // Screen size is filled in for every event, but the web view size is read and the
            // event sent only while this activity is on top.
            data.screenWidth = ScreenUtils.getScreenWidth(MelvenixApplication.getContext());
            data.screenHeight = ScreenUtils.getScreenHeight(MelvenixApplication.getContext());
            if (ActivityUtils.isActivityOnTop(activity)) {
                data.webViewWidth = webControl.getWebView().getWebWidth();
                data.webViewHeight = webControl.getWebView().getWebHeight();
                webControl.getJsBridge().onEvent(JsEvent.KEYBOARD_CHANGE, data);
            }
        }

        @Override
        public void onKeyboardHidden() {
            KeyboardEventData data = new KeyboardEventData();
            // Hidden is encoded as visible 0 with height 0.
            data.visible = 0;
            data.height = 0;
            dispatchKeyboardEvent(data);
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
            KeyboardEventData data = new KeyboardEventData();
            // Shown is encoded as visible 1 with the reported keyboard height.
            data.visible = 1;
            data.height = keyboardHeight;
            dispatchKeyboardEvent(data);
            if (keyboardListener != null) {
                keyboardListener.onKeyboardShown(keyboardHeight);
            }
        }
    }

    /**
     * Gives bridge operations such as GoBackOperation control of the history of the web view
     * captured in the constructor.
     */
    private class HistoryNavigator implements WebNavigator {
        @Override
        public void clearHistory() {
            webView.clearHistory();
        }

        @Override
        public boolean canGoBackOrForward(int steps) {
            return webView.canGoBackOrForward(steps);
        }

        @Override
        public void goBackOrForward(int steps) {
            webView.goBackOrForward(steps);
        }

        @Override
        public void reload() {
            webView.reload();
        }
    }

    /**
     * Always returns the instance it was built with, which is the controller's newDataReport.
     */
    private class DataReportProvider implements NewDataReportOperation.ReportSource {
        private NewDataReportOperation.NewDataReport newDataReport;

        private DataReportProvider(NewDataReportOperation.NewDataReport newDataReport) {
            this.newDataReport = newDataReport;
        }

        @Override
        public NewDataReportOperation.NewDataReport getReport() {
            return newDataReport;
        }
    }
}
