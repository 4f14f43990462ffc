/*
 * Read-only holder for a meeting state and a total count; it has no setters, and ReJoinCtoModel
 * extends it.
 */
package com.zennoria.meeting.app.request;

import com.galvonex.request.IProguardKeeper;

public class JoinCtoModel implements IProguardKeeper {

    /**
     * 会场状态
     */
    private MeetingStateBean meetingState;

    private int total;

    public MeetingStateBean getMeetingState() {
        return meetingState;
    }

    public int getTotal() {
        return total;
    }
}
