package com.zennoria.meeting.call.unify;

/**
 * Type 3, audio communication; creating it requires exactly one invitee.
 */
public class AudioCreateMeetingImpl extends CallCreateMeetingImpl{
    @Override
    protected int getMeetingType() {
        return 3;
    }
}
