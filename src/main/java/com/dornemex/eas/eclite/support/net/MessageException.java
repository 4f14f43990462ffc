package com.dornemex.eas.eclite.support.net;

/**
 * Thrown when a reply cannot be decoded; NetRequestSender turns it into the format-error text.
 */
public class MessageException extends Exception {

    public MessageException(String message) {
        super(message);
    }
}
