/*
 * Serializable, Gson-mapped description of one video or live meeting session. Each annotated field
 * takes the JSON key named in its SerializedName. The int constants are the values compared
 * against fromType, videoStatus and roomType. A few derived checks read these fields. getDuration
 * adds the time elapsed in the running session to the stored duration, and copyFrom refreshes an
 * existing instance from a newer one.
 */
package com.galvonex.meeting.reservation.request;

import com.google.gson.annotations.SerializedName;
import com.melvenix.android.util.StringUtils;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频会议分组
 */
public class XVideoGroup implements IProguardKeeper, Serializable {

    public static final int TYPE_MUTI_GROUP = 0;//多人会议
    public static final int TYPE_SINGLE_GROUP = 1;
    public static final int TYPE_ADD_START = 2;//添加后开始

    public static final int STATUS_END = 0;
    public static final int STATUS_START = 1;
    public static final int STATUS_PAUSE = 2;
    public static final int STATUS_DISCONNECT = 3;

    public static final int ROOM_TYPE_VIDEO = 1;
    public static final int ROOM_TYPE_LIVE = 2;

    @SerializedName("autoCamera")
    public boolean autoCamera;

    /**
     * 标题
     */
    @SerializedName("title")
    public String title;

    /**
     * 视频会话状态
     * <ul>
     * <li>0-结束</li>
     * <li>1-发起</li>
     * <li>2-暂时离开</li>
     * <li>3-异常断开，可重连</li>
     * </ul>
     */
    @SerializedName("status")
    public int videoStatus = 0;

    @SerializedName("rejoin")
    public boolean rejoin = false;

    /**
     * 显示与处理分组逻辑结构
     * <ul>
     * <li>0-多人视频分组coTalks</li>
     * <li>1-单人视频分组</li>
     * <li>2-多人视频添加</li>
     * </ul>
     */
    @Deprecated
    @SerializedName("fromType")
    public int fromType = TYPE_MUTI_GROUP;

    /**
     * 人数
     */
    @SerializedName("userCnt")
    public int userCnt = 0;

    /**
     * 视频会话状户启动时间
     */
    @SerializedName("createTime")
    public long createTime;

    /**
     * 历史结束时间
     */
    @SerializedName("duration")
    public long duration;

    /**
     * 视频会话的当前用户启动时间
     */
    public long currentTime;

    /**
     * 视频会话状户id
     */
    @SerializedName("creatorUid")
    public String creatorUid;

    @SerializedName("yzjRoomId")
    public String yzjRoomId;

    /**
     * Gson binds by the annotation strings, so the Java names TCRoomId, usrId and usrSig can
     * change freely. The strings themselves must keep matching the JSON keys.
     */
    @SerializedName("providerRoomId")
    public String TCRoomId;

    @SerializedName("providerUsrId")
    public String usrId;

    @SerializedName("providerUsrToken")
    public String usrSig;

    @SerializedName("liveMasterUid")
    public String liveMasterUid;

    @SerializedName("liveMasterSrcType")
    public int videoSrcType = 0;

    @SerializedName("invitationId")
    public String invitationId;

    /**
     * 用户的uid列表
     */
    @SerializedName("userIds")
    public ArrayList<String> userIds;

    @SerializedName("inviteeIds")
    public List<String> inviteeIds;

    /**
     * 视频会议还是视频直播(1-视频会议,2-视频直播)
     */
    @SerializedName("roomType")
    public int roomType = ROOM_TYPE_VIDEO;

    @SerializedName("providerSDKAttrs")
    public ProviderSDKAttrs providerSDKAttrs;

    @SerializedName("userChange")
    public boolean userChange;
    /**
     * 会议是否应该申请升级单群
     */
    @SerializedName("upgradeRemind")
    private boolean upgradeRemind;

    /**
     * Copies are by reference, so userIds and providerSDKAttrs end up shared with the source.
     * autoCamera, rejoin, currentTime, inviteeIds, userChange and upgradeRemind are not copied and
     * keep this instance's values.
     */
    public void copyFrom(XVideoGroup group) {
        this.title = group.title;
        this.videoStatus = group.videoStatus;
        this.fromType = group.fromType;
        this.userCnt = group.userCnt;
        this.createTime = group.createTime;
        this.duration = group.duration;
        this.creatorUid = group.creatorUid;
        this.yzjRoomId = group.yzjRoomId;
        this.TCRoomId = group.TCRoomId;
        this.usrId = group.usrId;
        this.usrSig = group.usrSig;
        this.liveMasterUid = group.liveMasterUid;
        this.videoSrcType = group.videoSrcType;
        this.invitationId = group.invitationId;
        this.userIds = group.userIds;
        this.roomType = group.roomType;
        this.providerSDKAttrs = group.providerSDKAttrs;
    }

    /**
     * 当前会议的总时长
     */
    public long getDuration() {
        // A currentTime of 0 means no session is running, so only the stored duration is returned.
        // Otherwise the milliseconds since currentTime are added. For example, a duration of 60000
        // with currentTime set 5000 ms ago gives 65000.
        return duration + ((0 != currentTime) ? (System.currentTimeMillis() - currentTime) : 0);
    }

    /**
     * 是否是多群聊中的两个人之间的音视频
     */
    public boolean is2PersonFromMultiGroup() {
        // True only with exactly one invitee and fromType equal to TYPE_ADD_START. A null list, an
        // empty list, or two or more invitees all give false.
        return inviteeIds != null && inviteeIds.size() == 1 && fromType == TYPE_ADD_START;
    }

    /**
     * 当前组是否处于准备房间阶段
     */
    public boolean isPrepareRoom() {
        // The room counts as being prepared until yzjRoomId is filled in. No other field is
        // consulted.
        return StringUtils.isEmpty(yzjRoomId);
    }

    /**
     * 是否是是单人视频
     */
    public boolean isSingleType() {
        return TYPE_SINGLE_GROUP == fromType;
    }

    /**
     * 会议是否应该申请升级单群
     */
    public boolean isUpgradeRemind() {
        return upgradeRemind;
    }

    /**
     * 是否是视频会议
     */
    public boolean isVideoRoomType() {
        return roomType == ROOM_TYPE_VIDEO;
    }

    public void setUpgradeRemind(boolean upgradeRemind) {
        this.upgradeRemind = upgradeRemind;
    }

    /**
     * Holds the nested providerSDKAttrs JSON object. A key absent from the JSON leaves its int at
     * 0.
     */
    public static class ProviderSDKAttrs implements IProguardKeeper, Serializable {

        @SerializedName("sdkAppId")
        public int sdkAppId;

        @SerializedName("accountType")
        public int accountType;

    }
}
