/*
 * Runs a front-camera face check screen. Once the preview view has been laid out and camera
 * permission is held, it opens the camera. A tap on the action button takes a picture, processes
 * it off the main thread, uploads it for comparison and shows the outcome. The verifying flag
 * blocks new captures until the result has been handled, and photoPath ties the captured file to
 * cleanup on retry and on destroy. After a 650 ms pause, a pass posts the wrapper on the EventBus,
 * returns it to the caller and finishes, while a failure resumes the preview for another try.
 */
package com.galvonex.face.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.biz.face.R;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.common.util.NetworkUtils;
import com.galvonex.common.util.ThreadUtils;
import com.galvonex.face.listener.DialogCallback;
import com.galvonex.face.api.CompareCallback;
import com.galvonex.face.api.CompareResult;
import com.galvonex.face.data.FaceCompareData;
import com.galvonex.face.data.wrapper.FaceCompareWrapper;
import com.galvonex.face.manager.FaceRecognizeConfig;
import com.galvonex.face.util.FaceDialogs;
import com.galvonex.face.util.FaceVerifyTimeout;
import com.galvonex.face.util.ScreenOrientationListener;
import com.galvonex.face.util.api.FaceCompareApi;
import com.galvonex.face.util.photo.CameraCallback;
import com.galvonex.face.util.photo.CameraManager;
import com.galvonex.face.util.photo.PhotoProcessor;
import com.galvonex.face.viewmodel.FaceRecognizeViewModel;
import com.galvonex.face.widget.view.RecognizeStatusLayout;
import com.galvonex.log.Logger;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.utils.CutoutWindowHelper;
import com.galvonex.utils.RxThreads;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * The surface, layout and permission callbacks are all implemented here so that camera setup can
 * wait for both a measured preview view and the camera permission.
 */
public class FaceRecognizeActivity extends MelveNixFragmentActivity implements View.OnClickListener,
        SurfaceHolder.Callback, ViewTreeObserver.OnGlobalLayoutListener,
        PermissionCallback {

    /**
     * Stays null when the intent carries no config, and the timeout check then never reports a
     * timeout.
     */
    protected FaceRecognizeConfig config;
    private FaceRecognizeViewModel viewModel;
    private SurfaceView previewView;
    private RecognizeStatusLayout statusLayout;
    private View closeButton;
    private TextView actionText;
    private CameraManager cameraManager;
    /**
     * Set by markStarted so that the first onResume after onCreate does nothing, because the
     * camera is opened from onGlobalLayout instead.
     */
    private boolean skipNextResume;
    private Disposable disposable;
    /**
     * Written on the worker thread once a photo is processed, and deleted on a failed attempt and
     * in onDestroy.
     */
    private String photoPath;
    /**
     * True from a capture request until the delayed result handler runs, or until processing
     * yields an empty path, so that overlapping taps cannot start a second capture.
     */
    private AtomicBoolean verifying = new AtomicBoolean(false);
    private ScreenOrientationListener orientationListener;
    /**
     * Wall-clock milliseconds when the screen was created, compared with config.verifyTimeout on
     * each tap; it is -1 until markStarted runs.
     */
    private long lastStartTime = -1;

    /**
     * Leaves config unchanged when the intent or the extra is absent.
     */
    private void readConfigFromIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.getSerializableExtra("EXTRA_FACE_RECOGNIZE_CONFIG") != null) {
            config = ResourceUtils.cast(intent.getSerializableExtra("EXTRA_FACE_RECOGNIZE_CONFIG"));
        }
    }

    private void initViewModel() {
        viewModel = FaceRecognizeViewModel.obtainViewModel(this);
    }

    private void deleteCapturedPhoto() {
        FileUtils2.deleteFile(photoPath);
    }

    /**
     * Nulling the field after release lets the delayed failure handler, startCapture and onResume
     * see that the camera is gone.
     */
    private void releaseCamera() {
        if (cameraManager != null) {
            cameraManager.release();
            cameraManager = null;
        }
    }

    /**
     * Reads previewView's measured size, which is why it is only called from the first global
     * layout or from the permission grant that follows it.
     */
    private void openCamera() {
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        CameraCallback callback = new CameraCallback() {
            @Override
            public void onCameraOpened(android.hardware.Camera camera, int cameraId, int displayOrientation,
                                       boolean cameraAlignFront) {
                Logger.d("yzj_face", "onCameraOpened: " + cameraId + "  " + displayOrientation + " " + cameraAlignFront);

                android.hardware.Camera.Parameters parameters = camera.getParameters();
                android.hardware.Camera.Size size = parameters.getPreviewSize();
                Logger.d("yzj_face", "onCameraOpened preview height=" + size.height + ",width =" + size.width);
            }

            @Override
            public void onCameraClosed() {
                Logger.d("yzj_face", "onCameraClosed: ");
            }

            @Override
            public void onPreviewFrame(byte[] nv21, android.hardware.Camera camera) {

            }

            @Override
            public void onPictureTaken(final byte[] jpgData, final int cameraOrientation, final boolean cameraAlignFront) {
                // The screen angle is sampled when the picture arrives, not when the button was
                // tapped.
                Logger.d("yzj_face", "take picture: cameraRotation=" + cameraOrientation + ",screenAngle=" + orientationListener.getRotation());
                processCapturedPhoto(jpgData, cameraOrientation, cameraAlignFront, orientationListener.getRotation());
            }

            @Override
            public void onCameraError(Exception e) {
                Logger.d("yzj_face", "onCameraError: " + e.getMessage());
            }
        };

        int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;

        // The requested preview size is the view's measured size in pixels, and mirroring is
        // turned off.
        CameraManager.Builder builder = new CameraManager.Builder()
                .setPreviewSize(new Point(previewView.getMeasuredWidth(), previewView.getMeasuredHeight()))
                .setDisplayRotation(getWindowManager().getDefaultDisplay().getRotation())
                .setCameraId(cameraId)
                .setMirrorEnabled(false)
                .setPreviewView(previewView)
                .setAutoFocus(true)
                .setCameraCallback(callback);
        cameraManager = builder.build();
        cameraManager.init();
        cameraManager.start();
    }

    /**
     * The button's current label decides the action: a tap starts verification only while it reads
     * the sign-in string. The checks run in order: network, then timeout, then the verifying flag.
     */
    private void onActionClick() {
        String s = actionText.getText().toString();
        if (TextUtils.equals(ResourceUtils.getString(R.string.face_btn_recognize_sign_in), s)) {
            if (!NetworkUtils.isConnected()) {
                ToastUtils2.showToast(this, R.string.face_tips_net_available);
                return;
            }

            // Example: with verifyTimeout 60000 and the screen started 61000 ms ago, the dialog
            // appears. Only a callback result of 100 closes the screen; any other result leaves it
            // open with no capture taken.
            if (FaceVerifyTimeout.isVerifyTimedOut(config, lastStartTime)) {
                FaceDialogs.showTimeoutDialog(this, new DialogCallback() {
                    @Override
                    public void onCheckResult(int result) {
                        if (result == 100) {
                            finish();
                        }
                    }
                });
                return;
            }

            // A tap while a verification is running is ignored.
            if (!verifying.get()) {
                verifying.set(true);
                startCapture();
            }
        }
    }

    private void initViews() {
        new CutoutWindowHelper(this).applyCutoutModeDefault();

        previewView = findViewById(R.id.previewView);
        SurfaceHolder holder = previewView.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(this);

        // The listener removes itself on its first call, so the camera is opened once, after the
        // view has a size.
        ViewTreeObserver observer = previewView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(this);

        // Enabled and disabled by the surface callbacks, so orientation is tracked only while the
        // preview surface exists.
        orientationListener = new ScreenOrientationListener(this);

        closeButton = findViewById(R.id.btnClose);
        statusLayout = findViewById(R.id.recognizeStatusLayout);
        actionText = findViewById(R.id.btnAction);

        closeButton.setOnClickListener(this);
        actionText.setOnClickListener(this);
    }

    private void handleCompareResult(final FaceCompareWrapper wrapper) {
        // A pass needs both a completed comparison and an auth pass; any other combination shows
        // the failure state.
        if (wrapper.compareSuccess && wrapper.isAuthPassed()) {
            statusLayout.showRecognizeSuccess();
        } else {
            statusLayout.showRecognizeFailure();
        }

        postCompareResult(wrapper);
    }

    private void postCompareResult(final FaceCompareWrapper wrapper) {
        Handler handler = ThreadUtils.getMainHandler();
        // The 650 ms delay on the main handler keeps the success or failure state visible before
        // the screen finishes or retries.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cleared before either branch so that the next tap can capture again once the
                // preview resumes.
                verifying.set(false);
                if (wrapper.compareSuccess && wrapper.isAuthPassed()) {
                    // The passing wrapper reaches EventBus subscribers and, through setResult, the
                    // activity that started this one.
                    EventBus.getDefault().post(wrapper);

                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_FACE_RECOGNIZE_RESULT", wrapper);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    // After a failure the captured file is deleted and the preview resumes,
                    // allowing another attempt, unless the camera has already been released.
                    if (cameraManager != null) {
                        resetCapture();
                        statusLayout.dismiss();
                    }
                }
            }
        }, 650);
    }

    private void compareFace(final String photoPath) {
        // An empty path means photo processing produced no file, so the flag is reset and the user
        // can tap again.
        if (TextUtils.isEmpty(photoPath)) {
            verifying.set(false);
            ToastUtils2.showToast(this, R.string.face_take_picture_error);
            return;
        }

        statusLayout.showRecognizing();
        FaceCompareApi.uploadAndCompare(photoPath, new CompareCallback() {
            @Override
            public void onCompareResult(boolean compareSuccess, String imagePath, String imageMd5, FaceCompareData data, CompareResult result) {
                // The image file reported by the callback is deleted as soon as the comparison
                // returns, whatever the outcome.
                FileUtils2.deleteFile(imagePath);

                // result is read without a null check, so the callback must always supply one.
                FaceCompareWrapper wrapper = FaceCompareWrapper.wrap(compareSuccess, result.status, null, imageMd5, data);
                handleCompareResult(wrapper);
            }
        });
    }

    /**
     * Called from onCreate, which starts both the resume skip and the timeout clock.
     */
    public void markStarted() {
        skipNextResume = true;
        lastStartTime = System.currentTimeMillis();
    }

    public void disposeSubscription() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Does nothing before openCamera has run or after releaseCamera.
     */
    public void startCapture() {
        if (cameraManager != null) {
            cameraManager.takePicture();
        }
    }

    /**
     * Expects a non-null cameraManager; postCompareResult checks this before calling.
     */
    public void resetCapture() {
        deleteCapturedPhoto();
        cameraManager.resumePreview();
    }

    /**
     * Runs PhotoProcessor through RxThreads with a zero delay and hands the resulting path to
     * compareFace. The disposable is kept so that onDestroy can cancel a pending run.
     */
    public void processCapturedPhoto(final byte[] data, final int cameraOrientation, final boolean cameraFrontAligned, final int screenAngle) {
        Logger.d("yzj_face", "recognize photo capture:screenAngle =" + screenAngle + ",cameraRotation=" + cameraOrientation);
        disposable = RxThreads.subscribeAsyncDelayed(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // config must be non-null here because its waterMark is read.
                String path = PhotoProcessor.processPhoto(false, data, cameraOrientation, false, !cameraFrontAligned, config.waterMark);
                // Stored before emission so that a retry or onDestroy can delete the file even if
                // the comparison never runs.
                photoPath = path;
                emitter.onNext(path);
                emitter.onComplete();
            }
        }, new Consumer<String>() {
            @Override
            public void accept(String photoPath) throws Exception {
                compareFace(photoPath);
            }
        }, 0);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        // 4097: request code of the camera permission request
        if (requestCode == 4097) {
            openCamera();
        }
    }

    /**
     * All finish calls in this class go through here, so close, timeout and success all share the
     * slide-down exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.anim_top_to_bottom_out);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions) {
        // Only logs, so the preview stays empty and nothing asks for the permission again.
        Logger.d("yzj_face", "on request permission result failed.");
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            finish();
        } else if (v == actionText) {
            onActionClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.act_face_recognize);
        StatusBarUtils.setTranslucentFlag(this);
        readConfigFromIntent();
        initViewModel();
        initViews();
        markStarted();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in this order: the camera, then pending photo processing, then the last
        // captured file.
        releaseCamera();
        disposeSubscription();
        deleteCapturedPhoto();
        super.onDestroy();
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so that later layout passes do not open the camera again.
        previewView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (!PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
            requestPermissionsOrRun(4097, this, Manifest.permission.CAMERA);
        } else {
            openCamera();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the screen closes only through the close button, the
        // timeout dialog or a passing result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after onCreate is skipped because the layout callback opens the camera;
        // later resumes restart the camera if the manager reports it stopped.
        if (skipNextResume) {
            skipNextResume = false;
            return;
        }

        if (cameraManager != null && cameraManager.isStopped()) {
            cameraManager.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.d("yzj_face", "camera preview surface changed.");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.d("yzj_face", "camera preview surface created.");
        // Starts feeding the angle used when a picture is taken.
        orientationListener.enable();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.d("yzj_face", "camera preview surface destroyed.");
        orientationListener.disable();
    }
}
