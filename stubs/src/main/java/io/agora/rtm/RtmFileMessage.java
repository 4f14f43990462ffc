package io.agora.rtm;

/**
 * Stand-in for Agora RTM's file message. Nothing delivers one here.
 */
public class RtmFileMessage extends RtmMessage {
    RtmFileMessage(String text) {
        super(text);
    }
}
