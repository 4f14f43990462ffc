/*
 * Describes one voice channel as listed by AudioListRequest, adding channel fields to the SDK
 * account data from AbsAudioCtoModel. Gson fills the fields from reply keys, fields with
 * initializers keep those values when a key is missing, and the helpers derive the ended state,
 * the single-chat type and a live running duration.
 */
package com.galvonex.meeting.audio.request.model;

import com.google.gson.annotations.SerializedName;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;
import java.util.ArrayList;

public class XVoiceGroup extends AbsAudioCtoModel implements IProguardKeeper, Serializable {
    /**
     * These are the values of fromType; only TYPE_SINGLE_GROUP is tested here, by isSingleType.
     */
    public static final int TYPE_MUTI_GROUP = 0;
    public static final int TYPE_SINGLE_GROUP = 1;
    public static final int TYPE_ADD_START = 2;

    /**
     * 创建时间
     */
    @SerializedName("createTime")
    public long createTime;

    /**
     * 发起方id
     */
    @SerializedName("creatorId")
    public String callCreator;

    /**
     * channelId
     */
    @SerializedName("channelId")
    public String channelId;

    public String appClientVersion;

    /**
     * 标题
     */
    @SerializedName("title")
    public String title;

    @SerializedName("fromType")
    public int fromType = TYPE_MUTI_GROUP;

    /**
     * Zero turns off the live part of getDuration; a nonzero value is subtracted from
     * System.currentTimeMillis.
     */
    public long currentTime;

    @SerializedName("duration")
    public long duration;

    /**
     * 已参与人数
     */
    @SerializedName("userCnt")
    public int userCnt = 0;

    /**
     * 邀请成员id
     */
    @SerializedName("userIds")
    public ArrayList<String> inviteeIds;

    /**
     * 会议状态 0已结束
     */
    @SerializedName("callStatus")
    public int status = 0;

    private boolean shortHandSwitch = true;

    /**
     * callStatus 0 means ended, and because status defaults to 0, a reply without callStatus also
     * reads as ended.
     */
    public boolean isEnd() {
        return status == 0;
    }

    public long getDuration() {
        // For example, duration 60000 with currentTime set 5000 ms ago gives 65000; with
        // currentTime 0 the stored duration is returned unchanged.
        return duration + (currentTime != 0 ? (System.currentTimeMillis() - currentTime) : 0);
    }

    public boolean isShortHandSwitch() {
        return shortHandSwitch;
    }

    public boolean isSingleType() {
        return fromType == TYPE_SINGLE_GROUP;
    }

}
