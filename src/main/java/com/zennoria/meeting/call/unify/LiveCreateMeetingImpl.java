package com.zennoria.meeting.call.unify;

/**
 * Type 2, live; the only built-in type that passes a group id and checks for an existing meeting.
 */
public class LiveCreateMeetingImpl extends CallCreateMeetingImpl {

    @Override
    protected int getMeetingType() {
        return 2;
    }

    @Override
    protected boolean needsExistingCheck() {
        return true;
    }
}
