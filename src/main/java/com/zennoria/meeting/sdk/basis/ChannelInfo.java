package com.zennoria.meeting.sdk.basis;

/**
 * Identity in the meeting's message channel.
 */
public class ChannelInfo {
    public String userId;
    public String rtmToken;

    @Override
    public String toString() {
        return "userId=" + userId;
    }
}
