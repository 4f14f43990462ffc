package com.galvonex.face.util.photo;

import android.hardware.Camera;

/**
 * Events of a {@link CameraManager}. All arrive on the thread that drives the camera (the main
 * thread in the face screens).
 */
public interface CameraCallback {

    void onCameraOpened(Camera camera, int cameraRotation, int screenRotation, boolean isMirror);

    void onCameraClosed();

    void onPreviewFrame(byte[] data, Camera camera);

    /**
     * A JPEG taken by {@link CameraManager#takePicture()}; cameraRotation turns it upright.
     */
    void onPictureTaken(byte[] data, int cameraRotation, boolean isMirror);

    void onCameraError(Exception e);
}
