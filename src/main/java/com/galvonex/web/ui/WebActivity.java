/*
 * General web page activity. start packs WebParams into the intent. onCreate unpacks them, builds
 * a LightAppWebHelper around the layout's web view, progress bar, title views and refresh view,
 * and then calls the onContentReady hook. Back presses, activity results, permission results,
 * pause, resume, finish and destroy all go to that helper, so it must exist before any of them
 * run. As a FullscreenHost it always allows fullscreen and inflates its container on first use.
 * When WebManager's show-core switch is on, a debug panel lists the web core in use and its
 * versions.
 */
package com.galvonex.web.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.tencent.smtt.sdk.QbSdk;
import com.galvonex.web.core.WebManager;
import com.galvonex.web.ui.WebParams.WebParamsBuilder;
import com.galvonex.web.view.SampleWebView;
import com.galvonex.web.view.WebViewHost;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Desc: 公共web页面
 */
public class WebActivity extends SwipeBackActivity implements ContentViewProvider, FullscreenHost {
    private static final String TAG = "WebActivity";
    private LightAppWebHelper webHelper;
    private FrameLayout fullscreenContainer;

    /**
     * Called from onCreate after the helper is built. It returns at once unless the show-core
     * switch is on.
     */
    private void showDebugInfo(SampleWebView webView) {
        if (!WebManager.getInstance().isShowCore()) {
            return;
        }
        ViewStub vsDebug = findViewById(R.id.act_web_vs_debug);
        // The stub must be inflated first; only then can web_vs_debug_tv be found.
        vsDebug.inflate();
        TextView tvDebug = findViewById(R.id.web_vs_debug_tv);
        StringBuilder sbDebug = new StringBuilder();
        sbDebug.append("WebCore = ");
        if (webView.isUseX5()) {
            sbDebug.append("X5");
            sbDebug.append("\nTbsSdkVersion = ");
            sbDebug.append(QbSdk.getTbsSdkVersion());
            sbDebug.append("\nTbsVersion = ");
            sbDebug.append(QbSdk.getTbsVersion(this));
        } else {
            sbDebug.append("Sys");
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo;
            try {
                // For the system core this reads the Android System WebView package. If that
                // package is missing, the exception is printed and only "Sys" is listed.
                packageInfo = pm.getPackageInfo("com.google.android.webview", 0);
                sbDebug.append("\ncom.google.android.webview");
                sbDebug.append("\nVersionCode = ");
                // getLongVersionCode exists only from API 28, so older devices use the int
                // versionCode.
                sbDebug.append(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode);
                sbDebug.append("\nVersionName = ");
                sbDebug.append(packageInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        String ua = webView.getWebControl().getWebSettings().getUserAgentString();
        {
            // Group 2 is the text between "Chrome/" and the next space: "Chrome/a.b Mobile" yields
            // "a.b". Each match adds its own UA_Chrome line.
            String keyword = "(Chrome/)(.*?)( )";
            Pattern pattern = Pattern.compile(keyword);
            Matcher matcher = pattern.matcher(ua);
            while (matcher.find()) {
                sbDebug.append("\nUA_Chrome = ");
                sbDebug.append(matcher.group(2));
            }
        }

        tvDebug.setText(sbDebug.toString());
        // A long press on the debug text opens WebSettingActivity. Returning false leaves the
        // event unconsumed.
        tvDebug.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebSettingActivity.launch(WebActivity.this);
                return false;
            }
        });
    }

    public static void start(Context context, WebParamsBuilder builder) {
        Intent intent = new Intent(context, WebActivity.class);
        WebParams webParams = builder.build();
        intent.putExtra("WebParams", webParams);
        // Only an Activity can start for a result. Any other context gets FLAG_ACTIVITY_NEW_TASK
        // because it has no task to start into.
        if (context instanceof Activity) {
            // A request code other than NO_RESULT_CODE starts the page for a result and returns
            // early, skipping the plain start below.
            if (webParams.getStartReqCode() != WebParams.NO_RESULT_CODE) {
                ((Activity) context).startActivityForResult(intent, webParams.getStartReqCode());
                return;
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Hook run at the end of onCreate, after the helper and the debug panel are set up.
     */
    protected void onContentReady() {
        // do nothing default
    }

    @Override
    public View getContentView() {
        // Returns the helper's view, so it is valid only after onCreate.
        return webHelper.getWebView();
    }

    @Override
    public FrameLayout getFullscreenContainer() {
        // The stub is inflated and the container cached on the first call; later calls return the
        // same FrameLayout.
        if (fullscreenContainer == null) {
            ViewStub web_vs_full = (ViewStub) findViewById(R.id.act_web_vs_full);
            web_vs_full.inflate();
            fullscreenContainer = (FrameLayout) findViewById(R.id.web_vs_full_fl);
        }
        return fullscreenContainer;
    }

    @Override
    public boolean isFullscreenEnabled() {
        return true;
    }

    @Override
    public void finish() {
        // The title is reset before finishing, and the overridden transition then slides this page
        // out to the right.
        webHelper.resetTitle();
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.activity_out_to_right);
    }

    protected WebViewHost getWebControl(){
        return webHelper.getWebControl();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs only when the helper does not consume the press.
        if (!webHelper.handleBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web);
        initActionBar(this);
        SampleWebView plainWebView = (SampleWebView) findViewById(R.id.act_web_swv);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.act_web_progress);
        RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.act_web_root);
        ViewGroup llContent = (ViewGroup) findViewById(R.id.act_web_content);
        View refreshView = findViewById(R.id.act_web_refresh);

        // Uses the serialized WebParams extra when present, or the separate intent extras
        // otherwise.
        WebParams params = new WebParamsBuilder(getIntent())
                .build();
        // Configured before the helper is built, so the helper receives a web view that already
        // has this setting.
        plainWebView.setDisableYzjUserAgent(params.isDisableYzjUserAgent());
        // getForceX5 may replace the stored flag for one URL or app id, and can be null when
        // neither applies and setForceX5 was never called.
        webHelper = new LightAppWebHelper(this, plainWebView, true, params.getForceX5());
        webHelper.setProgressBar(progressBar);
        webHelper.setTitleViews(rlRoot, llContent, titleBar);
        webHelper.attachView(refreshView);
        webHelper.setWebParams(params);

        showDebugInfo(plainWebView);

        onContentReady();
    }

    @Override
    protected void onDestroy() {
        webHelper.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webHelper.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        webHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webHelper.resume();
    }
}
