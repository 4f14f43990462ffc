/*
 * Drives the legacy android.hardware.Camera API and forwards each preview frame, picture, open,
 * close and error to the one CameraCallback. The camera field is the open state: start does
 * nothing while it is set, and closeCamera clears it. stopped separately gates takePicture, so
 * pictures only go through between a successful start and the next stop.
 */
package com.galvonex.face.util.photo;

import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceView;

/**
 * Opens one camera, shows its preview in a SurfaceView and takes pictures for the face screens.
 * Build it with {@link Builder}, then init, start; stop closes the camera, start opens it again.
 */
public class CameraManager implements Camera.PreviewCallback {
    private final Point previewSize;
    private final int displayRotation;
    private final boolean autoFocus;
    private final SurfaceView previewView;
    private final boolean mirrorEnabled;
    private final CameraCallback callback;
    /**
     * Not final because init may replace an id the device lacks.
     */
    private int cameraId;
    /**
     * Rotation that turns captured images upright, computed in init and passed to onCameraOpened
     * and onPictureTaken.
     */
    private int cameraRotation;
    private Camera camera;
    /**
     * True until start succeeds and again after stop.
     */
    private boolean stopped = true;

    private CameraManager(Builder builder) {
        previewSize = builder.previewSize;
        displayRotation = builder.displayRotation;
        cameraId = builder.cameraId;
        autoFocus = builder.autoFocus;
        previewView = builder.previewView;
        mirrorEnabled = builder.mirrorEnabled;
        callback = builder.callback;
    }

    /**
     * Falls back to the first camera when the wanted one is not on the device.
     */
    public void init() {
        // Ids run from 0 to count - 1, so id 1 on a one-camera device becomes 0; skip init and
        // cameraRotation stays 0.
        if (cameraId >= Camera.getNumberOfCameras()) {
            cameraId = 0;
        }
        cameraRotation = PhotoProcessor.getDisplayRotation(displayRotation, cameraId, false);
    }

    public void start() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            // Without a wanted size, or when findOptimalSize finds none, the camera's default
            // preview size is kept.
            if (previewSize != null) {
                Camera.Size size = PhotoProcessor.findOptimalSize(parameters.getSupportedPreviewSizes(),
                        previewSize.x, previewSize.y);
                if (size != null) {
                    parameters.setPreviewSize(size.width, size.height);
                }
            }
            // Continuous focus is set only when requested and listed as supported; otherwise the
            // camera's default mode stays.
            if (autoFocus && parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            camera.setDisplayOrientation(PhotoProcessor.getDisplayRotation(displayRotation, cameraId, true));
            if (previewView != null) {
                camera.setPreviewDisplay(previewView.getHolder());
            }
            // Frames come back through this object's onPreviewFrame, which hands them to the
            // callback.
            camera.setPreviewCallback(this);
            camera.startPreview();
            // Set only once the preview runs, so a failure above leaves stopped unchanged.
            stopped = false;
            if (callback != null) {
                callback.onCameraOpened(camera, cameraRotation, displayRotation, mirrorEnabled);
            }
        } catch (Exception e) {
            // Releases whatever was opened and clears the field so a later start can retry;
            // cleanup errors are swallowed inside closeCamera.
            closeCamera();
            if (callback != null) {
                callback.onCameraError(e);
            }
        }
    }

    public void takePicture() {
        // The preview stops after a picture, so the caller must call resumePreview to see it
        // again.
        if (camera == null || stopped) {
            return;
        }
        try {
            // Only the JPEG callback is given; shutter and raw callbacks are null.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    if (callback != null) {
                        callback.onPictureTaken(data, cameraRotation, mirrorEnabled);
                    }
                }
            });
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onCameraError(e);
            }
        }
    }

    /**
     * Shows the live preview again after a picture.
     */
    public void resumePreview() {
        // With no open camera this falls back to a full start.
        if (camera == null) {
            start();
            return;
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    public void stop() {
        // onCameraClosed fires only if a camera was open, but stopped is set either way.
        if (camera != null) {
            closeCamera();
            if (callback != null) {
                callback.onCameraClosed();
            }
        }
        stopped = true;
    }

    /**
     * Same as stop; start can open the camera again afterwards.
     */
    public void release() {
        stop();
    }

    public boolean isStopped() {
        return stopped;
    }

    private void closeCamera() {
        // Each step may throw on a camera that never opened or was released; the exception is
        // swallowed so the field is still cleared.
        try {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        } catch (RuntimeException ignore) {
        }
        camera = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (callback != null) {
            callback.onPreviewFrame(data, cam);
        }
    }

    /**
     * Unset fields keep Java defaults: camera 0, rotation 0, no preview size, no focus change, no
     * surface, no mirroring, no callback.
     */
    public static class Builder {
        private Point previewSize;
        private int displayRotation;
        private int cameraId;
        private boolean autoFocus;
        private SurfaceView previewView;
        private boolean mirrorEnabled;
        private CameraCallback callback;

        public Builder setPreviewSize(Point previewSize) {
            this.previewSize = previewSize;
            return this;
        }

        public Builder setDisplayRotation(int displayRotation) {
            this.displayRotation = displayRotation;
            return this;
        }

        public Builder setCameraId(int cameraId) {
            this.cameraId = cameraId;
            return this;
        }

        public Builder setAutoFocus(boolean autoFocus) {
            this.autoFocus = autoFocus;
            return this;
        }

        public Builder setPreviewView(SurfaceView previewView) {
            this.previewView = previewView;
            return this;
        }

        public Builder setMirrorEnabled(boolean mirrorEnabled) {
            this.mirrorEnabled = mirrorEnabled;
            return this;
        }

        public Builder setCameraCallback(CameraCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Only copies the fields; no camera is touched until init and start.
         */
        public CameraManager build() {
            return new CameraManager(this);
        }
    }
}
