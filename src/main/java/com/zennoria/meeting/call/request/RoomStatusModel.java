/*
 * Short room summary with current status, creator id, meeting id, meeting type and user count,
 * extending MeetingStateModel and implementing AbsMeetingPushImpl.RoomInfoToken. All five fields
 * have getters and no setters here.
 */
package com.zennoria.meeting.call.request;

import com.galvonex.meeting.common.push.AbsMeetingPushImpl;
import com.galvonex.request.IProguardKeeper;

/**
 * 房间的信息简要描述 包括当前状态
 */
public class RoomStatusModel extends MeetingStateModel implements AbsMeetingPushImpl.RoomInfoToken, IProguardKeeper {

    /**
     * 房间状态
     */
    private int status;

    /**
     * 创建该会议的用户ID
     */
    private String creatorUserId;

    /**
     * 会议ID
     */
    private String id;

    /**
     * 会议类型
     */
    private int meetingType;

    /**
     * 当前房间人数
     */
    private int userCount;


    public String getCreatorUserId() {
        return creatorUserId;
    }

    public String getId() {
        return id;
    }

    public int getMeetingType() {
        return meetingType;
    }

    public int getStatus() {
        return status;
    }

    public int getUserCount() {
        return userCount;
    }


}
