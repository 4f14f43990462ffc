/*
 * Binds tap and pinch gestures on the camera preview to focus and zoom, and passes flash, camera
 * switching and photo capture on to a CaptureController. Everything is wired in init, which the
 * constructor calls: it creates the controller, builds both gesture detectors and attaches them to
 * the listener's SurfaceView. Capture and save results come back through listeners and are posted
 * to the UI thread before they reach the CaptureErrorListener. The controller calls back through
 * the CameraListener methods, which report the camera count and trigger an autofocus whenever the
 * preview updates.
 */
package com.galvonex.camera.control;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;

import com.galvonex.camera.core.CameraManager;
import com.galvonex.camera.business.CameraDevice;
import com.galvonex.camera.business.CaptureController;
import com.galvonex.camera.business.CaptureErrorListener;
import com.galvonex.camera.business.FlashState;
import com.galvonex.camera.capture.PhotoSaver;
import com.galvonex.log.Logger;

/**
 * 对camera的手势控制
 */
public class CameraGestureController implements CameraManager.CameraListener, CameraDevice {
    private static final String TAG = "a";
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the constructor
     * must run on a thread that has a Looper, normally the main thread.
     */
    private final Handler handler = new Handler();
    protected Activity mActivity;
    private CaptureController cameraManager;
    protected CaptureErrorListener cameraView;
    protected RecordTicker recordTicker = new RecordTicker();
    private GestureDetector mDetector;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Milliseconds counted by RecordTicker in 20 ms steps.
     */
    private long recordElapsed = 0;
    /**
     * May be null or empty at construction; takePicture then fills it in, and getVideoPath returns
     * the current value.
     */
    private String savePath;

    public CameraGestureController(Activity activity, String p, CaptureErrorListener cameraView) {
        this.mActivity = activity;
        this.cameraView = cameraView;
        savePath = p;
        init();
    }

    private void init() {
        // The controller receives this object as its CameraListener, so preview events come back
        // to onPreviewStarted and onPreviewUpdated.
        cameraManager = new CaptureController(mActivity, cameraView, this);
        cameraManager.setMode(2);
        mDetector = new GestureDetector(mActivity, new FocusTapListener());
        mScaleDetector = new ScaleGestureDetector(mActivity, new ZoomListener());
        // Without a listener or a surface, no touch handling is attached and gestures do nothing.
        if (cameraView != null) {
            SurfaceView surfaceView = cameraView.getSurfaceView();
            if (surfaceView != null) {
                cameraManager.setSurfaceView(surfaceView);
                surfaceView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // 添加手势事件探测
                        mDetector.onTouchEvent(event);
                        // 添加缩放事件探测
                        mScaleDetector.onTouchEvent(event);
                        // Consuming every event, including ACTION_DOWN, keeps the view receiving
                        // the rest of the gesture, so both detectors see complete tap and pinch
                        // sequences.
                        return true;
                    }
                });
            }
        }
    }

    /**
     * A null event skips the on-screen focus indicator but still runs autofocus; onPreviewUpdated
     * relies on this. Raw coordinates are screen-relative, not view-relative.
     */
    public void focusAt(MotionEvent event) {
        if (cameraView != null && event != null) {
            cameraView.onFocusRequest(event.getRawX(), event.getRawY());
        }
        cameraManager.getCameraManager().autoFocus(true, new CameraManager.FocusCallback() {
            @Override
            public void onFocusComplete(boolean f) {
                Logger.d(TAG, "onManualFocus: " + f);
                if (cameraView != null) {
                    // The indicator's visibility follows whether focusing succeeded.
                    cameraView.setFocusVisible(f);
                }
            }
        });
    }

    @Override
    public void setFlashState(FlashState state) {
        cameraManager.getCameraManager().setFlashState(state);
    }

    @Override
    public void startRecording() {
    }

    @Override
    public void stopRecording() {
    }

    @Override
    public void cancelRecording() {
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public FlashState getFlashState() {
        return cameraManager.getCameraManager().getFlashState();
    }

    @Override
    public void switchCamera() {
        try {
            cameraManager.switchCamera(cameraView);
        } catch (Exception e) {
            // Any failure is reported to the view instead of propagating to the caller.
            Logger.d(TAG, e.getMessage());
            if (cameraView != null) {
                cameraView.onSwitchCameraFailed();
            }
        }
    }

    @Override
    public void takePicture() {
        // Resolved on first capture only; later calls reuse the stored path.
        if (TextUtils.isEmpty(savePath)) {
            savePath = PhotoSaver.getVideoPath();
        }
        cameraManager.setOutputPath(savePath);
        cameraManager.takePicture(new CameraManager.PictureResultListener() {
            @Override
            public void onPhotoTaken(boolean success, final Bitmap bitmap, final boolean flip, final int orientation, final int degree) {
                if (cameraView != null) {

                    // UI callbacks are posted to the main thread whichever thread invokes the
                    // listener.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "onPhotoBitmapLoad: " + success);
                            cameraView.onPictureTaken(success, bitmap, flip, orientation, degree);
                        }
                    });
                }
            }

            @Override
            public void onStateChanged(final boolean statue) {
                if (cameraView != null) {

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "onTakePictureFinished: " + statue);
                            cameraView.hideFocus(statue);
                        }
                    });
                }
            }
        }, new CameraManager.SaveResultListener() {
            @Override
            public void onPictureTaken(final boolean status, Bitmap bitmap, final int degree) {
                if (cameraView != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "onPhotoSaveResult: " + status);
                            cameraView.onPictureSaved(status, degree);
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean isFlashAvailable() {
        return cameraManager.getCameraManager().hasFlash();
    }

    @Override
    public boolean isTorchSupported() {
        return cameraManager.isFrontCamera();
    }

    @Override
    public void destroy() {
        cameraManager.destroy();
    }

    @Override
    public String getVideoPath() {
        return savePath;
    }

    @Override
    public Point getPreviewSize() {
        return cameraManager.getPreviewSize();
    }

    @Override
    public void onPreviewStarted() {
        if (cameraView != null) {
            // Sends the device's camera count so the view can, for example, decide whether
            // switching is possible.
            cameraView.onCameraCountChanged(Camera.getNumberOfCameras());
        }
    }

    @Override
    public void onPreviewUpdated() {
        // Each preview update triggers a focus with no tap point.
        focusAt(null);
    }

    /**
     * Each run adds 20 ms and reports the total. It stops at 30 000 ms, which is 1500 runs, and
     * otherwise reposts itself 20 ms later.
     */
    class RecordTicker implements Runnable {
        @Override
        public void run() {
            recordElapsed += 20;
            if (cameraView != null) {
                cameraView.onRecordTick(recordElapsed);
            }
            if (recordElapsed >= 30 * 1000) {
                stopRecording();
            } else {
                handler.postDelayed(recordTicker, 20);
            }

        }
    }

    /**
     * 单击聚焦
     */
    private class FocusTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            Logger.d(TAG, "onSingleTapUp: 单击事件");
            focusAt(e);
            return true;
        }
    }

    /**
     * 捏撑缩放镜头
     */
    private class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float currentScale = 1.0f;

        @Override
        public boolean onScale(final ScaleGestureDetector detector) {
            // The factor is measured from the start of the pinch because onScale returns false, so
            // it is added to the zoom saved at the last gesture end. For example, with
            // currentScale at 1.5 and a factor of 0.8, the result is 1.3.
            float newScale = detector.getScaleFactor() + currentScale - 1.0f;
            cameraManager.getCameraManager().setZoom(newScale);
            // Returning false tells ScaleGestureDetector not to reset its reference span, so the
            // factor keeps accumulating over the whole gesture.
            return false;
        }

        @Override
        public void onScaleEnd(final ScaleGestureDetector detector) {
            currentScale = detector.getScaleFactor() + currentScale - 1.0f;
            // The saved scale is whatever setZoom returns, so the next pinch starts from the value
            // the camera manager reports back.
            currentScale = cameraManager.getCameraManager().setZoom(currentScale);
        }
    }
}
