/*
 * Turns incoming meeting commands and pushed chat messages into calls to the onXxx callbacks of
 * MeetingEventSet. parseCmd decodes the JSON object into a MeetingCmdBean and drops events already
 * seen, using isHandle. It then switches on the command name and calls the matching callback with
 * fields picked from the bean. isHandle keeps the latest timestamp per key in userUpdateTimeMap,
 * the only state kept across calls. release empties that map and calls the inherited clear().
 */
package com.zennoria.meeting.call.control;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.zennoria.meeting.call.request.CommentCtoModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MeetingEventHandler extends MeetingEventSet {
    private static final String TAG = "MeetingEventHandler";
    private static final String JOIN = "join";
    private static final String QUIT = "quit";
    private static final String KICK = "kick";
    private static final String REJECT = "reject";
    private static final String BE_KICK = "beKick";
    private static final String MEETING_CONFIG = "meetingConfig";
    private static final String DESTROY = "destroy";
    private static final String CONVERT_FILE = "convertFile";

    //语音连麦
    private static final String APPLY = "applyMike";
    private static final String CANCEL_APPLY = "cancelApplyMike";
    private static final String DISAGREE_APPLY = "disagreeApplyMike";
    private static final String AGREE_APPLY = "agreeApplyMike";
    private static final String INVITE_CON_MIKE = "inviteConMike";
    private static final String KICK_CON_MIKE = "kickConMike";
    private static final String CON_MIKE_STATUS = "conMikeStatus";

    //分享相关
    private static final String SHARE_SCREEN = "shareScreen";
    private static final String QUIT_SHARE_SCREEN = "quitShareScreen";
    private static final String MAIN_SCREEN = "mainScreen";
    private static final String SHARE_FILE = "shareFile";
    private static final String QUIT_SHARE_FILE = "quitShareFile";
    private static final String FLIP_PAGE = "flipPage";
    private static final String DELETE_SHARE_FILE = "deleteShareFile";

    //主持人操作
    private static final String MUTE = "mute";
    private static final String GIVE_HOST = "giveHost";

    private static final String MODE_CHANGED = "modeChange";
    private static final String MUTE_USER = "muteUser";
    private static final String SEND_MESSAGE = "sendMessage";
    private static final String SUBTITLE_SWITCH = "subtitleSwitch";

    /**
     * Latest handled timestamp per de-duplication key. The key is the command name, the bare user
     * id, or the command name plus user id, so the choice decides which events are compared
     * against each other. The map gains one entry per new key until release().
     */
    private Map<String, Long> userUpdateTimeMap = new HashMap<>();

    //区分同一事件，避免重复触发操作
    private boolean isHandle(String key, long value) {
        // Returns true (skip) when the stored time is equal to or later than this one; otherwise
        // it records the new time and returns false. Example: with kick holding 1000, a kick at
        // 999 or 1000 is skipped, and one at 1001 is handled and stored. A missing timestamp
        // decodes as 0, so only the first such event per key gets through.
        Long time = userUpdateTimeMap.get(key);
        if (time != null && time >= value) {
            return true;
        } else {
            userUpdateTimeMap.put(key, value);
            return false;
        }
    }

    /**
     * A payload Gson cannot parse is logged and dropped before any de-duplication entry is
     * written.
     */
    public void parseCmd(String cmd, JSONObject obj) {
        MeetingCmdBean bean;
        try {
            bean = new GsonBuilder().create().fromJson(obj.toString(), MeetingCmdBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }
        // These common fields are read once for all commands; when absent they are null or 0.
        String meetingId = bean.getMeetingId();
        String userId = bean.getUserId();
        String uid = bean.getUid();
        long timestamp = bean.getTimestamp();
        // Switching on a null cmd throws NullPointerException, and a name matching no case
        // dispatches nothing.
        switch (cmd) {
            case JOIN:
                // Join uses the bare user id as key, shared with quit, inviteConMike and
                // conMikeStatus. A join is therefore skipped if any of those commands for the same
                // user already carried an equal or later timestamp.
                if (isHandle(userId, timestamp)) return;
                onUserJoined(meetingId, userId, uid);
                // The online count is forwarded only when the payload has a positive total; an
                // absent total decodes as 0 and is ignored.
                if (bean.getTotal() > 0) {
                    onOnlineChanged(meetingId, bean.getTotal());
                }
                break;
            case QUIT:
                if (isHandle(userId, timestamp)) return;
                onUserLeaved(meetingId, userId, uid);
                if (bean.getTotal() > 0) {
                    onOnlineChanged(meetingId, bean.getTotal());
                }
                break;
            case KICK:
                // Keyed by the command name alone, so kicks for all users share one timestamp
                // line.
                if (isHandle(cmd, timestamp)) return;
                onKick(meetingId, bean.getHostId(), bean.getTargetId());
                break;
            case REJECT:
                if (isHandle(cmd, timestamp)) return;
                onReject(meetingId, userId);
                break;
            case BE_KICK:
                if (isHandle(cmd, timestamp)) return;
                onKickedByHost(meetingId, bean.getHostId());
                break;
            case MEETING_CONFIG:
                if (isHandle(cmd, timestamp)) return;
                onMeetingConfigChanged(meetingId, bean.getTitle(),
                        bean.getPrivacy(), bean.getForward(), bean.getDisplayConnect());
                break;
            case DESTROY:
                // No timestamp check here, so every destroy event is dispatched, repeats included.
                onDestroy(meetingId);
                break;
            case APPLY:
                // The command plus the user id keeps each user's requests apart, e.g. applyMike
                // from two users with the same timestamp is handled for both.
                if (isHandle(cmd + userId, timestamp)) return;
                onUserApply(meetingId, userId, uid);
                break;
            case CANCEL_APPLY:
                if (isHandle(cmd + userId, timestamp)) return;
                onUserCancelApply(meetingId, userId, uid);
                break;
            case DISAGREE_APPLY:
                if (isHandle(cmd, timestamp)) return;
                onDisagreeApplyMike(meetingId);
                break;
            case AGREE_APPLY:
                if (isHandle(cmd, timestamp)) return;
                onAgreeApplyMike(meetingId);
                break;
            case INVITE_CON_MIKE:
                if (isHandle(userId, timestamp)) return;
                onInviteConMike(meetingId);
                break;
            case KICK_CON_MIKE:
                if (isHandle(cmd, timestamp)) return;
                onKickConMike(meetingId);
                break;
            case CON_MIKE_STATUS:
                if (isHandle(userId, timestamp)) return;
                onUserConMikeChanged(meetingId, userId, uid, bean.getConMikeStatus(),
                        bean.getCameraStatus(), bean.getMikeStatus(), bean.getStatus());
                break;
            case SHARE_SCREEN:
                if (isHandle(cmd, timestamp)) return;
                onShareScreen(meetingId, bean.getUserId(), bean.getUid());
                break;
            case QUIT_SHARE_SCREEN:
                if (isHandle(cmd, timestamp)) return;
                onShareScreenQuit(meetingId, bean.getUserId(), bean.getShareScreenUid(),
                        bean.getShareScreenUserId());
                // Quitting a screen share also reports the main screen named by the main* fields;
                // those fields are null or 0 if the payload omits them.
                onMainScreenChanged(meetingId, bean.getMainUserId(), bean.getMainUid(),
                        bean.getCameraStatus());
                break;
            case SHARE_FILE:
                if (isHandle(cmd, timestamp)) return;
                onShareFile(meetingId, bean.getUserId(), bean.getFileBizId(), bean.getIndex());
                break;
            case QUIT_SHARE_FILE:
                if (isHandle(cmd, timestamp)) return;
                onShareFileQuit(meetingId, bean.getUserId(), bean.getFileBizId(),
                        bean.getShareFileUserId());
                onMainScreenChanged(meetingId, bean.getMainUserId(), bean.getMainUid(),
                        bean.getCameraStatus());
                break;
            case FLIP_PAGE:
                if (isHandle(cmd, timestamp)) return;
                onFlipPage(meetingId, bean.getUserId(), bean.getFileBizId(), bean.getIndex());
                break;
            case CONVERT_FILE:
                if (isHandle(cmd, timestamp)) return;
                onConvertFile(meetingId, bean.getFileBizId(), bean.isSuccess(), bean.getMsg());
                break;
            case DELETE_SHARE_FILE:
                if (isHandle(cmd, timestamp)) return;
                onShareFileDeleted(meetingId, bean.getUserId(), bean.getFileBizId(), bean.getCreator());
                break;
            case MUTE:
                if (isHandle(cmd, timestamp)) return;
                // getActions() never returns null, so a missing list means neither device is
                // muted; actions [1] gives muteMike true and muteCamera false.
                boolean muteCamera = bean.getActions().contains(MeetingCmdBean.ACTION_CAMERA);
                boolean muteMike = bean.getActions().contains(MeetingCmdBean.ACTION_MIKE);
                onMuteByHost(meetingId, bean.getHostId(), muteCamera, muteMike, bean.isAll());
                break;
            case MUTE_USER:
                if (isHandle(cmd, timestamp)) return;
                // A missing action reaches onMuted as 0.
                onMuted(meetingId, bean.getAction(), bean.isAll());
                break;
            case GIVE_HOST:
                if (isHandle(cmd, timestamp)) return;
                onHostChanged(meetingId, bean.getHostId(), bean.getNewHostId(), bean.getReason());
                break;
            case MODE_CHANGED:
                // Keyed per user, like applyMike, so mode changes from different users do not
                // suppress each other.
                if (isHandle(cmd + userId, timestamp)) return;
                onModeChanged(meetingId, bean.getMode());
                break;
            case SUBTITLE_SWITCH:
                if (isHandle(cmd, timestamp)) return;
                // Only the value 1 turns subtitles on.
                onSubtitleSwitchChanged(meetingId, bean.getSubtitleSwitch() == 1);
                break;
            case MAIN_SCREEN:
                if (isHandle(cmd, timestamp)) return;
                // Unlike the quit-share cases, this uses the top-level userId and uid as the main
                // screen.
                onMainScreenChanged(meetingId, userId, uid, bean.getCameraStatus());
                break;
        }
    }

    /**
     * Push messages skip de-duplication and are dispatched only when their event is sendMessage;
     * other events are ignored. TextUtils.equals also treats a null event as not matching.
     */
    public void parsePush(String msg) {
        try {
            CommentCtoModel model = new GsonBuilder().create().fromJson(msg, CommentCtoModel.class);
            if (TextUtils.equals(model.getEvent(), SEND_MESSAGE)) {
                onMessageReceived(model.getMeetingId(), model);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Once the timestamps are forgotten, events replayed after release are handled again.
     */
    public void release() {
        userUpdateTimeMap.clear();
        clear();
    }
}
