/*
 * Hosts a light app in a web view and wires that view to the title bar, navigation buttons,
 * progress bar, permissions and native operations. onCreate reads the X5 preference, inflates the
 * matching layout, builds either an X5 or a system web view wrapper, hands it the callback objects
 * held in fields, registers native operations, then looks up views and calls setupListeners. Page
 * load events flow from the wrapper into a PageLoadListener, which resets the page state flags,
 * records user-driven navigation in navHistory, refreshes the back and forward buttons and fills
 * titleName. The title colour is read lazily from the intent, cached in titleColor and later
 * overwritten by applyTopTitleStyle. Subclasses supply the layout, view ids and progress colour
 * through the abstract getters.
 */
package com.dornemex.xuntong.lightapp.runtime;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.StringResUtils;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.TitleBarController;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.UrlOpener;
import com.galvonex.log.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 轻应用内部的Activity
 */
public abstract class LightAppActivity extends SwipeBackActivity {

    private static final String TAG = "LightAppActivity";
    /**
     * URL of the last page that finished loading; onPageStarted pushes it onto navHistory when a
     * touch led to the new load.
     */
    private String lastPageUrl;

    /**
     * URLs left through user interaction, in order; an entry is only appended when it differs from
     * the current last entry.
     */
    private List<String> navHistory = new ArrayList<String>();

    /**
     * Set by the web view touch listener and cleared in onPageStarted once a touch-driven load has
     * been handled.
     */
    private boolean touched = false;

    private View rootLayout;
    private RelativeLayout titleLayout;
    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView refreshButton;
    protected View lastDayLayout;
    private ProgressBar progressBar;
    protected View refreshLayout;

    protected String startUrl;
    /**
     * 应用id（可以为空）
     */
    protected String mAppId;

    /**
     * webview控件
     */
    public com.dornemex.xuntong.lightapp.runtime.web.WebViewWrapper webView;

    private com.dornemex.xuntong.lightapp.runtime.web.PageListener pageListener;

    public String titleName;
    /**
     * Resolved once, when the class loads, from the application context; equality with this or
     * DEFAULT_BG2_COLOR marks a title bar as the light default style.
     */
    public final static int DEFAULT_BG1_COLOR = MelvenixApplication.getContext().getResources().getColor(R.color.bg1);
    public final static int DEFAULT_BG2_COLOR = MelvenixApplication.getContext().getResources().getColor(R.color.bg2);

    /**
     * Cache for getTitleBgColor; -1 means the intent extra has not been parsed yet.
     */
    public int titleColor = -1;

    public boolean titleStyleFlag = false;

    /**
     * Written by pageCallback from the wrapper and reset in onPageStarted whenever a different URL
     * starts loading.
     */
    protected boolean startedFlag = false;

    protected com.dornemex.xuntong.lightapp.runtime.sa.state.PageState startedState = null;

    protected boolean finishedFlag = false;
    protected com.dornemex.xuntong.lightapp.runtime.sa.state.PageState finishedState = null;

    /**
     * Receives page state reports from the web view wrapper and stores them in the four fields
     * above without further checks.
     */
    private com.dornemex.xuntong.lightapp.runtime.sa.callback.PageStateCallback pageCallback = new com.dornemex.xuntong.lightapp.runtime.sa.callback.PageStateCallback() {
        @Override
        public void onFinishedStateChanged(boolean flag, com.dornemex.xuntong.lightapp.runtime.sa.state.PageState state) {
            finishedFlag = flag;
            finishedState = state;
        }

        @Override
        public void onStartedStateChanged(boolean flag, com.dornemex.xuntong.lightapp.runtime.sa.state.PageState state) {
            startedFlag = flag;
            startedState = state;
        }
    };

    @Override
    protected void initTitleBar() {
        // applyTitleStyle runs after the base title bar setup so its colours and progress drawable
        // are applied last.
        super.initTitleBar();
        applyTitleStyle();
    }

    /**
     * Updated by the wrapper through webCallback.setCurrentUrl; starts as an empty string instead
     * of null.
     */
    protected String currentUrl = "";

    /**
     * Lets the wrapper read the app id, record the current URL and forward title style changes to
     * onTitleStyleChanged.
     */
    private com.dornemex.xuntong.lightapp.runtime.sa.callback.WebPageCallback webCallback = new com.dornemex.xuntong.lightapp.runtime.sa.callback.WebPageCallback() {

        @Override
        public void setTitleStyleFlag(boolean flag) {
            titleStyleFlag = flag;
        }

        @Override
        public void changeTitleStyle(boolean flag) {
            onTitleStyleChanged(flag);

        }

        @Override
        public String getAppId() {
            return mAppId;
        }

        @Override
        public void setCurrentUrl(String url) {
            currentUrl = url;
        }
    };

    private com.dornemex.xuntong.lightapp.runtime.sa.handler.OperationHandler operationHandler = new com.dornemex.xuntong.lightapp.runtime.sa.handler.OperationHandler();

    /**
     * Must run after onCreate has created webView and found refreshLayout, because both are
     * dereferenced here without null checks; the three toolbar buttons are optional and skipped
     * when their ids are absent.
     */
    private void setupListeners() {
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        // Refreshed right after navigating so the button icons match the new
                        // history at once, before onPageFinished refreshes them again.
                        updateNavButtons();
                    }
                }
            });
        }

        if (forwardButton != null) {
            forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoForward()) {
                        webView.goForward();
                        updateNavButtons();
                    }
                }
            });
        }

        if (refreshButton != null) {
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.reload();
                }
            });
        }

        // Two near-identical listeners are built because the X5 and system WebView classes are
        // unrelated types; each casts the Object view to its own WebView class.
        com.dornemex.xuntong.lightapp.runtime.web.PageLoadListener webViewClientListener = null;

        if (useX5) {
            webViewClientListener = new com.dornemex.xuntong.lightapp.runtime.web.PageLoadListener() {

                // Per-listener memory of the URL that last started, used to tell a new page from a
                // reload of the same one.
                private String loadedUrl = null;

                @Override
                public void onStarted(Object view, String url, android.graphics.Bitmap favicon) {
                    onPageStarted((com.tencent.smtt.sdk.WebView) view, url, favicon);
                }

                @Override
                public void onFinished(Object view, String url) {
                    onPageFinished((com.tencent.smtt.sdk.WebView) view, url);
                }

                public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url, android.graphics.Bitmap favicon) {
                    // Clears the started/finished state only when the URL changes, so reloading
                    // the same URL keeps the state the page reported.
                    if (loadedUrl != null && !loadedUrl.equals(url)) {
                        finishedFlag = false;
                        finishedState = null;
                        startedFlag = false;
                        startedState = null;
                    }
                    loadedUrl = url;

                    if (pageListener != null) {
                        pageListener.onUrlStarted(url);
                    }

                    // getHitTestResult is wrapped in try/catch; a failure leaves hitTestResult
                    // null and type 0, which skips history recording.
                    com.tencent.smtt.sdk.WebView.HitTestResult hitTestResult = null;
                    try {
                        hitTestResult = view.getHitTestResult();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int type = hitTestResult != null ? hitTestResult.getType() : 0;
                    // A load is treated as user-driven only if a touch was seen and the hit test
                    // type is nonzero (0 is the unknown type). Example: navHistory [A],
                    // lastPageUrl A, user taps a link: A is already last, so nothing is added;
                    // with lastPageUrl B, the list becomes [A, B].
                    if (touched && type > 0) {
                        if (hitTestResult != null) {
                            // 这里的交互是用户交互，需要记录
                            if (lastPageUrl != null) {
                                if (navHistory.isEmpty() || !navHistory.get(navHistory.size() - 1).equals(lastPageUrl)) { // 这里做去重
                                    navHistory.add(lastPageUrl);
                                }
                            }
                        }
                        touched = false;
                    }
                }

                // Runs after the page loads: notifies the listener, refreshes the buttons, and
                // stores the URL so the next touch-driven start can push it to navHistory.
                public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
                    if (pageListener != null) {
                        pageListener.onUrlFinished(url);
                    }

                    updateNavButtons();
                    lastPageUrl = url;

                    // The page title is only used when no title was set earlier; an empty page
                    // title falls back to the string resource.
                    if (TextUtils.isEmpty(titleName)) {
                        titleName = view.getTitle();

                        if (TextUtils.isEmpty(titleName)) {
                            titleName = StringResUtils.getString(R.string.light_app_1);
                        }
                    }
                }
            };
        } else {
            webViewClientListener = new com.dornemex.xuntong.lightapp.runtime.web.PageLoadListener() {

                private String loadedUrl = null;

                @Override
                public void onStarted(Object view, String url, android.graphics.Bitmap favicon) {
                    onPageStarted((android.webkit.WebView) view, url, favicon);
                }

                @Override
                public void onFinished(Object view, String url) {
                    onPageFinished((android.webkit.WebView) view, url);
                }

                public void onPageStarted(android.webkit.WebView view, String url, android.graphics.Bitmap favicon) {
                    if (loadedUrl != null && !loadedUrl.equals(url)) {
                        finishedFlag = false;
                        finishedState = null;
                        startedFlag = false;
                        startedState = null;
                    }
                    loadedUrl = url;

                    if (pageListener != null) {
                        pageListener.onUrlStarted(url);
                    }

                    android.webkit.WebView.HitTestResult hitTestResult = null;
                    try {
                        hitTestResult = view.getHitTestResult();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int type = hitTestResult != null ? hitTestResult.getType() : 0;
                    if (touched && type > 0) {
                        if (hitTestResult != null) {
                            // 这里的交互是用户交互，需要记录
                            if (lastPageUrl != null) {
                                if (navHistory.isEmpty() || !navHistory.get(navHistory.size() - 1).equals(lastPageUrl)) { // 这里做去重
                                    navHistory.add(lastPageUrl);
                                }
                            }
                        }
                        touched = false;
                    }
                }

                public void onPageFinished(android.webkit.WebView view, String url) {
                    if (pageListener != null) {
                        pageListener.onUrlFinished(url);
                    }

                    updateNavButtons();
                    lastPageUrl = url;

                    if (TextUtils.isEmpty(titleName)) {
                        titleName = view.getTitle();

                        if (TextUtils.isEmpty(titleName)) {
                            titleName = StringResUtils.getString(R.string.light_app_1);
                        }
                    }
                }
            };
        }
        webView.setPageLoadListener(webViewClientListener);

        // Returning false leaves the touch unconsumed, so the web view still scrolls and clicks
        // normally; the flag only marks that the user interacted.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent arg1) {
                touched = true;
                return false;
            }
        });

        // Tapping the refresh overlay just hides it; reloading is not triggered here.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The back button stays visible but is disabled with a greyed icon when there is no history,
     * while the forward button is hidden entirely instead.
     */
    private void updateNavButtons() {
        if (backButton != null) {
            if (webView.canGoBack()) {
                backButton.setImageResource(R.drawable.selector_common_btn_back);
                backButton.setEnabled(true);
            } else {
                backButton.setImageResource(R.drawable.common_btn_back_disable);
                backButton.setEnabled(false);
            }
        }

        if (forwardButton != null) {
            if (webView.canGoForward()) {
                forwardButton.setImageResource(R.drawable.selector_common_btn_ahead);
                forwardButton.setVisibility(View.VISIBLE);
            } else {
                forwardButton.setVisibility(View.GONE);
            }
        }
    }

    private String stripTicket(String url) {
        if (url == null)
            return "";
        int ticketIdx = url.lastIndexOf("ticket=");
        if (ticketIdx > 0) {
            url = url.substring(0, ticketIdx - 1);
        }
        return url;
    }

    public void showPopupMenu() {
        // Dark menu icons go on the default light backgrounds; any other title colour gets white
        // menu and close icons.
        if (getTitleBgColor() == DEFAULT_BG1_COLOR || getTitleBgColor() == DEFAULT_BG2_COLOR) {
            titleBar.setPopUpBtnIcon(R.drawable.selector_nav_btn_more);
        } else {
            titleBar.setPopUpBtnIcon(R.drawable.selector_nav_white_btn_more);
            titleBar.setLeftBtnIcon(R.drawable.selector_nav_btn_close_white);
        }

        // A LinkedHashMap keeps insertion order, so the items appear as refresh, forward (only
        // when the account allows it), share, open in browser.
        LinkedHashMap<Integer, Integer> heaps = new LinkedHashMap<Integer, Integer>();
        heaps.put(R.string.webview_refresh, null);

        if (com.galvonex.account.util.AccountHelper.isForwardAllowed()) {
            heaps.put(R.string.webview_foward, null);
        }

        heaps.put(R.string.webview_share, null);
        heaps.put(R.string.webview_open_browser, null);
        titleBar.getPopUpWindow().setItems(this, heaps,

        new com.melvenix.android.dailog.popup.OnPopupItemClickListener() {
            @Override
            public void onItemClick(com.melvenix.android.ui.baseview.impl.PopupMenuItem item,
                                    int position) {
                titleBar.getPopUpWindow().dismiss();
                // Items are matched by their title string resource id; refresh reloads the page
                // and open-browser passes the live URL to UrlOpener.
                switch (item.titleResId) {
                    case R.string.webview_refresh:
                        webView.reload();
                        break;
                    case R.string.webview_open_browser:
                        UrlOpener.open(LightAppActivity.this, webView.getUrl());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /*
     * 获取标题栏颜色
     */
    protected int getTitleBgColor() {
        // Parses the titleBgcolor extra only on the first call and caches it; applyTopTitleStyle
        // can later replace the cached value.
        if (titleColor != -1) {
            return titleColor;
        } else {
            titleColor = parseColor(getIntent().getStringExtra("titleBgcolor"));
            return titleColor;
        }
    }

    /**
     * 配置titleBar UI背景颜色
     */
    protected void applyTitleStyle() {
        // lightStyle is true only when the title colour equals one of the two default background
        // colours.
        boolean lightStyle = false;
        if (getTitleBgColor() == DEFAULT_BG1_COLOR
                || getTitleBgColor() == DEFAULT_BG2_COLOR) {
            lightStyle = true;
        } else {
            lightStyle = false;
        }
        //动态设置标题栏颜色
        titleBar.setTitleBackgroundColorAndStyle(getTitleBgColor(),
                lightStyle, true, false);
        // 动态设置进度条颜色
        LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();

        ClipDrawable clipDrawable = new ClipDrawable(new ColorDrawable(
                getProgressColor()), Gravity.LEFT,
                ClipDrawable.HORIZONTAL);

        layerDrawable.setDrawableByLayerId(layerDrawable.getId(2),
                clipDrawable);
    }

    /**
     * Same flow as onKeyDown for the back key, but with no history it finishes the activity and
     * returns false.
     */
    public boolean handleBack() {
        if (webView.canGoBack()) {
            // Marks the navigation as a back step before the page is asked to handle it; if
            // handleBackByPage returns true, the native goBack is skipped.
            webView.setGoingBack(true);
            if (webView.handleBackByPage()) {
                return true;
            }

            webView.goBack();
            return true;
        }
        finish();
        return false;
    }

    private com.galvonex.permission.PermissionCallback permissionRequest = null;

    /**
     * 请求权限(Activity/Fragment)
     *
     * @param requestCode    请求码
     * @param permissionCall 请求权限的实现类
     * @param permissions    权限(请从android.Manifest中取)
     */
    @Override
    public void requestPermission(int requestCode,
                                  @NonNull com.galvonex.permission.PermissionCallback permissionCall,
                                  @NonNull String... permissions) {
        // Stored so onRequestPermissionsResult can route the system answer back to this caller; a
        // newer request replaces an older pending one.
        permissionRequest = permissionCall;
        if (com.galvonex.permission.PermissionUtils.hasPermissions(this,
                permissions)) {
            // When every permission is already held, the callback gets the same list at once and
            // no system dialog is shown.
            List<String> pm = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                pm.add(permissions[i]);
            }
            permissionCall.onGranted(requestCode, pm);
        } else {
            // 向系统申请授权
            com.galvonex.permission.PermissionUtils.requestPermissions(this, requestCode, permissions);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The X5 choice must be known before setContentView, because the layout, the container id
        // and the wrapper class all depend on it.
        useX5 = com.melvenix.android.data.prefs.AppPrefs.isX5Enabled();

        setContentView(getLayoutId(useX5));

        webView = useX5 ? new com.dornemex.xuntong.lightapp.runtime.x5.X5WebViewWrapper(LightAppActivity.this) : new SystemWebViewWrapper(LightAppActivity.this);

        com.dornemex.xuntong.lightapp.runtime.sa.webview.WebViewInitializer.init(this);

        rootLayout = findViewById(getRootLayoutId());

        // Passes the callback objects created as field initializers, so they already exist when
        // the wrapper is initialised.
        webView.init(getWebContainerId(useX5), LightAppActivity.this, titleBarCallback, operationHandler, webCallback, pageCallback);

        webView.setErrorListener(new com.dornemex.xuntong.lightapp.runtime.sa.callback.WebErrorListener() {
            @Override
            public void onReceivedError(int errorCode, String failingUrl) {
                Log.e("LightAppActivity", "onReceivedError errorCode=" + errorCode + " failingUrl=" + failingUrl);
            }
        });

        // Native operations are only registered when the wrapper's executor is an
        // OperationRegistry; most receive appIdProvider so they can read mAppId, and the title
        // style operation receives styleCallback.
        if (webView.getOperationExecutor() != null && webView.getOperationExecutor() instanceof com.dornemex.xuntong.lightapp.runtime.sa.webview.OperationRegistry) {
            com.dornemex.xuntong.lightapp.runtime.sa.webview.OperationRegistry exec = (com.dornemex.xuntong.lightapp.runtime.sa.webview.OperationRegistry) webView.getOperationExecutor();
            exec.register(com.dornemex.xuntong.lightapp.runtime.sa.operation.localdata.LocalDataGetOperation.class, appIdProvider);
            exec.register(com.dornemex.xuntong.lightapp.runtime.sa.operation.localdata.LocalDataSetOperation.class, appIdProvider);
            exec.register(com.dornemex.xuntong.lightapp.runtime.sa.operation.localdata.LocalDataClearOperation.class, appIdProvider);
            exec.register(com.dornemex.xuntong.lightapp.runtime.sa.operation.localdata.LocalDataRemoveOperation.class, appIdProvider);
            exec.register(com.dornemex.xuntong.lightapp.runtime.sa.operation.localdata.LocalDataKeysOperation.class, appIdProvider);

            exec.register(com.dornemex.xuntong.lightapp.runtime.sa.operation.file.FileReadOperation.class, appIdProvider);
            exec.register(com.dornemex.xuntong.lightapp.runtime.sa.operation.file.FileWriteOperation.class, appIdProvider);
            exec.register(com.dornemex.xuntong.lightapp.runtime.sa.operation.file.FileDeleteOperation.class, appIdProvider);

            exec.register(com.dornemex.xuntong.lightapp.runtime.sa.operation.file.FileListOperation.class, appIdProvider);

            exec.register(com.dornemex.xuntong.lightapp.runtime.sa.operation.style.SetTitleStyleOperation.class, styleCallback);

            exec.register(com.dornemex.xuntong.lightapp.runtime.sa.operation.appinfo.AppInfoOperation.class, appIdProvider);

            // Cloud office support is opt-in: it is registered only when the concrete subclass
            // implements CloudOfficeCallback.
            if (this instanceof com.dornemex.xuntong.lightapp.runtime.sa.callback.CloudOfficeCallback) {
                exec.register(com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice.CloudOfficeOperation.class, (com.dornemex.xuntong.lightapp.runtime.sa.callback.CloudOfficeCallback) this);
            }
        }

        titleLayout = (RelativeLayout) findViewById(getTitleLayoutId());
        backButton = (ImageView) findViewById(getBackButtonId());
        forwardButton = (ImageView) findViewById(getForwardButtonId());
        refreshButton = (ImageView) findViewById(getRefreshButtonId());

        progressBar = (ProgressBar) findViewById(getProgressBarId());

        // The last-day and refresh views come from fixed ids rather than the abstract getters, so
        // layouts must provide them; refreshLayout is dereferenced in setupListeners.
        lastDayLayout = findViewById(R.id.fl_last_day);
        refreshLayout = findViewById(R.id.layout_refresh);

        setupListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results arriving with no pending request are ignored; the stored callback is cleared
        // afterwards so it is used at most once.
        if (permissionRequest != null) {
            com.galvonex.permission.PermissionUtils.onRequestPermissionsResult(requestCode,
                    permissions, grantResults, permissionRequest);
        }
        permissionRequest = null;
    }

    private com.dornemex.xuntong.lightapp.runtime.sa.callback.AppIdProvider appIdProvider = new com.dornemex.xuntong.lightapp.runtime.sa.callback.AppIdProvider() {
        @Override
        public String getAppId() {
            return mAppId;
        }
    };

    /**
     * Assigned in onCreate from preferences before any use; the false initializer only covers the
     * time before onCreate.
     */
    private boolean useX5 = false;

    /**
     * Gives the wrapper access to the title bar, its menu and colour, and the title layout
     * visibility.
     */
    private TitleBarController titleBarCallback = new TitleBarController() {

        @Override
        public TitleBar getTitleBar() {
            return titleBar;
        }

        @Override
        public void showTitleMenu() {
            showPopupMenu();
        }

        @Override
        public int getTitleColor() {
            return getTitleBgColor();
        }

        @Override
        public void adjustContentPadding() {
            // On API 23 and newer the shell layout gets no top padding while the title bar is
            // visible; when it is hidden and applyTopTitleStyle has run, the top padding equals
            // the status bar height so content starts below the status bar.
            if (titleBar != null && titleBar.getVisibility() != View.GONE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    View layout = findViewById(R.id.layout_xtshell);
                    if (layout != null && FrameLayout.class.isInstance(layout)) {
                        layout.setPadding(0, 0, 0, 0);
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    View layout = findViewById(R.id.layout_xtshell);
                    if (layout != null && FrameLayout.class.isInstance(layout)) {
                        layout.setPadding(0, topTitleStyled ? StatusBarUtils.getStatusBarHeight(LightAppActivity.this) : 0, 0, 0);
                    }
                }
            }
        }

        @Override
        public void refreshTitleBar() {
        }

        @Override
        public void setTopTitle(String title) {
            // The title is applied only when titleName is non-null and not the literal text "null"
            // in any case; the passed title itself is not checked.
            if (getTitleBar() != null && LightAppActivity.this.titleName != null && !"null".equalsIgnoreCase(titleName)) {
                getTitleBar().setTopTitle(title);
            }
        }

        @Override
        public void setTitleLayoutVisibility(int visibility) {
            if (titleLayout != null) {
                titleLayout.setVisibility(visibility);
            }
        }
    };

    private com.dornemex.xuntong.lightapp.runtime.sa.callback.StyleCallback styleCallback = new com.dornemex.xuntong.lightapp.runtime.sa.callback.StyleCallback() {
        @Override
        public void setStyle(int style) {
            // Style 0 reports the default title bar to onTitleStyleChanged and selects the
            // transparent look in applyTopTitleStyle; any other value selects the solid look.
            onTitleStyleChanged(style == 0);
            applyTopTitleStyle(style);
        }
    };

    /**
     * Empty hook for subclasses; called from webCallback and styleCallback.
     */
    public void onTitleStyleChanged(boolean useDefaultTitleBar) {

    }

    private boolean topTitleStyled = false;

    /**
     * Switches to a full-screen layout: disables fitsSystemWindows on the root, pads the title bar
     * by the status bar height on API 23+, then recolours by style. rootLayout must be non-null
     * here.
     */
    protected void applyTopTitleStyle(int style) {
        Logger.d(TAG, "setTopTitleStyle: " + style);
        topTitleStyled = true;
        View root = findViewById(R.id.titlebar_root_ll);
        rootLayout.setFitsSystemWindows(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            titleBar.setPadding(0, StatusBarUtils.getStatusBarHeight(LightAppActivity.this), 0, 0);
        }
        StatusBarUtils.setFullScreenBar(this);

        // The close icon is set even when titlebar_root_ll is missing; only the colour changes
        // below depend on that view.
        Drawable drawable = getResources().getDrawable(
                style == 0 ? R.drawable.selector_nav_btn_close_white : R.drawable.selector_nav_btn_close
        );
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleBar.getBtn_close().setCompoundDrawables(drawable, null, null, null);

        if (root != null) {
            if (style != 0) {
                StatusBarUtils.setFullScreenBar(this);
                StatusBarUtils.setStatusBarColor(this,
                        R.color.fc6);
                titleBar.setTopTextColor(R.color.fc1);
                titleBar.setRightBtnTextColor(R.color.fc1);
                titleBar.setLeftBtnTextColor(R.color.fc1);
                root.setBackgroundResource(R.color.titlebar_common_background);
                // titleColor is overwritten so later getTitleBgColor calls, such as in
                // showPopupMenu, see the new background instead of the intent colour.
                titleColor = getResources().getColor(R.color.titlebar_common_background);
                titleBar.setBtnStyleDark(true);
            } else {
                StatusBarUtils.setStatusBarColor(this,
                        R.color.transparent);
                root.setBackgroundResource(R.color.transparent);
                titleColor = getResources().getColor(R.color.transparent);
                titleBar.setTopTextColor(R.color.fc6);
                titleBar.setRightBtnTextColor(R.color.fc6);
                titleBar.setLeftBtnTextColor(R.color.fc6);
                titleBar.setBtnStyleLight(true);
            }
            titleBar.getTopTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_font_fs1));
        }
    }

    /**
     * Null or unparseable input gives DEFAULT_BG1_COLOR, because c keeps that value when
     * parseColor throws. Example: "#FF0000" gives 0xFFFF0000, while "abc" gives the default.
     */
    protected int parseColor(String color) {
        int c = DEFAULT_BG1_COLOR;
        if (color == null) return c;
        try {
            c = Color.parseColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The wrapper is destroyed first; the operation handler is then deactivated, as is also
        // done in onPause.
        webView.onDestroy();

        if (operationHandler != null) {
            operationHandler.setActive(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards results, such as those started by captureVideo with its requestCode, to the
        // wrapper.
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key with web history is consumed here; other keys, and back with no
        // history, go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.setGoingBack(true);
            if (webView.handleBackByPage()) {
                return true;
            }

            webView.goBack();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (operationHandler != null) {
            operationHandler.setActive(false);
        }
    }

    /**
     * Requests CAMERA and RECORD_AUDIO through PermissionModel before launching the capture
     * intent; a denial does nothing, and errors while starting the capture are caught and logged.
     */
    public void captureVideo(final boolean front, final int requestCode) {
        com.dornemex.xuntong.lightapp.runtime.sa.model.PermissionModel.getInstance()
                .checkPermissions(LightAppActivity.this,
                        requestCode, new com.dornemex.xuntong.lightapp.runtime.sa.model.PermissionModel.Callback() {
                            @Override
                            public void onDenied() {
                            }

                            @Override
                            public void onSuccess() {
                                try {
                                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    if (front) {
                                        intent.putExtra("android.intent.extras.CAMERA_FACING", 1); // 调用前置摄像头
                                    }
                                    startActivityForResult(intent, requestCode);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
    }

    public void setTitleIfEmpty(String name) {
        // Applies the name when there is no app id, or when a title bar exists and titleName is
        // still empty; null, empty and "null" names are ignored.
        if (TextUtils.isEmpty(mAppId) ||
                (titleBar != null && TextUtils.isEmpty(titleName))) {
            if (titleBar != null && name != null && !"null".equalsIgnoreCase(name) && !TextUtils.isEmpty(name))
                titleBar.setTopTitle(name);
        }
    }

    /**
     * 获取应用id（可以为空）
     */
    public String getAppId() {
        return mAppId;
    }

    public abstract void configureWebView(boolean useX5);

    public abstract void configureWebCore(boolean useX5);

    public abstract int getTitleLayoutId();

    public abstract int getBackButtonId();

    public abstract int getForwardButtonId();

    public abstract int getRefreshButtonId();

    public abstract int getProgressColor();

    public abstract int getRootLayoutId();

    public abstract int getLayoutId(boolean useX5);

    public abstract int getWebContainerId(boolean useX5);

    public abstract int getProgressBarId();

    /**
     * Progress from 0 to 99 shows the bar at that value; 100 or a negative value hides it.
     * Example: 45 shows the bar at 45, 100 hides it.
     */
    public void updateProgress(int progress) {
        progressBar.setVisibility(View.VISIBLE);

        if (progress >= 0 && progress < 100) {
            progressBar.setProgress(progress);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void openInBrowser() {
        try {
            Intent openUrlIntent = new Intent();
            openUrlIntent.setAction(Intent.ACTION_VIEW);
            // The URL is passed through stripTicket first, so a null URL becomes an empty string;
            // any failure to start the view intent shows a toast.
            String url = stripTicket(webView.getUrl());
            openUrlIntent.setData(Uri.parse(url));
            startActivity(openUrlIntent);
        } catch (Exception e) {
            ToastUtils.showMessage(this, getString(R.string.toast_85));
        }
    }

    /**
     * The listener is read on every page start and finish, so setting it later only affects loads
     * after that point.
     */
    public void setPageListener(com.dornemex.xuntong.lightapp.runtime.web.PageListener pageListener) {
        this.pageListener = pageListener;
    }
}
