/*
 * Receives local audio and video enabled changes from the engine event handler.
 */
package com.zennoria.meeting.sdk.agora;

/**
 * 本地状态监听器
 */
interface LocalStateListener {
    // 视频,音频状态变更通知
    void onLocalVideoEnabledChanged(boolean videoEnabled);
    void onLocalAudioEnabledChanged(boolean audioEnabled);
}
