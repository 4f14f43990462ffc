package com.galvonex.meeting.common.list;

import com.galvonex.meeting.common.join.IJoinMeeting;

import java.io.Serializable;

/**
 * A running meeting in the meeting list and banner. Items travel to MeetingListActivity as a
 * Serializable extra.
 */
public abstract class AbsMeetingItem implements Serializable {

    /**
     * When the item was built from the server data, so the shown duration keeps counting.
     */
    private final long createTime = System.currentTimeMillis();

    public abstract String getRoomId();

    public abstract String getTitle();

    public abstract String getCreatorName();

    public abstract String getAvatar();

    public abstract boolean isMeeting();

    public abstract IJoinMeeting getJoinMeetingImpl();

    /**
     * How long the meeting had been running when the server answered, in milliseconds.
     */
    public abstract long getServerDuration();

    /**
     * Number of people in the meeting.
     */
    public abstract int getNum();

    public abstract int getIcon();

    public abstract int getTextColor();

    /**
     * How long the meeting has been running now, in milliseconds.
     */
    public long getDuration() {
        return getServerDuration() + System.currentTimeMillis() - createTime;
    }
}
