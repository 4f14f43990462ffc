/*
 * Runs a camera screen that either decodes QR codes continuously or captures business cards, and
 * in mode 2 lets the user switch between the two with bottom tabs. onCreate reads the intent
 * extras first, then builds the views and a QrCameraController. The camera is opened from
 * checkCameraPermission, which also applies the per-mode layout. Once onCameraOpened runs, a
 * CardCaptureController is built on the same camera, so card capture, the card tab and card album
 * recognition all depend on that callback having fired. Album picks come back through
 * onActivityResult and go to QR or card recognition depending on the request code.
 */
package com.galvonex.scan;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.integration.ImageCacheHelper;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.ui.view.CardViewfinderView;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.config.AppConfig;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.builder.GalleryBuilder;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.qrcode.QRCodeResult;
import com.galvonex.qrcode.camera.QrCameraController;
import com.galvonex.qrcode.camera.QrScanCallback;
import com.galvonex.scan.callback.QrCodeCallback;
import com.galvonex.scan.card.CardCaptureController;
import com.galvonex.scan.card.callback.CardCaptureCallback;
import com.galvonex.scan.qr.QrCodeGenerator;
import com.galvonex.scan.preview.QrCodeForegroundPreview;

import java.io.File;
import java.util.List;

/**
 * Acts as the click listener for the torch, the capture button and both tabs, as the touch
 * listener for the card frame, and as the callback for both the camera controller and the card
 * controller.
 */
public class CameraFetureBizActivity extends MelveNixFragmentActivity implements View.OnClickListener, View.OnTouchListener,
        QrScanCallback, CardCaptureCallback {

    private static final String TAG = "CameraFetureBizActivity";
    /**
     * Request code for gallery picks that are handed to card recognition through the
     * CardCaptureController.
     */
    private static final int PICK_ALBUM_FILE = 101;
    /**
     * Request code for gallery picks that recognizeFile decodes as QR codes.
     */
    private static final int SINGLE_IMAGE_FILE = 102;
    /**
     * Defaults to true in initData; when false, initView hides the title bar's album button.
     */
    private boolean showAlbum;// 相机----增加右上角相册识别
    private SurfaceView previewView;
    private CardViewfinderView cardViewfinder;
    /*----------------相机模式-----------------------*/
    private String type;
    private ImageView scanBar; // 上下移动的扫描线
    private ImageView lightIcon;
    private TextView lightText;
    /**
     * Torch state as last set without an exception; the light button toggles from this value.
     */
    private boolean flashOn;
    /**
     * Created in initView, so it is non-null from onCreate onward and the lifecycle methods can
     * use it.
     */
    QrCameraController cameraController;
    /**
     * Null until onCameraOpened builds it from the opened camera; the capture button, the tab
     * switches and PICK_ALBUM_FILE results all dereference it.
     */
    private CardCaptureController captureController;
    private ScaleGestureDetector scaleDetector;
    /*--------------------biz------------------------*/
    private int fromType;
    /**
     * Passed to QrCodeGenerator for both live scans and album images.
     */
    private String fromTypeKey;
    /*----------------common模式---------------------*/
    private int mode = 0;
    private ImageView captureButton;
    /*----------------multi云且二维码名片模式---------------------*/
    private int selectMultiMode;
    private LinearLayout multiBottomLayout; // 多云模式底部（二维码模式布局）
    private TextView codeTab, cardTab;
    /**
     * 0 is the code tab and 1 is the card tab; the branches that read it combine it with mode 2.
     */
    private int currentTab = 0;
    private float initialScale = -1;
    private QrCodeForegroundPreview qrViewfinder;// 二维码 框
    /**
     * Set to true only when the runtime dialog grants the camera and the camera has just been
     * opened, so the next onResume skips cameraController.resume(); every onResume clears it.
     */
    private boolean permissionDenied;
    private TextView tipText;
    private RelativeLayout rootLayout;
    /**
     * Stays true until the first mode 2 pass of applyModeLayout, which does one-time margin and
     * listener setup and then clears it.
     */
    private boolean firstLayout = true;
    private LinearLayout lightLayout;
    /**
     * Touch positions that onTouch uses to detect a tap-to-capture on the card frame.
     */
    private float touchDownX;
    private float touchDownY;
    private float touchUpX;
    private float touchUpY;
    /**
     * Built in onCameraOpened; startTipAnimation dereferences it without a null check.
     */
    private ObjectAnimator tipAnimator;

    /**
     * Reads every intent extra before initView runs, because initView uses type, showAlbum and
     * mode.
     */
    private void initData() {
        fromType = getIntent().getIntExtra("from_type", 301);
        System.out.println("tester : typeBiz" + fromType);
        fromTypeKey = getIntent().getStringExtra("intent_is_from_type_key");
        type = getIntent().getStringExtra("intent_code_format_type");
        mode = getIntent().getIntExtra("mode_tag", 0);
        showAlbum = getIntent().getBooleanExtra("intent_is_show_album", true);
        // Computed from mode_tag as it was read, before checkMixedMode or the showCamcard
        // preference below can reset mode to 0.
        com.google.zxing.camera.CameraManager.cardMode = mode != 0;
        selectMultiMode = getIntent().getIntExtra("select_multi_mode", 1);
        // The default selectMultiMode of 1 gives tab 0 (code), and 2 gives tab 1 (card).
        currentTab = selectMultiMode == 2 ? 1 : 0;
        // Must run after mode and selectMultiMode are read, because it branches on both and may
        // rewrite mode.
        checkMixedMode();
        // Any showCamcard value other than 1 forces plain QR scanning, overriding modes 1 and 2.
        if (TeamPrefs.getInt("showCamcard") != 1) {
            mode = 0;
        }
    }

    /**
     * Opens card capture (mode 1) for a result; the title extra is added only when barTitle is
     * non-null and non-empty, so initView otherwise keeps its default title.
     */
    public static void startWithTitle(final Activity act, final int reqCode, final int from_type, String barTitle) {
        Intent intent = new Intent(act, CameraFetureBizActivity.class);
        intent.putExtra("from_type", from_type);
        if (barTitle != null && !StringUtils2.isEmpty(barTitle)) {
            intent.putExtra("title_bar_name", barTitle);
        }
        intent.putExtra("mode_tag", 1);// 名片
        act.startActivityForResult(intent, reqCode);
    }

    /**
     * Same as startWithTitle without a custom title.
     */
    public static void startFromType(Activity act, int reqCode, int from_type) {
        startWithTitle(act, reqCode, from_type, null);
    }

    /**
     * Opens QR scanning without expecting a result; from_type then falls back to 301 in initData.
     */
    public static void startScan(Activity context) {
        Intent intent = new Intent(context, CameraFetureBizActivity.class);
        intent.putExtra("mode_tag", 0);
        context.startActivity(intent);
    }

    public static void startQrCodeScan(Activity context) {
        startScan(context);
    }

    /**
     * Card capture without a result; unlike startCardForResult, it leaves from_type at the default
     * of 301.
     */
    public static void startBizCardScan(Activity context) {
        Intent intent = new Intent(context, CameraFetureBizActivity.class);
        intent.putExtra("mode_tag", 1);
        context.startActivity(intent);
    }

    private void onAfterInit() {
    }

    /**
     * Pulses the tip text between full and 20% opacity, taking 1300 ms to fade and 1300 ms to
     * return, and repeats until the animator is ended.
     */
    private void initTipAnimator() {
        tipAnimator = ObjectAnimator.ofFloat(tipText, "alpha", 1f, 0.2f);
        tipAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        tipAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        tipAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        tipAnimator.setDuration(1300);
    }

    /**
     * Shown from onCameraError; the same FinishListener handles both confirm and cancel, so both
     * ways out of the dialog take one path.
     */
    private void showFrameworkBugDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(io.agora.rtc.R.string.app_name));
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        builder.setPositiveButton(R.string.confirm, new com.google.zxing.FinishListener(this));
        builder.setOnCancelListener(new com.google.zxing.FinishListener(this));
        builder.show();
    }

    /**
     * 多云检测：1、不支持名片扫描，2、只支持二维码扫描
     */
    private void checkMixedMode() {
        // Outside mixed builds, the mode is kept as passed.
        if (!AppConfig.isMixed()) {
            return;
        }
        // finish() does not return from this method, so the mode 2 check below and the rest of
        // initData still run with mode still 1.
        if (mode == 1) {// 不支持名片扫描
            ToastUtils2.showToast(this, ResourceUtils.getString(R.string.multicloud_not_support_card_recognize));
            finish();
        }
        // Mode 2 is downgraded to plain QR scanning; the toast appears only when the caller asked
        // for the card tab.
        if (mode == 2) {// 支持云且二维码
            if (selectMultiMode == 2) {
                ToastUtils2.showToast(this, ResourceUtils.getString(R.string.multicloud_just_support_qrcode_recognize));
            }
            mode = 0;// 只支持二维码扫描
        }
    }

    /**
     * Cross-fades from the card frame to the QR frame in two 200 ms steps: the card frame fades
     * out, then the QR frame is made visible and fades in. Decoding restarts when the fade-in
     * starts, and only if the code tab is still selected at that moment.
     */
    private void switchToCodeScan() {
        tipText.setVisibility(View.GONE);
        // captureController must already exist, which holds once onCameraOpened has run.
        captureController.stopTipAnimation();
        titleBar.setTopTitle(R.string.qrcode_scan);
        selectCodeTab();
        lightLayout.setVisibility(View.VISIBLE);
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(cardViewfinder, "alpha", 1f, 0f);
        hideAnimator.setDuration(200);
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(qrViewfinder, "alpha", 0f, 1f);
        showAnimator.setDuration(200);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // This listener belongs to showAnimator, which starts only after the 200 ms
                // fade-out ends; by then onClick has already set currentTab to 0, unless the user
                // has since tapped the card tab.
                if (currentTab == 0) {
                    scanBar.setVisibility(View.VISIBLE);
                    cameraController.startDecode();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The QR frame becomes visible in the same step that removes the card frame, then
                // fades in from alpha 0.
                qrViewfinder.setVisibility(View.VISIBLE);
                cardViewfinder.setVisibility(View.GONE);
                showAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        hideAnimator.start();
    }

    /**
     * Mirrors switchToCodeScan: the torch controls hide at once, decoding stops as soon as the QR
     * frame starts fading, the frames swap after 200 ms, and the tip appears once the card frame
     * has faded in.
     */
    private void switchToCardScan() {
        lightLayout.setVisibility(View.GONE);
        titleBar.setTopTitle(R.string.business_card_recognize);
        selectCardTab();
        // The instant, non-animated swap needs the card tab to be current before the first mode 2
        // layout; onClick assigns currentTab only after this call, so a tap on the card tab always
        // takes the animated branch.
        if (firstLayout && currentTab == 1) {
            cameraController.stopDecode();
            scanBar.setVisibility(View.GONE);
            qrViewfinder.setVisibility(View.GONE);
            cardViewfinder.setVisibility(View.VISIBLE);
        } else {
            ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(qrViewfinder, "alpha", 1f, 0f);
            hideAnimator.setDuration(200);
            ObjectAnimator showAnimator = ObjectAnimator.ofFloat(cardViewfinder, "alpha", 0f, 1f);
            showAnimator.setDuration(200);
            showAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Skips the tip if the user went back to the code tab during the roughly 400
                    // ms switch.
                    if (currentTab == 1) {
                        tipText.setVisibility(View.VISIBLE);
                        captureController.startTipAnimation();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Decoding stops before the frames swap, so no QR results are taken while the
                    // card frame fades in.
                    cameraController.stopDecode();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    scanBar.setVisibility(View.GONE);
                    qrViewfinder.setVisibility(View.GONE);
                    cardViewfinder.setVisibility(View.VISIBLE);
                    showAnimator.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            hideAnimator.start();
        }
    }

    /**
     * The selected tab gets color fc5 and its focus icon, and the other tab gets fc6 and its
     * normal icon; selectCardTab is the mirror image.
     */
    private void selectCodeTab() {
        cardTab.setTextColor(getResources().getColor(R.color.fc6));
        codeTab.setTextColor(getResources().getColor(R.color.fc5));
        setTopDrawable(cardTab, R.drawable.scan_btn_card_normal);
        setTopDrawable(codeTab, R.drawable.scan_btn_code_focus);
    }

    private void selectCardTab() {
        cardTab.setTextColor(getResources().getColor(R.color.fc5));
        codeTab.setTextColor(getResources().getColor(R.color.fc6));
        setTopDrawable(cardTab, R.drawable.scan_btn_card_focus);
        setTopDrawable(codeTab, R.drawable.scan_btn_code_normal);
    }

    /**
     * Called right after cameraController.openCamera() from checkCameraPermission. Sets the
     * visibility of the scan bar, torch controls, frames and capture button for the current mode,
     * then installs the album handler; a mode outside 0 to 2 gets only the album handler.
     */
    private void applyModeLayout() { // 布局
        if (mode == 0) {// common
            scanBar.setVisibility(View.VISIBLE);
            lightIcon.setVisibility(View.VISIBLE);
            lightText.setVisibility(View.VISIBLE);
            cardViewfinder.setVisibility(View.GONE);
            qrViewfinder.setVisibility(View.VISIBLE);
            captureButton.setVisibility(View.GONE);
            lightLayout.setVisibility(View.VISIBLE);
            titleBar.setTopTitle(getResources().getString(R.string.scan_title));
            titleBar.setTopRightClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GalleryBuilder.create(CameraFetureBizActivity.this).setSingleType(true).startForResult(SINGLE_IMAGE_FILE);
                }
            });
        }
        if (mode == 1) { // card
            scanBar.setVisibility(View.GONE);
            lightIcon.setVisibility(View.GONE);
            lightText.setVisibility(View.GONE);
            cardViewfinder.setVisibility(View.VISIBLE);
            captureButton.setVisibility(View.VISIBLE);
            qrViewfinder.setVisibility(View.GONE);
            lightLayout.setVisibility(View.GONE);
            titleBar.setTopTitle(getResources().getString(R.string.scan_title));
        }
        if (mode == 2) { // multi
            multiBottomLayout.setVisibility(View.VISIBLE); // 底部扫码按钮
            cardViewfinder.resetFrame();
            if (currentTab == 0) { // 二维码
                cardViewfinder.setVisibility(View.GONE);
                qrViewfinder.setVisibility(View.VISIBLE);
            } else { // 名片扫描
                cardViewfinder.setVisibility(View.VISIBLE);
                qrViewfinder.setVisibility(View.GONE);
            }
            // The title follows currentTab; on the first pass with selectMultiMode 1 or 2, the
            // branch below sets the same title again and also styles the tabs and the torch row.
            titleBar.setTopTitle(currentTab == 0 ? ResourceUtils
                    .getString(R.string.titlebar_popupwinodw_item_saoyisao) : ResourceUtils
                    .getString(R.string.titlebar_popupwinodw_item_scan_card_sdk));
            if (firstLayout && selectMultiMode == 2) {
                titleBar.setTopTitle(ResourceUtils.getString(R.string.titlebar_popupwinodw_item_scan_card_sdk));
                selectCardTab();
            } else if (firstLayout && selectMultiMode == 1) {
                titleBar.setTopTitle(ResourceUtils.getString(R.string.titlebar_popupwinodw_item_saoyisao));
                lightLayout.setVisibility(View.VISIBLE);
                selectCodeTab();
            }
            // multiBottomLayout already has a measured height here because updateViewfinderMargin
            // measured it in initView for mode 2.
            if (firstLayout) {
                firstLayout = false;
                RelativeLayout.LayoutParams lightLayoutParams = (RelativeLayout.LayoutParams) lightLayout.getLayoutParams();
                // Lifts the torch row above the bottom tabs with a bottom margin of 64dp in pixels
                // plus the tab bar height; for example, if 64dp converts to 192 px and the bar
                // measures 150 px, the margin is 342 px.
                lightLayoutParams.setMargins(lightLayoutParams.leftMargin, lightLayoutParams.bottomMargin,
                        lightLayoutParams.rightMargin, ImageCaptureUtil.dip2px(this, 64) + multiBottomLayout.getMeasuredHeight());
                lightLayout.setLayoutParams(lightLayoutParams);
                // From this point, taps on the card frame reach onTouch for tap-to-capture.
                cardViewfinder.setOnTouchListener(this);
                RectF cropRect = cardViewfinder.getCropRect();
                // Vertical center of the crop frame, used as the tip's top margin; for example, a
                // top of 200 and a bottom of 800 give 500.
                int checkViewY = (int) ((cropRect.top + cropRect.bottom) / 2);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tipText.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, checkViewY, layoutParams.rightMargin, layoutParams.bottomMargin);
                tipText.setRotation(90f);
            }
        }
        // This listener replaces the one set in the mode 0 branch. Both of its paths open a
        // single-image gallery pick, with the request code chosen by mode and tab.
        titleBar.setTopRightClickListener(new View.OnClickListener() {// 相册识别

            @Override
            public void onClick(View v) {
                // SINGLE_IMAGE_FILE results are decoded as QR codes by recognizeFile, and
                // PICK_ALBUM_FILE results go to card recognition.
                if (mode == 0 || (mode == 2 && currentTab == 0)) {
                    GalleryBuilder.create(CameraFetureBizActivity.this).setSingleType(true).startForResult(SINGLE_IMAGE_FILE);
                }
                if (mode == 1 || // 名片扫描
                        (mode == 2 && currentTab == 1)) { // 云且二维码
                    GalleryBuilder.create(CameraFetureBizActivity.this).setSingleType(true).startForResult(PICK_ALBUM_FILE);
                }
            }
        });
    }

    /**
     * setCompoundDrawables draws with the drawable's existing bounds, so the bounds are set to its
     * minimum size first; without this the icon would have empty bounds.
     */
    private void setTopDrawable(TextView tv, int resId) {
        Drawable top = getResources().getDrawable(resId);
        top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
        tv.setCompoundDrawables(null, top, null, null);
    }

    /**
     * Card capture for a result with from_type 300, which initData would otherwise default to 301.
     */
    public static void startCardForResult(Activity act, int reqCode) {
        Intent intent = new Intent(act, CameraFetureBizActivity.class);
        intent.putExtra("from_type", 300);
        intent.putExtra("mode_tag", 1);// 名片
        act.startActivityForResult(intent, reqCode);
    }

    /**
     * Must follow initData, since it reads mode in updateViewfinderMargin, type for the camera
     * controller and showAlbum for the album button.
     */
    private void initView() {
        setContentView(R.layout.act_camera_layout);
        initActionBar(this);
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        previewView.performClick();
        // Preview touches only feed pinch zoom, and the detector's return value is passed back as
        // the handled flag.
        previewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return scaleDetector.onTouchEvent(event);
            }
        });
        cardViewfinder = (CardViewfinderView) findViewById(R.id.card_viewfinder_view);
        scanBar = (ImageView) findViewById(R.id.iv_scan_bar);
        lightIcon = (ImageView) findViewById(R.id.iv_qrcode_light_open);
        lightText = (TextView) findViewById(R.id.tv_qrcode_light_text);
        lightLayout = (LinearLayout) findViewById(R.id.ll_light);
        qrViewfinder = (QrCodeForegroundPreview) findViewById(R.id.qr_viewfinder_view);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        multiBottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_multi);
        codeTab = (TextView) findViewById(R.id.tv_code);
        cardTab = (TextView) findViewById(R.id.tv_card);
        tipText = (TextView) findViewById(R.id.tv_click_take_photo_tip);
        lightIcon.setOnClickListener(this);
        captureButton = (ImageView) findViewById(R.id.btn_capture);
        captureButton.setOnClickListener(this);
        codeTab.setOnClickListener(this);
        cardTab.setOnClickListener(this);
        // Runs before the first layout pass, which is why updateViewfinderMargin measures the
        // views itself.
        updateViewfinderMargin();
        String stringExtra = getIntent().getStringExtra("title_bar_name");

        // A title from startWithTitle replaces the default here; applyModeLayout sets the title
        // again for modes 0 to 2 once the permission check opens the camera.
        if (!StringUtils2.isEmpty(stringExtra)) {
            titleBar.setTopTitle(stringExtra);

        }
        lightIcon.setOnClickListener(this);
        // The activity is passed as the callback, which is how decoded codes reach onScanResult.
        cameraController = new QrCameraController(this, previewView, qrViewfinder, scanBar, this, type);
        // album button in title bar
        titleBar.setRightBtnStatus(showAlbum ? View.VISIBLE : View.GONE);

    }

    /**
     * The icon and label show the action the next tap performs, so with the torch on they offer to
     * turn it off. flashOn is assigned only after setTorch returns; if setTorch throws, a toast is
     * shown and the stored state is unchanged, so the next tap asks for the same state again.
     */
    private void setFlashlight(boolean on) { // set light
        try {
            if (on) {
                lightIcon.setImageResource(R.drawable.qrcode_scan_light_close);
                lightText.setText(getResources().getString(R.string.qrcode_scan_light_close));
            } else {
                lightIcon.setImageResource(R.drawable.qrcode_scan_light_open);
                lightText.setText(getResources().getString(R.string.qrcode_scan_light_open));
            }
            AnalyticsUtils.traceEvent("scan_flashlight", on ? "打开" : "关闭");
            cameraController.setTorch(on);
            flashOn = on;
        } catch (Exception e) {
            ToastUtils2.showToast(this, ResourceUtils.getString(R.string.qrcode_scan_open_flashlight_error));
        }
    }

    /**
     * Decodes a QR code from a local image; the loading dialog opened here is dismissed in
     * onResult or onError, not in onFinish.
     */
    private void recognizeFile(String file_path) { // 识别图片
        LoadingDialogHelper.getInstance().showLoading(CameraFetureBizActivity.this, ResourceUtils.getString(R.string.recognizing));
        QrCodeGenerator.createFromLocalImage(CameraFetureBizActivity.this, file_path, fromTypeKey).setCallback(new QrCodeCallback() {
            @Override
            public void onResult(int code, Object data) {
                LoadingDialogHelper.getInstance().dismissLoading();
            }

            @Override
            public void onFinish() {
                // success
            }

            @Override
            public void onError(String errorMsg) {
                LoadingDialogHelper.getInstance().dismissLoading();
                ToastUtils2.showToast(CameraFetureBizActivity.this, getString(R.string.toast_2));
            }
        });
    }

    /**
     * Styles the title bar for the camera screen, with cancel text on the left, album text on the
     * right and a full-screen status bar with matching padding.
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        titleBar.setBtnStyleLight(true);
        titleBar.setLeftBtnText(ResourceUtils.getString(R.string.qrcode_cancel));
        titleBar.setLeftBtnTextColor(R.color.fc6);
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnText(ResourceUtils.getString(R.string.album));
        StatusBarUtils.setFullScreenBar(this);
        StatusBarUtils.setStatusBarPadding(this);
        titleBar.setTitleBgColorAndStyle(R.color.zx_titlebar_bg, false, true);
    }


    /**
     * Hands each decoded code to QrCodeGenerator; decoding restarts only from onFinish, and
     * onError shows a toast without restarting it.
     */
    @Override
    public void onScanResult(QRCodeResult qrResult) { // 扫描识别结果回调
        QrCodeGenerator.createFromResultWithSource(CameraFetureBizActivity.this, qrResult, fromTypeKey).setCallback(new QrCodeCallback() {
            @Override
            public void onResult(int code, Object data) {
            }

            @Override
            public void onFinish() {
                cameraController.restartDecode();
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtils2.showToast(CameraFetureBizActivity.this, getString(R.string.toast_1));
            }
        });
    }

    /**
     * Both paths call openCamera before applyModeLayout, and only a denial leaves without a
     * camera.
     */
    @Override
    public void checkCameraPermission() {
        // 在用户已经同意该权限的时候, 直接开启相机
        // 若用户没有同意该权限,则会弹出一个选择框来让用户选择是否同意该权限
        if (PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
            cameraController.openCamera(); // 开启相机
            applyModeLayout(); // 进行相机布局管理
            // 在支持相机权限时,需要将其重置为false
            permissionDenied = false;
        } else {
            // Request code 1003 identifies this request to requestPermissionsOrRun.
            requestPermissionsOrRun(1003, new PermissionCallback() {
                @Override
                public void onPermissionsGranted(int requestCode, List<String> grantedPermissions) {
                    // The camera is opened right here, so the flag makes the following onResume
                    // skip a second resume.
                    permissionDenied = true;
                    cameraController.openCamera(); // 开启相机
                    applyModeLayout(); // 进行相机布局管理
                }

                @Override
                public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {
                    // A denial closes the screen.
                    permissionDenied = false;
                    ToastUtils2.showToastRes(CameraFetureBizActivity.this, R.string.permission_fail_camera);
                    finish();
                }
            }, Manifest.permission.CAMERA);
        }
    }

    /**
     * Builds the CardCaptureController on the opened camera, along with the tip animator, then
     * sets the starting decode state: card mode and the mode 2 card tab stop QR decoding, and
     * every other case shows the scan bar.
     */
    @Override
    public void onCameraOpened() {
        captureController = new CardCaptureController(cameraController.getCamera(), this, this, cardViewfinder, fromType);
        initTipAnimator();
        if (mode == 1) {
            scanBar.setVisibility(View.GONE);
            cameraController.stopDecode();
        } else if (mode == 2 && currentTab == 1) {
            scanBar.setVisibility(View.GONE);
            cameraController.stopDecode();
            tipText.setVisibility(View.VISIBLE);
            // Starts the tip the same way as the end of the fade-in in switchToCardScan, for a
            // screen opened directly on the card tab.
            captureController.startTipAnimation();
        } else {
            scanBar.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onCameraError() {
        showFrameworkBugDialog();
    }

    @Override
    public int[] getPreviewSize() {
        // Both sizes are zero until the preview view has been laid out.
        return new int[]{previewView.getWidth(), previewView.getHeight()};
    }

    @Override
    public void hideBottomLayout() {
        // applyModeLayout shows the bar again on any later mode 2 pass.
        multiBottomLayout.setVisibility(View.GONE);
    }

    /**
     * Tells the card frame how much screen the title bar and bottom controls take. Views are
     * measured with UNSPECIFIED specs to get their natural heights before layout. For example, in
     * mode 1 a 210 px capture button with a 60 px bottom margin gives a bottom margin of 270, and
     * the top margin is the title bar's measured height.
     */
    public void updateViewfinderMargin() {
        int viewfinderTopMargin = 0;
        int viewfinderBottomMargin = 0;

        if (mode == 1) {// 底部相机按钮
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            captureButton.measure(w, h);
            RelativeLayout.LayoutParams captureParams = (RelativeLayout.LayoutParams) captureButton.getLayoutParams();
            viewfinderBottomMargin += captureParams.bottomMargin + captureButton.getMeasuredHeight();
            titleBar.measure(w, h);
        }
        if (mode == 2) {// 底部 二维码扫码布局
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            multiBottomLayout.measure(w, h);
            RelativeLayout.LayoutParams multiParams = (RelativeLayout.LayoutParams) multiBottomLayout.getLayoutParams();
            viewfinderBottomMargin += multiParams.bottomMargin + multiBottomLayout.getMeasuredHeight();
            titleBar.measure(w, h);
        }
        // In mode 0 the title bar is not measured here, so this uses whatever its last measurement
        // produced.
        viewfinderTopMargin += titleBar.getMeasuredHeight();
        cardViewfinder.setMerger(viewfinderTopMargin, viewfinderBottomMargin);// 扫描框高度变更
    }

    @Override
    public void startTipAnimation() {
        // Needs tipAnimator from onCameraOpened.
        tipAnimator.start();
    }

    @Override
    public void stopTipAnimation() {
        // Skipped while finishing; a null tipAnimator means onCameraOpened never ran.
        if (!ActivityUtils.isActivityFinishing(this)) {
            if (tipAnimator != null) {
                tipAnimator.end();
            }
        }
    }

    /**
     * 回调---相册识别图片
     *
     * @param requestCode 请求码
     * @param resultCode  结果状态码
     * @param data        数据载体
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick does nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == PICK_ALBUM_FILE) {
            String filePath = "";
            List<BMediaFile> bMediaFileList = ResourceUtils.cast(data.getSerializableExtra("EXTRA_MEDIA_PICK_DATA"));
            // The loop keeps the last path, so only one file is recognized even if several come
            // back.
            for (BMediaFile mediaFile : bMediaFileList) {
                filePath = mediaFile.getPath();
            }
            // captureController must already exist, meaning the camera has opened.
            captureController.recognizeImage(filePath, false);
        } else if (requestCode == SINGLE_IMAGE_FILE) {
            List<BMediaFile> bMediaFileList = ResourceUtils.cast(data.getSerializableExtra("EXTRA_MEDIA_PICK_DATA"));
            // Only the first picked file is used; a path not found on disk is resolved through
            // ImageCacheHelper, and a null result skips recognition.
            File file = new File(bMediaFileList.get(0).getPath());
            if (!file.exists()) {
                file = ImageCacheHelper.resolveLocalFile(this, bMediaFileList.get(0).getPath());
            }
            if (file != null) {
                recognizeFile(file.getAbsolutePath());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tab tap acts only when it changes the tab; currentTab is assigned after the switch
        // method returns, and the animation listeners read the new value later.
        switch (v.getId()) {
            case R.id.iv_qrcode_light_open:
                setFlashlight(!flashOn);
                break;
            case R.id.btn_capture:
                captureController.takePicture();
                break;
            case R.id.tv_code:
                if (currentTab != 0) {
                    switchToCodeScan();
                    currentTab = 0;
                }
                break;
            case R.id.tv_card:
                if (currentTab != 1) {
                    switchToCardScan();
                    currentTab = 1;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        onAfterInit();
    }

    @Override
    protected void onPause() {
        // Decoding in modes 0 and 2 is stopped before the camera pauses.
        if (mode == 0 || mode == 2) {
            cameraController.stopDecode();
        }
        cameraController.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped once after a runtime grant, because the grant callback already opened the
        // camera; the flag is cleared either way.
        if (!permissionDenied) {
            cameraController.resume();
        }
        permissionDenied = false;
    }

    /**
     * Tap-to-capture on the card frame, active only on the mode 2 card tab. Returning true there
     * consumes the gesture so that ACTION_UP arrives; in other cases false lets the view handle
     * the touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mode == 2 && currentTab == 1) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchUpX = touchDownX = event.getX();
                    touchDownY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    touchUpX = event.getX();
                    touchUpY = event.getY();
                    RectF cropRect = cardViewfinder.getCropRect();
                    // Counts as a tap when the finger moved less than 50 px horizontally and
                    // lifted strictly inside the crop rectangle. For example, down at x 300 and up
                    // at x 340 inside the frame captures, while up at x 360 does not; vertical
                    // movement is not checked.
                    if (Math.abs(touchUpX - touchDownX) < 50 && cropRect.left < touchUpX && touchUpX < cropRect.right
                            && cropRect.top < touchUpY && touchUpY < cropRect.bottom) {
                        captureController.takePicture();
                        tipText.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 缩放
     */
    private class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * Zoom level at the start of the current pinch, updated when a pinch ends.
         */
        private float scaleBase = 1f;

        /**
         * Returning false keeps the detector from resetting its reference span, so getScaleFactor
         * stays relative to the start of the pinch. With a base of 1.0, spreading to 1.5 times the
         * starting span asks for zoom 1.5, and pinching to 0.8 times asks for 0.8.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float dst = scaleBase + detector.getScaleFactor() - 1f;
            cameraController.setZoom(dst);
            return false;
        }

        /**
         * Commits the final factor into scaleBase the same way, then keeps whatever setZoom
         * returns, so the next pinch starts from the zoom the controller reports.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            scaleBase = scaleBase + detector.getScaleFactor() - 1f;
            scaleBase = cameraController.setZoom(scaleBase);
        }
    }
}
