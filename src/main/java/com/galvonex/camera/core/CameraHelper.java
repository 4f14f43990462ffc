/*
 * Computes rotation angles for the legacy Camera API from the display rotation and the camera's
 * sensor orientation. getDisplayOrientation also stores a front camera's sensor orientation in
 * lastOrientation. getMediaRotation later reads that value together with the caller-set
 * displayRotation, so a front-camera getDisplayOrientation call must come first or lastOrientation
 * stays 0.
 */
package com.galvonex.camera.core;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * 描述：处理摄像头方向的辅助工具类
 */
public class CameraHelper {
    private Activity mActivity;
    private int lastOrientation;
    public int displayRotation = 90;

    public CameraHelper(Activity activity) {
        mActivity = activity;
    }

    // This calculates the correct camera display orientation for the hardware
    public int getDisplayOrientation(int cameraId, boolean fixBuggyRotation) {
        int result = 90;
        {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int rotation = mActivity.getWindowManager().getDefaultDisplay()
                    .getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                if (fixBuggyRotation) {
                    result = (360 - result) % 360; // compensate the mirror
                }
                lastOrientation = info.orientation;
            } else { // back-facing
                result = (info.orientation - degrees + 360) % 360;
            }
        }
        return result;
    }

    /**
     * When cameraId equals CAMERA_FACING_FRONT, displayRotation 180 yields 180, 0 yields 270 -
     * lastOrientation (sensor 270 gives 0), and any other value yields lastOrientation; any other
     * cameraId returns displayRotation unchanged.
     */
    public int getMediaRotation(int cameraId) {
        int rotation;
        if (displayRotation == 180) {
            rotation = 180;
        } else {
            if (displayRotation == 0) {
                rotation = 270 - lastOrientation;
            } else {
                rotation = lastOrientation;
            }
        }
        int correctRotation = rotation;
        if (cameraId != Camera.CameraInfo.CAMERA_FACING_FRONT) {
            correctRotation = displayRotation;
        }

        return correctRotation;
    }
}
