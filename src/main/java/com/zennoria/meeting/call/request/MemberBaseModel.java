/*
 * Serializable base for a participant's state: camera, microphone, user and co-mic status codes, a
 * mic-application flag, invite and last-join times, and identity strings. Most fields are
 * package-private, so code in the same package can read and write them directly without setters.
 * The numeric status fields start at 0.
 */
package com.zennoria.meeting.call.request;

import java.io.Serializable;

/**
 * 人的基本状态，作为多个请求或者消息响应体的一部分 用作参会者使用
 */
public abstract class MemberBaseModel implements Serializable {

    public static final int STATUS_PHONE = 6;

    public static final int CON_MIKE_STATUS_NONE = 0;

    public static final int CON_MIKE_STATUS_CONNECTED = 4;

    /**
     * 摄像头话筒开关状态
     */
    int cameraStatus = 0;
    /**
     * Shares the camera/microphone comment above and also defaults to 0.
     */
    int mikeStatus = 0;
    /**
     * 用户状态
     */
    int status = 0;
    /**
     * 连麦状态
     */
    int conMikeStatus;
    /**
     * Held separately from conMikeStatus; the two are not linked in this class.
     */
    private boolean applyMike;
    /**
     * 被邀请时间
     */
    long inviteTime;
    private long lastJoinTime;
    /**
     * uid and userId are independent fields with their own setters; nothing here keeps them in
     * step.
     */
    String uid;
    String userId;
    String name;
    String photoUrl;
    String id;
    String companyName;

    public int getCameraStatus() {
        return cameraStatus;
    }

    public int getConMikeStatus() {
        return conMikeStatus;
    }

    public String getId() {
        return id;
    }

    public long getInviteTime() {
        return inviteTime;
    }

    public long getLastJoinTime() {
        return lastJoinTime;
    }

    public int getMikeStatus() {
        return mikeStatus;
    }

    public String getUid() {
        return uid;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isApplyMike() {
        return applyMike;
    }

    public void setApplyMike(boolean applyMike) {
        this.applyMike = applyMike;
    }

    public void setCameraStatus(int cameraStatus) {
        this.cameraStatus = cameraStatus;
    }

    public void setConMikeStatus(int conMikeStatus) {
        this.conMikeStatus = conMikeStatus;
    }

    public void setMikeStatus(int mikeStatus) {
        this.mikeStatus = mikeStatus;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
