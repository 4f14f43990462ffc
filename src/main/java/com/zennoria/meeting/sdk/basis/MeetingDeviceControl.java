package com.zennoria.meeting.sdk.basis;

import android.view.SurfaceView;

/**
 * One media engine of a meeting: room, local devices, remote streams, video views and effects.
 * Uids are strings; the engine maps them to its own form. Boolean results tell whether the engine
 * accepted the call.
 */
public interface MeetingDeviceControl {

    // ---- room ----

    /**
     * Logs in to the message channel; onLogin follows on the event listener.
     */
    boolean login(ChannelInfo channelInfo);

    /**
     * Creates (joins as the first member) the room; onCreateRoom follows.
     */
    boolean joinRoom(JoinParams joinParams);

    /**
     * Joins a room someone else created; onJoinRoom follows.
     */
    boolean joinRoomWithoutCreating(JoinParams joinParams);

    boolean leaveRoom(String extInfo);

    /**
     * Leaves and closes the room for everyone.
     */
    boolean leaveRoomForced(String param);

    void setMeetingRoomConfig(int channelProfile, boolean isVideo);

    /**
     * 1: broadcaster, anything else: audience.
     */
    boolean setRole(int roleType);

    void setCallback(EngineEventListener callback);

    void setChatCallback(ChatCallback callback);

    void sendMessage(String msg);

    void addPublishStreamUrl(String pushStreamUrl);

    void release();

    // ---- local devices ----

    boolean enableMike(boolean enable);

    boolean muteMike(boolean mute);

    boolean enableCamera(boolean enable);

    boolean muteCamera(boolean mute);

    boolean switchCamera();

    boolean setDefaultAudioRouteToSpeakerphone(boolean defaultToSpeaker);

    boolean enableSpeakerphone(boolean enable);

    void registerAudioFrameObserver(AudioFrameCallback callback);

    AudioEffect getAudioEffectManager();

    // ---- remote streams ----

    boolean muteRemoteAudioStream(boolean mute, String uid);

    boolean muteRemoteVideoStream(boolean mute, String uid);

    boolean muteAllRemoteAudioStreams(boolean mute);

    boolean muteAllRemoteVideoStreams(boolean mute);

    boolean setDefaultMuteAllRemoteAudioStreams(boolean mute);

    boolean setDefaultMuteAllRemoteVideoStreams(boolean mute);

    void setRemoteVideoStreamType(String uid, VideoStreamType streamType);

    void setRemoteVideoRenderMode(String uid, int renderMode);

    // ---- video ----

    /**
     * Shows a user's video in the view; renderType 2 fits, anything else fills.
     */
    void renderView(SurfaceView surfaceV, String uid, int renderType, boolean isRemote);

    void closeView(SurfaceView view, String uid, boolean remote);

    void setVideoConfig(VideoConfig config);

    void setFrameRate(int frameRate);

    int getFrameRate();

    /**
     * 1: portrait, 2: landscape, anything else: follows the device.
     */
    void assistOrientation(int orientation);

    void setBeautyParams(boolean enable, BeautyParams params);

    BeautyParams getBeautyParams();

    boolean isBeautyEnabled();

    /**
     * The uid under which the engine knows the local user.
     */
    String getLocalUid();
}
