/*
 * Join-meeting result: the meeting state inherited from MeetingStateModel, plus a total and a
 * relate flag.
 */
package com.zennoria.meeting.call.request;

import com.galvonex.request.IProguardKeeper;

/**
 * 加入会议
 */
public class JoinCtoModel extends MeetingStateModel implements IProguardKeeper {
    /**
     * This starts at 1, so isRelated is true unless the data supplies a different value.
     */
    private int relateState = 1;
    private int total;

    public int getTotal() {
        return total;
    }

    public boolean isRelated() {
        return relateState == 1;
    }
}
