/*
 * Callback contract through which camera code reports back to its screen: pictures taken and
 * saved, recording start, tick, save, cancel and failure, camera warnings, focus display and
 * switch failures. It also hands out the SurfaceView used for preview.
 */
package com.galvonex.camera.business;

import android.graphics.Bitmap;
import android.view.SurfaceView;

public interface CaptureErrorListener {
    void onPictureTaken(boolean isReturnFromThirdApp, Bitmap bitmap, boolean isCaptured, int startType, int id);

    void onRecordStart();

    void onSwitchCameraFailed();

    void onRecordCanceled();

    void onRecordTick(long duration);

    void setFocusVisible(boolean isFocusVisible);

    void hideFocus(boolean isFlashVisible);

    SurfaceView getSurfaceView();

    void onPictureSaved(boolean isPortrait, int orientation);

    void onCameraCountChanged(int duration);

    void onVideoSaved(String mVideoPath, long duration);

    void onFocusRequest(float x, float y);

    void onRecordFailed(int errorCode, String errorMessage);

    void onCameraError(int warnCode, String warningMessage);
}
