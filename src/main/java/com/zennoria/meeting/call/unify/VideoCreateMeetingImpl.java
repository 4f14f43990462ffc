package com.zennoria.meeting.call.unify;

/**
 * Type 1, video; it passes no group id.
 */
public class VideoCreateMeetingImpl extends CallCreateMeetingImpl {

    @Override
    protected int getMeetingType() {
        return 1;
    }
}
