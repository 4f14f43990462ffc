/*
 * Previews a file in a web view and adds a bottom bar for opening the file elsewhere, collecting
 * it, or sharing it. startPreview packs the file info, the preview URL and the title into the
 * intent. onCreate registers a receiver for the two light_app_share actions, then initFileView
 * reads the file info back, builds a WebFilePresenter and inflates the bar. Touches on the web
 * view feed a GestureDetector whose scroll callback slides the bar in or out, and onClick routes
 * the bar's buttons to the presenter or to the share dialog. When the file info is missing or
 * encrypted, no bar, presenter or gesture handling is set up.
 */
package com.dornemex.eas.eclite.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.ShareFileConfig;
import com.melvenix.android.dailog.FileShareDialog;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.viewmodel.WebFilePresenter;
import com.dornemex.eas.eclite.ui.utils.FileShareUtils;
import com.galvonex.config.FeatureConfigsManager;
import com.galvonex.web.ui.WebActivity;

public class WebFilePreviewActivity extends WebActivity implements View.OnClickListener {
    /**
     * Read from the fileDetailDownloadEnable feature flag, which defaults to true. It decides
     * whether the bar may show, and its inverse is passed into the share config.
     */
    private boolean downloadEnabled;
    private View sendFileView;
    private GestureDetector gestureDetector;
    private KdFileInfo fileInfo;
    private WebFilePresenter presenter;
    private FileShareDialog shareDialog;

    /**
     * The minimum distanceY of a single onScroll step, in pixels. A 60-pixel step toggles the bar;
     * a 30-pixel step does not.
     */
    private final int scrollThreshold = 50;
    /**
     * The duration of the bar's slide animation, in milliseconds.
     */
    private final int duration = 250;

    private Animation showAnimation;
    private Animation hideAnimation;

    /**
     * Closes the preview once a light-app share finishes or is cancelled. The isFinishing check
     * keeps it from calling finish a second time.
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "light_app_share") || TextUtils.equals(intent.getAction(), "light_app_share_cancel")) {
                if (!WebFilePreviewActivity.this.isFinishing())
                    finish();
            }
        }
    };

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is the previous Y minus the current Y, so a finger moving up gives a
            // positive value and hides the bar, and a finger moving down shows it. Showing also
            // requires file info, a file that is not read-only, enabled download, and either a
            // file not owned by someone else or an unencrypted one.
            if (distanceY >= scrollThreshold) hideSendFileView();

            if (distanceY <= -scrollThreshold && fileInfo != null
                    && !fileInfo.isReadOnly() && downloadEnabled
                    && (!FileShareUtils.isOwnedByOther(fileInfo) || !fileInfo.isEncrypted()))
                showSendFileView();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    };

    private void initFileView() {
        downloadEnabled = FeatureConfigsManager.getInstance().getBooleanFeature("fileDetailDownloadEnable", true);//文件下载功能开关
        fileInfo = (KdFileInfo) getIntent().getSerializableExtra("INTENT_FILE_INFO");

        // With no file info or an encrypted file, the page stays a plain web preview.
        if (fileInfo == null || fileInfo.isEncrypted()) return;
        gestureDetector = new GestureDetector(this, gestureListener);
        presenter = new WebFilePresenter(this, fileInfo);
        presenter.onCreate();

        // 底部菜单拓展
        ((ViewStub) findViewById(R.id.act_web_vs_bottom)).inflate();
        sendFileView = findViewById(R.id.myfile_linear_sendfile);
        View open_file_else = findViewById(R.id.open_file_else);    //用其他方式打开
        View collectView = findViewById(R.id.collect_file);        //收藏
        View collectLineView = findViewById(R.id.collect_line);        //收藏线
        View btn_file_more = findViewById(R.id.file_more);
        open_file_else.setOnClickListener(this);

        // The collect button and its divider appear only for files that isNormalFile accepts.
        if (FileShareUtils.isNormalFile(fileInfo)) {
            collectView.setVisibility(View.VISIBLE);
            collectLineView.setVisibility(View.VISIBLE);
            collectView.setOnClickListener(this);
        } else {
            collectView.setVisibility(View.GONE);
            collectLineView.setVisibility(View.GONE);
        }

        btn_file_more.setOnClickListener(this);
        titleBar.setPopUpBtnStatus(View.INVISIBLE);

        // 底部菜单栏转发弹出动画控制
        getWebControl().getWebView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // A read-only file or disabled download hides the bar at once, with no animation.
        if (fileInfo.isReadOnly() || !downloadEnabled) {
            sendFileView.setVisibility(View.GONE);
        }

        // For ppt and pptx files the bar slides away at start.
        if ("ppt".equals(fileInfo.getFileExt()) || "pptx".equals(fileInfo.getFileExt())) {
            hideSendFileView();
        }
    }

    /**
     * Does nothing if there is no bar or it is already visible. The animation is built once and
     * reused. It slides the bar up from one own-height below its place, and it sets VISIBLE at the
     * start so the slide can be seen.
     */
    private void showSendFileView() {
        if (sendFileView == null) return;
        if (sendFileView.getVisibility() == View.VISIBLE) return;

        if (showAnimation == null) {
            showAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);

            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    sendFileView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });

            showAnimation.setDuration(duration);

        }
        sendFileView.startAnimation(showAnimation);
    }

    /**
     * Does the reverse of showSendFileView: it slides the bar down by its own height and sets GONE
     * only when the animation ends, so the slide can be seen.
     */
    private void hideSendFileView() {
        if (sendFileView == null) return;
        if (sendFileView.getVisibility() != View.VISIBLE) return;
        if (hideAnimation == null) {
            hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    sendFileView.setVisibility(View.GONE);
                }
            });
            hideAnimation.setDuration(duration);
        }
        sendFileView.startAnimation(hideAnimation);
    }

    public static void startPreview(Context context, KdFileInfo fileInfo) {
        Intent intent = new Intent(context, WebFilePreviewActivity.class);
        intent.putExtra("INTENT_FILE_INFO", fileInfo);
        intent.putExtra("webviewUrl", fileInfo.getPreviewUrl());
        // A title is passed only when the file name is non-empty.
        if (!TextUtils.isEmpty(fileInfo.getFileName()))
            intent.putExtra("titleName", fileInfo.getFileName());

        context.startActivity(intent);
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        // Hides the web page's right, pop-up and close buttons from the title bar.
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setPopUpBtnStatus(View.INVISIBLE);
        titleBar.setBtnClose(View.GONE);
    }

    public void showShareDialog() {
        // The dialog is created once and reused, while the config is rebuilt on every call so it
        // follows the current fileInfo and download flag.
        if (shareDialog == null) {
            shareDialog = new FileShareDialog(this, presenter);
        }
        ShareFileConfig config = ShareFileConfig.withParams(!downloadEnabled, fileInfo, 1);
        shareDialog.setConfig(config);
    }

    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.activity_out_to_right);
    }

    /**
     * presenter is null when initFileView returned early, so the presenter actions are guarded.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.open_file_else) {
            if (presenter != null)
                presenter.openOther(this, fileInfo);
        } else if (id == R.id.collect_file) {
            if (presenter != null) {
                presenter.openCollection();
            }
        } else if (id == R.id.file_more) {
            showShareDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("light_app_share");
        filter.addAction("light_app_share_cancel");
        // The receiver is registered before initFileView and is unregistered in onDestroy.
        registerReceiver(shareReceiver, filter);
        initFileView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(shareReceiver);
        if (presenter != null) presenter.onDestroy();
    }
}
