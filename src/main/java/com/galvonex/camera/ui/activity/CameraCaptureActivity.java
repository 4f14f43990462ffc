/*
 * Runs a full-screen capture screen for either photos (type 1003) or videos (type 1004, the
 * default). onCreate builds the CaptureView, reads the intent extras, then picks a CameraDevice:
 * CameraGestureController for photos, VideoCaptureController for videos. The device reports back
 * through the CaptureErrorListener callbacks here, covering record ticks, saved files, failures,
 * camera count and focus. A finished video goes to CompleteVideoActivity under request 36, and an
 * edited image comes back under request 37. Each path that succeeds sets a result and finishes.
 * EventBus registration in onCreate is paired with unregistering in onDestroy.
 */
package com.galvonex.camera.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;


import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.util.ActivityStateManager;
import com.melvenix.android.util.ToastUtils;
import com.galvonex.camera.business.CameraDevice;
import com.galvonex.camera.business.CaptureErrorListener;
import com.galvonex.camera.business.CaptureState;
import com.galvonex.camera.business.CaptureView;
import com.galvonex.camera.business.FlashState;
import com.galvonex.camera.capture.CaptureStorage;
import com.galvonex.camera.capture.PhotoSaver;
import com.galvonex.camera.control.CameraGestureController;
import com.galvonex.camera.event.CameraEvent;
import com.galvonex.camera.ui.widget.FlashSwitchPopup;
import com.galvonex.camera.video.VideoCaptureController;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.log.Logger;
import com.galvonex.module.camera.R;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.utils.MediaFileUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 拍摄的入口，拍照和视频公用
 */
public class CameraCaptureActivity extends MelveNixFragmentActivity implements PermissionCallback, CaptureErrorListener, FlashSwitchPopup.FlashSwitchListener {
    /**
     * Target file path from the intent extra, handed to the device constructor; may be null when
     * the caller supplies none.
     */
    private String outputPath;
    /**
     * 1003 selects photo mode and 1004 selects video mode; back handling, key interception and
     * takePicture all branch on it.
     */
    private int captureType = 1004;
    private long videoSize;
    /**
     * Elapsed time shown as "00:ss"; it is passed to CompleteVideoActivity and then reset to
     * "00:00".
     */
    private String recordTimeText;
    /**
     * description: 摄像头数量
     */
    int cameraCount = 0;
    private CaptureView captureView;
    private CameraDevice cameraDevice;
    /**
     * Replaced by whatever captureView.switchState returns, so it reflects the view's accepted
     * state.
     */
    private CaptureState captureState = CaptureState.makeVideo;
    /**
     * description: 录制时间
     */
    int recordSeconds = 0;
    private String videoPath;
    private FlashSwitchPopup flashPopup;
    /**
     * description: 闪光灯类型
     */
    private int flashType;
    private boolean completeWithEdit;
    private int editFrom;
    /**
     * description: 是否第一次进入onResume
     */
    private boolean firstResume = true;

    /**
     * Missing extras fall back to video mode, editing enabled, editFrom 0 and a null output path.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            captureType = intent.getIntExtra("extra_camera_capture_type", 1004);
            completeWithEdit = intent.getBooleanExtra("extra_completed_with_edit", true);
            editFrom = intent.getIntExtra("extra_capture_edit_from", 0);
            outputPath = intent.getStringExtra("extra_capture_output_path");
        }
    }

    /**
     * Needs captureView and captureType already set. The permission feature code (1002 camera,
     * 1001 audio) comes back unchanged in onPermissionsGranted/onPermissionsDenied.
     */
    private void initCapture() {
        boolean isTemporaryChata = false;
        if (captureType == 1003) {
            isTemporaryChata = true;
        }
        updateCaptureState(isTemporaryChata);
        captureView.setPhotoMode(isTemporaryChata);

        if (isTemporaryChata) {
            requestPermissionsOrRun(1002, this, android.Manifest.permission.CAMERA);
            cameraDevice = new CameraGestureController(this, outputPath, this);
        } else {
            requestPermissionsOrRun(1001, this, android.Manifest.permission.RECORD_AUDIO);
            cameraDevice = new VideoCaptureController(this, outputPath, this);
        }
        // The controls are refreshed only after cameraDevice exists, because refreshControls reads
        // the device.
        captureView.refreshControls(false, cameraDevice);
        captureView.onSetupFinished();
    }

    private void updateCaptureState(boolean isPhoto) {
        captureState = captureView.switchState(isPhoto ? CaptureState.shoot_preview : CaptureState.makeVideo);
    }

    /**
     * The reference is cleared only when the popup was showing; a hidden popup keeps its
     * reference.
     */
    private void dismissFlashPopup() {
        if (flashPopup != null && flashPopup.isShowing()) {
            flashPopup.dismiss();
            flashPopup = null;
        }
    }

    /**
     * Stores the path and size so handleActivityResult can return them later. The time text is
     * passed before resetRecordTime runs, so the next screen still receives the recorded duration.
     */
    private void openCompleteVideo(String path, long fileSize) {
        videoPath = path;
        videoSize = fileSize;
        CompleteVideoActivity.startForResult(this, videoPath, recordTimeText, videoSize, 36);
        resetRecordTime();
    }

    private void initView() {
        captureView = new CaptureView(this);
    }

    /**
     * Finishes in photo mode, or in video mode while the state is makeVideo, unless a recording is
     * running. In any other state the click does nothing.
     */
    public void onBackHint(View view) {
        if (captureType == 1003 ||
                (captureType == 1004 && captureState == CaptureState.makeVideo)) {
            if (captureType != 1003 && cameraDevice.isRecording()) {
                ToastUtils.showToast(CameraCaptureActivity.this, R.string.ms_tip_stop_record_first);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onRecordCanceled() {
        resetRecordTime();
    }

    /**
     * Toggles recording. A stop is refused before 2 whole seconds: with recordSeconds 1, a toast
     * appears and recording continues.
     */
    public void onClickRecordVideo(View view) {
        if (CaptureStorage.isExternalStorageUnavailable()) {
            ToastUtils.showMessage(this, getString(R.string.ms_sd_error));
        } else {
            if (cameraDevice.isRecording()) {
                if (recordSeconds < 2) {
                    CaptureStorage.showToast(R.string.ms_record_time_too_short);
                } else {
                    cameraDevice.stopRecording();
                }
            } else {
                cameraDevice.startRecording();
            }
        }
    }


    /**
     * 0 or 1 camera only shows a message; the controls are refreshed after a real switch.
     */
    public void onChangeCamera(View view) {
        if (cameraCount == 0) {
            ToastUtils.showMessage(this, getString(R.string.ms_no_camera));
        } else if (cameraCount == 1) {
            ToastUtils.showMessage(this, getString(R.string.ms_only_one_camera));
        } else {
            cameraDevice.switchCamera();
            captureView.refreshControls(false, cameraDevice);
        }

    }

    /**
     * Dismisses any open popup, then builds a new one only when the view offers an anchor. With no
     * anchor, the old reference stays.
     */
    public void onLightForbidden(View view) {
        if (flashPopup != null && flashPopup.isShowing()) {
            flashPopup.dismiss();
        }
        FlashState flashState = cameraDevice.getFlashState();
        if (captureView.getFlashAnchor() != null) {
            flashPopup = PhotoSaver.createFlashWidget(this, captureView.getFlashAnchor(), flashState, captureType, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any recording in progress is cancelled when the screen leaves the foreground, so nothing
        // is saved from an interrupted session.
        cameraDevice.cancelRecording();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityStateManager.getInstance().onActivityResumed();
        captureView.setFocusViewVisible(false);
        // Only the first call passes true; later resumes, and event 102, pass false.
        captureView.resumePreview(firstResume);
        firstResume = false;
    }


    @Override
    protected void onDestroy() {
        // Unregistering first stops events from reaching a device or view that is being torn down.
        EventBus.getDefault().unregister(this);
        cameraDevice.destroy();
        captureView.release();
        dismissFlashPopup();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_camera_capture);
        // The order matters: initCapture uses captureView from initView and captureType from
        // parseIntent.
        initView();
        parseIntent();
        initCapture();
        //注册eventBus
        EventBus.getDefault().register(CameraCaptureActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request 36 is the video preview and 37 the image editor. A cancel clears the stored video
     * info and marks the size as -1.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent();
            if (requestCode == 36) {
                String galleryPath = data == null ? null : data.getStringExtra("intent_galley_path_of_video");
                // Falls back to the local recording path when the preview screen returns no
                // gallery path.
                intent.putExtra("intent_galley_path_of_video", TextUtils.isEmpty(galleryPath) ? videoPath : galleryPath);
                intent.putExtra("intent_local_path_of_video", videoPath);
                intent.putExtra("intent_the_time_of_video", recordSeconds);
                intent.putExtra("intent_the_size_of_video", videoSize);
                setResult(RESULT_OK, intent);
                finish();
            } else if (requestCode == 37) {
                // Needs an image URI with a path and a non-empty save path. When the save path
                // differs from the device's path, the original file is deleted so only the edited
                // copy remains. The saved file is media-scanned before returning. Exceptions are
                // logged and the screen stays open.
                Uri uri = data.getParcelableExtra("IMAGE_URI");
                if (uri != null && !TextUtils.isEmpty(uri.getPath()) && data.hasExtra("IMAGE_SAVE_PATH") && !TextUtils.isEmpty(data.getStringExtra("IMAGE_SAVE_PATH"))) {
                    String savePath = data.getStringExtra("IMAGE_SAVE_PATH");
                    String originalPath = cameraDevice.getVideoPath();
                    try {
                        if (!TextUtils.isEmpty(savePath)) {
                            if (!TextUtils.equals(savePath, originalPath)) {
                                FileUtils2.deleteFile(originalPath);
                            }
                            MediaFileUtils.scanMediaFile(savePath);
                            returnResult(savePath);
                        }
                    } catch (Exception e) {
                        Logger.e(e.getMessage());
                    }
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            videoPath = null;
            videoSize = -1;
            recordTimeText = null;
        }
    }

    /**
     * Shared exit for photo results, with and without editing.
     */
    private void returnResult(String path) {
        Intent intent = new Intent();
        intent.putExtra("extra_capture_file_return", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRecordStart() {
        //开始录制，重置录制时间
        recordSeconds = 0;
        captureView.onRecordStarted(cameraDevice);
    }

    @Override
    public void onSwitchCameraFailed() {
        PhotoSaver.showCameraPermissionTip(this);
    }

    /**
     * duration is in milliseconds. The progress bar gets the raw value, but the text changes only
     * when the whole second changes. For example, 2340 ms gives sec 2 and "00:02", and 12000 ms
     * gives "00:12".
     */
    @Override
    public void onRecordTick(long duration) {
        captureView.showRecordProgress();
        captureView.setRecordProgress((int) duration);
        int sec = (int) (duration / 1000);
        if (sec == recordSeconds) {
            return;
        }
        recordSeconds = sec;
        if (recordSeconds < 10) {
            recordTimeText = "00:0" + recordSeconds;
        } else if (recordSeconds < 30) {
            recordTimeText = "00:" + recordSeconds;
        } else {
            recordTimeText = "00:" + recordSeconds;
        }
        captureView.showRecordTime(recordTimeText);

    }


    @Override
    public void onRecordFailed(int messageId, String message) {
        captureView.showError(messageId, message);
    }

    @Override
    public void onCameraError(int feature, String permission) {
        PhotoSaver.showCameraPermissionTip(this);
    }

    @Override
    public void onPermissionsGranted(int feature, List<String> list) {
        PhotoSaver.requestCameraPermission(this, feature);
    }

    @Override
    public void onPermissionsDenied(int feature, List<String> list) {
        PhotoSaver.showPermissionDeniedDialog(this, feature);
    }

    /**
     * Ignored in video mode.
     */
    public void onTakePicture() {
        if (captureType == 1003) {
            cameraDevice.takePicture();
        }

    }

    @Override
    public void onVideoSaved(String path, long fileSize) {
        captureView.refreshControls(false, cameraDevice);
        openCompleteVideo(path, fileSize);
    }

    @Override
    public void onPopupDismissed() {
        captureView.refreshControls(false, cameraDevice);
    }

    /**
     * 0 or 1 camera hides the switch button; onChangeCamera also checks the stored count.
     */
    @Override
    public void onCameraCountChanged(int deviceCount) {
        this.cameraCount = deviceCount;
        if (deviceCount <= 1) {
            //没有或只有一个摄像头
            captureView.hideSwitchCamera();
        }
        captureView.refreshControls(false, cameraDevice);
    }

    public void setFlashType(int flashState) {
        this.flashType = flashState;
    }


    @Override
    public void onFlashStateSelected(FlashState flashState) {
        cameraDevice.setFlashState(flashState);
    }

    @Override
    public void onFocusRequest(float x, float y) {
        captureView.showFocus(captureType, flashType, x, y);
    }

    @Override
    public void setFocusVisible(boolean isFocus) {
        captureView.setFocusViewVisible(true);
    }

    @Override
    public void hideFocus(boolean isVisible) {
        captureView.setFocusViewVisible(false);
    }

    /**
     * A failed save shows a toast chosen by type. An empty path ends silently; otherwise the image
     * goes to the editor or straight back to the caller, depending on completeWithEdit.
     */
    @Override
    public void onPictureSaved(boolean isSelected, int type) {
        if (!isSelected) {
            PhotoSaver.showCaptureErrorToast(type);
            return;
        }
        String capturePath = PhotoSaver.getValidFilePath(cameraDevice);
        if (!TextUtils.isEmpty(capturePath)) {
            if (completeWithEdit) {
                PhotoSaver.openImageEditor(this, capturePath, editFrom);
            } else {
                returnResult(capturePath);
            }
        }
    }

    @Override
    public void onPictureTaken(boolean isFocus, Bitmap bitmap, boolean isPhoto, int state,int captureType) {

    }

    @Override
    public SurfaceView getSurfaceView() {
        return captureView.getSurfaceView();
    }


    public CameraDevice getCameraDevice() {
        return cameraDevice;
    }

    // 录制视频时拦截按键
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (captureType == 1004 && cameraDevice.isRecording()) {
            ToastUtils.showToast(CameraCaptureActivity.this, R.string.ms_tip_stop_record_first);
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Clears both the stored text and the visible label.
     */
    public void resetRecordTime() {
        recordTimeText = "00:00";
        captureView.resetTimeText("00:00");
    }

    /**
     * 接收eventBus过来的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(CameraEvent event) {
        if (event.notifyType == 100) {
            finish();
        } else if (event.notifyType == 101) {
            captureView.onWindowRotated(flashType, cameraDevice);
        } else if (event.notifyType == 102) {
            captureView.resumePreview(firstResume);
        }
    }
}
