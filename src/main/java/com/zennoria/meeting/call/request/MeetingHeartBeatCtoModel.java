/*
 * Read-only snapshot of a meeting's running state: host id, the main-screen and screen-sharing
 * participants, a version number and a status.
 */
package com.zennoria.meeting.call.request;

import com.galvonex.request.IProguardKeeper;

public class MeetingHeartBeatCtoModel implements IProguardKeeper {
    private String hostId;
    private String mainScreenUid;
    private String mainScreenUserId;
    private int meetingStatus;// 不结束为1
    private String shareScreenUid;
    private String shareScreenUserId; // 共享屏幕用户id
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
     * Any meetingStatus other than 1 counts as ended, including the default 0 when no status was
     * ever set.
     */
    public boolean isEnd() {
        return meetingStatus != 1;
    }
}
