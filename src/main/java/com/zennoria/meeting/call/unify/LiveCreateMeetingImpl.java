/*
 * Creates live meetings, the one type for which CallCreateMeetingImpl passes the group id, and
 * turns on needsExistingCheck.
 */
package com.zennoria.meeting.call.unify;

import com.zennoria.meeting.call.request.MeetingCtoModel;

public class LiveCreateMeetingImpl extends CallCreateMeetingImpl {

    @Override
    protected int getMeetingType() {
        return MeetingCtoModel.MEETING_TYPE_LIVE;
    }

    @Override
    protected boolean needsExistingCheck() {
        return true;
    }
}
