/*
 * Contract for driving a camera screen: recording start, stop, cancel and status, flash and torch
 * state, camera switching, picture taking, preview size, the recorded video's path and final
 * teardown.
 */
package com.galvonex.camera.business;

import android.graphics.Point;

/**
 * 音视频工作控制器
 */
public interface CameraDevice {
    /**
     * 开始录制视频
     */
    void startRecording();

    /**
     * 结束录制视频
     */
    void stopRecording();

    /**
     * 是否正在录制视频
     *
     * @return true代表正在录制，反之则相反
     */
    boolean isRecording();

    /**
     * 释放工作资源
     */
    void cancelRecording();

    boolean isFlashAvailable();

    boolean isTorchSupported();

    FlashState getFlashState();

    void switchCamera();

    /**
     * CaptureView.onWindowRotated skips its layout work while this returns null.
     */
    Point getPreviewSize();

    void takePicture();

    String getVideoPath();

    void setFlashState(FlashState flashState);

    void destroy();
}
