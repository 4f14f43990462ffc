/*
 * One row of the call dialog: a label string resource plus the meeting type that decides which
 * creator runs on tap.
 */
package com.galvonex.meeting.call;

import android.support.annotation.StringRes;

public class MeetingCallBean {

    public enum Type {
        AUDIO, LIVE, VIDEO, VIDEO_NEW
    }

    @StringRes
    private int textResId;
    private Type type;

    public MeetingCallBean(int textResId, Type type) {
        this.textResId = textResId;
        this.type = type;
    }

    public int getTextResId() {
        return textResId;
    }

    public Type getType() {
        return type;
    }

}
