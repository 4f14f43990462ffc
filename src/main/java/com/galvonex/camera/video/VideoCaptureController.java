/*
 * Records video for the capture screen by wrapping a CaptureController set to mode 1 and
 * forwarding its outcomes to a CaptureErrorListener. Construction attaches the listener's
 * SurfaceView, where a tap focuses and a pinch zooms. startRecording starts the recorder and a
 * RecordTimer on a Handler; the timer reports elapsed milliseconds and stops the recording
 * automatically at 30000 ms. stopRecording saves and reports the file path and size, while
 * cancelRecording discards the recording. Both act only while recording, remove the pending timer
 * and turn off the flash.
 */
package com.galvonex.camera.video;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;

import com.galvonex.camera.business.CameraDevice;
import com.galvonex.camera.business.CaptureController;
import com.galvonex.camera.business.CaptureErrorListener;
import com.galvonex.camera.business.FlashState;
import com.galvonex.camera.capture.PhotoSaver;
import com.galvonex.camera.core.CameraManager;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.log.Logger;

public class VideoCaptureController implements CameraManager.CameraListener, CameraDevice {
    private static final String TAG = "a";
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so timer ticks run
     * on that thread.
     */
    private final Handler handler = new Handler();
    private String outputPath;
    protected Activity mActivity;
    protected CaptureErrorListener callback;
    protected RecordTimer recordTimer = new RecordTimer();
    /**
     * Counted up by RecordTimer runs rather than read from a clock; zeroed on each start.
     */
    private long recordedMillis = 0;
    private CaptureController recorder;
    private GestureDetector mDetector;
    private ScaleGestureDetector mScaleDetector;


    public VideoCaptureController(Activity activity, String outputPath, CaptureErrorListener callback) {
        mActivity = activity;
        this.outputPath = outputPath;
        this.callback = callback;
        init();
    }


    /**
     * The recorder first gets PhotoSaver's path, which startRecording later replaces. The touch
     * listener returns true, so the surface consumes every touch and both detectors see each
     * event.
     */
    private void init() {
        recorder = new CaptureController(mActivity, callback, this);
        recorder.setMode(1);
        recorder.setOutputPath(PhotoSaver.getPhotoPath());
        mDetector = new GestureDetector(mActivity, new TapListener());
        mScaleDetector = new ScaleGestureDetector(mActivity, new ZoomListener());
        if (callback != null) {
            SurfaceView surfaceView = callback.getSurfaceView();
            if (surfaceView != null) {
                recorder.setSurfaceView(surfaceView);
                surfaceView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        mDetector.onTouchEvent(event);
                        mScaleDetector.onTouchEvent(event);
                        return true;
                    }
                });
            }
        }

    }

    @Override
    public void takePicture() {

    }

    @Override
    public void setFlashState(FlashState flashState) {
        recorder.getCameraManager().setFlashState(flashState);
    }

    @Override
    public FlashState getFlashState() {
        return recorder.getCameraManager().getFlashState();
    }

    @Override
    public void cancelRecording() {
        if (recorder.isRecording()) {
            handler.removeCallbacks(recordTimer);
            recorder.discardRecording();
            recorder.getCameraManager().turnOffFlash();
            if (callback != null) {
                callback.onRecordCanceled();
            }
        }
    }


    /**
     * Any exception from the switch is logged and turned into onSwitchCameraFailed.
     */
    @Override
    public void switchCamera() {
        try {
            recorder.switchCamera(callback);
        } catch (Exception e) {
            Logger.d(TAG, "switch camera failed:" + e.getMessage());
            if (callback != null) {
                callback.onSwitchCameraFailed();
            }
        }
    }

    @Override
    public void stopRecording() {
        if (recorder.isRecording()) {
            handler.removeCallbacks(recordTimer);
            recorder.saveRecording();
            recorder.getCameraManager().turnOffFlash();
            if (callback != null) {
                // The size is read after saveRecording, from the recorder's own output path.
                callback.onVideoSaved(recorder.getOutputPath(), FileUtils2.getFileSize(recorder.getOutputPath()));
            }
        }
    }

    @Override
    public boolean isFlashAvailable() {
        return recorder.getCameraManager().hasFlash();
    }


    /**
     * Returns the constructor path, or the one chosen at the first startRecording; null if neither
     * is set.
     */
    @Override
    public String getVideoPath() {
        return outputPath;
    }


    @Override
    public Point getPreviewSize() {
        return recorder.getPreviewSize();
    }


    /**
     * Each preview start reports the device camera count, which drives the screen's switch button.
     */
    @Override
    public void onPreviewStarted() {
        if (callback != null) {
            callback.onCameraCountChanged(Camera.getNumberOfCameras());
        }
    }

    @Override
    public void onPreviewUpdated() {
        // A null event refocuses without showing the focus overlay.
        focusAt(null);
    }


    /**
     * Without an output path, one is taken from PhotoSaver and kept for later starts. The listener
     * gets a 0 ms tick before onRecordStart, and the first timer run comes 500 ms later. If the
     * start throws, onRecordFailed gets 10006 and the timer is not posted.
     */
    @Override
    public void startRecording() {
        if (TextUtils.isEmpty(outputPath)) {
            outputPath = PhotoSaver.getPhotoPath();
        }
        recorder.setOutputPath(outputPath);
        recordedMillis = 0;
        try {
            handler.removeCallbacks(recordTimer);
            recorder.toggleRecording();
            if (callback != null) {
                callback.onRecordTick(0);
                callback.onRecordStart();
            }
            handler.postDelayed(recordTimer, 500);
        } catch (Exception e) {
            Logger.d(TAG, "startRecord failed:" + e.getMessage());
            String errormsg = e.getMessage();
            if (callback != null) {
                callback.onRecordFailed(10006, errormsg);
            }
        }
    }

    @Override
    public boolean isTorchSupported() {
        return recorder.isFrontCamera();
    }

    @Override
    public void destroy() {
        recorder.destroy();
    }

    @Override
    public boolean isRecording() {
        return recorder.isRecording();
    }

    /* ****************************
    *关于touch事件和zoom事件
    */

    // 点击对焦区域
    public void focusAt(MotionEvent event) {
        if (callback != null && event != null) {
            callback.onFocusRequest(event.getRawX(), event.getRawY());
        }
        // 对焦操作
        recorder.getCameraManager().autoFocus(false, new CameraManager.FocusCallback() {
            @Override
            public void onFocusComplete(boolean success) {
                Logger.d(TAG, "onManualFocus: " + success);
                if (callback != null) {
                    callback.setFocusVisible(success);
                }
            }
        });
    }

    /**
     * 触摸事件监听
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Logger.d(TAG, "onSingleTapUp: 单击事件");
            focusAt(e);
            return true;
        }
    }

    /**
     * 缩放事件监听
     */
    private class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Zoom carried over between pinches, so a new gesture continues from the last level.
         */
        private float currentScale = 1;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // During a pinch the zoom is the gesture factor offset by the stored level: with
            // currentScale 1.5 and factor 1.2, setZoom gets 1.7.
            float lastScale = detector.getScaleFactor() + currentScale - 1;
            // 使用currentScale保证每次缩放都从上次的变化开始，并通过调用setZoom来缩放画面
            recorder.getCameraManager().setZoom(lastScale);
            return false;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // At the end the level is committed, and the value setZoom returns is stored for the
            // next gesture.
            currentScale = detector.getScaleFactor() + currentScale - 1;
            currentScale = recorder.getCameraManager().setZoom(currentScale);
        }
    }

    /**
     * Each run adds 20 ms, reports it and reposts itself after 20 ms. At 30000 ms it calls
     * stopRecording, which removes callbacks and saves.
     */
    class RecordTimer implements Runnable {
        @Override
        public void run() {
            recordedMillis += 20;
            if (callback != null) {
                callback.onRecordTick(recordedMillis);
            }
            if (recordedMillis >= 30000) {
                stopRecording();
            } else {
                handler.postDelayed(recordTimer, 20);
            }
        }
    }
}
