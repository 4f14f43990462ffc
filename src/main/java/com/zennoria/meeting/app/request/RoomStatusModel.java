/*
 * Read-only room status: creator, a status code, a user count, and a nested MeetingStateBean that
 * stays null when it is not filled.
 */
package com.zennoria.meeting.app.request;

import com.galvonex.request.IProguardKeeper;

public class RoomStatusModel implements IProguardKeeper {

    private String creatorUserId;

    private int status;

    private int userCount;

    private MeetingStateBean meetingState;

    public String getCreatorUserId() {
        return creatorUserId;
    }

    public MeetingStateBean getMeetingState() {
        return meetingState;
    }

    public int getStatus() {
        return status;
    }

    public int getUserCount() {
        return userCount;
    }
}
