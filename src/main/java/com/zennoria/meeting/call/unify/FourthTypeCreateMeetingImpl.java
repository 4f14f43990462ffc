package com.zennoria.meeting.call.unify;

/**
 * Type 4, with no type-specific branches in the base class.
 */
public class FourthTypeCreateMeetingImpl extends CallCreateMeetingImpl {
    @Override
    protected int getMeetingType() {
        return 4;
    }
}
