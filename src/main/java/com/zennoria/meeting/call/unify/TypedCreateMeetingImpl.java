/*
 * Creates meetings of a type fixed at construction through the shared CallCreateMeetingImpl flow.
 * The existing-meeting check is requested only when MeetingCtoModel reports the type as live.
 */
package com.zennoria.meeting.call.unify;

import com.zennoria.meeting.call.request.MeetingCtoModel;

public final class TypedCreateMeetingImpl extends CallCreateMeetingImpl {
    private final int meetingType;

    public TypedCreateMeetingImpl(int meetingType) {
        this.meetingType = meetingType;
    }

    @Override
    protected int getMeetingType() {
        return meetingType;
    }

    @Override
    protected boolean needsExistingCheck() {
        return MeetingCtoModel.isLiveMeeting(meetingType);
    }
}
