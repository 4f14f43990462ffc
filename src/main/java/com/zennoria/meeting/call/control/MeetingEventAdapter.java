/*
 * Gives every meeting and engine callback an empty body, so a listener overrides only the events
 * it needs, and binds each instance to one meeting ID fixed at construction. MeetingEventSet reads
 * that ID through the package-private getter and sends meeting-scoped events, the ones taking a
 * meetingId argument, only to adapters whose ID matches. Engine-level events such as onJoinRoom,
 * onAudioVolumeChanged or onVideoStats reach every registered adapter whatever its ID.
 */
package com.zennoria.meeting.call.control;

import com.zennoria.meeting.call.request.CommentCtoModel;
import com.zennoria.meeting.sdk.basis.AudioVolumeInfo;
import com.zennoria.meeting.sdk.basis.VideoSize;
import com.zennoria.meeting.sdk.basis.VideoStats;

public class MeetingEventAdapter implements MeetingEventListener {

    /**
     * Never reassigned after construction; a null ID matches only events dispatched with a null
     * meetingId, because MeetingEventSet compares with TextUtils.equals.
     */
    private String meetingId;

    public MeetingEventAdapter(String meetingId) {
        this.meetingId = meetingId;
    }

    /**
     * Package-private, so it is visible only within this package, where MeetingEventSet uses it
     * for its filtering dispatch.
     */
    String getMeetingId() {
        return meetingId;
    }

    /**
     * MeetingEventSet calls this on every adapter, with no meeting ID filter.
     */
    @Override
    public void onJoinRoom(boolean isSuccess, String details) {
    }

    @Override
    public void onLeaveRoom(boolean isSuccess, String details) {
    }

    @Override
    public void onLogin(boolean isSuccess, String details) {
    }

    public void onLogout(boolean isSuccess, String details) {
    }

    /**
     * When MeetingEventSet dispatches this, meetingId always equals this adapter's own ID, so
     * overriders need not check it again.
     */
    public void onUserJoined(String meetingId, String nameCard, String showPath) {
    }

    public void onUserLeaved(String meetingId, String nameCard, String showPath) {
    }

    public void onUserApply(String mettingId, String nameCard, String showPath) {
    }

    public void onUserCancelApply(String mettingId, String nameCard, String showPath) {
    }

    public void onInviteConMike(String meetingId) {
    }

    public void onKickConMike(String meetingId) {
    }

    public void onShareScreen(String meetingId, String nameCard, String showPath) {
    }

    public void onShareScreenQuit(String meetingId, String nameCard, String showPath, String details) {
    }

    public void onHostChanged(String meetingId, String oldHostId, String newHostId, int type) {
    }

    public void onShareFile(String meetingId, String nameCard, String showPath, int pageIndex) {
    }

    public void onFlipPage(String meetingId, String nameCard, String showPath, int newPage) {
    }

    public void onSubtitleSwitchChanged(String meetingId, boolean open) {
    }

    public void onShareFileQuit(String meetingId, String nameCard, String showPath, String details) {
    }

    public void onShareFileDeleted(String meetingId, String nameCard, String showPath, String fileName) {
    }

    public void onMeetingConfigChanged(String meetingId, String s, int configType, int auditState, int camState) {
    }

    public void onMainScreenChanged(String meetingId, String nameCard, String showPath, int type) {
    }

    public void onMuteByHost(String meetingId, String nameCard, boolean audioMuted, boolean videoMuted, boolean chatMuted) {
    }

    public void onConvertFile(String meetingId, String fileId, boolean isSuccess, String msg) {
    }

    /**
     * MeetingEventSet sends this only to adapters of the matching meeting.
     */
    public void onAgreeApplyMike(String meetingId) {

    }

    public void onDisagreeApplyMike(String meetingId) {

    }


    public void onMessageReceived(String meetingId, CommentCtoModel model) {
    }

    public void onModeChanged(String meetingId, int type) {
    }

    public void onMuted(String meetingId, int mediaId, boolean state) {
    }

    @Override
    public void onRemoteVideoChanged(String showPath, int state) {
    }

    @Override
    public void onCloseRoom(boolean isSuccess, String details) {
    }

    @Override
    public void onCreateRoom(boolean isSuccess, String details) {
    }


    /**
     * Meeting-scoped, so only adapters whose ID matches the destroyed meeting are told, and
     * adapters bound to other meetings receive nothing.
     */
    public void onDestroy(String meetingId) {

    }

    @Override
    public void onEngineError(int code, String msg, boolean state) {
    }

    @Override
    public void onEngineWarning(int code, String msg) {
    }


    public void onKick(String meetingId, String nameCard, String showPath) {
    }

    public void onKickedByHost(String meetingId, String showPath) {

    }

    @Override
    public void onLocalNetworkQuality(int uplinkQuality, int downlinkQuality) {

    }

    @Override
    public void onMicrophoneEnabled(boolean enabled) {

    }

    public void onOnlineChanged(String meetingId, int status) {
    }

    public void onReject(String meetingId, String nameCard) {

    }


    /**
     * The four int flags arrive unchanged from MeetingEventSet, and nothing here interprets them.
     */
    public void onUserConMikeChanged(String meetingId, String nameCard, String showPath,
                                     int privilege, int isAudio, int isVideo, int isMain) {
    }

    @Override
    public void onAudioRouteChanged(int routing) {
    }

    /**
     * When MeetingEventSet dispatches this, the array is never empty, because zero-length reports
     * are dropped first.
     */
    @Override
    public void onAudioVolumeChanged(AudioVolumeInfo[] speakers) {
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
    }

    @Override
    public void onVideoStats(VideoStats videoSize) {
    }
}
