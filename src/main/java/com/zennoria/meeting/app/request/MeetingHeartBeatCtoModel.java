/*
 * Read-only snapshot of a meeting heartbeat: the host, the main-screen and shared-screen users by
 * both uid and userId, a meeting status and a version number.
 */
package com.zennoria.meeting.app.request;

import com.galvonex.request.IProguardKeeper;

public class MeetingHeartBeatCtoModel implements IProguardKeeper {

    private String hostId;

    private String mainScreenUid;

    private String mainScreenUserId;

    private String shareScreenUid;

    private String shareScreenUserId;

    private int meetingStatus;

    private long version;

    public String getHostId() {
        return hostId;
    }

    public String getMainScreenUid() {
        return mainScreenUid;
    }

    public String getMainScreenUserId() {
        return mainScreenUserId;
    }

    public String getShareScreenUid() {
        return shareScreenUid;
    }

    public String getShareScreenUserId() {
        return shareScreenUserId;
    }

    public long getVersion() {
        return version;
    }

    /**
     * Only status 1 means the meeting is running. Any other value, including 0 when the field is
     * never filled, counts as ended; for example, meetingStatus 2 returns true.
     */
    public boolean isEnd() {
        return meetingStatus != 1;
    }
}
