/*
 * Holds one call option: the string resource used as its label and the Type that picks which
 * meeting creator a click uses.
 */
package com.zennoria.meeting.call;

public class MeetingCallBean {
    public enum Type {
        AUDIO_OLD, LIVE_OLD, LIVE_NEW,
        AUDIO, LIVE, VIDEO
    }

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
