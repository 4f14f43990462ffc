/*
 * Read-only meeting state: the main-screen holder and camera status, the screen or file sharer,
 * host id, title, duration, participant count, mode, mute flags and the two parties of a call. The
 * SerializedName annotation maps the JSON key bizId onto fileBizId. Getters return stored values,
 * except that getCallBean falls back when no call info is present and isEnd derives the ended
 * state from meetingStatus.
 */
package com.zennoria.meeting.call.request;

import com.google.gson.annotations.SerializedName;
import com.galvonex.request.IProguardKeeper;

public class MeetingStateBean implements IProguardKeeper {
    /**
     * The JSON key bizId is read into this field, so a rename here must keep the annotation.
     */
    @SerializedName("bizId")
    private String fileBizId; // 文件id
    private int index; // 名次(0,1,2,3,....)
    private String mainScreenUid;
    private String mainScreenUserId;
    private String hostId;
    private String shareScreenUid;
    private String shareScreenUserId;
    private String shareFileUserId;
    private String title;
    private long duration;
    private int mainScreenCameraStatus;
    /** 总人数 包括主持人 */
    private int total;
    private int meetingStatus;
    /**
     * 0 自由会议 1主持人模式
     */
    private int mode;
    private CallBean callBean;

    private int mikeCount = -1; // 默认值为-1

    private boolean muteAll = false; // 禁言

    private boolean muteStatus = false; // 当前人员状态 false=未禁言 true=禁言


    public CallBean getCallBean() {
        // When callBean is missing, each call returns a new empty CallBean instead of null, so its
        // getters give null ids. The new instance is not stored.
        return callBean == null ? new CallBean() : callBean;
    }

    public long getDuration() {
        return duration;
    }

    public String getFileBizId() {
        return fileBizId;
    }

    public String getHostId() {
        return hostId;
    }

    public int getIndex() {
        return index;
    }

    public int getMainScreenCameraStatus() {
        return mainScreenCameraStatus;
    }

    public String getMainScreenUid() {
        return mainScreenUid;
    }

    public String getMainScreenUserId() {
        return mainScreenUserId;
    }

    public int getMeetingStatus() {
        return meetingStatus;
    }

    public int getMikeCount() {
        return mikeCount;
    }

    public int getMode() {
        return mode;
    }

    public String getShareFileUserId() {
        return shareFileUserId;
    }

    public String getShareScreenUid() {
        return shareScreenUid;
    }

    public String getShareScreenUserId() {
        return shareScreenUserId;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Same rule as the heartbeat model: any value other than 1, including an unset 0, means the
     * meeting has ended.
     */
    public boolean isEnd() {
        return meetingStatus != 1;
    }

    public boolean isMuteAll() {
        return muteAll;
    }

    public boolean isMuteStatus() {
        return muteStatus;
    }

    /**
     * The two sides of a phone meeting: who called and who was called (user ids).
     */
    public static class CallBean {
        private String callerId;
        private String calleeId;

        public String getCallerId() {
            return callerId;
        }

        public String getCalleeId() {
            return calleeId;
        }

    }
}
