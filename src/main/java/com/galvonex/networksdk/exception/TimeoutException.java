package com.galvonex.networksdk.exception;

/**
 * The server did not answer within the request's timeout.
 */
public class TimeoutException extends NetworkException {

    public TimeoutException(Throwable cause) {
        super(cause);
    }
}
