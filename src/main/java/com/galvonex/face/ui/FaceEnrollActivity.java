/*
 * Runs a full-screen, front-camera screen for enrolling a face. It waits for the preview to be
 * laid out, gets camera permission, opens a mirrored preview and takes a picture when the action
 * button is pressed. The picture bytes are processed in an Rx task into a file whose path is kept
 * in capturedPath. A confirmation dialog then either passes that file to FaceEnrollViewModel or
 * deletes it and resumes the preview. The view model's result drives EnrollStatusLayout, and a
 * success is returned to the caller as the activity result.
 */
package com.galvonex.face.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.galvonex.common.util.FileUtils2;
import com.galvonex.common.util.ThreadUtils;
import com.galvonex.face.listener.DialogCallback;
import com.galvonex.face.data.wrapper.FaceEnrollWrapper;
import com.galvonex.face.manager.FaceEnrollConfig;
import com.galvonex.face.util.FaceDialogs;
import com.galvonex.face.util.ScreenOrientationListener;
import com.galvonex.face.util.photo.CameraCallback;
import com.galvonex.face.util.photo.CameraManager;
import com.galvonex.face.util.photo.PhotoProcessor;
import com.galvonex.face.viewmodel.FaceEnrollViewModel;
import com.galvonex.face.widget.view.EnrollGuideLayout;
import com.galvonex.face.widget.view.EnrollStatusLayout;
import com.galvonex.log.Logger;
import com.galvonex.module.face.AppResources;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.utils.MediaFileUtils;
import com.galvonex.utils.RxThreads;

import io.reactivex.functions.Consumer;

import java.util.List;

public class FaceEnrollActivity extends MelveNixFragmentActivity implements SurfaceHolder.Callback
        , View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, PermissionCallback {


    /**
     * UI Related
     */
    private TextView cancelButton, actionButton;

    private EnrollGuideLayout guideLayout;

    private EnrollStatusLayout statusLayout;

    /**
     * Session Params
     */
    private ScreenOrientationListener orientationListener;

    /**
     * Business Related
     */
    private io.reactivex.disposables.Disposable captureDisposable;

    /**
     * Stays null when the intent carries no config; in that case no welcome guide is shown.
     */
    private FaceEnrollConfig enrollConfig;

    /**
     * Path of the latest processed photo. It is set inside the capture task and deleted by
     * retryCapture, so a retry does not keep the previous file.
     */
    private String capturedPath;

    /**
     * Camera Related;
     */

    private SurfaceView previewView;

    /**
     * Null until openCamera runs and again after releaseCamera. The start, stop and capture
     * helpers check for null, but retryCapture and the dialog's discard branch call it directly.
     */
    private CameraManager cameraController;

    /**
     * View Model
     */
    private FaceEnrollViewModel viewModel;

    /**
     * Set to true by showGuideIfNeeded whatever the config says, and cleared by the first
     * onResume.
     */
    private boolean guideShown;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, which is why this call
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(AppResources.layout.act_face_enroll);
        StatusBarUtils.setTranslucentFlag(this);

        // The order matters: the config must be read before showGuideIfNeeded checks it, and
        // initViews must create the guide layout before the guide is shown.
        readConfigFromIntent();

        observeEnrollResult();

        initViews();

        showGuideIfNeeded();
    }

    private void readConfigFromIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.getSerializableExtra("EXTRA_FACE_ENROLL_CONFIG") != null) {
            enrollConfig = (FaceEnrollConfig) ResourceUtils.cast(intent.getSerializableExtra("EXTRA_FACE_ENROLL_CONFIG"));
        }
    }

    /**
     * A successful wrapper shows the success state and closes the screen with a result. Any other
     * wrapper keeps the screen open and shows the failure for its errCode.
     */
    private void observeEnrollResult() {
        viewModel = FaceEnrollViewModel.obtainViewModel(this);
        viewModel.getEnrollWrapperLiveData().observe(this, wrapper -> {
            if (wrapper.success) {
                statusLayout.showSuccess();
                finishWithResult(wrapper);
            } else {

                statusLayout.showFailure(wrapper.errCode);
            }
        });
    }

    private void startCapture() {
        if (cameraController != null) {
            cameraController.takePicture();
        }
    }

    private void deleteCapturedFile() {
        if (!TextUtils.isEmpty(capturedPath)) {
            FileUtils2.deleteFile(capturedPath);
        }
    }

    private void releaseCamera() {
        if (cameraController != null) {
            cameraController.release();
            cameraController = null;
        }
    }

    /**
     * This runs only after layout, because the preview size given to the builder is the view's
     * measured width and height, which are zero before the first measure.
     */
    private void openCamera() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        CameraCallback cameraCallback = new CameraCallback() {
            @Override
            public void onCameraError(Exception e) {
                Logger.debug("yzj_face", "onCameraError: " + e.getMessage());
            }

            @Override
            public void onCameraOpened(Camera camera, int cameraRotation, int screenRotation, boolean isMirror) {
                Logger.debug("yzj_face", "onCameraOpened: " + cameraRotation + "  " + screenRotation + " " + isMirror);
                Camera.Size size = camera.getParameters().getPreviewSize();
                Logger.debug("yzj_face", "onCameraOpened preview height=" + size.height + ",width =" + size.width);
            }

            @Override
            public void onCameraClosed() {
                Logger.debug("yzj_face", "onCameraClosed: ");
            }

            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {

            }


            // The screen rotation is read at the moment of the shot and passed on with the camera
            // rotation and the mirror flag.
            @Override
            public void onPictureTaken(byte[] data, int cameraRotation, boolean isMirror) {
                Logger.debug("yzj_face", "take picture: cameraRotation=" + cameraRotation + ",screenAngle=" + orientationListener.getRotation());
                onPhotoCaptured(data, cameraRotation, isMirror, orientationListener.getRotation());
            }
        };

        cameraController = new CameraManager.Builder()
                .setPreviewSize(new Point(previewView.getMeasuredWidth(), previewView.getMeasuredHeight()))
                .setDisplayRotation(getWindowManager().getDefaultDisplay().getRotation())
                .setCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT)
                .setAutoFocus(false)
                .setPreviewView(previewView)
                .setMirrorEnabled(true)
                .setCameraCallback(cameraCallback)
                .build();

        cameraController.init();
        cameraController.start();
    }


    /**
     * The label on actionButton is the only state used to choose an action. The enroll-now label
     * closes the guide, the capture label takes a picture, and the capture-again label hides the
     * status and retries. Any other label does nothing.
     */
    private void onActionButtonClick() {
        String text = actionButton.getText().toString();
        if (TextUtils.equals(ResourceUtils.getString2(AppResources.string.face_btn_enroll_now), text)) {
            guideLayout.dismiss();
        } else if (TextUtils.equals(ResourceUtils.getString2(AppResources.string.face_btn_capture_register), text)) {
            startCapture();
        } else if (TextUtils.equals(ResourceUtils.getString2(AppResources.string.face_btn_capture_again), text)) {
            statusLayout.dismiss();
            retryCapture();
        }
    }

    private void initViews() {

        previewView = (SurfaceView) findViewById(AppResources.id.previewView);

        SurfaceHolder surfaceHolder = previewView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);

        // Opening the camera waits for this layout callback, so that the preview view has its
        // measured size by then.
        previewView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        orientationListener = new ScreenOrientationListener(this);

        cancelButton = findViewById(AppResources.id.btnCancel);
        guideLayout = findViewById(AppResources.id.enrollGuideLayout);
        statusLayout = findViewById(AppResources.id.enrollProgressLayout);
        actionButton = findViewById(AppResources.id.btnAction);

        // Both layouts receive the same two buttons, and onActionButtonClick reads its label from
        // that shared actionButton.
        statusLayout.bindViews(actionButton, cancelButton);
        guideLayout.bindViews(actionButton, cancelButton);

        cancelButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }


    @Override
    protected void onDestroy() {
        // The camera is released before the capture task is disposed. Disposing keeps a pending
        // processed path from reaching checkCapturedImage after the screen is gone.
        releaseCamera();

        cancelCaptureTask();

        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(AppResources.anim.hold, AppResources.anim.anim_top_to_bottom_out);
    }

    //-------------------------------Business methods--------------------------

    private void finishWithResult(FaceEnrollWrapper wrapper) {
        // The result is delivered 650 ms later, so the success state shown just before stays on
        // screen briefly. The wrapper goes back to the caller under EXTRA_FACE_ENROLL_RESULT.
        ThreadUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("EXTRA_FACE_ENROLL_RESULT", wrapper);
                FaceEnrollActivity.this.setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }, 650);
    }

    /**
     * An empty path means processing produced no file, so only a toast is shown and no dialog
     * appears.
     */
    private void checkCapturedImage(String absoluteFilePath) {
        if (TextUtils.isEmpty(absoluteFilePath)) {
            ToastUtils2.show(this, AppResources.string.face_take_picture_error);
            return;
        }
        MediaFileUtils.stampExifDate(absoluteFilePath);
        FaceDialogs.showUploadAlertDialog(this, absoluteFilePath, new DialogCallback() {
            @Override
            public void onCheckResult(int which) {
                // Dialog code 103 sends the file for enrollment and switches the status layout to
                // scanning. Code 104 deletes the file, rescans its path and resumes the preview.
                // Any other code changes nothing.
                if (which == 103) {
                    viewModel.enrollFace(absoluteFilePath);
                    statusLayout.showScanning();
                } else if (which == 104) {
                    FileUtils2.deleteFile(absoluteFilePath);
                    MediaFileUtils.scanMediaFile(absoluteFilePath);
                    cameraController.resumePreview();
                }
            }
        });
    }

    //接口回调，拍照返回
    public void onPhotoCaptured(byte[] rawData, int cameraRotation, boolean isMirror, int screenAngle) {
        Logger.debug("yzj_face", "enroll photo capture:screenAngle =" + screenAngle + ",cameraRotation=" + cameraRotation);
        // Photo processing runs inside the subscribe block, and the resulting path is emitted to
        // the consumer, which opens the confirmation dialog. The disposable is kept so that
        // onDestroy can cancel it.
        captureDisposable = RxThreads.subscribeAsyncDelayed(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                // capturedPath is assigned here, before the path is emitted, so retryCapture can
                // delete the file even while the dialog is open.
                String path = PhotoProcessor.processPhoto(true, rawData, cameraRotation, true, !isMirror, null);

                FaceEnrollActivity.this.capturedPath = path;

                emitter.onNext(path);
                emitter.onComplete();
            }
        }, new Consumer<String>() {
            @Override
            public void accept(String path) throws Exception {
                checkCapturedImage(path);
            }
        }, 0);
    }


    public void cancelCaptureTask() {
        if (captureDisposable != null && !captureDisposable.isDisposed()) {
            captureDisposable.dispose();
        }
    }

    /**
     * Assumes the camera is still open; it deletes the last processed photo and then resumes the
     * preview.
     */
    public void retryCapture() {
        deleteCapturedFile();
        cameraController.resumePreview();
    }

    public void stopCamera() {
        if (cameraController != null) {
            cameraController.stop();
        }
    }


    public void showGuideIfNeeded() {
        guideShown = true;
        // The welcome guide appears only when a config was passed and its showGuide flag is set.
        if (enrollConfig != null && enrollConfig.showGuide) {
            guideLayout.showWelcome();
        }
    }


    //-----------------------callbacks-----------------------------------

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.debug("yzj_face", "camera preview surface created.");
        // Orientation tracking is turned on and off together with the preview surface.
        orientationListener.enable();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.debug("yzj_face", "camera preview surface changed.");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.debug("yzj_face", "camera preview surface destroyed.");
        orientationListener.disable();
    }

    @Override
    public void onClick(View view) {
        // Cancel just closes the screen without setting a result.
        if (view == cancelButton) {
            finish();
        } else if (view == actionButton) {
            onActionButtonClick();
        }

    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed on its first call, so later layout passes do not reopen the
        // camera. Request code 4097 is matched again in onPermissionGranted.
        previewView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (!PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
            requestPermissionsOrRun(4097, this, Manifest.permission.CAMERA);
        } else {
            openCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        /*
         * skip the first resume after creation;
         * later resumes restart a stopped camera
         */
        if (guideShown) {
            guideShown = false;
        } else if (cameraController != null
                && cameraController.isStopped()) {
            // Restarts the controller only if it reports being stopped; a released, null
            // controller is not reopened here.
            cameraController.start();
        }
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        // Only the camera request made in onGlobalLayout is handled.
        if (requestCode == 4097) {
            openCamera();
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        // A denial is only logged, so the preview stays closed and startCapture does nothing,
        // since the controller is still null.
        Logger.debug("yzj_face", "on request permission result failed.");
    }
}
