package com.galvonex.networksdk.exception;

/**
 * The request was cancelled before its result arrived.
 */
public class CanceledException extends NetworkException {

    public CanceledException(Throwable cause) {
        super(cause);
    }
}
