/*
 * Provides live-meeting styling for the shared calling banner: the unit string and the color
 * resource ids that AbsMeetingCallingImpl uses. It also supplies the LiveJoinMeeting that performs
 * the join.
 */
package com.galvonex.meeting.live.unify;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.meeting.common.call.AbsMeetingCallingImpl;
import com.galvonex.meeting.common.join.IJoinMeeting;
import com.galvonex.meeting.live.R;

public class LiveMeetingCallingImpl extends AbsMeetingCallingImpl {
    @Override
    protected int getUnitRes() {
        return R.string.meeting_banner_content_single_live_unit;
    }

    @Override
    public int getForeBackground() {
        return R.color.fc6_70;
    }

    @Override
    public int getTitleColor() {
        return R.color.fc25;
    }

    @Override
    public int getNameColor() {
        return R.color.fc1;
    }

    @Override
    public int getControlTextColor() {
        return R.color.fc1;
    }

    /**
     * Passes the person and title unchanged to AbsMeetingCallingImpl.
     */
    public LiveMeetingCallingImpl(PersonDetail personDetail, String title) {
        super(personDetail, title);
    }

    @Override
    protected IJoinMeeting getJoinMeeting() {
        // Creates a new LiveJoinMeeting on each call.
        return new LiveJoinMeeting(true);
    }
}
