package io.agora.rtm;

/**
 * Stand-in for Agora RTM's image message. Nothing delivers one here.
 */
public class RtmImageMessage extends RtmMessage {
    RtmImageMessage(String text) {
        super(text);
    }
}
