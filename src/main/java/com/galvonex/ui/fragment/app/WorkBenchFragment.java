/*
 * Shows the home workbench screen: a hybrid web page inside a SampleWebView, with native header
 * pieces layered over it (avatar, app-store button, a greeting text, time-of-day backgrounds and a
 * paged common-app list) that move and fade as the page scrolls. onCreateView gets the
 * PortalViewModel first, then initViews builds the views, wires a PortalController and the JS
 * bridge operations, and runs a forward-portal check off the caller before loading the web app.
 * observePortalData then pushes app-list and head-case data from the view model into those views.
 * Web scroll reaches processScroll either through webScrollListener or through PortalController's
 * setHeaderScroll callback, and processScroll keeps the overlays in step and turns pull-to-refresh
 * on or off. A main-looper Handler reloads the latest web package every hour, and an Otto receiver
 * updates the avatar badge and re-requests the app list.
 */
package com.galvonex.ui.fragment.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import android.util.Pair;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.data.StartupSettings;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.V10TipsPopWindow;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.dornemex.xuntong.lightapp.runtime.listener.Refreshable;
import com.melvenix.android.ui.homemain.HomeMenuView;
import com.melvenix.android.ui.homemain.WorkBenchUnReadEvent;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.emp.prefs.EmpAccount;
import com.dornemex.xuntong.lightapp.runtime.listener.Paddable;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.LifecycleListener;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.ShareListener;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.DefaultSetupFlow;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.HybridEnvManager;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.HybridItemInfo;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.webapp.HybridAppInfo;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice.ReloadPageOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice.ScrollTopOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice.TopTextShareOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.AppBackData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.CloudWorkUpdateEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.TopTextShareData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.ui.UiWebViewPaddingTopOperation;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.galvonex.ad.dialog.PopAdDialog;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.assistant.ui.AssistantActivity;
import com.galvonex.common.util.DeviceUtils2;
import com.galvonex.common.util.ThreadUtils;
import com.galvonex.config.FeatureConfigsManager;
import com.galvonex.domain.HeadCaseBean;
import com.galvonex.erp.event.ErpInfoEvent;
import com.galvonex.framework.router.Router;
import com.galvonex.log.Logger;
import com.galvonex.livedata.ThreadMutableLiveData;
import com.galvonex.newappcenter.ui.home.AppCenterActivity;
import com.galvonex.portal.PortalController;
import com.galvonex.portal.PortalManager;
import com.galvonex.portal.js.PortalBean;
import com.galvonex.portal.vm.PortalViewModel;
import com.galvonex.ui.adapter.AppListViewPager;
import com.galvonex.ui.view.WorkBenchTextContainerFrameLayout;
import com.galvonex.ui.view.WorkbenchHeader;
import com.galvonex.utils.RxThreads;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.web.ui.AbsWebHomeFragment;
import com.galvonex.web.ui.WebLauncher;
import com.galvonex.web.view.SampleWebView;
import com.galvonex.web.view.ScrollListener;
import com.galvonex.web.view.WebViewHost;

import com.squareup.otto.Subscribe;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.Date;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * Implements Refreshable, whose refresh() only forwards a scroll-to-notify event to the page;
 * shouldInterceptBack returns true and onBackPressed dismisses the dialog field before deferring
 * to the superclass.
 */
public class WorkBenchFragment extends AbsWebHomeFragment implements Refreshable {

    private static final String TAG = "WorkBenchFragment";

    /**
     * Holds the page indicator dots; createPageIndicators rebuilds its children and
     * selectPageIndicator sets which dot is active.
     */
    private LinearLayout pageIndicatorLayout;

    private View voiceIntelligentLayout;
    private LottieAnimationView voiceAnimationView;

    private SmartRefreshLayout refreshLayout;
    private WorkbenchHeader workbenchHeader;
    private WorkBenchTextContainerFrameLayout textContainer;

    private CommonDialog dialog;

    private FrameLayout mainContent;

    private FrameLayout translationLayout;
    private ImageView timeBgView;
    private RelativeLayout timeBgLayout;
    private ImageView timeShapeBgView;
    private ImageView timeShapeBgView2;
    /**
     * The hosted web view; text-container touches are re-dispatched to it, and PortalController
     * receives it as well.
     */
    private SampleWebView webView;
    private ImageView avatarView;
    private ImageView titleBarBgView;
    private View appListLayout;
    private ViewPager appListPager;

    private FrameLayout animationContainer;
    private RelativeLayout titleBarLayout;
    private View maskView;
    private View maskView2;
    private LottieAnimationView waveAnimationView;
    private LinearLayout shareTextLayout;
    private View shareTextTouchView;
    private TextView shareTextView1;
    private TextView shareTextView2;

    /**
     * Built lazily by loadWorkBenchWeb and kept for the fragment's life, so its reload flag and
     * last page URL survive repeated loads.
     */
    private WorkBenchHybrid workBenchHybrid;
    private V10TipsPopWindow tipsPopWindow;
    /**
     * Created on the first updateUnreadBadge call and bound to the avatar; later calls only change
     * its number.
     */
    private Badge badgeView;

    // 每小时刷新一次工作台应用
    private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        // Every UPDATE_WEB_MSG asks HybridEnvManager for the latest package of the workbench app
        // and schedules the next message one hour later, so the refresh repeats until onDestroy
        // removes the message.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_WEB_MSG) {
                HybridEnvManager.getInstance().loadLatest("101091520", null);
                // Removing pending messages before sending keeps at most one reload queued, even
                // when loadWorkBenchWeb has already scheduled one.
                mUiHandler.removeMessages(UPDATE_WEB_MSG);
                mUiHandler.sendEmptyMessageDelayed(UPDATE_WEB_MSG, UPDATE_WEB_DELAY);
            }
        }
    };

    /**
     * Registered with the bus in initViews and unregistered in onDestroyView.
     */
    private EventReceiver eventReceiver = new EventReceiver();

    /**
     * onHiddenChanged shows the home menu on unhide only when this equals 2.
     */
    private int tabMode = 0;

    /**
     * Created in initViews; webScrollListener, paddingTopProvider and processScroll dereference
     * it, so they rely on initViews having run.
     */
    private PortalController portalPresenter;

    private PortalViewModel portalViewModel;

    //头条案例信息
    private HeadCaseBean headCaseBean = null;

    // 应用列表默认高度
    final private int defaultAppListHeight = 88;

    private AppListViewPager appListAdapter;

    /**
     * Starts at 0 so the first setLineMode call, with 1 or 2, always resizes; paddingTopProvider
     * reads it to choose the page padding.
     */
    private int lineCount = 0;

    /**
     * Set only by applyAppListVisibility when the feature flag hides the list; paddingTopProvider
     * then reports 194.
     */
    private boolean appListHidden;

    /**
     * Registered on the bridge for ReloadPageOperation and ScrollTopOperation; resume clears the
     * stored workbench unread flag and the tab badge, pause sets both again.
     */
    private LifecycleListener mainActivityListener = new LifecycleListener() {
        @Override
        public void onResume() {
            TeamPrefs.setWorkBenchUnreadCount(false);
            if (getActivity() != null && getActivity() instanceof HomeMainFragmentActivity) {
                ((HomeMainFragmentActivity) getActivity()).updateWorkbenchBadge(false);
            }
        }

        @Override
        public void onPause() {
            TeamPrefs.setWorkBenchUnreadCount(true);
            if (getActivity() != null && getActivity() instanceof HomeMainFragmentActivity) {
                ((HomeMainFragmentActivity) getActivity()).updateWorkbenchBadge(true);
            }
        }
    };

    /**
     * Only onTouchEvent acts; the drag callbacks are left empty.
     */
    private WorkBenchTextContainerFrameLayout.TouchCallback textContainerListener = new WorkBenchTextContainerFrameLayout.TouchCallback() {
        @Override
        public void onDragStart() {
        }

        @Override
        public void onDragEnd() {
        }

        @Override
        public void onDragMove(float offset) {
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // 文字区域的触摸事件转发给webview
            webView.dispatchTouchEvent(event);
        }
    };

    /**
     * Keeps the time backgrounds and the share text in step with the pull header by shifting them
     * by the negative offset, so an offset of 30 px gives each a translationY of -30 px.
     */
    private WorkbenchHeader.PullListener headerListener = new WorkbenchHeader.PullListener() {
        @Override
        public void onPulling(float percent, int offset, int headerHeight, int maxDragHeight) {
            timeShapeBgView.setTranslationY(-offset);
            timeBgView.setTranslationY(-offset);
            shareTextLayout.setTranslationY(-offset);
        }

        @Override
        public void onReleasing(float percent, int offset, int headerHeight, int maxDragHeight) {
            timeShapeBgView.setTranslationY(-offset);
            timeBgView.setTranslationY(-offset);
            shareTextLayout.setTranslationY(-offset);
            // Once the header is fully back, refresh and over-scroll are turned on again, since
            // processScroll may have turned them off while the page was scrolled.
            if (offset == 0) {
                refreshLayout.setEnableRefresh(true);
                refreshLayout.setEnableOverScrollDrag(true);
            }
        }
    };

    /**
     * PortalController may claim the scroll position for itself; only when interceptScroll returns
     * false does the header follow it through processScroll.
     */
    private ScrollListener webScrollListener = new ScrollListener() {
        @Override
        public void onScrollChanged(int scrollY, int scrollX, int oldScrollX, int oldScrollY, int contentHeight) {
            if (portalPresenter.interceptScroll(scrollY)) {
                return;
            }
            processScroll(scrollY);
        }
    };

    /**
     * Scroll distances, in pixels, over which the share text fades out (44 dp) and the title bar
     * background fades in (126 dp); both are converted once, when the fragment instance is
     * created.
     */
    final float shareTextFadeDistance = DensityUtils.dip2px(MelvenixApplication.getContext(), 44);
    final float titleBarFadeDistance = DensityUtils.dip2px(MelvenixApplication.getContext(), 126);

    private boolean pageLoaded = false;
    /**
     * Registered on the bridge for TopTextShareOperation and also called directly by the
     * share-text click when the head case has no soul URL.
     */
    private ShareListener topTextShareListener = new ShareListener() {
        @Override
        public void onTextShare(TopTextShareData data) {
            if (getActivity() != null && !getActivity().isFinishing() && !isAdded()) {
            }
        }
    };
    /**
     * Observed forever on the need-refresh data, so it is not tied to the view lifecycle and is
     * removed in onDestroyView; only a true value sends the applicationForeground event to the
     * page.
     */
    private final ThreadMutableLiveData.EntityObserver<Boolean> foregroundObserver = new ThreadMutableLiveData.EntityObserver<Boolean>() {
        @Override
        protected void onNonNullChanged(Boolean foreground) {
            Logger.d(TAG, "ForegroundLiveData onEntityChanged: " + foreground);
            if (foreground) {
                getWebControl().getJsBridge().onEvent("applicationForeground", null);
            }
        }
    };

    /**
     * Forwards each cloud-work update to the page as a CARD_UPDATE event; like foregroundObserver
     * it is observed forever and removed in onDestroyView.
     */
    private final ThreadMutableLiveData.EntityObserver<CloudWorkUpdateEvent> cloudUpdateObserver = new ThreadMutableLiveData.EntityObserver<CloudWorkUpdateEvent>() {
        @Override
        protected void onNonNullChanged(CloudWorkUpdateEvent event) {
            getWebControl().getJsBridge().onEvent(JsEvent.CARD_UPDATE, event);
        }
    };

    /**
     * Called once from onCreateView after initViews, because the observers write into views and
     * the adapter that initViews creates; two observers are bound to this fragment's lifecycle and
     * two are registered forever.
     */
    private void observePortalData() {
        portalViewModel.getAppListData().observe(this, new ThreadMutableLiveData.EntityObserver<PortalViewModel.AppListViewData>() {
            @Override
            protected void onNonNullChanged(PortalViewModel.AppListViewData appList) {

                // A single-line list sets mode 1 and any other list sets mode 2, which resizes the
                // pager and the mask.
                setLineMode(appList.getSingleLine() ? 1 : 2);
                // Dots appear only for more than one page: three pages build three dots with the
                // pager's current item active, while one page or none clears the row.
                if (appList.getPageApps().size() > 1) {
                    createPageIndicators(appList.getPageApps().size());
                    selectPageIndicator(appListPager.getCurrentItem());
                } else {
                    createPageIndicators(0);
                }
                // The adapter's data is replaced as a whole and then redrawn, so pages from the
                // previous value are dropped.
                appListAdapter.setData(appList.getPageApps());
                appListAdapter.notifyDataSetChanged();
            }
        });
        // Uses the raw value observer, and the value and its bean are dereferenced without a null
        // check.
        portalViewModel.getHeadCaseData().observeRawValue(this, new ThreadMutableLiveData.ValueObserver<PortalViewModel.HeadCaseViewData>() {
            @Override
            public void onChanged(PortalViewModel.HeadCaseViewData headCaseData) {
                headCaseBean = headCaseData.getHeadCaseBean();

                Logger.d(TAG, "onChanged: " + headCaseBean.isCrossDay());

                // Without a background image the view data's resource ids are used; with one,
                // Glide fills both shape views when the image arrives, while the time backgrounds
                // turn transparent at once.
                if (TextUtils.isEmpty(headCaseBean.bgImg)) {
                    timeShapeBgView.setImageResource(headCaseData.getTimeShape());
                    timeShapeBgView2.setImageResource(headCaseData.getTimeShape());
                    timeBgView.setBackgroundResource(headCaseData.getTimeBg());
                    timeBgLayout.setBackgroundResource(headCaseData.getTimeBg());
                } else {
                    Glide.with(getContext())
                            .load(headCaseBean.bgImg)
                            .into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    timeShapeBgView2.setImageDrawable(resource);
                                    timeShapeBgView.setImageDrawable(resource);
                                }
                            });
                    timeBgView.setBackgroundColor(Color.TRANSPARENT);
                    timeBgLayout.setBackgroundColor(Color.TRANSPARENT);
                }
                // Runs after headCaseBean is assigned, since updateShareText reads it.
                updateShareText();
            }
        });
        portalViewModel.getCloudWorkUpdateData().observeForever(cloudUpdateObserver);
        portalViewModel.getNeedRefreshData().observeEntityForever(foregroundObserver);
    }

    /**
     * Underlines only the first match of flag. For example, content "Good day" with flag "day"
     * gives start 5 and a span from 5 to 8; when flag is absent the plain text is set.
     */
    private void setHighlightText(TextView textView, String content, String flag) {
        int start = content.indexOf(flag);

        if (start != -1) {
            SpannableString spannableString = new SpannableString(content);
            // 设置下划线
            spannableString.setSpan(new UnderlineSpan(), start, start + flag.length(), 0);
            // 将带有下划线的文本设置到 TextView 中
            textView.setText(spannableString);
        } else {
            textView.setText(content);
        }
    }

    // 更新标题栏的高度（状态栏高度 + 标题栏高度）
    private void updateTitleBarHeight(View statusBarImage) {
        // Returns before the try block when the fragment is detached, since the status bar height
        // is read from the activity.
        if (getActivity() == null) {
            return;
        }
        try {
            // The title bar height is the status bar plus the title bar height, so a status bar of
            // 60 and a title bar of 132 give a layout height of 192.
            int height = DeviceUtils2.getStatusBarHeight(getActivity());
            int titleHeight = DeviceUtils2.getTitleBarHeight();
            height += titleHeight;
            // New FrameLayout params replace the XML ones, so only width and height remain and any
            // margin or gravity set on the layout is dropped.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            titleBarLayout.setLayoutParams(params);
            titleBarLayout.invalidate();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Runs 800 ms after view creation. The hint shows only in personal space; the popup is built
     * once and reused, and it is not shown again while it is already on screen.
     */
    private void showTeamSwitchTips() {
        if (DialogUtils.isActivityInvalid(mActivity)) {
            return;
        }
        if (UserPrefs.isPersonalSpace()) {
            if (tipsPopWindow == null) {
                tipsPopWindow = new V10TipsPopWindow(mActivity, V10TipsPopWindow.ShowType.SHOW_TITLE_ONLY);
                tipsPopWindow.setTitle(getString(R.string.pop_tips_text_switch_team));
                tipsPopWindow.setActiveKeyLine(0);
            }
            if (avatarView != null && !tipsPopWindow.isShowing()) {
                tipsPopWindow.showAsDropDown(avatarView, 0, 0);
            }
        }
    }

    /**
     * The message id and the one-hour delay for the periodic web package reload.
     */
    private static final int UPDATE_WEB_MSG = 1;
    private final int UPDATE_WEB_DELAY = 1000 * 60 * 60; // 1 Hour

    /**
     * When hybrid color eggs are on and the startup setting for the app returns a pair whose first
     * is Boolean.TRUE, the page loads that URL directly, with "#/intro" appended in personal
     * space. Otherwise the hybrid flow is set up through HybridEnvManager, but only when its
     * reload flag is set. Both paths then restart the hourly reload timer.
     */
    private void loadWorkBenchWeb() {

        if (AppPrefs.isHybridColorEggsEnabled()) {
            Pair<Boolean, String> appUrlPair = StartupSettings.getAppLoadSetting("101091520");
            if (appUrlPair != null && appUrlPair.first == Boolean.TRUE) {
                getWebControl().getWebView().loadUrl(appUrlPair.second + (UserPrefs.isPersonalSpace() ? "#/intro" : ""));
            } else {
                if (workBenchHybrid == null) {
                    // The target hash is fixed when the flow is first built; later calls reuse
                    // this object and its hash.
                    workBenchHybrid = new WorkBenchHybrid(getWebControl().getHybridCallback(), UserPrefs.isPersonalSpace() ? "#/intro" : "");
                }
                if (workBenchHybrid.isReloadPending()) {
                    // The flag is cleared before setup, so further calls do nothing until
                    // WorkBenchHybrid's success or error callback sets it again.
                    workBenchHybrid.setReloadPending(false);

                    Logger.d(TAG, "loadWorkBench: setup 111");
                    HybridEnvManager.getInstance().setupApp("101091520", workBenchHybrid, true);
                }
            }
        } else {
            if (workBenchHybrid == null) {
                workBenchHybrid = new WorkBenchHybrid(getWebControl().getHybridCallback(), UserPrefs.isPersonalSpace() ?
                        "#/intro" : "");
            }
            if (workBenchHybrid.isReloadPending()) {
                workBenchHybrid.setReloadPending(false);

                Logger.d(TAG, "loadWorkBench: setup 222");
                HybridEnvManager.getInstance().setupApp("101091520", workBenchHybrid, true);
            }
        }
        // Restarting the timer here means the hourly reload counts from the latest load.
        mUiHandler.removeMessages(UPDATE_WEB_MSG);
        mUiHandler.sendEmptyMessageDelayed(UPDATE_WEB_MSG, UPDATE_WEB_DELAY);
    }

    private void hideVoiceIntelligent() {
        voiceIntelligentLayout.setVisibility(View.GONE);
    }

    /**
     * Picks the wave asset from the local hour in half-open ranges [6,10), [10,14) and [14,18);
     * every other hour, such as 5 or 22, falls to the 18_6 asset.
     */
    private String getTimeAnimationAsset() {
        Date now = new Date();
        int hour = now.getHours();
        String assetUrl;
        if (hour >= 6 && hour < 10) {
            assetUrl = "workbench_time_6_10.json";
        } else if (hour >= 10 && hour < 14) {
            assetUrl = "workbench_time_10_14.json";
        } else if (hour >= 14 && hour < 18) {
            assetUrl = "workbench_time_14_18.json";
        } else {
            assetUrl = "workbench_time_18_6.json";
        }
        return assetUrl;
    }

    /**
     * Called from initViews, from pull-to-refresh and from every head-case update. It stops any
     * running play, shows the view, loads the asset for the current hour, plays it once and hides
     * the view when it ends.
     */
    private void playWaveAnimation() {
        if (waveAnimationView.isAnimating()) {
            waveAnimationView.cancelAnimation();
        }
        waveAnimationView.setVisibility(View.VISIBLE);
        waveAnimationView.setImageAssetsFolder("images/");
        waveAnimationView.setAnimation(getTimeAnimationAsset());
        waveAnimationView.loop(false);
        // Clearing listeners first keeps exactly one end listener, even though this method runs
        // many times on the same view.
        waveAnimationView.removeAllAnimatorListeners();
        waveAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Logger.d(TAG, "onAnimationEnd: ");
                waveAnimationView.clearAnimation();
                waveAnimationView.setVisibility(View.GONE);
            }
        });
        waveAnimationView.playAnimation();
    }

    /**
     * Needs headCaseBean to be non-null; when its content is null only the wave animation plays
     * and the texts stay as they were.
     */
    private void updateShareText() {
        playWaveAnimation();

        if (headCaseBean.content != null) {
            String userName = Me.get().name;
            // When StringUtils2.isChinese accepts the name, it is shortened to its tail: a
            // four-character name keeps its last two characters, a two-character name keeps its
            // last one, and a one-character name stays whole.
            if (!TextUtils.isEmpty(userName) && StringUtils2.isChinese(userName)) {
                int len = userName.length();
                if (len >= 3) {
                    userName = userName.substring(len - 2, len);
                } else if (len >= 2) {
                    userName = userName.substring(len - 1, len);
                }
            }
            if (!TextUtils.isEmpty(headCaseBean.content.content)) {
                String content = headCaseBean.content.content;
                // Only one placeholder form is replaced: the uppercase "XX" when present, so "Hi
                // XX, xx" leaves "xx" untouched; the lowercase form is replaced only when there is
                // no uppercase one.
                if (content.contains("XX")) {
                    content = content.replace("XX", userName);
                } else if (content.contains("xx")) {
                    content = content.replace("xx", userName);
                }

                // Multi-line text fills the two text views with the first two lines; for "a\nb\nc"
                // the views show "a" and "b" and "c" is not shown.
                if (content.contains("\n")) {
                    shareTextView2.setVisibility(View.VISIBLE);
                    String[] text = content.split("\n");
                    if (!TextUtils.isEmpty(headCaseBean.highlightKey)) {
                        setHighlightText(shareTextView1, text[0], headCaseBean.highlightKey);
                        if (text.length > 1) {
                            setHighlightText(shareTextView2, text[1], headCaseBean.highlightKey);
                        }
                    } else {
                        shareTextView1.setText(text[0]);
                        if (text.length > 1) {
                            shareTextView2.setText(text[1]);
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(headCaseBean.highlightKey)) {
                        setHighlightText(shareTextView1, content, headCaseBean.highlightKey);
                    } else {
                        shareTextView1.setText(content);
                    }
                    shareTextView2.setVisibility(View.GONE);
                }
            } else {
                // Empty content clears both texts but leaves the second view's visibility
                // unchanged.
                shareTextView1.setText("");
                shareTextView2.setText("");
            }
        }

    }

    /**
     * Opens the app center on click and is hidden when the fragment argument isNeedHideForTab is
     * true.
     */
    private View appStoreButton;

    /**
     * Reads the feature flag once, from onCreateView, with true as the default. When the flag is
     * off, the list is hidden and both time backgrounds get one new 200 dp params object, which
     * also replaces their XML params.
     */
    private void applyAppListVisibility() {
        boolean showAppList = FeatureConfigsManager.getInstance().getBoolean("workbenchIsShowAppList", true);
        if (!showAppList) {
            appListHidden = true;
            appListLayout.setVisibility(View.GONE);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(mActivity, 200));
            timeShapeBgView.setLayoutParams(params);
            timeBgView.setLayoutParams(params);
        }
    }

    /**
     * Runs on the main handler from EventReceiver. The first call builds the badge on the
     * iv_avatar view of the fragment's root, so the view must exist; later calls only set the
     * number.
     */
    private void updateUnreadBadge(int unread) {
        if (getActivity() == null) {
            return;
        }

        if (badgeView == null) {
            badgeView = new QBadgeView(getActivity())
                    .bindTarget(getView().findViewById(R.id.iv_avatar))
                    .setBadgeBackgroundColor(ContextCompat.getColor(getActivity(), R.color.fc31))
                    .setBadgePadding(4, true)
                    .setBadgeNumber(unread)
                    .setBadgeGravity(Gravity.END | Gravity.TOP)
                    .setShowShadow(false)
                    .setOnDragStateChangedListener(new Badge.OnDragStateChangedListener() {
                        @Override
                        public void onDragStateChanged(int dragState, Badge badge, View targetView) {

                        }
                    });
        } else {
            badgeView.setBadgeNumber(unread);
        }
    }

    /**
     * Scrolls the text container, moves the translation and animation layers against the scroll,
     * and fades the header pieces. With T = 126 dp and S = 44 dp in pixels, a scroll of 22 dp
     * gives the title bar alpha 1 - 104/126 ≈ 0.17 and the share text alpha 22/44 = 0.5. From S
     * onward the share text is transparent and not clickable, and from T onward the title bar is
     * opaque.
     */
    private void processScroll(int scrollY) {
        Logger.d(TAG, "processScroll: " + scrollY);

        if (textContainer != null) {
            textContainer.setScrollY(scrollY);
        }
        // Moving these layers by the negative scroll keeps the header artwork fixed against the
        // scrolled page content.
        translationLayout.setTranslationY(-scrollY);

        // 处理背景动画
        animationContainer.setTranslationY(-scrollY);

        // Pull-to-refresh is allowed only at or above the top of the page, and never while a
        // third-party portal is showing; a negative scroll still counts as the top.
        if (scrollY <= 0 && !portalPresenter.isThirdPortalShowing()) {
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableOverScrollDrag(true);
        } else {
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableOverScrollDrag(false);
        }
        // The fades use Math.abs, so a scroll of -22 fades the header exactly like a scroll of 22.
        if ((titleBarFadeDistance - Math.abs(scrollY)) > 0) {
            titleBarBgView.setAlpha(1.0f - ((titleBarFadeDistance - Math.abs(scrollY)) * 1.0f) / titleBarFadeDistance);
        } else {
            titleBarBgView.setAlpha(1.0f);
        }

        if ((shareTextFadeDistance - Math.abs(scrollY)) > 0) {
            shareTextLayout.setAlpha(((shareTextFadeDistance - Math.abs(scrollY)) * 1.0f) / shareTextFadeDistance);
            shareTextTouchView.setClickable(true);
        } else {
            shareTextLayout.setAlpha(0.0f);
            shareTextTouchView.setClickable(false);
            // A wave still playing is cut off once the share text has fully faded.
            if (waveAnimationView.isAnimating()) {
                waveAnimationView.cancelAnimation();
                waveAnimationView.clearAnimation();
                waveAnimationView.setVisibility(View.GONE);
            }
        }

        // At exactly zero the alphas are pinned to their resting values, with the share text fully
        // shown and the title bar background hidden.
        if (scrollY == 0) {
            shareTextLayout.setAlpha(1.0f);
            shareTextTouchView.setClickable(true);
            titleBarBgView.setAlpha(0.0f);
        }
    }

    /**
     * Acts only when the mode changes: two lines give a 134 dp mask and a 176 dp pager, one line
     * gives 46 dp and 88 dp. The page is then told through the bridge, and paddingTopProvider
     * reports 400 or 312 from the same lineCount.
     */
    private void setLineMode(int line) {
        if (lineCount != line) {
            lineCount = line;

            int contentHeight = lineCount == 2 ? 134 : 46;
            ViewGroup.LayoutParams layoutParams = maskView2.getLayoutParams();
            layoutParams.height = DensityUtils.dip2px(MelvenixApplication.getContext(), contentHeight);
            maskView2.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams viewPageParams = appListPager.getLayoutParams();
            int viewPageHeight = lineCount == 2 ? 176 : 88;
            viewPageParams.height = DensityUtils.dip2px(MelvenixApplication.getContext(), viewPageHeight);
            appListPager.setLayoutParams(viewPageParams);
            getWebControl().getJsBridge().onEvent(JsEvent.WORK_BENCH_COMMON_APP_CHANGE, null);
        }
    }

    /**
     * Rebuilds the row with childCount empty image views, each sized to the intrinsic width of the
     * normal indicator drawable and with 1.5 dp side margins. They stay blank until
     * selectPageIndicator sets their images, and zero leaves the row empty.
     */
    private void createPageIndicators(int childCount) {
        if (getActivity() == null) {
            return;
        }

        pageIndicatorLayout.removeAllViews();
        int resId = R.drawable.icon_common_app_indicator_normal;
        int size = getActivity().getResources().getDrawable(resId).getIntrinsicWidth();
        ImageView[] imageView = new ImageView[childCount];
        for (int i = 0; i < childCount; i++) {
            imageView[i] = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(DensityUtils.dip2px(getContext(), 1.5f), 0, DensityUtils.dip2px(getContext(), 1.5f), 0);
            imageView[i].setLayoutParams(params);
            pageIndicatorLayout.addView(imageView[i]);
        }
    }

    /**
     * The order matters: views are looked up before PortalController takes them, setupWebView runs
     * before getWebControl is used, and bridge registrations follow the controller because they
     * take its listeners. The method ends by loading the web app asynchronously.
     */
    private void initViews(View rootView) {
        // From Marshmallow on, the content is laid out under the status bar with a window flag;
        // older versions instead get a negative top margin on mainContent further down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity() != null) {
                int flags = getActivity().getWindow().getDecorView().getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                getActivity().getWindow().getDecorView().setSystemUiVisibility(flags);
            }
        }

        // 常用应用APP
        appStoreButton = rootView.findViewById(R.id.iv_app_store);
        appStoreButton.setOnClickListener(clickListener);
        appListLayout = rootView.findViewById(R.id.fr_app_list);

        // A true isNeedHideForTab argument hides the app-store button; missing arguments leave it
        // visible.
        if(getArguments() != null){
            boolean flag = getArguments().getBoolean("isNeedHideForTab");
            if(flag){
                appStoreButton.setVisibility(View.GONE);
            }

        }

        // 语音智能助手
        voiceIntelligentLayout = rootView.findViewById(R.id.rl_voice_intelligent);
        voiceAnimationView = rootView.findViewById(R.id.lav_voice_intelligent);
        // The voice assistant row starts hidden and is hidden again after each ErpInfoEvent.
        hideVoiceIntelligent();

        avatarView = rootView.findViewById(R.id.iv_avatar);
        avatarView.setOnClickListener(clickListener);

        shareTextLayout = rootView.findViewById(R.id.rl_share_text);

        shareTextTouchView = rootView.findViewById(R.id.v_share_text_touch);
        shareTextTouchView.setOnClickListener(clickListener);

        shareTextView1 = rootView.findViewById(R.id.tv_share_text1);
        shareTextView2 = rootView.findViewById(R.id.tv_share_text2);
        titleBarBgView = rootView.findViewById(R.id.iv_title_bar_bg);
        animationContainer = rootView.findViewById(R.id.fl_animation_view);

        pageIndicatorLayout = rootView.findViewById(R.id.ll_view_pager_indicator);
        // The dot row starts empty until the first app-list value arrives.
        createPageIndicators(0);
        selectPageIndicator(0);

        titleBarLayout = rootView.findViewById(R.id.rl_title_bar);
        titleBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 顶部阻住点击事件，防止透传到webview
            }
        });


        refreshLayout = rootView.findViewById(R.id.srl_refresh);
        // A pull completes at once, with zero delay and success, and only replays the wave
        // animation; no data is requested.
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                refreshLayout.finishRefresh(0, true);
                playWaveAnimation();
            }
        });
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableOverScrollDrag(true);
        // Only pull-down is used: the footer has no height and load-more is off.
        refreshLayout.setFooterHeight(0);
        refreshLayout.setEnableLoadMore(false);

        workbenchHeader = rootView.findViewById(R.id.ch_header);
        translationLayout = rootView.findViewById(R.id.fl_translation);
        textContainer = rootView.findViewById(R.id.fl_text_container);
        textContainer.setListener(textContainerListener);

        workbenchHeader.setHeardListener(headerListener);

        appListPager = rootView.findViewById(R.id.vp_app_list);
        appListPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                selectPageIndicator(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The adapter starts empty; the app-list observer supplies its pages.
        appListAdapter = new AppListViewPager(getActivity());
        appListPager.setAdapter(appListAdapter);

        mainContent = rootView.findViewById(R.id.fl_main_content);
        timeBgView = rootView.findViewById(R.id.rl_time_bg);
        timeBgLayout = rootView.findViewById(R.id.rl_time_bg2);
        timeShapeBgView = rootView.findViewById(R.id.rl_time_shape_bg);
        timeShapeBgView2 = rootView.findViewById(R.id.rl_time_shape_bg2);
        waveAnimationView = rootView.findViewById(R.id.lav_wave);
        maskView = rootView.findViewById(R.id.v_mask);
        maskView2 = rootView.findViewById(R.id.v_mask2);
        webView = rootView.findViewById(R.id.swv_webview);
        // The same fixed app id is used for hybrid setup and for the hourly package reload.
        String appId = "101091520";
        setupWebView(webView, appId);
        final WebViewHost host = getWebControl();
        // The controller works on the bridge, the text container, the title bar background, the
        // view model and the web view, and calls back here to restore or replace the standard
        // portal and to drive header scrolling.
        portalPresenter = new PortalController(getActivity(), rootView, host.getJsBridge(), textContainer, titleBarBgView, new PortalController.PortalHeaderCallback() {
            @Override
            public void onNormalPortalRestored(PortalBean portal) {
                // 恢复H5标准协议门户，需要刷新一次web
                if (workBenchHybrid != null) {
                    workBenchHybrid.reload();
                }
            }

            @Override
            public int getHeaderPaddingTop() {
                // This is the measured title bar height, so it is 0 before the first layout pass.
                return titleBarLayout.getHeight();
            }

            @Override
            public void setHeaderScroll(int scrollY) {
                processScroll(scrollY);
            }

            // A third-party portal turns off pull-to-refresh and loads its app id or URL through
            // the web helper.
            @Override
            public void onThirdPortalSelected(PortalBean portal) {
                refreshLayout.setEnableOverScrollDrag(false);
                refreshLayout.setEnableRefresh(false);

                final String appId = portal.appId;
                final String url = portal.thirdUrl;
                getWebHelper().loadUrlOrApp(appId, url);
            }
        }, portalViewModel, webView);

        host.setWebViewScrollChangedListener(webScrollListener);
        // Hands the portal list, header visibility and view-model operation callbacks to the
        // bridge.
        host.getJsBridge().withArgs(portalPresenter.getPortalListListener(), portalPresenter.getHeaderVisibilityListener(), portalViewModel.getJsOperationCallback());
        host.getJsBridge().register(ReloadPageOperation.class, mainActivityListener);
        host.getJsBridge().register(ScrollTopOperation.class, mainActivityListener);
        host.getJsBridge().register(TopTextShareOperation.class, topTextShareListener);
        host.getJsBridge().register(UiWebViewPaddingTopOperation.class, paddingTopProvider);

        BusProvider.getBus().register(eventReceiver);

        // Clears the stored workbench unread flag as the screen is built.
        TeamPrefs.setWorkBenchUnreadCount(false);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainContent.getLayoutParams();
            params.setMargins(0, -DeviceUtils2.getStatusBarHeight(getContext()), 0, 0);
        }


        // Initial backgrounds come from the view model; a head-case value later replaces them.
        int timeShapeBgId = portalViewModel.getTimeShape();
        timeShapeBgView.setImageResource(timeShapeBgId);
        timeShapeBgView2.setImageResource(timeShapeBgId);

        int timeBgId = portalViewModel.getTimeBg();
        timeBgView.setBackgroundResource(timeBgId);
        timeBgLayout.setBackgroundResource(timeBgId);

        shareTextView1.setText("");
        shareTextView2.setText("");



        // 加载用户头像
        String photoUrl = Me.get().photoUrl;
        // Requests the avatar with a size spec of 180 appended to the photo URL.
        photoUrl = ImageLoaderUtils.appendSpecParam(photoUrl, 180);
        ImageLoaderUtils.displayBorderedCircle(getActivity(), photoUrl, avatarView, R.drawable.common_img_people,false);

        // Intro animations play unless the launching intent sets LOGIN_PALY_ANIMATION to false; a
        // missing extra defaults to true.
        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getBooleanExtra("LOGIN_PALY_ANIMATION", true)) {
            Animation appStoreAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.workbench_app_store_btn);
            Animation shareTextAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.workbench_share_text_content);
            Animation avatarAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.workbench_avatar);
            Animation appListAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.workbench_common_app_list);
            Animation maskAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.workbench_white_mask);
            // Each mask view gets its own instance of the same animation resource.
            Animation maskAnimation2 = AnimationUtils.loadAnimation(getContext(), R.anim.workbench_white_mask);

            appStoreButton.startAnimation(appStoreAnimation);
            rootView.findViewById(R.id.rl_avatar_and_checkin).startAnimation(avatarAnimation);
            maskView.startAnimation(maskAnimation);
            maskView2.startAnimation(maskAnimation2);
            shareTextLayout.startAnimation(shareTextAnimation);
            appListPager.startAnimation(appListAnimation);

            // The dots are hidden while the app list animates in and shown again when it ends.
            appListAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    pageIndicatorLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    pageIndicatorLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        playWaveAnimation();

        PopAdDialog.getInstance(getActivity()).show();

        // checkAndRemoveForwardPortal runs inside subscribeAsync, and the web page is loaded only
        // after it emits, so the page is not loaded before the portal check.
        RxThreads.subscribeAsync(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                PortalManager.INSTANCE.checkAndRemoveForwardPortal(AppContextHolder.getApplication());
                emitter.onNext(true);
                emitter.onComplete();
            }
        }, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean value) throws Exception {
                // 加载web
                loadWorkBenchWeb();
            }
        });
    }

    /**
     * Reports the page's top padding in dp: without the native header it is the title bar height
     * converted from pixels, for example 192 px at density 3 gives 64; with the header it is 194
     * when the app list is hidden, otherwise 400 for two lines and 312 for one.
     */
    private Paddable paddingTopProvider = new Paddable() {
        @Override public int getPaddingTop() {
            if (!portalPresenter.isShowHeader()) {
                int titleHeight = titleBarLayout.getHeight();
                return DensityUtils.pxToDip(MelvenixApplication.getContext(), titleHeight);
            } else {
                if (appListHidden) {
                    return 194;
                }
                return lineCount == 2 ? 400 : 312;
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            // Clicks that arrive while the fragment is detached are ignored.
            if (getActivity() == null) {
                return;
            }
            switch (v.getId()) {
                // Personal space opens light app 10801, app-center type 2 routes through the
                // cloudhub scheme, and other spaces open the native app center. Account states 3,
                // 2 and 1 then log their own analytics event, while any other state logs nothing.
                case R.id.iv_app_store:
                    if (UserPrefs.isPersonalSpace()) {
                        WebLauncher.openApp(getActivity(), "10801");
                    } else if (TeamPrefs.isAppCenterType2()) {
                        Router.route(getActivity(), "cloudhub://lightApp/appCenter").navigate();
                    } else {
                        AppCenterActivity.Companion.start(getActivity());
                    }
                    String eventId = "";
                    switch (EmpAccount.getInstance().getState()) {
                        case 3:
                            eventId = "staff_app";
                            break;
                        case 2:
                            eventId = "manager_app";
                            break;
                        case 1:
                            eventId = "boss_app";
                            break;
                    }
                    if (!TextUtils.isEmpty(eventId)) {
                        AnalyticsUtils.trackEvent(eventId);
                    }
                    break;
                // Opens the drawer only when the host activity is HomeMainFragmentActivity.
                case R.id.iv_avatar:
                    if(getActivity() instanceof HomeMainFragmentActivity){
                        ((HomeMainFragmentActivity) getActivity()).openDrawer();
                    }
                    break;
                case R.id.rl_voice_intelligent:
                    AssistantActivity.launchDefault(mActivity);
                    break;
                // A soul URL takes priority. Otherwise the share data gets the head-case text with
                // the full user name in place of the placeholder, because the name is not
                // shortened here as in updateShareText, split into lines, plus the bgUrl image.
                case R.id.v_share_text_touch:
                    if (headCaseBean != null && !TextUtils.isEmpty(headCaseBean.soulUrl)) {
                        SchemeRouter.openSoulUrl(getActivity(), headCaseBean.soulUrl, null);
                    } else {
                        TopTextShareData data = new TopTextShareData();
                        if (headCaseBean != null && headCaseBean.content != null) {
                            String userName = Me.get().name;
                            String content = headCaseBean.content.content;

                            if (!TextUtils.isEmpty(content)) {
                                if (content.contains("XX")) {
                                    content = content.replace("XX", userName);
                                } else if (content.contains("xx")) {
                                    content = content.replace("xx", userName);
                                }
                                data.text = content.split("\n");
                            }
                            data.imageUrl = headCaseBean.bgUrl;
                            topTextShareListener.onTextShare(data);
                        }
                    }

                default:
                    break;
            }
        }
    };


    /**
     * Marks the dot at index as active and every other dot normal; an index outside the row leaves
     * all of them normal.
     */
    public void selectPageIndicator(final int index) {
        for (int i = 0; i < pageIndicatorLayout.getChildCount(); i++) {
            ImageView selectedImage = (ImageView) pageIndicatorLayout.getChildAt(i);
            selectedImage.setImageResource(i == index ?
                    R.drawable.icon_common_app_indicator_active : R.drawable.icon_common_app_indicator_normal);
        }
    }


    @Override
    protected boolean shouldInterceptBack() {
        return true;
    }


    /**
     * Only request code 10001 with RESULT_OK and a light_app_id extra tells the page, through an
     * APP_BACK event, which app returned.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("light_app_id")) {
                final String appId = data.getStringExtra("light_app_id");
                AppBackData returnData = new AppBackData();
                returnData.appId = appId;
                getWebControl().getJsBridge().onEvent(JsEvent.APP_BACK, returnData);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // An open dialog consumes the back press before the superclass handles it.
        if (dialog != null && dialog.isShowing() && isAdded()) {
            dialog.dismiss();
            return true;
        }
        return super.onBackPressed();
    }


    /**
     * The view model must exist before initViews, which reads its backgrounds and passes it to
     * PortalController; the initial line mode is set before observing, and start() runs last so
     * its first values find the observers in place.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fag_work_bench, container, false);
        portalViewModel = new androidx.lifecycle.ViewModelProvider(this).get(PortalViewModel.class);
        initViews(rootView);
        applyAppListVisibility();
        updateTitleBarHeight(rootView);
        AnalyticsUtils.trackEvent("FirstPage");

        setLineMode(portalViewModel.getSingleLine() ? 1 : 2);
        observePortalData();

        portalViewModel.start();

        bindAvatarView(avatarView);
        return rootView;
    }

    /**
     * Loads the current user's photo, with size spec 180, as a bordered circle into the given
     * view.
     */
    private void bindAvatarView(ImageView view) {
        String photoUrl = ImageLoaderUtils.appendSpecParam(Me.get().photoUrl, 180);
        ImageLoaderUtils.displayBorderedCircle(getActivity(), photoUrl, view, R.drawable.common_img_people, false);
    }

    /**
     * Otto subscriber; both handlers post their work to the main-looper handler.
     */
    private class EventReceiver {

        @Subscribe
        public void onEvent(final WorkBenchUnReadEvent event) {
            // Events arriving while the activity is finishing or detached are dropped; isDestroyed
            // is only checked above API 17, where it exists.
            if (getActivity() == null || getActivity().isFinishing() ||
                    (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                return;
            }
            if (event == null || avatarView == null) {
                return;
            }

            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateUnreadBadge(event.mUnReadCount);
                }
            });
        }

        @Subscribe
        public void onEvent(final ErpInfoEvent event) {
            // Waits 666 ms, then re-requests the home app list and hides the voice row again.
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    portalViewModel.requestHomeAppList();
                    hideVoiceIntelligent();
                }
            }, 666);
        }
    }

    /**
     * Stops the hourly web reload, which is otherwise rescheduled forever.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mUiHandler.removeMessages(UPDATE_WEB_MSG);
    }

    /**
     * Undoes what the view setup registered outside the view lifecycle: the two forever observers,
     * the bus receiver, and the dialog and popup, with the popup dropped so showTeamSwitchTips
     * builds a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        portalViewModel.getCloudWorkUpdateData().removeObserver(cloudUpdateObserver);
        portalViewModel.getNeedRefreshData().removeObserver(foregroundObserver);

        if (dialog != null) {
            if (dialog.isShowing() && isAdded()) {
                dialog.dismiss();
            }
        }
        BusProvider.getBus().unregister(eventReceiver);

        if (tipsPopWindow != null) {
            if (tipsPopWindow.isShowing()) {
                tipsPopWindow.dismiss();
            }
            tipsPopWindow = null;
        }
    }

    @Override
    public void refresh() {
        // Only sends SCROLL_TO_NOTIFY to the page; nothing native is reloaded.
        getWebControl().getJsBridge().onEvent(JsEvent.SCROLL_TO_NOTIFY, null);
    }

    /**
     * Passes visibility to the view model and to the host's workbench badge. When hidden, the home
     * menu is shown as a view but hideMenu is called; when shown with tabMode 2, the reverse
     * happens.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        portalViewModel.onHiddenChanged(hidden);

        if (getActivity() != null && getActivity() instanceof HomeMainFragmentActivity) {
            ((HomeMainFragmentActivity) getActivity()).updateWorkbenchBadge(hidden);
        }
        if (getActivity() != null && getActivity() instanceof HomeMenuView) {
            HomeMenuView homeMenuView = (HomeMenuView) getActivity();
            if (hidden) {
                homeMenuView.getMenuView().clearAnimation();
                homeMenuView.getMenuView().setVisibility(View.VISIBLE);
                homeMenuView.hideMenu();
            } else {
                if (tabMode == 2) {
                    homeMenuView.getMenuView().setVisibility(View.GONE);
                    homeMenuView.showMenu();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        portalViewModel.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Delayed 800 ms on the main handler so the avatar anchor has been laid out before the tip
        // popup is shown.
        ThreadUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showTeamSwitchTips();
            }
        }, 800L);

    }



    /**
     * Tracks when the hybrid app must be set up again: reloadPending starts true and returns to
     * true after every setup success or error, so loadWorkBenchWeb sets it up on its first call
     * and again after each finished attempt.
     */
    private class WorkBenchHybrid extends DefaultSetupFlow {

        private boolean reloadPending = true;

        public WorkBenchHybrid(SetupListener setupListener, String targetHash) {
            super(setupListener, targetHash);
        }

        /**
         * The last HybridAppInfo passed to onSetupSuccess.
         */
        private HybridAppInfo currentCallback;
        /** The page of the last setup, from a package or online. */
        private String firstLoadUrl;

        @Override
        public void onSetupError(int errCode, String errMsg, HybridAppInfo appInfo) {
            super.onSetupError(errCode, errMsg, appInfo);

            reloadPending = true;
        }

        @Override
        public void onSetupSuccess(HybridAppInfo hybridAppInfo) {
            super.onSetupSuccess(hybridAppInfo);
            currentCallback = hybridAppInfo;
            // A successful setup records the page it produced and re-arms the reload flag.
            firstLoadUrl = hybridAppInfo.getFirstLoadUrl();
            reloadPending = true;
        }

        @Override
        public void onSetupFromNet(String url, HybridItemInfo itemInfo) {
            super.onSetupFromNet(url, itemInfo);
            // An online setup records its URL, which reload() uses later.
            firstLoadUrl = url;
        }

        public boolean isReloadPending() {
            return reloadPending;
        }

        public void setReloadPending(boolean reloadPending) {
            this.reloadPending = reloadPending;
        }

        /**
         * Loads the page of the last setup again, from a package or online. Does nothing before
         * any setup has given a page.
         */
        public void reload() {
            Logger.d(TAG, "reload: ");
            // Before any setup has supplied a page, reload does nothing.
            if (firstLoadUrl != null) {
                appendUrlParam(firstLoadUrl);
            }
        }
    }


}
