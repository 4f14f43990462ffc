/*
 * Base home-tab fragment that hosts a web view through a LightAppWebHelper. It forwards back
 * presses, activity results, permission results and pause, resume, hide and destroy events to that
 * helper. setupWebView must run before onPause, onResume, onHiddenChanged and onDestroyView,
 * because these call the helper without a null check. It also hides the host activity's bottom
 * view while the soft keyboard is shown and restores it afterwards.
 */
package com.galvonex.web.ui;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.homemain.BaseFragmentHomeMainFeature;
import com.dornemex.xuntong.lightapp.runtime.sa.model.KeyboardHelper;
import com.galvonex.config.FeatureConfigsManager;
import com.galvonex.web.view.SampleWebView;
import com.galvonex.web.view.WebViewHost;

/**
 * Desc: web首页
 */
public abstract class AbsWebHomeFragment extends BaseFragmentHomeMainFeature {

    private LightAppWebHelper webHelper;

    protected void setupWebView(SampleWebView webView, String appId) {
        // Created with false and null, whereas WebActivity passes true and its params' forceX5
        // value.
        webHelper = new LightAppWebHelper(getActivity(), webView, false, null);
        webHelper.setAppId(appId);
        String key = "lightAppWaterMarkEnable";
        // Fullscreen follows the feature config key and falls back to false when the manager has
        // no value.
        webView.setFullscreen(FeatureConfigsManager.getInstance().getBoolean(key, false));

        webHelper.setKeyboardListener(new KeyboardHelper.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                setTitleBarVisibility(View.GONE);
            }

            @Override
            public void onLayoutUnchanged() {
                setTitleBarVisibility(View.VISIBLE);
            }

            @Override
            public void onKeyboardHidden() {
                setTitleBarVisibility(View.VISIBLE);
            }

            private void setTitleBarVisibility(int visibility) {
                FragmentActivity activity = getActivity();
                // Does nothing when the host is not a HomeMainFragmentActivity, when this tab is
                // hidden or when the web view uses X5. This keeps a background tab from toggling
                // the bar.
                if (!(activity instanceof HomeMainFragmentActivity) || isHidden() || webView.isUseX5()) {
                    return ;
                }
                // Despite the local name, the view toggled here is the activity's bottom view.
                View titleBar = ((HomeMainFragmentActivity)activity).getBottomView();
                if(titleBar != null){
                    titleBar.setVisibility(visibility);
                }
            }
        });
    }

    @Override
    protected void bindToolbarClick() {

    }

    /**
     * Hook for subclasses. Returning true makes onBackPressed report false without consulting the
     * helper.
     */
    protected boolean shouldInterceptBack() {
        return false;
    }

    public LightAppWebHelper getWebHelper() {
        return webHelper;
    }

    protected WebViewHost getWebControl(){
        // Requires setupWebView to have run first, since webHelper is null until then.
        return webHelper.getWebControl();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(webHelper != null){
            webHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onBackPressed() {
        if(shouldInterceptBack()){
            return false;
        }
        // Returns true only when a helper exists and its handleBack consumes the press. Otherwise
        // the host handles the back press.
        return webHelper != null && webHelper.handleBack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // No null check here, so setupWebView must have run before the view is destroyed.
        webHelper.destroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding pauses the web view and showing resumes it. This pairs with onResume, which skips
        // resuming while the tab is hidden.
        if (hidden) {
            webHelper.pause();
        } else {
            webHelper.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webHelper.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(webHelper != null){
            webHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden tab stays paused when the activity resumes; onHiddenChanged resumes it once it
        // is shown.
        if (isHidden()) {
            return;
        }
        webHelper.resume();
    }
}
