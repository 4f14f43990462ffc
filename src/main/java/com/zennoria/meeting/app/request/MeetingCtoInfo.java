/*
 * Carries the parameters of a meeting request. Callers pick one of the three constructors, which
 * set id and possibly ok, and then call only the setters that request needs. The class has no
 * getters, so the values are read by reflection-based serialization such as Gson, which the bizId
 * annotation points to. Fields a caller never sets stay null. The nested DeviceState bundles
 * camera and mike status for the state field.
 */
package com.zennoria.meeting.app.request;

import com.google.gson.annotations.SerializedName;
import com.galvonex.request.IProguardKeeper;

import java.util.List;

public class MeetingCtoInfo implements IProguardKeeper {
    private String id;
    private String targetId;
    private String uid;
    private DeviceState state;
    private Long updateTime;
    private String support;
    /**
     * 摄像头状态（0：关闭，1：开）
     */
    private Integer cameraStatus;
    /**
     * 麦克风状态（0：关闭，1：开）
     */
    private Integer mikeStatus;
    private String userId;
    private String lastId;
    private Integer index;
    private Boolean me;
    private Boolean muteRing;

    private List<String> inviteeIds;
    /**
     * 是否全部操作
     */
    private Boolean all;

    private Integer providerType;

    private List<String> userIds;

    private List<Integer> actions;

    private Integer meetingType;

    private String fileName;
    private String fileId;
    /**
     * Gson maps this field to the JSON name bizId, the same name MeetingStateBean uses for its
     * fileBizId.
     */
    @SerializedName("bizId")
    private String fileBizId;

    private Boolean ok;

    private String newHostId;

    /**
     * Pairs camera and mike status into one nested object for the state field. It has no setters,
     * so its values are fixed when it is constructed.
     */
    public static class DeviceState implements IProguardKeeper {
        private Integer cameraStatus;
        private Integer mikeStatus;

        public DeviceState(Integer cameraStatus, Integer mikeStatus) {
            this.cameraStatus = cameraStatus;
            this.mikeStatus = mikeStatus;
        }
    }

    /**
     * 设备来源
     */
    private Integer platformType;

    /**
     * Leaves every field null until setters are called.
     */
    public MeetingCtoInfo() {

    }

    public MeetingCtoInfo(String id) {
        this.id = id;
    }

    /**
     * Sets id and ok together; the other constructors leave ok null.
     */
    public MeetingCtoInfo(String id, Boolean ok) {
        this.id = id;
        this.ok = ok;
    }

    public void setActions(List<Integer> actions) {
        this.actions = actions;
    }

    public void setAll(Boolean all) {
        this.all = all;
    }

    public void setCameraStatus(Integer cameraStatus) {
        this.cameraStatus = cameraStatus;
    }

    public void setFileBizId(String fileBizId) {
        this.fileBizId = fileBizId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setInviteeIds(List<String> inviteeIds) {
        this.inviteeIds = inviteeIds;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    /**
     * Takes a primitive boolean that is autoboxed into the Boolean field, so once this is called
     * me can no longer be null.
     */
    public void setMe(boolean me) {
        this.me = me;
    }

    public void setMeetingType(Integer meetingType) {
        this.meetingType = meetingType;
    }

    public void setMikeStatus(Integer mikeStatus) {
        this.mikeStatus = mikeStatus;
    }

    public void setMuteRing(Boolean muteRing) {
        this.muteRing = muteRing;
    }

    public void setNewHostId(String newHostId) {
        this.newHostId = newHostId;
    }

    /**
     * Takes an int in the same way, so this setter cannot put platformType back to null.
     */
    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public void setProviderType(Integer providerType) {
        this.providerType = providerType;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public void setState(DeviceState state) {
        this.state = state;
    }

    public void setSupport(String support) {
        this.support = support;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    /**
     * Set only through setSize; like every other field it stays null when its setter is not
     * called.
     */
    private Integer size;

}
