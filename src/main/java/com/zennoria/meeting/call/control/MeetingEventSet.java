/*
 * Fans each meeting and engine event out to registered MeetingEventAdapter instances. It is both
 * their container, through the inherited LinkedHashSet add and remove, and a MeetingEventListener
 * itself. Each callback logs under TAG, apart from a few such as the volume, subtitle, message,
 * reject, mute and config events, then hands a lambda to one of two dispatch helpers. Events
 * carrying a meetingId go through the filtering helper, so only adapters bound to that meeting
 * hear them, while engine-level events go to all adapters. Both helpers walk a snapshot in
 * insertion order, so adapters are notified in the order they were registered.
 */
package com.zennoria.meeting.call.control;

import android.text.TextUtils;

import com.galvonex.log.Logger;
import com.zennoria.meeting.call.request.CommentCtoModel;
import com.zennoria.meeting.sdk.basis.AudioVolumeInfo;
import com.zennoria.meeting.sdk.basis.VideoSize;
import com.zennoria.meeting.sdk.basis.VideoStats;

import java.util.LinkedHashSet;

/**
 * Set semantics mean an adapter instance added twice is stored and notified once; equality is the
 * inherited identity check, since MeetingEventAdapter itself defines no equals.
 */
public class MeetingEventSet extends LinkedHashSet<MeetingEventAdapter> implements MeetingEventListener {
    private static final String TAG = "MeetingEventSet";


    /**
     * Single-method hook, so each event method can pass its adapter call as a lambda to a shared
     * dispatch loop.
     */
    private interface Callback2 {
        void accept(MeetingEventAdapter listener);
    }

    // Iterates over a copy so listeners may add or remove themselves while being notified
    private void formatInstance(Callback2 callback2) {
        // Skips building the snapshot when no adapters are registered. Because iteration runs over
        // the copy, an adapter added during a callback first hears the next event, and one removed
        // mid-dispatch still receives the current one.
        if (this.size() > 0) {
            LinkedHashSet<MeetingEventAdapter> set = new LinkedHashSet<>(this);
            for (MeetingEventAdapter adapter : set) {
                callback2.accept(adapter);
            }
        }
    }

    // Notifies only the listeners registered for the given meeting
    private void formatInstance(String meetId, Callback2 callback2) {
        // Same snapshot rule as the broadcast helper; TextUtils.equals treats two nulls as equal,
        // so a null meetId reaches only adapters built with a null ID.
        if (this.size() > 0) {
            LinkedHashSet<MeetingEventAdapter> set = new LinkedHashSet<>(this);
            for (MeetingEventAdapter adapter : set) {
                // With separate adapters for A, B and a second A, an event for A calls the first
                // and third adapters, in registration order, and skips B.
                if (TextUtils.equals(meetId, adapter.getMeetingId())) {
                    callback2.accept(adapter);
                }
            }
        }
    }


    @Override
    public void onCreateRoom(boolean isSuccess, String message) {
        Logger.d(TAG, "onCreateRoom: ");
        formatInstance(adapter ->
                adapter.onCreateRoom(isSuccess, message));
    }

    @Override
    public void onCloseRoom(boolean isSuccess, String message) {
        Logger.d(TAG, "onCloseRoom: ");
        formatInstance(adapter -> adapter.onCloseRoom(isSuccess, message));
    }

    /**
     * Scoped to the destroyed meeting, so adapters bound to other meetings receive nothing.
     */
    public void onDestroy(final String meetingId) {
        Logger.d(TAG, "onDestroy: ");
        formatInstance(meetingId, adapter -> adapter.onDestroy(meetingId));
    }

    @Override
    public void onLogin(boolean isSuccess, String message) {
        // The log label differs from the method name, so search the logs for onLoginRoom.
        Logger.d(TAG, "onLoginRoom: ");
        formatInstance(adapter -> adapter.onLogin(isSuccess, message));
    }

    @Override
    public void onJoinRoom(boolean isSuccess, String message) {
        Logger.d(TAG, "onJoinRoom: ");
        formatInstance(adapter -> adapter.onJoinRoom(isSuccess, message));
    }

    public void onLogout(boolean isSuccess, String message) {
        Logger.d(TAG, "onLogoutRoom: ");
        formatInstance(adapter -> adapter.onLogout(isSuccess, message));
    }

    @Override
    public void onLeaveRoom(boolean isSuccess, String message) {
        Logger.d(TAG, "onLeaveRoom: ");
        formatInstance(adapter -> adapter.onLeaveRoom(isSuccess, message));
    }

    /**
     * Only adapters of the affected meeting are told, and reason is passed on unchanged.
     */
    public void onKickedByHost(final String meetingId, String reason) {
        Logger.d(TAG, "onKickedByHost: ");
        formatInstance(meetingId, adapter -> adapter.onKickedByHost(meetingId, reason));
    }


    @Override
    public void onMicrophoneEnabled(boolean enabled) {
        Logger.d(TAG, "onMicrophoneEnabled: " + enabled);
        formatInstance(adapter -> adapter.onMicrophoneEnabled(enabled));
    }

    @Override
    public void onAudioRouteChanged(int routing) {
        Logger.d(TAG, "onAudioRouteChanged: " + routing);
        formatInstance(adapter -> adapter.onAudioRouteChanged(routing));

    }

    /**
     * Zero-length reports stop here without a log line or dispatch, so adapters only ever see at
     * least one speaker entry.
     */
    @Override
    public void onAudioVolumeChanged(AudioVolumeInfo[] speakers) {
        if (speakers.length == 0) {
            return;
        }
        formatInstance(adapter -> adapter.onAudioVolumeChanged(speakers));
    }

    /**
     * Broadcast to every adapter without a meeting filter, like the engine warning and error
     * callbacks that follow.
     */
    @Override
    public void onLocalNetworkQuality(int uplinkFlag, int downllinkFlag) {
        Logger.d(TAG, "onLocalNetworkQuality: ");
        formatInstance(adapter -> adapter.onLocalNetworkQuality(uplinkFlag, downllinkFlag));
    }

    @Override
    public void onRemoteVideoChanged(String userId, int action) {
        Logger.d(TAG, "onRemoteVideoChanged: " + userId + "|" + action);
        formatInstance(adapter -> adapter.onRemoteVideoChanged(userId, action));
    }

    @Override
    public void onEngineWarning(int warnCode, String msg) {
        Logger.d(TAG, "onEngineWarning: ");
        formatInstance(adapter -> adapter.onEngineWarning(warnCode, msg));
    }

    /**
     * isFatal is passed through as given; this set takes no action of its own on fatal errors.
     */
    @Override
    public void onEngineError(int errorCode, String mesg, boolean isFatal) {
        Logger.d(TAG, "onEngineError: ");
        formatInstance(adapter -> adapter.onEngineError(errorCode, mesg, isFatal));
    }

    /**
     * id and showPath land in the adapter's oldHostId and newHostId parameters, in that order.
     */
    public void onHostChanged(String meetingId, String id, String showPath, int type) {
        Logger.d(TAG, "onHostChanged: ");
        formatInstance(meetingId, adapter -> adapter.onHostChanged(meetingId, id, showPath, type));

    }

    public void onUserJoined(final String meetingId, final String nameCard, final String showPath) {
        Logger.d(TAG, "onUserJoined: ");
        formatInstance(meetingId, adapter -> adapter.onUserJoined(meetingId, nameCard, showPath));
    }

    public void onUserLeaved(final String meetingId, final String nameCard, final String showPath) {
        Logger.d(TAG, "onUserLeaved: ");
        formatInstance(meetingId, adapter -> adapter.onUserLeaved(meetingId, nameCard, showPath));
    }

    /**
     * Arguments are forwarded by position, so the adapter receives showPath as its second
     * parameter and nameCard as its third.
     */
    public void onUserApply(final String meetingId, final String showPath, final String nameCard) {
        Logger.d(TAG, "onUserApply: " + showPath);
        formatInstance(meetingId, adapter -> adapter.onUserApply(meetingId, showPath, nameCard));

    }

    public void onUserCancelApply(final String meetingId, final String showPath, final String nameCard) {
        Logger.d(TAG, "onUserCancelApply: " + showPath);
        formatInstance(meetingId, adapter -> adapter.onUserCancelApply(meetingId, showPath, nameCard));
    }

    public void onMainScreenChanged(final String meetingId, final String showPath, final String id, int type) {
        Logger.d(TAG, "onMainScreenChanged: " + showPath + "|" + id + "|" + type);
        formatInstance(meetingId, adapter -> adapter.onMainScreenChanged(meetingId, showPath, id, type));
    }

    /**
     * status is passed through, and the filter ensures only this meeting's adapters see the
     * change.
     */
    public void onOnlineChanged(final String meetingId, int status) {
        Logger.d(TAG, "onOnlineChanged: ");
        formatInstance(meetingId, adapter -> adapter.onOnlineChanged(meetingId, status));
    }

    public void onSubtitleSwitchChanged(final String meetingId, boolean isOpen) {
        formatInstance(meetingId, adapter -> adapter.onSubtitleSwitchChanged(meetingId, isOpen));

    }

    /**
     * videoSize is passed by reference, so every adapter sees the same object.
     */
    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Logger.d(TAG, "onVideoSizeChanged: ");
        formatInstance(adapter -> adapter.onVideoSizeChanged(videoSize));
    }

    @Override
    public void onVideoStats(VideoStats videoSize) {
        Logger.d(TAG, "onVideoStats: ");
        formatInstance(adapter -> adapter.onVideoStats(videoSize));
    }

    /**
     * The int flags pass through uninterpreted; meetingId is used here only for filtering.
     */
    public void onUserConMikeChanged(final String meetingId, final String nameCard, final String showPath,
                                     final int privilege, int isAudio, int isVideo, int isMain) {
        Logger.d(TAG, "onUserConMikeChanged: ");
        formatInstance(meetingId, adapter -> adapter.onUserConMikeChanged(meetingId, nameCard, showPath, privilege, isAudio, isVideo, isMain));
    }

    public void onInviteConMike(final String meetingId) {
        Logger.d(TAG, "onInviteConMike: ");
        formatInstance(meetingId, adapter -> adapter.onInviteConMike(meetingId));
    }

    public void onKickConMike(final String meetingId) {
        Logger.d(TAG, "onKickConMike: ");
        formatInstance(meetingId, adapter -> adapter.onKickConMike(meetingId));
    }


    /**
     * currentPage reaches the adapter as newPage, while the share callback just below delivers it
     * as pageIndex instead.
     */
    public void onFlipPage(final String meetingId, final String nameCard, String showPath, int currentPage) {
        Logger.d(TAG, "onFlipPage: ");
        formatInstance(meetingId, adapter -> adapter.onFlipPage(meetingId, nameCard, showPath, currentPage));
    }

    public void onShareFile(final String meetingId, final String nameCard, String showPath, int currentPage) {
        Logger.d(TAG, "onShareFile: ");
        formatInstance(meetingId, adapter -> adapter.onShareFile(meetingId, nameCard, showPath, currentPage));
    }

    public void onShareFileQuit(final String meetingId, final String nameCard, String showPath, String settingType) {
        Logger.d(TAG, "onShareFileQuit: ");
        formatInstance(meetingId, adapter -> adapter.onShareFileQuit(meetingId, nameCard, showPath, settingType));
    }

    public void onShareFileDeleted(final String meetingId, final String nameCard, String showPath, String showPathName) {
        Logger.d(TAG, "onShareFileDeleted");
        formatInstance(meetingId, adapter -> adapter.onShareFileDeleted(meetingId, nameCard, showPath, showPathName));
    }

    /**
     * Each matching adapter receives the same model reference, so any change one adapter makes to
     * it is seen by adapters notified after it.
     */
    public void onMessageReceived(final String meetingId, final CommentCtoModel model) {
        formatInstance(meetingId, adapter -> adapter.onMessageReceived(meetingId, model));
    }

    /**
     * type fills the adapter's fileId parameter.
     */
    public void onConvertFile(final String meetingId, String type, boolean isSuccess, String msg) {
        Logger.d(TAG, "onConvertFile: ");
        formatInstance(meetingId, adapter -> adapter.onConvertFile(meetingId, type, isSuccess, msg));
    }

    public void onShareScreen(final String meetingId, final String nameCard, String showPath) {
        Logger.d(TAG, "onShareScreen: ");
        formatInstance(meetingId, adapter -> adapter.onShareScreen(meetingId, nameCard, showPath));
    }

    /**
     * settingType is delivered as the adapter's details string.
     */
    public void onShareScreenQuit(final String meetingId, final String nameCard, String showPath, String settingType) {
        Logger.d(TAG, "onShareScreenQuit: ");
        formatInstance(meetingId, adapter -> adapter.onShareScreenQuit(meetingId, nameCard, showPath, settingType));

    }

    public void onKick(final String meetingId, final String showPath, final String privilege) {
        Logger.d(TAG, "onKick: ");
        formatInstance(meetingId, adapter -> adapter.onKick(meetingId, showPath, privilege));
    }

    public void onReject(final String meetingId, String showPath) {
        formatInstance(meetingId, adapter -> adapter.onReject(meetingId, showPath));
    }

    /**
     * Scoped like the other meeting events, even though only the meeting ID is passed.
     */
    public void onAgreeApplyMike(String meetingId) {
        Logger.d(TAG, "onAgreeApplyMike: ");
        formatInstance(meetingId, adapter -> adapter.onAgreeApplyMike(meetingId));
    }

    public void onDisagreeApplyMike(String meetingId) {
        Logger.d(TAG, "onDisagreeApplyMike: ");
        formatInstance(meetingId, adapter -> adapter.onDisagreeApplyMike(meetingId));
    }

    public void onModeChanged(final String meetingId, int type) {
        Logger.d(TAG, "onModeChanged: " + type);
        formatInstance(meetingId, adapter -> adapter.onModeChanged(meetingId, type));
    }

    /**
     * mediaType and muted are forwarded untouched and are not logged.
     */
    public void onMuted(final String meetingId, int mediaType, boolean muted) {
        formatInstance(meetingId, adapter -> adapter.onMuted(meetingId, mediaType, muted));
    }

    /**
     * The three flags map in order onto the adapter's audioMuted, videoMuted and chatMuted
     * parameters.
     */
    public void onMuteByHost(final String meetingId, String showPath, boolean mute1, boolean mute2, boolean mute3) {
        Logger.d(TAG, "onMuteByHost: ");
        formatInstance(meetingId, adapter -> adapter.onMuteByHost(meetingId, showPath, mute1, mute2, mute3));
    }

    /**
     * The three ints arrive at the adapter as configType, auditState and camState, delivered only
     * to adapters of the matching meeting.
     */
    public void onMeetingConfigChanged(final String meetingId, String s, int value1, int value2, int value3) {
        formatInstance(meetingId, adapter -> adapter.onMeetingConfigChanged(meetingId, s, value1, value2, value3));
    }

}
