/*
 * Adapts the Agora RTC engine to the MeetingDeviceControl interface: it turns string uids into
 * ints, maps small integer codes to SDK values and reports success only when the SDK returns 0.
 * initEngine must run first. Almost every call checks for a null engine and then returns false or
 * does nothing, so calls after release or after a failed init have no effect. One
 * VideoEncoderConfiguration and one ChannelMediaOptions are shared state: video setters change the
 * config and apply it again, while the default-mute setters only change options that joinRoom
 * later hands to the SDK. Local device state comes back through the event handler into
 * PushStreamController, which adds or removes the publish URL.
 */
package com.zennoria.meeting.sdk.agora;

import android.text.TextUtils;
import android.view.SurfaceView;

import com.zennoria.meeting.sdk.basis.AudioEffect;
import com.zennoria.meeting.sdk.basis.AudioFrameCallback;
import com.zennoria.meeting.sdk.basis.BeautyParams;
import com.zennoria.meeting.sdk.basis.ChannelInfo;
import com.zennoria.meeting.sdk.basis.ChatCallback;
import com.zennoria.meeting.sdk.basis.EngineEventListener;
import com.zennoria.meeting.sdk.basis.InitOptions;
import com.zennoria.meeting.sdk.basis.JoinParams;
import com.zennoria.meeting.sdk.basis.MeetingDeviceControl;
import com.zennoria.meeting.sdk.basis.VideoConfig;
import com.zennoria.meeting.sdk.basis.VideoStreamType;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.ChannelMediaOptions;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.Locale;

class AgoraMeetingEngine implements MeetingDeviceControl {
    /**
     * Every caller is told the local uid is "0" by getLocalUid, and the local video canvas in
     * renderView also uses 0.
     */
    static final String defaultUid = String.valueOf(0);
    private static final String TAG = "c";
    /**
     * Sentinel returned by parseUid on failure; a uid string of "-1" parses to this same value and
     * is rejected like an unparsable one.
     */
    private final int invalidUid = -1;
    private final RtmController messageManager = new RtmController();
    private final PushStreamController pushStreamController = new PushStreamController();
    /**
     * The push controller is passed to the event handler as its local-state listener, which ties
     * publish-URL state to local device events.
     */
    private final AgoraEventHandler eventHandler = new AgoraEventHandler(pushStreamController);
    /**
     * Shared encoder config, starting at 640x480, 15 fps, bitrate 0 and adaptive orientation;
     * setVideoConfig, setFrameRate and assistOrientation change this one object and apply it
     * again.
     */
    private final VideoEncoderConfiguration encoderConfig = new VideoEncoderConfiguration(new VideoEncoderConfiguration.VideoDimensions(640,
            480), VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 0,
            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE);
    private RtcEngine rtcEngine;
    /**
     * Cached copies returned by getBeautyParams and isBeautyEnabled; release clears both.
     */
    private BeautyParams beautyParams;
    private boolean beautyEnabled;
    private AudioEffect audioEffect;
    /**
     * Low-stream size from setVideoConfig; both sides must be positive before
     * applySmallStreamParams sends it.
     */
    private int smallStreamWidth;
    private int smallStreamHeight;
    /**
     * Read by joinRoom; the default-mute setters only flip flags here, so they take effect on the
     * next join, and initEngine replaces the object, which drops earlier settings.
     */
    private ChannelMediaOptions channelOptions = new ChannelMediaOptions();

    /**
     * Logs the caller's name when the engine is missing, so a call that was skipped without error
     * can still be traced.
     */
    private boolean isEngineNull(String info) {
        boolean isEngineNull = rtcEngine == null;
        if (isEngineNull) {
            LogUtil.debug("The Engine is null when call \"" + info + "\"");
        }
        return isEngineNull;
    }

    /**
     * Shared by joinRoom and joinRoomWithoutCreating, which differ only in the creating flag given
     * to the event handler. The channel id and flag are set before the uid is checked, so they
     * change even when the join is then rejected.
     */
    private boolean joinRoom(JoinParams params, boolean isCreating) {
        if (isEngineNull("joinRoom")) {
            return false;
        }
        messageManager.setChannelId(params.providerRoomId);
        eventHandler.setCreatingRoom(isCreating);
        int intUid = parseUid(params.uid, "joinRoom");
        if (intUid == invalidUid) {
            return false;
        }
        // Empty optional info.
        int result = rtcEngine.joinChannel(params.token, params.channelId, "", intUid, channelOptions);
        return result == 0;
    }

    private BeautyOptions createBeautyOptions() {
        // Null params yield null options, which setBeautyParams passes straight to the engine.
        if (this.beautyParams == null) return null;
        return new BeautyOptions(beautyParams.lighteningContrastLevel, beautyParams.lighteningLevel, beautyParams.smoothnessLevel,
                beautyParams.rednessLevel);
    }

    /**
     * Callers must have checked rtcEngine first; this method does not.
     */
    private void applySmallStreamParams() {
        LogUtil.debug("checkAndSetSmallStreamParams:width=" + this.smallStreamWidth + ",height=" + this.smallStreamHeight + ",frameRate=" +
                this.encoderConfig.frameRate);
        // A zero or negative side skips the call and leaves the engine's earlier low-stream
        // parameters in place. Example: 320x180 at 15 fps sends
        // {"che.video.lowBitRateStreamParameter":{"width":320,"height":180,"frameRate":15,"bitRate":140}};
        // Locale.US keeps the digits ASCII.
        if (this.smallStreamWidth > 0 && this.smallStreamHeight > 0) {
            this.rtcEngine.setParameters(String.format(Locale.US, "{\"che.video.lowBitRateStreamParameter\":{\"width\":%d,\"height\":%d,\"frameRate\":%d,\"bitRate\":140}}", this.smallStreamWidth,
                    this.smallStreamHeight, this.encoderConfig.frameRate));
        }
    }


    /**
     * Returns the parsed uid or invalidUid. A null or empty uid logs the empty message, while text
     * such as "abc", or a number beyond int range, prints the stack trace and logs the value;
     * methodFlag only labels that log line.
     */
    private int parseUid(String uid, String methodFlag) {
        String errorInfo = "";
        if (!TextUtils.isEmpty(uid)) {
            try {
                return Integer.parseInt(uid);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                errorInfo = methodFlag + ":Uid error. Uid is not a int value,and value = " + uid;
            }
        } else {
            errorInfo = methodFlag + ":Uid error. Uid is empty";
        }
        LogUtil.debug(errorInfo);
        return invalidUid;
    }

    /**
     * The handler learns whether the leave is forced, and messaging is released, before
     * leaveChannel is issued.
     */
    private boolean leaveRoom(boolean force) {
        if (isEngineNull("leaveRoom")) {
            return false;
        }
        eventHandler.setLeavingRoom(force);
        messageManager.release();
        int result = rtcEngine.leaveChannel();
        return result == 0;
    }

    /**
     * 2 maps to fixed landscape, 1 to fixed portrait, and any other value, including 0 or
     * negatives, to adaptive.
     */
    private VideoEncoderConfiguration.ORIENTATION_MODE toOrientationMode(int orientation) {
        if (orientation == 2)
            return VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE;
        if (orientation == 1)
            return VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT;
        return VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE;
    }

    @Override
    public boolean leaveRoom(String extInfo) {
        return leaveRoom(false);
    }

    @Override
    public boolean leaveRoomForced(String param) {
        return leaveRoom(true);
    }

    @Override
    public void addPublishStreamUrl(String pushStreamUrl) {
        if (isEngineNull("addPublishStreamUrl")) {
            return;
        }
        // If a different URL is already published, it is removed first and the flag cleared, so
        // updatePushStreamState will add the new one; the same URL is left in place. An empty new
        // URL removes the old one and then adds nothing, because updatePushStreamState returns
        // early.
        if (pushStreamController.urlAdded && !TextUtils.equals(pushStreamController.pushStreamUrl, pushStreamUrl)) {
            rtcEngine.removePublishStreamUrl(pushStreamController.pushStreamUrl);
            pushStreamController.urlAdded = false;
        }
        pushStreamController.pushStreamUrl = pushStreamUrl;
        pushStreamController.updatePushStreamState();
    }

    @Override
    public void sendMessage(String msg) {
        // No engine check here; messaging goes through RtmController, not rtcEngine.
        messageManager.sendMessage(msg);
    }

    @Override
    public boolean muteRemoteAudioStream(boolean mute, String uid) {
        if (isEngineNull("muteRemoteAudioStream")) {
            return false;
        }
        int intUid = parseUid(uid, "muteRemoteAudioStream");
        if (intUid == invalidUid) {
            return false;
        }
        int result = rtcEngine.muteRemoteAudioStream(Integer.parseInt(uid), mute);
        return result == 0;
    }

    @Override
    public boolean muteRemoteVideoStream(boolean mute, String uid) {
        if (isEngineNull("muteRemoteVideoStream")) {
            return false;
        }
        int intUid = parseUid(uid, "muteRemoteVideoStream");
        if (intUid == invalidUid) {
            return false;
        }
        int result = rtcEngine.muteRemoteVideoStream(intUid, mute);
        return result == 0;
    }

    @Override
    public void setMeetingRoomConfig(int channelProfile, boolean isVideo) {
        if (isEngineNull("setMeetingRoomConfig")){return;}
        // Profile 0 is passed through; every other value becomes 1.
        if (channelProfile == 0) {
            this.rtcEngine.setChannelProfile(0);
        } else {
            this.rtcEngine.setChannelProfile(1);
        }
        // Video mode turns on dual-stream sending and sets the default remote stream type to 1;
        // audio-only mode just disables video.
        if (isVideo) {
            this.rtcEngine.setParameters("{\"che.audio.live_for_comm\":true}");
            this.rtcEngine.enableVideo();
            this.rtcEngine.enableDualStreamMode(true);
            this.rtcEngine.setRemoteDefaultVideoStreamType(1);
        } else {
            this.rtcEngine.disableVideo();
        }

    }

    @Override
    public void renderView(SurfaceView surfaceV, String uid, int renderType, boolean isRemote) {
        if (isEngineNull("renderView")) {
            return;
        }
        int intUid = parseUid(uid, "renderView");
        if (intUid == invalidUid) {
            return;
        }
        // renderType 2 is kept and any other value becomes 1. For the local view the canvas uses
        // uid 0, so the given uid only has to parse as an int.
        int agoraRenderType = 2;
        if (renderType != 2)
            agoraRenderType = 1;
        if (isRemote) {
            this.rtcEngine.setupRemoteVideo(new VideoCanvas(surfaceV, agoraRenderType, intUid));
        } else {
            this.rtcEngine.setupLocalVideo(new VideoCanvas(surfaceV, agoraRenderType, 0));
        }
    }

    @Override
    public void closeView(SurfaceView view, String uid, boolean remote) {
        if (isEngineNull("closeView")) {
            return;
        }
        int intUid = parseUid(uid, "closeView");
        if (intUid == invalidUid) {
            return;
        }
        // A canvas with a null view replaces the earlier one for that uid.
        if (remote) {
            this.rtcEngine.setupRemoteVideo(new VideoCanvas(null, 1, intUid));
        } else {
            this.rtcEngine.setupLocalVideo(new VideoCanvas(null, 1, intUid));
        }
    }

    /**
     * Destroys any earlier global engine before creating one, because the SDK holds a single
     * instance. Exceptions and link errors (no native library) are only printed, which can leave
     * rtcEngine null; every guarded call then fails softly.
     */
    public void initEngine(InitOptions initOptions) {
        try {
            RtcEngine.destroy();
            rtcEngine = RtcEngine.create(initOptions.context, initOptions.appId, eventHandler);
            String logDir = initOptions.logDir;
            // logDir is joined without a separator, so it must end with one: "/sdcard/logs/" gives
            // "/sdcard/logs/meeting-agora.log".
            String logFile = logDir + "meeting-agora.log";
            rtcEngine.setLogFile(logFile);
            rtcEngine.enableAudioVolumeIndication(300, 3, false);
            rtcEngine.enableWebSdkInteroperability(true);
            rtcEngine.enableAudio();
            rtcEngine.setVideoEncoderConfiguration(encoderConfig);
            // Only meetingType 2 uses the second audio-profile argument 3; every other type uses
            // 1.
            if (initOptions.meetingType == 2) {
                rtcEngine.setAudioProfile(0, 3);
            } else {
                rtcEngine.setAudioProfile(0, 1);
            }
            // The handler gets the starting dimensions, so it holds them before any setVideoConfig
            // call.
            eventHandler.setVideoDimensions(encoderConfig.dimensions);
            channelOptions = new ChannelMediaOptions();
            // RTM is set up only when enabled, using its own app id from the options.
            if (initOptions.rtmEnabled) {
                messageManager.init(initOptions.context, initOptions.rtmAppId);
            }

        } catch (Exception | LinkageError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void registerAudioFrameObserver(AudioFrameCallback callback) {
        if (isEngineNull("registerAudioFrameObserver")) {
            return;
        }
        // A null callback passes null to the engine; otherwise frames are wrapped by
        // AudioFrameForwarder, which forwards only recorded audio.
        rtcEngine.registerAudioFrameObserver(callback == null ? null : new AudioFrameForwarder(callback));
        // The recording frame format is set on every call, even when the observer is cleared.
        rtcEngine.setRecordingAudioFrameParameters(16000, 1, 2, 1024);
    }

    @Override
    public void setCallback(EngineEventListener callback) {
        eventHandler.setCallback(callback);
    }

    @Override
    public void setChatCallback(ChatCallback callback) {
        messageManager.setChatCallback(callback);
    }

    @Override
    public void setVideoConfig(VideoConfig config) {
        if (isEngineNull("setVideoConfiguration")) {
            return;
        }
        // The same dimensions object goes into the encoder config and, after the low stream is
        // set, to the event handler.
        VideoEncoderConfiguration.VideoDimensions dimensions = new VideoEncoderConfiguration.VideoDimensions(config.getWidth(),
                config.getHeight());
        encoderConfig.dimensions = dimensions;
        encoderConfig.orientationMode = toOrientationMode(config.getOrientation());

        // The main encoder config is applied before the low stream is set, and the low stream
        // reuses the current frame rate.
        this.rtcEngine.setVideoEncoderConfiguration(encoderConfig);
        this.smallStreamWidth = config.getSmallStreamWidth();
        this.smallStreamHeight = config.getSmallStreamHeight();
        applySmallStreamParams();
        eventHandler.setVideoDimensions(dimensions);
    }

    @Override
    public void setRemoteVideoStreamType(String uid, VideoStreamType streamType) {
        if (isEngineNull("setRemoteVideoStreamType")) {
            return;
        }
        int intUid = parseUid(uid, "setRemoteVideoStreamType");
        if (intUid == invalidUid) {
            return;
        }
        // LOW maps to 1 and every other value, including null, to 0.
        rtcEngine.setRemoteVideoStreamType(intUid, streamType == VideoStreamType.LOW ? 1 : 0);

    }

    @Override
    public void setBeautyParams(boolean enable, BeautyParams params) {
        if (isEngineNull("setBeautyParams")) return;
        // State is stored before the engine call, so the getters reflect the request even if the
        // SDK rejects it.
        this.beautyEnabled = enable;
        this.beautyParams = params;
        rtcEngine.setBeautyEffectOptions(enable, createBeautyOptions());
    }

    @Override
    public boolean login(ChannelInfo channelInfo) {
        eventHandler.notifyLogin();
        messageManager.login(channelInfo.userId, channelInfo.rtmToken);
        return true;
    }

    @Override
    public boolean joinRoom(JoinParams joinParams) {
        return joinRoom(joinParams, true);
    }

    @Override
    public void setRemoteVideoRenderMode(String uid, int renderMode) {
        if (isEngineNull("setRemoteVideoRenderMode")) {
            return;
        }
        int intUid = parseUid(uid, "setRemoteVideoStreamType");
        if (intUid == invalidUid) {
            return;
        }
        // Same mapping as renderView: 2 stays 2, anything else becomes 1; the third argument is
        // fixed at 0.
        int agoraRenderType = 2;
        if (renderMode != 2)
            agoraRenderType = 1;
        rtcEngine.setRemoteRenderMode(intUid, agoraRenderType, 0);
    }

    @Override
    public boolean joinRoomWithoutCreating(JoinParams joinParams) {
        return joinRoom(joinParams, false);
    }

    @Override
    public boolean switchCamera() {
        if (isEngineNull("switchCamera")) {
            return false;
        }
        return rtcEngine.switchCamera() == 0;
    }

    @Override
    public AudioEffect getAudioEffectManager() {
        if (this.audioEffect == null) {
            this.audioEffect = new AudioEffectWrapper(rtcEngine.getAudioEffectManager());

        }
        return this.audioEffect;
    }

    @Override
    public BeautyParams getBeautyParams() {
        return this.beautyParams;
    }

    @Override
    public boolean isBeautyEnabled() {
        return this.beautyEnabled;
    }

    @Override
    public String getLocalUid() {
        return defaultUid;
    }

    @Override
    public int getFrameRate() {
        return encoderConfig.frameRate;
    }

    @Override
    public boolean enableMike(boolean enable) {
        if (isEngineNull("enableLocalAudio")) {
            return false;
        }
        return rtcEngine.enableLocalAudio(enable) == 0;
    }

    @Override
    public boolean muteMike(boolean mute) {
        if (isEngineNull("muteLocalAudio")) {
            return false;
        }
        return rtcEngine.muteLocalAudioStream(mute) == 0;
    }

    @Override
    public boolean enableCamera(boolean enable) {
        if (isEngineNull("enableLocalVideo")) {
            return false;
        }
        return rtcEngine.enableLocalVideo(enable) == 0;
    }

    @Override
    public boolean muteCamera(boolean mute) {
        if (isEngineNull("muteLocalVideo")) {
            return false;
        }
        return this.rtcEngine.muteLocalVideoStream(mute) == 0;
    }

    @Override
    public boolean setDefaultMuteAllRemoteAudioStreams(boolean mute) {
        if (isEngineNull("setDefaultMuteAllRemoteAudioStreams")) {
            return false;
        }
        // Only the option flag changes, with no SDK call, so once the engine exists this always
        // returns true and applies at the next joinRoom.
        this.channelOptions.autoSubscribeAudio = !mute;
        return true;
    }

    @Override
    public boolean muteAllRemoteAudioStreams(boolean mute) {
        if (isEngineNull("muteAllRemoteAudioStreams")) {
            return false;
        }
        return rtcEngine.muteAllRemoteAudioStreams(mute) == 0;
    }

    @Override
    public boolean setDefaultMuteAllRemoteVideoStreams(boolean mute) {
        if (isEngineNull("setDefaultMuteAllRemoteVideoStreams")) {
            return false;
        }
        this.channelOptions.autoSubscribeVideo = !mute;
        return true;
    }

    @Override
    public boolean muteAllRemoteVideoStreams(boolean mute) {
        if (isEngineNull("muteAllRemoteVideoStreams")) {
            return false;
        }
        return rtcEngine.muteAllRemoteVideoStreams(mute) == 0;
    }

    @Override
    public boolean setDefaultAudioRouteToSpeakerphone(boolean defaultToSpeaker) {
        if (isEngineNull("setDefaultAudioRouteToSpeakerphone")) {
            return false;
        }
        return rtcEngine.setDefaultAudioRoutetoSpeakerphone(defaultToSpeaker) == 0;
    }

    @Override
    public boolean enableSpeakerphone(boolean enable) {
        if (isEngineNull("enableSpeakerphone")) {
            return false;
        }
        return rtcEngine.setEnableSpeakerphone(enable) == 0;
    }

    @Override
    public void release() {
        beautyEnabled = false;
        beautyParams = null;
        if (audioEffect != null) {
            audioEffect.stopAllEffects();
            audioEffect = null;
        }
        rtcEngine = null;
        RtcEngine.destroy();
        messageManager.release();
    }

    @Override
    public void setFrameRate(int frameRate) {
        if (isEngineNull("setFrameRate")) {
            return;
        }
        // The new rate is stored first so the low-stream parameters, built from
        // encoderConfig.frameRate, carry it: 30 with a 320x180 low stream sends frameRate 30.
        encoderConfig.frameRate = frameRate;
        applySmallStreamParams();
        rtcEngine.setVideoEncoderConfiguration(encoderConfig);
    }

    @Override
    public void assistOrientation(int orientation) {
        if (isEngineNull("assistOrientation")) {
            return;
        }
        encoderConfig.orientationMode = toOrientationMode(orientation);
        this.rtcEngine.setVideoEncoderConfiguration(encoderConfig);
    }

    @Override
    public boolean setRole(int roleType) {
        if (isEngineNull("setRoleType")) {
            return false;
        }
        // roleType 1 stays 1; any other value becomes 2.
        return this.rtcEngine.setClientRole(roleType == 1 ? 1 : 2) == 0;

    }

    /**
     * Keeps the publish URL in step with local devices: it is published while audio or video is
     * enabled and removed once both are off. urlAdded makes each add or remove reach the SDK once
     * per change, calling the outer rtcEngine directly.
     */
    private class PushStreamController implements LocalStateListener {
        private String pushStreamUrl;
        private boolean audioOpen = false;
        private boolean videoOpen = false;
        private boolean urlAdded = false;

        private void updatePushStreamState() {
            if (TextUtils.isEmpty(this.pushStreamUrl)) {
                return;
            }
            LogUtil.debug("updatePushStreamState: isVideoOpen=" + videoOpen + "|isAudioOpen=" + audioOpen + "|hadAdded=" + urlAdded + "|" +
                    "pushStreamUrl=" + pushStreamUrl + "|thread=" + Thread.currentThread().getName());
            // Example: with a URL set, audio turning on adds it once; video then turning on finds
            // it already added; both turning off removes it.
            if (videoOpen || audioOpen) {
                LogUtil.debug("updatePushStreamState: device is open,ready to add url");
                if (!urlAdded) {
                    LogUtil.debug("updatePushStreamState: real add url");
                    rtcEngine.addPublishStreamUrl(pushStreamUrl, false);
                    this.urlAdded = true;
                } else {
                    LogUtil.debug("updatePushStreamState: had added url before");
                }
            } else {
                LogUtil.debug("updatePushStreamState: device is close,ready to remove url");
                if (urlAdded) {
                    LogUtil.debug("updatePushStreamState: real remove url");
                    rtcEngine.removePublishStreamUrl(pushStreamUrl);
                    this.urlAdded = false;
                } else {
                    LogUtil.debug("updatePushStreamState: had remove url before");
                }
            }
        }

        @Override
        public void onLocalAudioEnabledChanged(boolean isEnabled) {
            // Repeated reports of the same state are ignored, so updatePushStreamState runs only
            // when the state really changes.
            if (this.audioOpen != isEnabled) {
                this.audioOpen = isEnabled;
                updatePushStreamState();
            }
        }

        @Override
        public void onLocalVideoEnabledChanged(boolean isEnabled) {
            // Same change-only rule as audio; either device being open keeps the URL published.
            if (this.videoOpen != isEnabled) {
                this.videoOpen = isEnabled;
                updatePushStreamState();
            }
        }
    }
}
