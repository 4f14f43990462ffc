package com.galvonex.camera.business;

import android.graphics.Bitmap;
import android.view.SurfaceView;

/**
 * Callbacks from capture and recording to the UI. Failures and warnings each carry a numeric code
 * plus a message.
 */
public interface CaptureErrorListener {
    void onCaptureResult(boolean isReturnFromThirdApp, Bitmap bitmap, boolean isCaptured, int startType, int id);

    void onRecordStart();

    void onRecordPause();

    void onRecordResume();

    void onRecordTick(long duration);

    void setFocusVisible(boolean isFocusVisible);

    void setFlashVisible(boolean isFlashVisible);

    SurfaceView getSurfaceView();

    void onOrientationState(boolean isPortrait, int orientation);

    void setRecordProgress(int duration);

    void onVideoSaved(String mVideoPath, long duration);

    void onFocusRequest(float x, float y);

    void onRecordFailed(int errorCode, String errorMessage);

    void onRecordWarning(int warnCode, String warningMessage);
}
