/*
 * Wraps one MeetingStateBean, which getMeetingState returns as stored, possibly null, and
 * implements the push layer's RoomInfoToken type.
 */
package com.zennoria.meeting.call.request;

import com.galvonex.meeting.common.push.AbsMeetingPushImpl;
import com.galvonex.request.IProguardKeeper;

public class MeetingStateModel implements AbsMeetingPushImpl.RoomInfoToken, IProguardKeeper {
    private MeetingStateBean meetingState;

    public MeetingStateBean getMeetingState() {
        return meetingState;
    }
}
