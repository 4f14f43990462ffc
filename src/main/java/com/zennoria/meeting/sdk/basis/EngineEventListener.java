package com.zennoria.meeting.sdk.basis;

/**
 * Events of a media engine, in the engine's callback thread.
 */
public interface EngineEventListener {

    void onLogin(boolean isSuccess, String message);

    void onCreateRoom(boolean isSuccess, String message);

    void onJoinRoom(boolean isSuccess, String message);

    void onLeaveRoom(boolean isSuccess, String message);

    void onCloseRoom(boolean isSuccess, String message);

    void onMicrophoneEnabled(boolean enabled);

    /**
     * -1 default, 0 headset, 1 earpiece, 2 headset without mike, 3 speakerphone, 4 loudspeaker,
     * 5 bluetooth headset.
     */
    void onAudioRouteChanged(int routing);

    /**
     * Volumes are 0 to 100.
     */
    void onAudioVolumeChanged(AudioVolumeInfo[] speakers);

    /**
     * 0 good, 1 poor, 2 bad, for each direction.
     */
    void onLocalNetworkQuality(int uplinkQuality, int downlinkQuality);

    void onRemoteVideoChanged(String uid, int state);

    void onEngineWarning(int warnCode, String msg);

    void onEngineError(int errorCode, String msg, boolean isFatal);

    void onVideoSizeChanged(VideoSize videoSize);

    void onVideoStats(VideoStats videoStats);
}
