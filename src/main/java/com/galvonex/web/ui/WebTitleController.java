/*
 * Runs the title bar of an activity that hosts a web view: the close button, the overflow menu,
 * the title, the colors, the right-hand icon button and full-screen mode. It also hands listener
 * objects to the page's JS bridge so the page can drive the bar. bindViews must run first because
 * it alone sets initialized; until then init, finishWithResult, onLoadUrl, onCloseRequested and
 * parseUrl return at once. init registers the bridge, page and screenshot listeners, and destroy
 * unregisters only the screenshot one. The cached titleBgColor decides whether dark or white icons
 * are used, and BackHandler keeps page callbacks that are cleared each time a page starts.
 */
package com.galvonex.web.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.PopMenuDialog;
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.ui.baseview.impl.PopMenuItem;
import com.melvenix.android.ui.model.ScreenShotModel;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.CommonUtil;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.ScreenShotUtils;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.CsPubAppInfo;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.xuntong.lightapp.runtime.listener.ActionListener;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.NavigationStyleSetter;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.TitleBarController;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.TitleBarViews;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.ToggleListener;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.CallbackOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.CheckSchemeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.RotateUiOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.ui.NavStyleOperation;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.log.Logger;
import com.galvonex.service.appcenter.AppCenterServiceFacade;
import com.galvonex.service.appcenter.IAppCenterService;
import com.galvonex.service.appmodule.AppModuleServiceFacade;
import com.galvonex.utils.ColorParser;
import com.galvonex.web.operation.RecordScreenshotsInfoOperation;
import com.galvonex.web.core.WebShareHelper;
import com.galvonex.web.view.JsMessageListener;
import com.galvonex.web.view.WebViewHost;

import java.util.LinkedHashMap;

public class WebTitleController implements AbsWebController.WebNavCallback {
  private static final String TAG = "l";

  /**
   * Both colors are read once, when the class loads, from the application context; a title
   * background equal to either counts as light and gets dark icons.
   */
  public static final int bgColorPrimary = MelvenixApplication.getContext().getResources()
      .getColor(R.color.bg1);
  public static final int bgColorSecondary = MelvenixApplication.getContext().getResources()
      .getColor(R.color.bg2);
  /**
   * -1 means not yet resolved, so getTitleBgColor reads it from the intent on first use; opaque
   * white is also -1 as an int and is therefore re-read on each call.
   */
  private int titleBgColor = -1;

  private RelativeLayout rootLayout;
  private ViewGroup contentContainer;
  private TitleBar titleBar;
  private WebParams webParams;
  private Activity activity;
  private WebViewHost webView;
  private Group group;
  private TitleListener titleListener;
  private ScreenShotListener screenShotListener = new ScreenShotListener();
  private BackHandler backHandler = new BackHandler();
  private KefuHandler kefuHandler = new KefuHandler();
  private CallbackHolder callbackHolder = new CallbackHolder();
  private CsPubHolder csPubHolder = new CsPubHolder();
  /**
   * Set only by bindViews; the public entry points check it so they never touch null views.
   */
  private boolean initialized = false;

  private boolean fullScreen = false;

  public WebTitleController(Activity activity, WebViewHost webView) {
    this.activity = activity;
    this.webView = webView;
  }

  /**
   * Must be called before init, whose title-bar setup uses these views.
   */
  public void bindViews(RelativeLayout rootLayout,
      ViewGroup contentContainer,
      TitleBar titleBar) {
    this.rootLayout = rootLayout;
    this.contentContainer = contentContainer;
    this.titleBar = titleBar;
    this.initialized = true;
  }

  public void init(WebParams params) {
    if (!initialized) {
      return;
    }
    // Assigned before initTitleBar and the TitleListener constructor, because both read webParams.
    this.webParams = params;
    // With no group id, group stays null and is passed as null to the share helpers.
    if (!TextUtils.isEmpty(params.getGroupId())) {
      group = Cache.loadGroup(params.getGroupId());
    }
    initTitleBar();
    titleBar.setTopTitle(params.getTitle());

    titleListener = new TitleListener();
    webView.setJsMessageListener(titleListener);

    ScreenShotModel.getInstance().register(screenShotListener);
    // One bridge call hands over the title, screenshot, back, orientation, service, views and
    // callback handlers, and registers StyleListener for NavStyleOperation.
    webView.getJsBridge().withArgs(new TitleBarProxy(), new ScreenShotSwitchListener(), backHandler,
        new OrientationListener(), kefuHandler, new TitleViewsProvider(), callbackHolder)
        .register(NavStyleOperation.class, new StyleListener());

    webView.setListener(new ActionListener() {
      // Remembers the URL of the last page start so a reload of the same URL can be told apart
      // from navigation.
      private String startedUrl;

      @Override
      public void onSelected(String url) {
        Logger.v(TAG, "onPageStarted = " + url);
        // Drops any back or close interception set by the previous page, so a new page never
        // answers for the old one.
        backHandler.destroy();
        // The menu is rebuilt only after the first start and only for a new URL: starting a, then
        // a again, rebuilds nothing; a then b rebuilds once.
        if (!TextUtils.isEmpty(startedUrl) && !TextUtils.equals(url, startedUrl)) {
          setupPopMenu();
        }
        startedUrl = url;
      }

      @Override
      public void onCancelled(String url) {
        Logger.v(TAG, "onPageFinished = " + url);
      }

      @Override
      public void onFailed(String url) {

      }
    });
  }

  /**
   * Only sets the result; finishing the activity is left to the caller.
   */
  public void finishWithResult() {
    if (!initialized) {
      return;
    }
    Intent intent = new Intent();
    if (!TextUtils.isEmpty(webParams.getAppId())) {
      intent.putExtra("light_app_id", webParams.getAppId());
    }
    // data starts as "", so the extra is added only after the page has sent non-empty callback
    // data.
    if (!TextUtils.isEmpty(callbackHolder.data)) {
      intent.putExtra("extra_light_app_call_back", callbackHolder.data);
    }
    activity.setResult(Activity.RESULT_OK, intent);
  }

  @Override
  public void onLoadUrl(String url) {
    if (!initialized) {
      return;
    }
    // The argument is parsed as a color string; anything parseColor cannot read falls back to
    // bgColorPrimary. initTitleBar then runs again so the icons match the new lightness.
    titleBgColor = parseColor(url);
    titleBar.setTitleBackgroundColorAndStyle(getTitleBgColor(), isLightTitleBar(), true, false);
    initTitleBar();
  }

  @Override
  public void onCloseRequested() {
    if (!initialized) {
      return;
    }
    // Shows the button at once if it is already known, then asks again asynchronously; a
    // successful answer calls refreshKefuButton again.
    refreshKefuButton();
    csPubHolder.update();
  }

  public void destroy() {
    ScreenShotModel.getInstance().unregister(screenShotListener);
  }

  /**
   * True means a page callback took the back press; false means nothing was intercepted.
   */
  public boolean handleBack() {
    return backHandler.handleBack();
  }

  protected int parseColor(String mTitleBgColor) {
    return ColorParser.parseColorOrDefault(mTitleBgColor, bgColorPrimary);
  }

  private void initTitleBar() {
    // Space is kept for the side buttons on both sides, 92dp each; on a 1080px-wide screen at
    // density 3, 276px per side leaves 1080 - 552 = 528px for the title.
    int maxRight = DensityUtils.dip2px(activity, 92);
    int maxTitle = DensityUtils.getScreenWidth(activity) - maxRight * 2;
    titleBar.setTitleTextWidth(maxTitle);

    titleBar.setBtnClose(View.VISIBLE);
    titleBar.setTopLeftClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.onBackPressed();
      }
    });
    // The close icon's color follows the background: dark on a light bar, white otherwise.
    Drawable drawable = activity.getResources()
        .getDrawable(
            isLightTitleBar() ? R.drawable.selector_nav_btn_close : R.drawable.selector_nav_btn_close_white);
    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    titleBar.getBtn_close().setCompoundDrawables(drawable, null, null, null);

    // The page may intercept the close button; otherwise the activity finishes.
    titleBar.getBtn_close().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!backHandler.consumeFinish()) {
          activity.finish();
        }
      }
    });

    // The menu is built before the showMenu check, so hiding the button keeps the menu items but
    // removes the way to open them.
    titleBar.setRightBtnStatus(View.INVISIBLE);
    titleBar.setPopUpBtnStatus(View.VISIBLE);
    titleBar.getPopUpWindow().setBackgroundRes(R.drawable.message_bg_list);
    titleBar.getPopUpWindow()
        .setMargins(activity.getResources().getDimensionPixelOffset(R.dimen.popmenu_margin_top),
            activity.getResources().getDimensionPixelOffset(R.dimen.popmenu_margin_right),
            0);
    titleBar.setTopPopClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        titleBar.getPopUpWindow().show(titleBar.getPopUpBtn());
      }
    });
    setupPopMenu();
    if (!webParams.isShowMenu()) {
      titleBar.setPopUpBtnStatus(View.GONE);
    }
    titleBar.getTopTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX,
        activity.getResources().getDimensionPixelSize(R.dimen.common_font_fs1));
    titleBar.getTopTitleView().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clicks are counted by CommonUtil.trackClickCount, and only a finished count above one
        // sends TITLE_DOUBLE_CLICK to the page.
        CommonUtil.trackClickCount(v, 300, new CommonUtil.ClickCounterListener() {
          @Override
          public void onCountChanged(View v, int counter) {

          }

          @Override
          public void onCountFinished(View v, int counter) {
            if (counter > 1) {
              webView.getJsBridge().onEvent(JsEvent.TITLE_DOUBLE_CLICK, null);
            }
          }
        });
      }
    });
  }

  /**
   * Only an exact match with one of the two light colors counts as light; any other value,
   * including the transparent color set in full-screen mode, gives white icons.
   */
  private boolean isLightTitleBar() {
    return getTitleBgColor() == bgColorPrimary
        || getTitleBgColor() == bgColorSecondary;
  }

  /**
   * The intent's titleBgcolor extra is parsed once and cached; a missing or bad value gives
   * bgColorPrimary.
   */
  private int getTitleBgColor() {
    if (titleBgColor != -1) {
      return titleBgColor;
    } else {
      String titlebarColor = activity.getIntent()
          .getStringExtra("titleBgcolor");
      titleBgColor = parseColor(titlebarColor);
      return titleBgColor;
    }
  }

  private void setupPopMenu() {
    titleBar.setPopUpBtnIcon(isLightTitleBar() ? R.drawable.selector_nav_btn_more
        : R.drawable.selector_nav_white_btn_more);
    // LinkedHashMap keeps insertion order, which is the order the items appear in; all values are
    // null.
    LinkedHashMap<Integer, Integer> menuMap = new LinkedHashMap<>();
    menuMap.put(R.string.webview_refresh, null);

    // The forward item is added only when AccountCheck allows it, so its case below can only be
    // reached then.
    if(AccountCheck.isForwardEnabled()) {
      menuMap.put(R.string.webview_foward, null);
    } 
    menuMap.put(R.string.webview_share, null);
    menuMap.put(R.string.webview_open_browser, null);

    titleBar.getPopUpWindow().setMenuItems(activity, menuMap,
        new PopMenuDialog.PopMenuItemListener() {
          @Override
          public void onItemClick(PopMenuItem popMenuItem, int i) {
            // The popup is closed before the action runs, so a share dialog or a new activity does
            // not open on top of it.
            titleBar.getPopUpWindow().dismiss();
            switch (popMenuItem.textResId) {
              case R.string.webview_refresh:
                webView.getWebView().reload();
                break;
              case R.string.webview_foward:
                WebShareHelper
                  .shareMessage(activity, webParams.getRecMsg(), webParams.getRecMsgAttachIndex(),
                    group, webView.getWebView().getUrl(), webView.getWebView().getTitle(),
                    webParams.getTitle());
                break;
              case R.string.webview_share:
                WebShareHelper
                  .showShareDialog(activity, webParams.getRecMsg(), webParams.getRecMsgAttachIndex(),
                    group, webView.getWebView().getUrl(), webView.getWebView().getTitle(),
                    webParams.getTitle());
                break;
              case R.string.webview_open_browser:
                try {
                  Intent intent = new Intent();
                  intent.setAction(Intent.ACTION_VIEW);
                  // The ticket parameter is stripped before the URL leaves the app; if no activity
                  // can handle the view intent, the exception is caught and a toast is shown.
                  Uri content_url = Uri.parse(stripTicket(webView.getWebView().getUrl()));
                  intent.setData(content_url);
                  activity.startActivity(intent);
                } catch (Exception e) {
                  ToastUtils2.show(activity, R.string.toast_85);
                }
                break;
              default:
                break;
            }
          }
        });
  }

  /**
   * This only ever shows the button and never hides it, so once shown it stays until the title bar
   * is rebuilt.
   */
  private void refreshKefuButton() {
    if (csPubHolder.hasCsPub() || kefuHandler.hasUri()) {
      showKefuButton();
    }
  }

  private void showKefuButton() {
    titleBar.setRightIconBtn(isLightTitleBar()
            ? R.drawable.kefu_android_black : R.drawable.kefu_android,
        null, new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The service entry takes precedence; the URI recorded by KefuHandler is used only
            // when no service entry is configured.
            if (csPubHolder.openCsPub()) {
              return;
            }
            kefuHandler.openKefuUri();
          }
        });
  }

  /**
   * true lays the content under a transparent title bar; false puts the content back below an
   * opaque bar. Both branches switch the window to a full-screen status bar.
   */
  private void applyFullScreen(boolean showFullScreen) {
    fullScreen = true;
    if (contentContainer.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
          contentContainer.getLayoutParams();
      if (showFullScreen) {
        // An anchor of 0 removes the BELOW rule, so the content starts at the top of the root
        // layout, behind the title bar.
        params.addRule(RelativeLayout.BELOW, 0);
      } else {
        params.addRule(RelativeLayout.BELOW, titleBar.getId());
      }
      contentContainer.setLayoutParams(params);
    }

    // The window is now drawn behind the status bar, so on API 23 and up the title bar is padded
    // down by the status bar height to keep its buttons clear.
    rootLayout.setFitsSystemWindows(false);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      titleBar.setPadding(0, StatusBarUtils.getStatusBarHeight(activity), 0, 0);
    }
    StatusBarUtils.setFullScreenBar(activity);

    Drawable drawable = activity.getResources()
        .getDrawable(
            showFullScreen ? R.drawable.selector_nav_btn_close_white
                : R.drawable.selector_nav_btn_close);
    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    titleBar.getBtn_close().setCompoundDrawables(drawable, null, null, null);

    if (showFullScreen) {
      StatusBarUtils.setStatusBarColorRes(activity, R.color.transparent);
      titleBar.setTitleBackgroundResource(R.color.transparent);
      // Caching the new color keeps isLightTitleBar and getTitleBarStyle in step; transparent is
      // not a light color, so later icon choices use the white variants.
      titleBgColor = activity.getResources().getColor(R.color.transparent);

      titleBar.setTopTextColor(R.color.fc6);
      titleBar.setRightBtnTextColor(R.color.fc6);
      titleBar.setLeftBtnTextColor(R.color.fc6);
      titleBar.setBtnStyleLight(true);
    } else {
      StatusBarUtils.setStatusBarColorRes(activity, R.color.fc6);
      titleBar.setTitleBackgroundResource(R.color.titlebar_common_background);
      titleBgColor = activity.getResources().getColor(R.color.titlebar_common_background);

      titleBar.setTopTextColor(R.color.fc1);
      titleBar.setRightBtnTextColor(R.color.fc1);
      titleBar.setLeftBtnTextColor(R.color.fc1);
      titleBar.setBtnStyleDark(true);
    }
    titleBar.getTopTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX,
        activity.getResources().getDimensionPixelSize(R.dimen.common_font_fs1));
  }

  // Cuts off the "ticket=" parameter, its separator and everything after it.
  private String stripTicket(String url) {
    // A null URL becomes "", which the open-in-browser intent then receives.
    if (url == null) {
      return "";
    } else {
      int index = url.lastIndexOf("ticket=");
      if (index > 0) {
        return url.substring(0, index - 1);
      }
      return url;
    }
  }

  @Override
  public void onRedirect(String url) {

  }

  /**
   * Reads the isNavHidden and isNavTransparent query flags. They can only hide the bar or turn on
   * full screen; a false or missing flag never undoes either.
   */
  @Override
  public void parseUrl(String url) {
    if (!initialized) {
      return;
    }
    if (TextUtils.isEmpty(url)) {
      return;
    }
    Uri uri = Uri.parse(url);
    boolean showFullScreen = false;
    boolean showNoTitle = false;
    if (uri != null) {
      // Uri.getBooleanQueryParameter throws UnsupportedOperationException for non-hierarchical
      // URIs such as "mailto:x"; both flags then stay false.
      try {
        showFullScreen = uri
            .getBooleanQueryParameter("isNavTransparent",
                false);
        showNoTitle = uri
            .getBooleanQueryParameter("isNavHidden",
                false);
      } catch (UnsupportedOperationException | NullPointerException e) {
        e.printStackTrace();
      }
    }
    if (showNoTitle) {
      titleBar.setVisibility(View.GONE);
    }
    if (showFullScreen) {
      applyFullScreen(true);
    }
  }

  /**
   * Handles title messages coming from the web view. The first non-empty title that differs from
   * the current URL is shown; after that, later titles are accepted only when there is no app id.
   * For example, app id "x" with an empty title takes the first page title and ignores the rest.
   */
  private class TitleListener implements JsMessageListener {
    private boolean needsTitle;

    TitleListener() {
      needsTitle = TextUtils.isEmpty(webParams.getAppId()) || TextUtils
          .isEmpty(webParams.getTitle());
    }

    private void refreshNeedsTitle() {
      needsTitle = TextUtils.isEmpty(webParams.getAppId());
    }

    @Override
    public void onJsMessage(String msg) {
      if (needsTitle && !TextUtils.isEmpty(msg)) {
        if (!TextUtils.equals(webView.getWebView().getUrl(), msg)) {
          titleBar.setTopTitle(msg);
          refreshNeedsTitle();
        }
      }
    }
  }

  /**
   * Style 0 means full screen with a transparent bar, and any other value means the normal bar;
   * the right button is then shown again if it is known.
   */
  private class StyleListener implements NavigationStyleSetter {
    @Override
    public void setStyle(int style) {
      applyFullScreen(style == 0);
      refreshKefuButton();
    }
  }

  /**
   * Refuses the URI when a service entry is already configured; otherwise it stores the URI and
   * shows the button at once.
   */
  private class KefuHandler implements CheckSchemeOperation.SchemeMatcher {
    private String uri;

    boolean openKefuUri() {
      if (TextUtils.isEmpty(uri)) {
        return false;
      }
      SchemeRouter.openAppUrl(activity, uri, null);
      return true;
    }

    boolean hasUri() {
      return !TextUtils.isEmpty(uri);
    }

    @Override
    public boolean matches(String uri) {
      if (csPubHolder.hasCsPub()) {
        return false;
      }
      this.uri = uri;
      showKefuButton();
      return true;
    }
  }

  /**
   * Only the latest value is kept, and finishWithResult reads it when the activity result is
   * built.
   */
  private class CallbackHolder implements CallbackOperation.CallbackListener {
    private String data = "";

    @Override
    public void onCallback(String data) {
      this.data = data;
    }
  }

  /**
   * Holds the service entry fetched for the current app id; it counts only when fConfig is set on
   * it.
   */
  private class CsPubHolder {
    private CsPubAppInfo csPubInfo;


    boolean hasCsPub() {
      return csPubInfo != null && csPubInfo.fConfig;
    }

    boolean openCsPub() {
      if (!hasCsPub()) {
        return false;
      }
      AppModuleServiceFacade.getJumpProvider().jumpToCsPub(activity, csPubInfo);
      return true;
    }

    /**
     * Only a success result is handled; it replaces the stored entry and refreshes the right
     * button.
     */
    void update() {
      AppCenterServiceFacade
          .getCsPubByAppId(activity, webParams.getAppId(), "1", new IAppCenterService
              .CsPubInfoCallback() {

            @Override
            public void onSuccess(CsPubAppInfo info) {
              csPubInfo = info;
              refreshKefuButton();
            }
          });
    }
  }

  /**
   * onShow sets the back-key interception and onHide sets the close-button interception, each with
   * the page callback to answer. An interception is used only while it is enabled and has a
   * callback; respond(null) passes control to the page, and returning true stops the default
   * action.
   */
  private class BackHandler implements ToggleListener {
    private boolean backEnabled;
    private JsResponse backCallback;

    private boolean finishEnabled;
    private JsResponse finishCallback;

    @Override
    public void onShow(boolean enable, JsResponse callback) {
      backEnabled = enable;
      backCallback = callback;
    }

    @Override
    public void onHide(boolean enable, JsResponse callback) {
      finishEnabled = enable;
      finishCallback = callback;
    }

    public boolean consumeFinish() {
      if (finishEnabled && finishCallback != null) {
        finishCallback.respond(null);
        return true;
      }
      return false;
    }

    public boolean handleBack() {
      if (backEnabled && backCallback != null) {
        backCallback.respond(null);
        return true;
      }
      return false;
    }

    /**
     * Called at each page start, so a page must set up its interceptions again after navigation.
     */
    private void destroy() {
      backEnabled = false;
      finishEnabled = false;
      backCallback = null;
      finishCallback = null;
    }
  }

  /**
   * Gives bridge operations direct access to title-bar views; the cast assumes the top-left button
   * is a TextView.
   */
  private class TitleViewsProvider implements TitleBarViews {
    @Override
    public TextView getLeftTextView() {
      return (TextView) titleBar.getTopLeftBtn();
    }

    @Override
    public TextView getCenterTextView() {
      return titleBar.getTopRightBtn();
    }

    @Override
    public TextView getRightTextView() {
      return titleBar.getRightBtnIconTwo();
    }

    @Override
    public View getContentView() {
      return titleBar.getLeftAvatar();
    }

    @Override
    public TitleBar getTitleBar() {
      return titleBar;
    }
  }

  private class TitleBarProxy implements TitleBarController {
    @Override
    public void setTitleBarVisible(boolean visible) {
      titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getTitleBarStyle() {
      // The style reported to the page is the resolved background color int, not a style constant.
      return getTitleBgColor();
    }

    @Override
    public void setTopTitle(String title) {
      titleBar.setTopTitle(title);
      // titleListener is null before init; after a title is set by the page, later page titles
      // replace it only when there is no app id.
      if (titleListener != null) {
        titleListener.refreshNeedsTitle();
      }
    }

    @Override
    public TitleBar getTitleBar() {
      return titleBar;
    }

    @Override
    public void resetTitleBar() {
      // Resetting rebuilds only the menu and its icon, not the colors or buttons.
      setupPopMenu();
    }
  }

  private class OrientationListener implements RotateUiOperation.OrientationSetter {
    @Override
    public void setOrientation(String mode) {
      if (TextUtils.isEmpty(mode)) {
        return;
      }
      // Only these three modes change the orientation, with "sensor" mapped to the user-rotation
      // setting; any other string is ignored.
      switch (mode) {
        case "portrait":
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          break;
        case "landscape":
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
          break;
        case "sensor":
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
          break;
        default:
          break;
      }
    }
  }

  private class ScreenShotSwitchListener implements RecordScreenshotsInfoOperation.ConfirmCallback {
    @Override
    public void onResult(boolean enabled) {
      // Reporting starts switched off and stays off until the page enables it through this
      // callback.
      screenShotListener.shotEnabled = enabled;
    }
  }

  private class ScreenShotListener implements ScreenShotModel.ScreenShotCallback {
    private boolean shotEnabled;
    /**
     * Registered in init and unregistered in destroy; the screenshot path is not used, only the
     * app id and the page title are reported.
     */
    @Override
    public void onScreenShot(String path) {
      if (shotEnabled) {
        ScreenShotUtils
            .reportScreenShot(webParams.getAppId(), webView.getWebView().getTitle(),
                webView.getWebView().getTitle());
      }
    }
  }
}
