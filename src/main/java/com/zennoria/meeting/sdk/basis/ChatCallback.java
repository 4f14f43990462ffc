package com.zennoria.meeting.sdk.basis;

/**
 * Text messages of the meeting's message channel, and its status (login, join, send).
 */
public interface ChatCallback {

    void onChatMessage(String message);

    void onChatStatus(boolean fail, String status);

    /**
     * A part of the engine that reports to a ChatCallback.
     */
    interface ChannelBindable {
        void setChatCallback(ChatCallback callback);
    }
}
