package io.agora.rtm;

/**
 * Stand-in for Agora RTM's message: a text message (type 1).
 */
public class RtmMessage {
    private final String text;

    RtmMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public int getMessageType() {
        return 1;
    }
}
