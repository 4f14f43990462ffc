/*
 * Gives the base calling class a new NewJoinMeeting(true) and the meeting_video_new layout as its
 * unit resource.
 */
package com.zennoria.meeting.app.unify;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.meeting.common.call.AbsMeetingCallingImpl;
import com.galvonex.meeting.common.join.IJoinMeeting;
import com.zennoria.meeting.app.R;

public class NewMeetingCallingImpl extends AbsMeetingCallingImpl {

    public NewMeetingCallingImpl(PersonDetail detail, String eid) {
        super(detail, eid);
    }

    @Override
    protected IJoinMeeting getJoinMeeting() {
        return new NewJoinMeeting(true);
    }

    @Override
    protected int getUnitRes() {
        return R.layout.meeting_video_new;
    }


}
