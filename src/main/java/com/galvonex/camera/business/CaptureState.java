/*
 * Declares four capture-state constants with no fields or behaviour.
 */
package com.galvonex.camera.business;

/**
 * Desc 拍摄状态（预览、拍照、拍视频中、拍视频完成）
 */
public enum CaptureState {
    shoot_preview,
    take_photo,
    makeVideo,
    completeVideo;
}
