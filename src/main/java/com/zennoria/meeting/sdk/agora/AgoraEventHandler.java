/*
 * Translates Agora RTC engine events into calls on the SDK's own EngineEventListener. It passes
 * known codes through or remaps them, rescales volumes, and drops values it does not recognise.
 * Each override calls the base handler first. Every handler that notifies the listener returns
 * early while no callback has been set through setCallback. The creatingRoom and leavingRoom
 * flags, set beforehand, decide which room callback a join or leave event produces. Local audio
 * and video enabled states also go to the LocalStateListener given at construction, and the stored
 * encoder dimensions supply the size reported in local video stats.
 */
package com.zennoria.meeting.sdk.agora;

import com.zennoria.meeting.sdk.basis.EngineEventListener;
import com.zennoria.meeting.sdk.basis.VideoSize;
import com.zennoria.meeting.sdk.basis.VideoStats;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.video.VideoEncoderConfiguration;

class AgoraEventHandler extends IRtcEngineEventHandler {
    /**
     * Configured encoder size; onLocalVideoStats reports these width and height values rather than
     * a measured frame size.
     */
    private VideoEncoderConfiguration.VideoDimensions videoDimensions;
    /**
     * When true, a successful channel join is reported as room creation instead of a plain join,
     * so it must be set before the join completes.
     */
    private boolean creatingRoom;
    /**
     * When true, leaving the channel is reported as leaving the room; otherwise it is reported as
     * closing it.
     */
    private boolean leavingRoom;
    /**
     * Null until setCallback is called; while null, events are only logged or ignored.
     */
    private EngineEventListener engineCallback;
    // 本地状态监听器
    private LocalStateListener stateListener;

    /**
     * The listener is stored as given and called from the local audio and video state handlers
     * without a null check.
     */
    AgoraEventHandler(LocalStateListener listener) {
        super();
        stateListener = listener;
    }

    private boolean hasNoCallback() {
        return null == engineCallback;
    }

    void setCallback(EngineEventListener callback) {
        engineCallback = callback;
    }

    public void setVideoDimensions(VideoEncoderConfiguration.VideoDimensions videoDimensions) {
        this.videoDimensions = videoDimensions;
    }

    /**
     * Reports a successful login straight away with an empty message; nothing is sent when no
     * callback is set.
     */
    void notifyLogin() {
        if (hasNoCallback()) return;

        engineCallback.onLogin(true, "");
    }

    void setCreatingRoom(boolean creatingRoom) {
        this.creatingRoom = creatingRoom;
    }

    void setLeavingRoom(boolean leavingRoom) {
        this.leavingRoom = leavingRoom;
    }

    @Override
    public void onAudioEffectFinished(int soundId) {
        super.onAudioEffectFinished(soundId);
        LogUtil.debug("onAudioEffectFinished: " + soundId);
    }

    @Override
    public void onAudioPublishStateChanged(String channel, int oldState, int newState, int elapseSinceLastState) {
        super.onAudioPublishStateChanged(channel, oldState, newState, elapseSinceLastState);
        LogUtil.debug("onAudioPublishStateChanged: " + channel + "|" + oldState + "|" + newState + "|" + elapseSinceLastState);
    }

    @Override
    public void onAudioRouteChanged(int routing) {
        super.onAudioRouteChanged(routing);
        if (hasNoCallback()) return;

        int adapt;
        // Known route values -1 to 5 pass through unchanged; any other value is dropped, so the
        // listener only ever sees that range.
        switch (routing) {
            case -1:
                adapt = -1;
                break;
            case 0:
                adapt = 0;
                break;
            case 1:
                adapt = 1;
                break;
            case 2:
                adapt = 2;
                break;
            case 3:
                adapt = 3;
                break;
            case 4:
                adapt = 4;
                break;
            case 5:
                adapt = 5;
                break;
            default:
                // 未知类型，不处理
                return;
        }
        engineCallback.onAudioRouteChanged(adapt);
    }

    @Override
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        super.onAudioVolumeIndication(speakers, totalVolume);
        if (hasNoCallback()) return;

        // 音频波动从agora中的值0-255换算成0-100
        com.zennoria.meeting.sdk.basis.AudioVolumeInfo[] adaptVolumes = new com.zennoria.meeting.sdk.basis.AudioVolumeInfo[speakers.length];
        for (int i = 0; i < speakers.length; i++) {
            IRtcEngineEventHandler.AudioVolumeInfo info = speakers[i];
            String uid = String.valueOf(info.uid);
            // 音量由0-255换算成0-100
            int volume = (int) ((info.volume / 255f) * 100);
            adaptVolumes[i] = new com.zennoria.meeting.sdk.basis.AudioVolumeInfo(uid, volume);
        }
        engineCallback.onAudioVolumeChanged(adaptVolumes);
    }

    @Override
    public void onError(int error) {
        super.onError(error);
        LogUtil.debug("onError: " + error);
        if (hasNoCallback()) return;

        // Only codes 2, 3, 5, 7, 101 and 102 are flagged fatal; any other code, such as 17, is
        // passed on as non-fatal with the same message format.
        boolean fatal = 2 == error ||
                3 == error ||
                5 == error ||
                7 == error ||
                101 == error ||
                102 == error;
        engineCallback.onEngineError(error, "Sdk error,errorCode = " + error, fatal);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        super.onJoinChannelSuccess(channel, uid, elapsed);
        if (hasNoCallback()) return;

        if (creatingRoom) {
            engineCallback.onCreateRoom(true, "");
        } else {
            engineCallback.onJoinRoom(true, "");
        }
    }

    /**
     * The leavingRoom flag picks onLeaveRoom or onCloseRoom; the stats argument is not used.
     */
    @Override
    public void onLeaveChannel(RtcStats stats) {
        super.onLeaveChannel(stats);
        if (hasNoCallback()) return;

        if (leavingRoom) {
            engineCallback.onLeaveRoom(true, "");
        } else {
            engineCallback.onCloseRoom(true, "");
        }
    }

    @Override
    public void onLocalAudioStateChanged(int state, int error) {
        super.onLocalAudioStateChanged(state, error);
        LogUtil.debug("onLocalAudioStateChanged: " + state + "|" + error);
        if (hasNoCallback()) return;

        // Only states 2 and 0 fire the microphone callback, with true and false; other states
        // leave it untouched, while the local listener below treats 1 or 2 as enabled.
        if (2 == state) {
            engineCallback.onMicrophoneEnabled(true);
        } else if (0 == state) {
            engineCallback.onMicrophoneEnabled(false);
        }

        stateListener.onLocalAudioEnabledChanged(
                1 == state || 2 == state
        );
    }

    @Override
    public void onLocalVideoStateChanged(int localVideoState, int error) {
        super.onLocalVideoStateChanged(localVideoState, error);
        LogUtil.debug("onLocalVideoStateChanged: " + localVideoState + "|" + error);
        // Because of this early return, the local listener is reached only when an engine callback
        // is set.
        if (hasNoCallback()) return;

        // 本地视频状态变更监听
        stateListener.onLocalVideoEnabledChanged(
                1 == localVideoState || 2 == localVideoState
        );
    }

    @Override
    public void onLocalVideoStats(LocalVideoStats stats) {
        super.onLocalVideoStats(stats);
        if (hasNoCallback()) return;

        // Local stats always use the engine's default uid and the stored encoder dimensions; the
        // frame rate and loss values given for remote stats are not supplied here.
        VideoStats videoStats = new VideoStats(AgoraMeetingEngine.defaultUid,
                videoDimensions.width,
                videoDimensions.height);
        engineCallback.onVideoStats(videoStats);
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        super.onNetworkQuality(uid, txQuality, rxQuality);
        if (hasNoCallback()) return;

        // Only uid 0, the local user, is handled; quality reports for remote users are ignored.
        if (0 == uid) {// 本地网络质量
            int up;
            // Maps 0-2 to 0, 3-5 to 1 and 6 to 2, the same for both directions; any other value on
            // either side drops the whole report. For example, tx 4 and rx 1 give
            // onLocalNetworkQuality(1, 0).
            switch (txQuality) {
                case 0:
                case 1:
                case 2:
                    // 良好
                    up = 0;
                    break;
                case 3:
                case 4:
                case 5:
                    // 较差
                    up = 1;
                    break;
                case 6:
                    // 差
                    up = 2;
                    break;
                default:
                    // 未知的不处理
                    return;
            }
            int down;
            switch (rxQuality) {
                case 0:
                case 1:
                case 2:
                    // 良好
                    down = 0;
                    break;
                case 3:
                case 4:
                case 5:
                    // 较差
                    down = 1;
                    break;
                case 6:
                    // 差
                    down = 2;
                    break;
                default:
                    // 未知的不处理
                    return;
            }
            engineCallback.onLocalNetworkQuality(up, down);
        }
    }

    @Override
    public void onRemoteSubscribeFallbackToAudioOnly(int uid, boolean isFallbackOrRecover) {
        super.onRemoteSubscribeFallbackToAudioOnly(uid, isFallbackOrRecover);
        LogUtil.debug("onRemoteSubscribeFallbackToAudioOnly: " + uid + "|" + isFallbackOrRecover);
    }

    @Override
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
        super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
        LogUtil.debug("onRemoteVideoStateChanged: " + uid + "|" + state + "|" + reason + "|" + elapsed);
        if (hasNoCallback()) return;

        String remoteUid = String.valueOf(uid);
        int adaptState;
        // States 0 to 4 pass through unchanged; any other state is dropped.
        switch (state) {
            case 0:
                adaptState = 0;
                break;
            case 1:
                adaptState = 1;
                break;
            case 2:
                adaptState = 2;
                break;
            case 3:
                adaptState = 3;
                break;
            case 4:
                adaptState = 4;
                break;
            default:
                // 未知状态，不处理
                return;
        }
        engineCallback.onRemoteVideoChanged(remoteUid, adaptState);
    }

    @Override
    public void onRemoteVideoStats(RemoteVideoStats stats) {
        super.onRemoteVideoStats(stats);
        if (hasNoCallback()) return;

        LogUtil.debug("onRemoteVideoStats: " + stats.uid + "|" + stats.width + "|" + stats.height + "|" + stats.rendererOutputFrameRate + "|" + stats.packetLossRate);
        // Remote stats carry the reported width, height, renderer output frame rate and packet
        // loss rate, keyed by the uid as a string.
        VideoStats videoStats = new VideoStats(String.valueOf(stats.uid),
                stats.width, stats.height,
                stats.rendererOutputFrameRate, stats.packetLossRate);
        engineCallback.onVideoStats(videoStats);
    }

    @Override
    public void onVideoPublishStateChanged(String channel, int oldState, int newState, int elapseSinceLastState) {
        super.onVideoPublishStateChanged(channel, oldState, newState, elapseSinceLastState);
        LogUtil.debug("onVideoPublishStateChanged: " + channel + "|" + oldState + "|" + newState + "|" + elapseSinceLastState);
    }

    @Override
    public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
        super.onVideoSizeChanged(uid, width, height, rotation);
        if (hasNoCallback()) return;
        LogUtil.debug("onVideoSizeChanged:" + uid + "|" + width + "|" + height + "|" + rotation);
        VideoSize size = new VideoSize(String.valueOf(uid), width, height, rotation);
        engineCallback.onVideoSizeChanged(size);
    }

    @Override
    public void onWarning(int warn) {
        super.onWarning(warn);
        LogUtil.debug("onWarning: " + warn);
        if (hasNoCallback()) return;

        if (8 == warn ||
                16 == warn) {
            // 不处理的警告
            return;
        }

        // 转换部分警告码，提示内容仍使用原始警告码
        int code = warn;
        // Example: warn 1031 is sent with code 10001, but its message text stays "Sdk
        // warn,warnCode = 1031".
        if (1031 == warn) {
            code = 10001;
        } else if (1032 == warn) {
            code = 10002;
        }
        engineCallback.onEngineWarning(code, "Sdk warn,warnCode = " + warn);
    }
}
