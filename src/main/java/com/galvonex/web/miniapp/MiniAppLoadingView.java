/*
 * Shows and hides a Lottie loading overlay for a mini app on top of the web view. bindViews looks
 * up the overlay views and the web view parent and starts listening to load progress; until it
 * runs, every method that touches views does nothing. onPageLoadFinish shows the overlay with the
 * app name, onPageLoadStart hides it and shows the web view, and onPageStarted supplies the name
 * and icon.
 */
package com.galvonex.web.miniapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.galvonex.web.ui.AbsWebController;
import com.galvonex.web.view.ProgressListener;
import com.galvonex.web.view.WebViewHost;

/**
 * 小程序加载动画
 */

public class MiniAppLoadingView implements AbsWebController.WebStateListener {

    private Activity activity;
    private WebViewHost webControl;

    //加载动画
    private View loadingLayout;
    private LottieAnimationView loadingAnim;
    private ImageView appIconView;
    private TextView appNameView;

    private ViewGroup container;

    private String appName;
    /**
     * True from bindViews until the first progress value outside 0 to 99; after that, progress no
     * longer changes the overlay.
     */
    private boolean loadingActive;

    public MiniAppLoadingView(Activity activity, WebViewHost webControl) {
        this.activity = activity;
        this.webControl = webControl;
    }

    private void init() {
        loadingActive = true;
        webControl.setProgressListener(new ProgressListener() {
            @Override
            public void onProgressChanged(int progress) {
                if (!loadingActive) {
                    return;
                }
                // Example: progress 40 shows the overlay and hides the web view; 100 clears the
                // flag and hides the overlay, and any later value is ignored. A negative value
                // also takes the else branch.
                if (progress >= 0 && progress < 100) {
                    onPageLoadFinish();
                } else {
                    loadingActive = false;
                    onPageLoadStart();
                }
            }
        });
    }

    @Override
    public void onTitleReceived(String title) {

    }

    @Override
    public void onPageLoadStart() {
        // Needs bindViews first; before that, a call changes nothing.
        if(loadingAnim != null && container !=null) {
            if (loadingAnim.isAnimating()) {
                loadingAnim.cancelAnimation();
            }
            loadingLayout.setVisibility(View.GONE);
            container.findViewById(R.id.act_web_swv).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPageLoadFinish() {
        if(loadingLayout!= null && loadingAnim!= null && container !=null) {
            // Uses the name kept by onPageStarted, so it shows even when the name arrived before
            // bindViews.
            if (!TextUtils.isEmpty(appName)) {
                appNameView.setText(appName);
                appNameView.setVisibility(View.VISIBLE);
            } else {
                appNameView.setVisibility(View.GONE);
            }
            loadingLayout.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the web view's layout space while the overlay
            // covers it.
            container.findViewById(R.id.act_web_swv).setVisibility(View.INVISIBLE);
            if (!loadingAnim.isAnimating()) {
                loadingAnim.playAnimation();
            }
        }
    }

    @Override
    public void onPageStarted(String appName, Bitmap bitmap) {
        // Stored even when no views are bound yet, so onPageLoadFinish can show it later.
        this.appName = appName;
        if (appNameView != null) {
            appNameView.setText(appName);
        }
        if (appIconView != null) {
            // Drawn rounded with 8dp converted to pixels as the rounding value, with the start
            // icon drawable as the placeholder.
            ImageLoaderUtils.displayBitmapRounded(activity, bitmap, appIconView, R.drawable.mini_app_appicon_start,
                    ImageCaptureUtil.dip2px(activity, 8.0F));
        }
    }

    public void bindViews(ViewGroup webViewParent) {
        this.container = webViewParent;
        loadingLayout = activity.findViewById(R.id.mini_app_loading_layout);
        loadingAnim = activity.findViewById(R.id.mini_app_loading_anim);
        appIconView = activity.findViewById(R.id.mini_app_loading_app_icon);
        appNameView = activity.findViewById(R.id.mini_app_loading_app_name);
        // Calling bindViews again restarts loading through init, which sets a new progress
        // listener.
        init();
    }
}
