/*
 * Owns one Camera and applies preview, picture, focus, flash, zoom and flip settings to it.
 * cameraId starts from a user preference, 1 for front and 0 otherwise, and serves both as the
 * Camera.open index and as a CameraInfo facing value. startPreview opens the camera lazily, takes
 * the display angle from CameraHelper, picks sizes through PhotoSaver, writes parameters, sets a
 * focus mode, starts the preview and notifies CameraListener. The other setters read the current
 * Parameters, change them and write them back. After switchCamera, startPreview must run again to
 * show the new camera.
 */
package com.galvonex.camera.core;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.melvenix.android.data.prefs.UserPrefs;
import com.galvonex.camera.business.CaptureErrorListener;
import com.galvonex.camera.business.FlashState;
import com.galvonex.camera.capture.PhotoSaver;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.common.util.DeviceUtils2;
import com.galvonex.log.Logger;

import java.util.List;

/**
 * 描述：管理Camera对象的各种操作
 */
public class CameraManager {
    private static final String TAG = "a";
    private final CameraHelper orientationHelper;
    private int cameraId;
    private Camera mCamera;
    /**
     * Set by the first successful startPreview and never cleared here, so onPreviewStarted fires
     * only once per instance, even across switchCamera or release.
     */
    private boolean previewStarted;
    /**
     * Records the last requested state, not what the camera accepted: setFlashState stores it even
     * when the mode is unsupported, and turnOffFlash does not update it.
     */
    private FlashState flashState = FlashState.auto;
    /**
     * Null until startPreview succeeds; getOptimalPreviewSize returns it.
     */
    private Camera.Size optimalPreviewSize;
    private final CameraListener listener;

    public CameraManager(CameraHelper orientationHelper, CameraListener listener) {
        this.orientationHelper = orientationHelper;
        this.listener = listener;
        this.cameraId = UserPrefs.isOpenCustomFrontCamera() ? 1 : 0;
    }

    public Camera getCamera() {
        return mCamera;
    }

    /**
     * Stops the preview before releasing, unlike release(); clearing mCamera makes the next
     * startPreview open a camera again.
     */
    private void close() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }


    public interface SaveResultListener {
        void onPictureTaken(boolean success, Bitmap bitmap, int orientation);
    }

    public interface FocusCallback {
        void onFocusComplete(boolean success);
    }

    public interface PictureResultListener {
        void onPhotoTaken(boolean success, Bitmap photo, boolean isThumbnail, int orientation, int photoCount);

        void onStateChanged(boolean countsDown);
    }

    /**
     * onPreviewStarted is called at most once per instance; onPreviewUpdated after every
     * successful startPreview.
     */
    public interface CameraListener {
        void onPreviewUpdated();

        void onPreviewStarted();
    }


    /**
     * Returns the preview size set on the camera, or null when Camera.open returns null or any
     * step throws. Failures go to errorListener with code 10005 and the exception message, and an
     * opened camera is left open. An already open camera is reused, so a second call reconfigures
     * it without reopening.
     */
    public Camera.Size startPreview(SurfaceHolder holder, int previewWidth, int previewHeight,
                                    boolean isPhotoMode, CaptureErrorListener errorListener) {
        try {
            if (mCamera == null) {
                mCamera = Camera.open(cameraId);
            }
            if (mCamera == null) return null;
            // Passing true mirror-compensates a front camera's display angle.
            int displayOrientation = orientationHelper.getDisplayOrientation(cameraId, true);
            mCamera.setDisplayOrientation(displayOrientation);
            mCamera.setPreviewDisplay(holder);
            Camera.Parameters cameraParams = mCamera.getParameters();
            List<Camera.Size> supportedPreviewSizes = cameraParams.getSupportedPreviewSizes();
            Camera.Size optimalPreviewSize, optimalMediaSize;
            int screenHeight = DeviceUtils2.getScreenHeight();
            Logger.d(TAG, "camera surface view maxW=" + previewWidth + ",maxH=" + previewHeight + ",ScreenH=" + screenHeight);
            // Photo mode picks preview and picture sizes separately; the supported lists are
            // logged as {height,width} pairs.
            if (isPhotoMode) {
                List<Camera.Size> supportedPictureSizes = cameraParams.getSupportedPictureSizes();
                StringBuilder picStr = new StringBuilder();
                picStr.append("支持的拍照尺寸:");
                for (Camera.Size size : supportedPictureSizes) {
                    picStr.append("{").append(size.height).append(",")
                            .append(size.width).append("}");
                }
                StringBuilder previewStr = new StringBuilder();
                previewStr.append("支持的预览尺寸:");
                for (Camera.Size size : supportedPreviewSizes) {
                    previewStr.append("{").append(size.height).append(",")
                            .append(size.width).append("}");
                }
                Logger.d(TAG, "camera support picture size list=" + picStr.toString());
                Logger.d(TAG, "camera support preview size list=" + previewStr.toString());

                optimalPreviewSize = PhotoSaver.chooseBestPreviewSize(cameraParams, new Point(previewWidth, previewHeight));
                optimalMediaSize = PhotoSaver.pickPreviewSize(supportedPictureSizes, previewWidth, previewHeight);
                cameraParams.setPictureSize(optimalMediaSize.width, optimalMediaSize.height);
                Logger.d(TAG, "startPreView_photo: optimalPicSize W=" + optimalMediaSize.width + ", H=" + optimalMediaSize.height);
                Logger.d(TAG, "startPreView_photo: optimalPreviewSize W=" + optimalPreviewSize.width + ", H=" + optimalPreviewSize.height);
            } else {
                // This list can be null on devices without separate video sizes; it goes to
                // PhotoSaver as is, along with the preview sizes, and the chosen size becomes the
                // preview size too.
                List<Camera.Size> videoSizes = cameraParams.getSupportedVideoSizes();
                boolean isTreeEight = false;
                //预览尺寸与视频尺寸保持一致
                optimalMediaSize = PhotoSaver.getOptimalVideoSize(videoSizes, supportedPreviewSizes, previewWidth, previewHeight, screenHeight, 1000, isTreeEight);
                Logger.d(TAG, "startPreView_video: optimalVideoSize W=" + optimalMediaSize.width + ", H=" + optimalMediaSize.height);
                Logger.d(TAG, "startPreView_video: optimalPreviewSize W=" + optimalMediaSize.width + ", H=" + optimalMediaSize.height);
                optimalPreviewSize = optimalMediaSize;
            }
            this.optimalPreviewSize = optimalPreviewSize;
            cameraParams.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
            Logger.d(TAG, "startPreView optimalPreviewSizeW=" + optimalPreviewSize.width + ",optimalSizeH =" + optimalPreviewSize.height);
            Logger.d(TAG, "startPreView optimalMediaSizeW=" + optimalMediaSize.width + ",optimalMediaSizeH =" + optimalMediaSize.height);
            // JPEG format and quality 100 are set only when the camera lists JPEG; otherwise the
            // default format stays.
            if (PhotoSaver.containsInt(cameraParams.getSupportedPictureFormats(), ImageFormat.JPEG)) {
                cameraParams.setPictureFormat(ImageFormat.JPEG);
                cameraParams.setJpegQuality(100);
            }
            // Must come before the focus setters: they read and write their own Parameters, so
            // writing cameraParams after them would undo the focus mode.
            mCamera.setParameters(cameraParams);
            if (isPhotoMode) {
                setContinuousPictureFocus();
            } else {
                setContinuousVideoFocus();
            }
            mCamera.startPreview();
            if (listener != null) {
                if (!previewStarted) {
                    previewStarted = true;
                    listener.onPreviewStarted();
                }
                listener.onPreviewUpdated();
            }
            return optimalPreviewSize;
        } catch (Exception e) {
            String msg = e.getMessage();
            Logger.d(TAG, "doStartPreView failed:" + msg);
            if (errorListener != null) {
                errorListener.onCameraError(10005, msg);
            }
        }
        return null;
    }

    /**
     * Returns without touching flashState when no camera is open or the current flash mode is
     * empty. Each branch writes the mode only if it is supported and differs from the current one,
     * but records the state either way. Off, null or any other state takes the last branch, and
     * any exception resets the record to auto.
     */
    public void setFlashState(FlashState state) {
        try {
            if (mCamera == null || mCamera.getParameters() == null || TextUtils.isEmpty(mCamera.getParameters().getFlashMode())) {
                return;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes != null && flashModes.size() > 0) {
                if (state == FlashState.auto) {
                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                        if (!Camera.Parameters.FLASH_MODE_AUTO.equals(parameters.getFlashMode())) {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                            mCamera.setParameters(parameters);
                        }
                    }
                    flashState = FlashState.auto;
                } else if (state == FlashState.torch) {
                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        if (!Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            mCamera.setParameters(parameters);
                        }
                    }
                    flashState = FlashState.torch;
                } else if (state == FlashState.on) {
                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                        if (!Camera.Parameters.FLASH_MODE_ON.equals(parameters.getFlashMode())) {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                            mCamera.setParameters(parameters);
                        }
                    }
                    flashState = FlashState.on;
                } else {
                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                        if (!Camera.Parameters.FLASH_MODE_OFF.equals(parameters.getFlashMode())) {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            mCamera.setParameters(parameters);
                        }
                    }

                    flashState = FlashState.off;
                }
            }
        } catch (Exception e) {
            flashState = FlashState.auto;
        }
    }

    /**
     * With no camera open it returns without calling focusCallback. Otherwise it switches to
     * FOCUS_MODE_AUTO and runs one focus scan. On success the continuous mode chosen by
     * useContinuousPicture is restored; on failure the camera stays in auto mode. If auto focus is
     * unsupported, the callback gets false at once.
     */
    public void autoFocus(final boolean useContinuousPicture, final FocusCallback focusCallback) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();

        if (PhotoSaver.containsString(parameters.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_AUTO)) {
            if (!TextUtils.equals(parameters.getFocusMode(), Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            mCamera.setParameters(parameters);
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (success) {
                        // Re-apply previous mode
                        if (useContinuousPicture) {
                            setContinuousPictureFocus();
                        } else {
                            setContinuousVideoFocus();
                        }
                    }
                    if (focusCallback != null) {
                        focusCallback.onFocusComplete(success);
                    }
                }
            });
        } else {
            if (focusCallback != null) {
                focusCallback.onFocusComplete(false);
            }
        }
    }

    /**
     * Maps a zoom factor to a zoom index as (value - 1) * 100, truncated, so each index step
     * counts as 0.01; zoom ratios are not consulted. Example with maxZoom 60: 1.5 sets index 50
     * and returns 1.5; 2.0 gives 100, is clamped to 60 and returns 1.6; 0.8 sets 0 and returns
     * 1.0. With no camera or no zoom support it returns 1.0.
     */
    public float setZoom(float value) {
        if (mCamera == null || mCamera.getParameters() == null) {
            return 1.0f;
        }
        Camera.Parameters parameters = mCamera.getParameters();

        if (parameters.isZoomSupported()) {
            if (value <= 1.0f) {
                parameters.setZoom(0);
                mCamera.setParameters(parameters);
                return 1.0f;
            }
            int realValue = (int) ((value - 1.0f) * 100.0f);
            if (realValue < parameters.getMaxZoom()) {
                parameters.setZoom(realValue);
                mCamera.setParameters(parameters);
                // Returns the requested factor, not the truncated one: 1.505 sets index 50 yet
                // returns 1.505.
                return value;
            } else {
                parameters.setZoom(parameters.getMaxZoom());
                mCamera.setParameters(parameters);
                return (parameters.getMaxZoom() / 100f) + 1;
            }
        }
        return 1.0f;
    }

    public FlashState getFlashState() {
        return flashState;
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        // Closes the current camera, then opens the first camera whose facing differs from
        // cameraId, using that facing value (0 back, 1 front) as the open index. Example: with
        // cameraId 0, camera 0 facing back is skipped, and camera 1 facing front makes cameraId 1.
        // If no camera with another facing exists, the camera stays closed and cameraId is
        // unchanged. Preview display and parameters are not set here, so startPreview must follow.
        close();
        int cameraCount;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();

        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing != cameraId) {
                cameraId = cameraInfo.facing;
                mCamera = Camera.open(cameraId);
                UserPrefs.setOpenCustomFrontCamera(isFrontCamera());
                break;
            }
        }
    }

    /**
     * Cancels any running focus scan before changing mode. Falls back to FOCUS_MODE_AUTO, or keeps
     * the current mode if neither is supported, and writes the parameters in every case.
     */
    private void setContinuousVideoFocus() {
        if (mCamera == null) {
            return;
        }
        mCamera.cancelAutoFocus();
        Camera.Parameters parameters = mCamera.getParameters();
        if (PhotoSaver.containsString(parameters.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            if (!TextUtils.equals(parameters.getFocusMode(), Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
        } else {
            applyAutoFocus(parameters);
        }
        mCamera.setParameters(parameters);
    }


    /**
     * Same steps as setContinuousVideoFocus, with FOCUS_MODE_CONTINUOUS_PICTURE.
     */
    private void setContinuousPictureFocus() {
        if (mCamera == null) {
            return;
        }
        mCamera.cancelAutoFocus();
        Camera.Parameters parameters = mCamera.getParameters();
        if (PhotoSaver.containsString(parameters.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            if (!TextUtils.equals(parameters.getFocusMode(), Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
        } else {
            applyAutoFocus(parameters);
        }
        mCamera.setParameters(parameters);
    }


    /**
     * Only changes the given Parameters; the caller must write them with setParameters.
     */
    private void applyAutoFocus(Camera.Parameters parameters) {
        if (PhotoSaver.containsString(parameters.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_AUTO)) {
            if (!TextUtils.equals(parameters.getFocusMode(), Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
    }

    public Camera.Size getOptimalPreviewSize() {
        return optimalPreviewSize;
    }

    /**
     * Switches the flash off if supported without touching flashState, so getFlashState can still
     * report torch or on afterwards; exceptions are printed and swallowed.
     */
    public void turnOffFlash() {
        try {
            if (mCamera == null || mCamera.getParameters() == null) {
                return;
            }
            Camera.Parameters cameraParams = mCamera.getParameters();

            List<String> flashModes = cameraParams.getSupportedFlashModes();
            if (flashModes != null && flashModes.size() > 0) {
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    if (!Camera.Parameters.FLASH_MODE_OFF.equals(cameraParams.getFlashMode())) {
                        cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(cameraParams);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the package manager about the device as a whole, so it can be true while the current
     * camera, such as a front one, has no flash.
     */
    public boolean hasFlash() {
        return AppContextHolder.getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public int getCameraId() {
        return cameraId;
    }

    public boolean isFrontCamera() {
        return cameraId == 1;
    }

    /**
     * Releases without stopPreview and keeps cameraId, so the next startPreview reopens the same
     * camera.
     */
    public void release() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    public void lock() {
        if (mCamera != null) {
            Logger.d(TAG, "camera lock.");
            mCamera.lock();
        }
    }

    /**
     * Camera.unlock lets another process such as MediaRecorder use the camera, and lock takes it
     * back; both do nothing when no camera is open.
     */
    public void unlock() {
        if (mCamera != null) {
            Logger.d(TAG, "camera unlock.");
            mCamera.unlock();
        }
    }

    /**
     * Device-specific parameter keys; the flip setters write them only when the flattened
     * parameters already contain them.
     */
    private final static String PARAM_VIDEO_FLIP = "video-flip";
    private final static String PARAM_PICTURE_FLIP = "snapshot-picture-flip";

    /**
     * 设置录制时的视频翻转
     * 该方法只用于前置摄像头
     */
    public void setVideoFlip(final String value) {
        // Acts only on camera id 1, with a parameter string containing video-flip=, on Android 9
        // (P) or lower; otherwise it does nothing. Exceptions are printed and swallowed.
        if (mCamera == null || cameraId != 1) {
            return;
        }
        Logger.d(TAG, "setVideoFlip at value:" + value);

        Camera.Parameters params = mCamera.getParameters();
        if (params == null) {
            return;
        }

        try {
            String str = params.flatten();
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                if (!TextUtils.isEmpty(str) && str.contains(PARAM_VIDEO_FLIP + "=")) {
                    params.set(PARAM_VIDEO_FLIP, value);
                    mCamera.setParameters(params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置图片的翻转
     * 该方法只用于前置摄像头
     */
    public void setPictureFlip(final String value) {
        if (mCamera == null || cameraId != 1) {
            return;
        }
        Logger.d(TAG, "setPictureFlip at value:" + value);

        Camera.Parameters params = mCamera.getParameters();
        if (params == null) {
            return;
        }
        try {
            String str = params.flatten();
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                // Matches the key name anywhere in the string, without the = that setVideoFlip
                // requires.
                if (!TextUtils.isEmpty(str) && str.contains(PARAM_PICTURE_FLIP)) {
                    params.set(PARAM_PICTURE_FLIP, value);
                    mCamera.setParameters(params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
