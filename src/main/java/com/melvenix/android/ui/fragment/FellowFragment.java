package com.melvenix.android.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.ui.homemain.WorkBenchUnReadEvent;
import com.melvenix.android.util.CommonUtil;
import com.melvenix.android.util.CommonUtil.ClickCounterListener;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.xuntong.lightapp.runtime.jsparams.DefHomeMainTitleBarWrapper;
import com.dornemex.xuntong.lightapp.runtime.listener.ActionListener;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.IWebViewTitleBar;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.ReloadListener;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.ResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.TopMenuController;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.TopMenuOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.ShowTopMenuData.MenuItemData;
import com.dornemex.xuntong.lightapp.runtime.listener.Refreshable;
import com.galvonex.fellow.FellowHtmlRequest;
import com.galvonex.log.Logger;
import com.galvonex.meeting.common.request.ErrorToastCallback;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.ui.titlebar.CommonTitleBar;
import com.galvonex.ui.titlebar.TitleBarState;
import com.galvonex.ui.view.FellowTopTitlePopupWindow;
import com.galvonex.ui.view.ScrollSwipeRefreshLayout;
import com.galvonex.web.ui.AbsWebHomeFragment;
import com.galvonex.web.view.SampleWebView;
import com.galvonex.web.view.ScrollListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class FellowFragment extends AbsWebHomeFragment implements Refreshable {
    /**
     * 网页加载 appid 互动
     */
    public static String appId = "10705";

    private ScrollSwipeRefreshLayout refreshLayout;
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                refreshLayout.setRefreshing(false);
            }
        }
    };
    private volatile boolean isLoad = false;
    private IWebViewTitleBar titleBarListener =
            new IWebViewTitleBar() {
                @Override
                public void updateTitleBar(final DefHomeMainTitleBarWrapper titleBarData) {
                    mHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (null != titleBarData.title) {
                                        titleBar.setTitle(titleBarData.title.text);
                                    }
                                    titleBar.getHomeMainTitleHolderFeatureFellow()
                                            .setDefaultIconRes(R.drawable.titlebar_at_selector);
                                    if (null != titleBarData.firstRight) {
                                        titleBar.getHomeMainTitleHolderFeatureFellow()
                                                .setFirstRightVisibility(titleBarData.firstRight.visible ? View.VISIBLE : View.GONE);
                                        titleBar.getHomeMainTitleHolderFeatureFellow()
                                                .setFirstRightClickListener(titleBarData.firstRight.clickListener);
                                        titleBar.getHomeMainTitleHolderFeatureFellow()
                                                .setFirstRightUnreadCount(titleBarData.firstRight.unReadCount);
                                        if (!titleBarData.firstRight.visible) {
                                            titleBar.getHomeMainTitleHolderFeatureFellow().setFirstRightUnreadCount(0);
                                        }
                                        if (!TextUtils.isEmpty(titleBarData.firstRight.iconBase64)) {
                                            titleBar.getHomeMainTitleHolderFeatureFellow()
                                                    .setFirstRightIcon(decodeIconBitmap(titleBarData.firstRight.iconBase64));
                                        }
                                    }
                                    if (null != titleBarData.secondRight) {
                                        titleBar.getHomeMainTitleHolderFeatureFellow()
                                                .setSecondRightVisibility(titleBarData.secondRight.visible ? View.VISIBLE : View.GONE);
                                        titleBar.getHomeMainTitleHolderFeatureFellow()
                                                .setSecondRightClickListener(titleBarData.secondRight.clickListener);
                                        titleBar.getHomeMainTitleHolderFeatureFellow()
                                                .setSecondRightUnreadCount(titleBarData.secondRight.unReadCount);
                                        if (!titleBarData.secondRight.visible) {
                                            titleBar.getHomeMainTitleHolderFeatureFellow().setSecondRightUnreadCount(0);
                                        }
                                        if (!TextUtils.isEmpty(titleBarData.secondRight.iconBase64)) {
                                            titleBar.getHomeMainTitleHolderFeatureFellow()
                                                    .setSecondRightIcon(decodeIconBitmap(titleBarData.secondRight.iconBase64));
                                        }
                                    }

                                    if (null != titleBarData.sendComment) {
                                        titleBar.getHomeMainTitleHolderFeatureFellow()
                                                .setSendCommentVisible(titleBarData.sendComment.visible);
                                        titleBar.getHomeMainTitleHolderFeatureFellow()
                                                .setSendCommentClickListener(titleBarData.sendComment.clickListener);
                                    }
                                    if (null != titleBarData.cancelComment) {
                                        titleBar.getHomeMainTitleHolderFeatureFellow()
                                                .setCancelCommentVisible(titleBarData.cancelComment.visible);
                                        titleBar.getHomeMainTitleHolderFeatureFellow()
                                                .setCancelCommentClickListener(titleBarData.cancelComment.clickListener);
                                    }

                                    titleBar.getHomeMainTitleHolderFeatureFellow().setShowComment(titleBarData.showComment);
                                }
                            });
                }
            };
    private CommonTitleBar titleBar;
    private ProgressBar progressBar;
    private SampleWebView webView;
    private Badge unreadBadge;
    private TopMenuController topMenuListener =
            new TopMenuController() {
                private FellowTopTitlePopupWindow popupWindow;

                @Override
                public void showMenu(
                        List<MenuItemData> menuItemList, final TopMenuOperation.MenuCallback callback) {
                    if (popupWindow == null) {
                        popupWindow = new FellowTopTitlePopupWindow(MelvenixApplication.getContext());
                        titleBar.setTitleState(TitleBarState.collapsed());
                        titleBar.setArrowVisibility(View.VISIBLE);
                        popupWindow.setOnDismissListener(
                                new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        titleBar.setTitleState(TitleBarState.collapsed());
                                    }
                                });
                        popupWindow.setData(menuItemList);
                        popupWindow.setOnMenuItemClickListener(
                                new FellowTopTitlePopupWindow.OnMenuItemClickListener() {
                                    @Override
                                    public void onMenuItemClick(MenuItemData item) {
                                        if (callback != null) {
                                            callback.onMenuSelected(item);
                                        }
                                        if (!TextUtils.isEmpty(item.name)) {
                                            titleBar.setTitle(item.name);
                                        }
                                        popupWindow.dismiss();
                                    }
                                });
                    }
                }

                @Override
                public void dismissMenu() {
                    if (popupWindow == null) {
                        return;
                    }
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        titleBar.setTitleState(TitleBarState.expanded());
                        popupWindow.showAsDropDown(titleBar);
                    }
                }
            };

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fag_fellow, container, false);

        initTitleBar(view);
        initWebView(view);
        return view;
    }

    protected void initTitleBar(View layout) {
        titleBar = layout.findViewById(R.id.common_titlebar);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        titleBar.setTitleBarHeight(layoutParams);
        this.titleBar.setTitleClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.trackClickCount(
                                v,
                                300,
                                new ClickCounterListener() {

                                    @Override
                                    public void onCountFinished(View view, int count) {
                                        if (count > 1) {
                                            // 双击事件发生回调滚顶置换API
                                            getWebControl().getJsBridge().onEvent(JsEvent.TITLE_DOUBLE_CLICK, null);
                                        } else {
                                            // 点击事件一次发生则切换菜单
                                            topMenuListener.dismissMenu();
                                        }
                                    }

                                    @Override
                                    public void onCountChanged(View view, int count) {
                                    }
                                });
                    }
                });
        this.titleBar.getToolbar().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 单位布局中需要判断双击事件
                        CommonUtil.trackClickCount(
                                v,
                                300,
                                new ClickCounterListener() {
                                    @Override
                                    public void onCountFinished(View view, int count) {
                                        if (count > 1) {
                                            getWebControl().getWebView().scrollToTop();
                                        }
                                    }

                                    @Override
                                    public void onCountChanged(View view, int count) {
                                    }
                                });
                    }
                });
        // 设置TitleBarIcon
        String imageUrl = Me.get().photoUrl;
        imageUrl = ImageLoaderUtils.appendSpecParam(imageUrl, 180);
        ImageLoaderUtils.displayBorderedCircle(
                getActivity(), imageUrl, titleBar.getTitleIcon(), R.drawable.common_img_people, false);
        this.titleBar.setTitleIconClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() instanceof HomeMainFragmentActivity) {
                            HomeMainFragmentActivity fragmentActivity = (HomeMainFragmentActivity) getActivity();
                            fragmentActivity.onMenuStateChanged();
                        }
                    }
                });

        setupTitleBar(this.titleBar);
    }

    private static String buildIndexUrl() {
        String url = UrlUtils.buildUrl("tribe/timeline/index.html");
        if (url.contains("www.workspace.example")) {
            url = url.replaceAll("www.workspace.example", "community.workspace.example");
        }
        Logger.i("FellowFragment", "generateFellowIndexUrl: " + url);

        return url;
    }

    private void loadIndexPage() {
        if (LoadingDialogHelper.getInstance().isShowing()) {
            LoadingDialogHelper.getInstance().dismissLoading();
        }
        isLoad = true;
        String url = buildIndexUrl();
        getWebControl().getWebView().loadUrl(url);
        refreshHintLayout.setVisibility(View.GONE);

        FellowHtmlRequest request =
                new FellowHtmlRequest(
                        url,
                        new ErrorToastCallback<String>() {
                            @Override
                            public boolean isSilent(NetworkException arg0) {
                                return true;
                            }

                            @Override
                            protected void onSuccess(String newTag) {
                                super.onSuccess(newTag);
                                String oldTag = TeamPrefs.getFellowCacheEtag();
                                Logger.i(
                                        "FellowFragment",
                                        "onSuccess: \n" + " newTag = " + newTag + "\n" + " oldTag = " + oldTag);
                                int mode;
                                if (TextUtils.isEmpty(newTag)) {
                                    // 为空时，使用默认模式（LOAD_DEFAULT）
                                    mode = WebSettings.LOAD_DEFAULT;
                                } else if (TextUtils.equals(oldTag, newTag)) {
                                    // 若两个eTag相等时，需要使用缓存模式（LOAD_CACHE_ELSE_NETWORK）
                                    mode = WebSettings.LOAD_CACHE_ELSE_NETWORK;
                                } else {
                                    // 若两个eTag不相等时，则表示文件变化，存储新的eTag，不使用缓存（LOAD_NO_CACHE）
                                    TeamPrefs.setFellowCacheEtag(newTag);
                                    mode = WebSettings.LOAD_NO_CACHE;
                                }
                                Logger.i("FellowFragment", "onSuccess: cache mode = " + cacheMode + " | " + mode);

                                if (mode != cacheMode) {
                                    Logger.i("FellowFragment", "onSuccess: update cache mode and reload");
                                    cacheMode = mode;
                                    getWebControl().setCacheMode(cacheMode);
                                    getWebControl().getWebView().reload();
                                }
                            }
                        });
        NetworkManager.getInstance().enqueue(request);
    }

    private Bitmap decodeIconBitmap(String iconBase64) {
        byte[] bytes = Base64.decode(iconBase64, Base64.DEFAULT);
        return android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private void updateUnreadBadge(int num) {
        if (getActivity() == null) {
            return;
        }
        if (unreadBadge == null) {
            unreadBadge =
                    new QBadgeView(getActivity())
                            .bindTarget(this.titleBar.getTitleIcon())
                            .setBadgeBackgroundColor(ContextCompat.getColor(getActivity(), R.color.fc31))
                            .setBadgePadding(4, true)
                            .setBadgeNumber(num)
                            .setBadgeGravity(Gravity.END | Gravity.TOP)
                            .setShowShadow(false)
                            .setOnDragStateChangedListener(
                                    new Badge.OnDragStateChangedListener() {
                                        @Override
                                        public void onDragStateChanged(int state, Badge badge, View targetView) {
                                        }
                                    });
        } else {
            unreadBadge.setBadgeNumber(num);
        }
    }

    private View refreshHintLayout;

    private int cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK;

    private void initWebView(View layout) {
        webView = layout.findViewById(R.id.wv_simple_webview);
        super.setupWebView(webView, appId);

        getWebControl().setCacheMode(cacheMode);
        progressBar = layout.findViewById(R.id.webview_progressbar);
        progressBar.setVisibility(View.GONE);

        refreshHintLayout = layout.findViewById(R.id.layout_refresh);
        refreshHintLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        refreshHintLayout.setVisibility(View.GONE);
                        loadIndexPage();
                    }
                });

        refreshLayout = layout.findViewById(R.id.srl_refresh);
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (!isLoad) {
                            loadIndexPage();
                        } else {
                            getWebControl().getWebView().reload();
                        }
                        Message msg = Message.obtain();
                        msg.what = 0;
                        mHandler.removeMessages(0);
                        mHandler.sendMessageDelayed(msg, 3000);
                    }
                });
        webView.requestFocus();

        refreshLayout.setColorSchemeResources(
                R.color.green, R.color.gray, R.color.blue, R.color.fc6);
    }

    @Override
    public void refresh() {
        loadIndexPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBadgeEvent(WorkBenchUnReadEvent event) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (event == null) {
            return;
        }
        if (titleBar.getTitleIcon() == null) {
            return;
        }

        updateUnreadBadge(event.mUnReadCount);
    }

    private ResultListener errorListener =
            new ResultListener() {
                @Override
                public void onResult(int errorCode, String errorMsg) {
                    refreshHintLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setEnabled(true);
                }
            };

    private boolean isWebBusy = false;

    private ActionListener webLoadListener =
            new ActionListener() {
                @Override
                public void onCancelled(String s) {
                    refreshLayout.setEnabled(false);
                    mHandler.removeMessages(0);
                    refreshLayout.setRefreshing(false);
                    isWebBusy = true;
                }

                @Override
                public void onFailed(String s) {
                }

                @Override
                public void onSelected(String s) {
                    refreshLayout.setEnabled(true);
                    isWebBusy = false;
                }
            };

    private ScrollListener scrollListener =
            new ScrollListener() {

                @Override
                public void onScrollChanged(
                        int l, int t, int oldl, int oldt, int scrollViewHeight) {
                    refreshLayout.setEnabled((l > 0 || isWebBusy) ? false : true);
                }
            };
    private ReloadListener webEventListener =
            new ReloadListener() {
            };

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            StatusBarUtils.setStatusBarColorResWithLight(getActivity(), R.color.transparent, false);
        }
        if (!hidden && !isLoad) {
            loadIndexPage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isLoad) {
            loadIndexPage();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getWebControl().getJsBridge().withArgs(titleBarListener, topMenuListener);
        getWebControl().attach(webEventListener);
        getWebControl().attach(errorListener);
        getWebControl().setListener(webLoadListener);
        getWebControl().setWebViewScrollChangedListener(scrollListener);
        EventBus.getDefault().register(this);
    }
}
