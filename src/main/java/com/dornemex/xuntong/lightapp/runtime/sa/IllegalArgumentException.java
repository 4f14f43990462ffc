package com.dornemex.xuntong.lightapp.runtime.sa;

/**
 * Thrown by the bridge when a page's parameters or the host container cannot serve a call.
 */
public class IllegalArgumentException extends java.lang.IllegalArgumentException {

    public IllegalArgumentException(String message) {
        super(message);
    }
}
