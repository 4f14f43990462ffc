/*
 * Connects a mini-app page's web container to its title bar, bottom "more" dialog and hosting
 * activity. The expected order is: construct, bindViews to supply the views, loadApp to register
 * the JS bridge handlers, and destroy to unregister the screenshot listener. JS bridge operations
 * fill the fields of small inner handler objects: back-press callback, scheme URI, callback data,
 * screenshot sharing flag and navigation options. Title bar clicks and the bottom dialog then read
 * those fields. Results go back to the caller through finishWithResult, and a close request
 * refreshes the CsPub info that decides what "help" opens.
 */
package com.galvonex.web.miniapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.ui.model.ScreenShotModel;
import com.melvenix.android.util.CommonUtil;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.ScreenShotUploader;
import com.dornemex.eas.eclite.model.CsPubAppInfo;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.xuntong.lightapp.runtime.listener.ActionListener;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.NavigationController;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.NavigationStyleSetter;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.ToggleListener;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.CallbackOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.CheckSchemeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.RotateUiOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.ui.NavStyleOperation;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.log.Logger;
import com.galvonex.service.appcenter.AppCenterServiceFacade;
import com.galvonex.service.appcenter.IAppCenterService;
import com.galvonex.service.appmodule.AppModuleServiceFacade;
import com.galvonex.utils.ColorParser;
import com.galvonex.utils.PathUtils;
import com.galvonex.web.operation.RecordScreenshotsInfoOperation;
import com.galvonex.web.ui.AbsWebController;
import com.galvonex.web.miniapp.widget.MiniAppBottomDialog;
import com.galvonex.web.miniapp.widget.WidgetBridge;
import com.galvonex.web.view.JsMessageListener;
import com.galvonex.web.view.WebViewHost;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniAppPagePresenter implements AbsWebController.WebNavCallback {

    private static final String TAG = "e";
    /**
     * Read from the application context's resources when the class is first loaded, so that
     * context must already be available; BG1_COLOR is the fallback for every parseColor call.
     */
    public static final int BG1_COLOR = MelvenixApplication.getContext().getResources().getColor(R.color.bg1);
    public static final int BG2_COLOR = MelvenixApplication.getContext().getResources().getColor(R.color.bg2);

    /**
     * Set by loadApp; the dialog callbacks, the title updater, finishWithResult and the CsPub
     * lookup all read it.
     */
    private MiniAppParams miniAppParams;
    private final WebViewHost webContainer;
    private Activity activity;
    private String appName;
    private Bitmap appIcon;
    private int titleColor = Color.WHITE;
    /**
     * pageParams and bridgeCallback are both filled by NavigationBarListener.sendResponse; until
     * then the bottom dialog gets null options and its callbacks answer nothing.
     */
    private JSONObject pageParams;
    private JsResponse bridgeCallback;
    /**
     * Receives the bottom dialog's actions; each reply to JS is a JSON object of the form
     * {"callbackId": id}, sent only when a bridge callback exists and the id is non-empty.
     */
    private WidgetBridge bottomDialogListener = new WidgetBridge() {
        @Override
        public void showToast(String callbackId) {
            if (bridgeCallback != null && !TextUtils.isEmpty(callbackId)) {
                JSONObject object = new JSONObject();
                try {
                    object.put("callbackId", callbackId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bridgeCallback.respond(object);
            }
        }

        @Override
        public void hide() {
            // Resets the local package by deleting the directory mini-app root / Me.get().open_eid
            // / appId; when that directory does not exist nothing happens and the activity stays
            // open.
            File file = new File(PathUtils.getMiniAppRootPath() + File.separator + Me.get().open_eid, miniAppParams.getAppId());
            if (file.exists()) {
                FileUtils2.deleteFile(file);
                Toast.makeText(activity,
                        "\u5c0f\u7a0b\u5e8f\u5305\u5df2\u91cd\u7f6e\uff0c\u8bf7\u91cd\u65b0\u8fdb\u5165\u3002", Toast.LENGTH_SHORT)
                        .show();
                activity.finish();
            }
        }

        @Override
        public void notify(String action, String callbackId) {
            // The reply is sent before the action is handled, so JS is told even for "reload",
            // which finishes the activity.
            if (bridgeCallback != null && !TextUtils.isEmpty(callbackId)) {
                JSONObject object = new JSONObject();
                try {
                    object.put("callbackId", callbackId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bridgeCallback.respond(object);
            }
            switch (action) {
                case "reload":
                    // Restarts the same mini app through MiniAppActivity.startMiniApp with the
                    // flag set to true, then finishes this activity so only the new one remains.
                    MiniAppActivity.startMiniApp(activity, miniAppParams, true);
                    activity.finish();
                    break;
                case "help":
                    // Help acts only when no callbackId is given; it prefers the configured CsPub
                    // page and otherwise opens the scheme URI stored by OpenUriHandler, which does
                    // nothing when no URI was stored.
                    if (TextUtils.isEmpty(callbackId)) {
                        if (csPubAppHolder.jumpToCsPub()) {
                            return;
                        }
                        openUriHandler.openUri();
                    }
                    break;
            }
        }
    };

    /**
     * Set only by bindViews; onLoadUrl, loadApp and finishWithResult return early while it is
     * false, because they touch views.
     */
    private boolean initialized = false;
    private MiniAppTitleBar titleBar;
    private RelativeLayout rootLayout;
    private ViewGroup contentView;
    /**
     * Updated by onRedirect; the home icon reloads this URL.
     */
    private String homeUrl;
    /**
     * 是否访问了home页面
     */
    private boolean navigatedHome;

    /**
     * Helper objects built once per presenter; loadApp hands most of them to the JS bridge, and
     * the rest of this class reads the state they collect.
     */
    private ScreenshotShareListener screenshotListener = new ScreenshotShareListener();
    public NavigationBarListener navigationListener = new NavigationBarListener();
    private BackPressHandler backPressHandler = new BackPressHandler();
    private OpenUriHandler openUriHandler = new OpenUriHandler();
    private CallbackDataHolder callbackDataHolder = new CallbackDataHolder();
    private CsPubAppHolder csPubAppHolder = new CsPubAppHolder();

    public MiniAppPagePresenter(Activity activity, WebViewHost webContainer) {
        this.activity = activity;
        this.webContainer = webContainer;
    }

    /**
     * Safe to run more than once: it hides the back and home icons again and replaces every click
     * listener.
     */
    private void setupTitleBarActions() {
        titleBar.getIvBack().setVisibility(View.GONE);
        titleBar.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        titleBar.getIvHome().setVisibility(View.GONE);
        titleBar.getIvHome().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.v(TAG, "goHome  homeUrl = " + homeUrl);
                // Marks the jump home so the next onFailed callback clears the history, which
                // leaves the home page as the bottom of the back stack.
                navigatedHome = true;
                webContainer.getWebView().loadUrl(homeUrl);
                titleBar.getIvHome().setVisibility(View.GONE);
            }
        });

        titleBar.getIvClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MiniAppActivity gets its own closeActivity path; any other host is simply
                // finished.
                if (activity instanceof MiniAppActivity) {
                    ((MiniAppActivity) activity).closeActivity();
                } else {
                    activity.finish();
                }
            }
        });

        titleBar.getIvMore().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom dialog needs a support FragmentManager, so a plain Activity host
                // ignores the More click.
                if (activity == null || !(activity instanceof FragmentActivity)) return;
                MiniAppBottomDialog.Params params = new MiniAppBottomDialog.Params(
                        appName,
                        appIcon,
                        pageParams,
                        csPubAppHolder.hasCsPubInfo() || openUriHandler.hasUri());
                MiniAppBottomDialog.Factory.createDialog(params, bottomDialogListener)
                        .showNow(((FragmentActivity) activity).getSupportFragmentManager(), MiniAppBottomDialog.Factory.getTAG());
            }
        });

        titleBar.getTvTitle().setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getResources().getDimensionPixelSize(R.dimen.common_font_fs1));
        titleBar.getTvTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value 300 is passed to CommonUtil's click counter; once counting ends, two
                // or more clicks send TITLE_DOUBLE_CLICK to the JS bridge with no data.
                CommonUtil.trackClickCount(v, 300, new CommonUtil.ClickCounterListener() {
                    @Override
                    public void onCountFinished(View v, int count) {
                        if (count > 1) {
                            webContainer.getJsBridge().onEvent(JsEvent.TITLE_DOUBLE_CLICK, null);
                        }
                    }

                    @Override
                    public void onCountChanged(View v, int count) {

                    }
                });
            }
        });
    }

    /**
     * custom true lets the web content extend under the title bar with a transparent background;
     * false places the content below the bar and uses the fc6 color for both the status bar and
     * the bar background.
     */
    private void applyStyle(boolean custom) {
        if (contentView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            if (custom) {
                // Giving the BELOW rule the anchor 0 removes it, so the content is aligned to the
                // top of the RelativeLayout.
                layoutParams.addRule(RelativeLayout.BELOW, 0);
            } else {
                layoutParams.addRule(RelativeLayout.BELOW, titleBar.getId());
            }
            contentView.setLayoutParams(layoutParams);
        }
        rootLayout.setFitsSystemWindows(false);
        // Top padding equal to the status bar height keeps the title bar's contents clear of the
        // status bar once setFullScreenBar draws behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            titleBar.setPadding(0, StatusBarUtils.getStatusBarHeight(activity), 0, 0);
        }

        StatusBarUtils.setFullScreenBar(activity);
        int resId = custom ? R.color.transparent : R.color.fc6;
        if (custom) {
            StatusBarUtils.setStatusBarColorRes(activity, resId);
        } else {
            StatusBarUtils.setStatusBarColorRes(activity, R.color.fc6);
        }

        titleBar.setTitleRootBackgroundResource(resId);
    }

    @Override
    public void onLoadUrl(String url) {
        // A URL load before bindViews is ignored, because the title bar does not exist yet.
        if (!initialized) {
            return;
        }
        // The URL is given to ColorParser, and BG1_COLOR is used when it yields no color;
        // setupTitleBarActions then hides the back and home icons again.
        titleColor = parseColor(url);
        setupTitleBarActions();
    }

    @Override
    public void parseUrl(String url) {

    }

    @Override
    public void onRedirect(String newUrl) {
        homeUrl = newUrl;
    }

    /**
     * Must be called before loadApp, since every method that touches views checks the flag set
     * here.
     */
    public void bindViews(RelativeLayout rootLayout, ViewGroup contentView, MiniAppTitleBar titleBar) {
        this.rootLayout = rootLayout;
        this.contentView = contentView;
        this.titleBar = titleBar;
        initialized = true;
    }

    /**
     * Order matters: miniAppParams must be set before PageTitleUpdater is built, because its
     * initializer reads the app id and title.
     */
    public void loadApp(MiniAppParams params) {
        if (!initialized) {
            return;
        }
        this.miniAppParams = params;

        setupTitleBarActions();
        titleBar.getTvTitle().setText(params.getTitle());
        webContainer.setJsMessageListener(new PageTitleUpdater());

        ScreenShotModel.getInstance().register(screenshotListener);
        // The listeners given to withArgs become the targets of the bridge's operations, and
        // NavStyleOperation is registered separately with ScreenStyleListener.
        webContainer.getJsBridge()
                .withArgs(navigationListener, new ShareToggleListener(), backPressHandler, new OrientationListener(), openUriHandler, callbackDataHolder)
                .register(NavStyleOperation.class, new ScreenStyleListener());

        webContainer.setListener(new ActionListener() {
            @Override
            public void onSelected(String url) {
                Logger.v(TAG, "onPageStarted = " + url);
                // Each onSelected clears the back and forward handlers, so a new page must
                // register its own back callback.
                backPressHandler.destroy();
            }

            @Override
            public void onCancelled(String url) {
                Logger.v(TAG, "onPageFinished = " + url);
            }

            @Override
            public void onFailed(String url) {
                Logger.v(TAG, "doUpdateVisitedHistory = " + url + ";canGoBack=" + webContainer.getWebView().canGoBack());
                // Clears the history only once after a home jump, so back cannot return to pages
                // opened before going home.
                if (navigatedHome) {
                    Logger.v(TAG, "WebView clearHistory");
                    webContainer.getWebView().clearHistory();
                    navigatedHome = false;
                }

                MiniAppPagePresenter.this.titleBar.getIvHome().setVisibility(View.GONE);
                // The home icon is always hidden here, and the back icon is shown only while the
                // WebView can go back.
                MiniAppPagePresenter.this.titleBar.getIvBack().setVisibility(webContainer.getWebView().canGoBack() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Sets RESULT_OK but does not finish the activity; it reads miniAppParams, so it relies on
     * loadApp having run.
     */
    public void finishWithResult() {
        if (!initialized) {
            return;
        }
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(miniAppParams.getAppId())) {
            intent.putExtra("light_app_id", miniAppParams.getAppId());
        }
        // data starts as "" and the extra is added only after JS supplies non-empty callback data.
        if (!TextUtils.isEmpty(callbackDataHolder.data)) {
            intent.putExtra("extra_light_app_call_back", callbackDataHolder.data);
        }
        activity.setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onCloseRequested() {
        csPubAppHolder.update();
    }

    public void destroy() {
        ScreenShotModel.getInstance().unregister(screenshotListener);
    }

    public void setAppInfo(String appName, Bitmap appIcon) {
        this.appName = appName;
        this.appIcon = appIcon;
    }

    /**
     * Returns true only when JS registered an enabled back callback; that callback then receives a
     * null response, so the host should skip its default back action.
     */
    public boolean handleBack() {
        return backPressHandler.handleBack();
    }

    /**
     * Returns BG1_COLOR when ColorParser cannot read a color from the string.
     */
    protected int parseColor(String url) {
        return ColorParser.parseColorOrDefault(url, BG1_COLOR);
    }

    /**
     * Title更新
     */
    private class PageTitleUpdater implements JsMessageListener {

        private boolean titleAutoUpdate;

        {
            // Automatic title updates start on when the app id or the configured title is empty.
            titleAutoUpdate = TextUtils.isEmpty(miniAppParams.getAppId())
                    || TextUtils.isEmpty(miniAppParams.getTitle());
        }

        @Override
        public void onJsMessage(String data) {
            if (titleAutoUpdate && !TextUtils.isEmpty(data) && !TextUtils.equals(miniAppParams.getUrl(), data)) {
                titleBar.getTvTitle().setText(data);
                titleAutoUpdate = TextUtils.isEmpty(miniAppParams.getAppId());
            }
        }
    }

    /**
     * 小程序截屏事件监听实现逻辑
     */
    private class ScreenshotShareListener implements ScreenShotModel.ScreenShotListener {

        private boolean shareEnabled;

        @Override
        public void onScreenShot(String data) {
            // Uploads only after JS turned sharing on through ShareToggleListener; the WebView
            // title is passed as both the second and third arguments.
            if (shareEnabled) {
                ScreenShotUploader.upload(miniAppParams.getAppId(), webContainer.getWebView().getTitle(), webContainer.getWebView().getTitle());
            }
        }
    }

    private class ShareToggleListener implements RecordScreenshotsInfoOperation.ConfirmCallback {

        @Override
        public void onResult(boolean result) {
            screenshotListener.shareEnabled = result;
        }
    }

    private class BackPressHandler implements ToggleListener {

        private boolean forwardEnabled;
        private boolean backEnabled;
        private JsResponse backCallback;
        private JsResponse forwardCallback;

        private void destroy() {
            backEnabled = false;
            forwardEnabled = false;
            backCallback = null;
            forwardCallback = null;
        }

        @Override
        public void onShow(boolean enabled, JsResponse callback) {
            // onShow controls the back interception used by handleBack; onHide stores the forward
            // state and callback.
            this.backEnabled = enabled;
            this.backCallback = callback;
        }

        @Override
        public void onHide(boolean enabled, JsResponse callback) {
            this.forwardEnabled = enabled;
            this.forwardCallback = callback;
        }

        public boolean handleBack() {
            if (backEnabled && null != backCallback) {
                backCallback.respond(null);
                return true;
            }
            return false;
        }
    }

    private class OrientationListener implements RotateUiOperation.OrientationSetter {

        @Override
        public void setOrientation(String val) {
            // Empty values and strings other than "sensor", "portrait" and "landscape" leave the
            // current orientation unchanged.
            if (TextUtils.isEmpty(val)) {
                return;
            }

            switch (val) {
                case "sensor":
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
                case "portrait":
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case "landscape":
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
            }
        }
    }

    private class OpenUriHandler implements CheckSchemeOperation.SchemeMatcher {

        private String uri;

        boolean hasUri() {
            return !TextUtils.isEmpty(uri);
        }

        boolean openUri() {
            if (TextUtils.isEmpty(uri)) {
                return false;
            }
            SchemeRouter.openAppUrl(activity, uri, null);
            return true;
        }

        @Override
        public boolean matches(String js) {
            // When CsPub info is configured, the scheme is refused and no URI is stored; otherwise
            // every string is accepted and replaces the previous URI.
            if (csPubAppHolder.hasCsPubInfo()) {
                return false;
            }
            uri = js;
            return true;
        }
    }

    private class CsPubAppHolder {

        private CsPubAppInfo csPubAppInfo;

        /**
         * Info counts only when it has been fetched and its fConfig flag is set.
         */
        boolean hasCsPubInfo() {
            return csPubAppInfo != null && csPubAppInfo.fConfig;
        }

        boolean jumpToCsPub() {
            if (!hasCsPubInfo()) {
                return false;
            }
            AppModuleServiceFacade.getJumpProvider().openCsPub(activity, csPubAppInfo);
            return true;
        }

        /**
         * Requires miniAppParams; csPubAppInfo changes only in onSuccess, so until a fetch
         * succeeds "help" falls back to the stored URI.
         */
        void update() {
            AppCenterServiceFacade.getCsPubByAppId(activity,
                    miniAppParams.getAppId(),
                    "1",
                    new IAppCenterService.CsPubInfoCallback() {
                        @Override
                        public void onSuccess(CsPubAppInfo info) {
                            csPubAppInfo = info;
                        }
                    });
        }
    }

    private class ScreenStyleListener implements NavigationStyleSetter {

        @Override
        public void setStyle(int flag) {
            // Flag 0 selects the custom style, with content under a transparent bar; any other
            // value selects the standard layout.
            applyStyle(flag == 0);
        }
    }

    private class CallbackDataHolder implements CallbackOperation.CallbackListener {

        /**
         * Starts empty rather than null, so finishWithResult can test it with TextUtils.isEmpty
         * and adds no extra until JS sends data.
         */
        private String data = "";

        @Override
        public void onCallback(String data) {
            this.data = data;
        }
    }

    /**
     * 小程序导航事件监听实现逻辑
     */
    class NavigationBarListener implements NavigationController {

        @Override
        public void sendResponse(JSONObject options, JsResponse callback) {
            // Stores the options shown by the next bottom dialog and the JS callback that dialog
            // actions answer through.
            pageParams = options;
            bridgeCallback = callback;
        }

        @Override
        public void setSubtitle(final String color, final String text) {
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    // The first argument is true for any color value except exactly "white",
                    // including null; the text goes through parseColor, so text that is not a
                    // color gives BG1_COLOR.
                    titleBar.setNavigationBarColor(!"white".equals(color), parseColor(text));
                }
            });
        }

        @Override
        public void setTitle(final String title) {
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    titleBar.getTvTitle().setText(title);
                }
            });
        }

        @Override
        public void setNavigationStyle(final String style) {
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the title bar's message queue because applyStyle changes layout
                    // params and the status bar; only the exact string "custom" selects the custom
                    // style.
                    applyStyle("custom".equals(style));
                }
            });
        }
    }
}
