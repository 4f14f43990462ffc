/*
 * Creates video meetings through the shared CallCreateMeetingImpl flow.
 */
package com.zennoria.meeting.call.unify;

import com.zennoria.meeting.call.request.MeetingCtoModel;

public class VideoCreateMeetingImpl extends CallCreateMeetingImpl {

    @Override
    protected int getMeetingType() {
        return MeetingCtoModel.MEETING_TYPE_VIDEO;
    }
}
