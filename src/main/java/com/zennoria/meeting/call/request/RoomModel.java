/*
 * Serializable room description with the creator id, an optional creator PersonDetail, title,
 * duration, user count, and a meeting type that defaults to MeetingCtoModel.MEETING_TYPE_VIDEO.
 * The creator getters prefer the PersonDetail values and fall back when it, or the needed field,
 * is null.
 */
package com.zennoria.meeting.call.request;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

/**
 * 网络返回的meetingBean
 */
public class RoomModel implements IProguardKeeper, Serializable {
    private String creatorUserId;
    /**
     * 创建房间的用户详情
     */
    private PersonDetail personDetail;
    private String id;
    private int meetingType = MeetingCtoModel.MEETING_TYPE_VIDEO;
    private String title;
    private long duration;
    private int userCount;

    public String getCreatorAvatar() {
        // Example: with personDetail null and creatorUserId "u1", this returns "u1" rather than a
        // photo value.
        return personDetail != null && personDetail.photoUrl != null ? personDetail.photoUrl
                : (creatorUserId);
    }

    public String getCreatorName() {
        // Returns an empty string, never null, when the name is unknown.
        return personDetail != null && personDetail.name != null ? personDetail.name : "";
    }

    public String getCreatorUserId() {
        return creatorUserId;
    }

    public long getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public int getMeetingType() {
        return meetingType;
    }

    public String getTitle() {
        return title;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setPersonDetail(PersonDetail personDetail) {
        this.personDetail = personDetail;
    }
}
