/*
 * Creates meetings of the MEETING_TYPE_PHONE type through the shared CallCreateMeetingImpl flow.
 */
package com.zennoria.meeting.call.unify;

import com.zennoria.meeting.call.request.MeetingCtoModel;

public class FourthTypeCreateMeetingImpl extends CallCreateMeetingImpl {
    @Override
    protected int getMeetingType() {
        return MeetingCtoModel.MEETING_TYPE_PHONE;
    }
}
