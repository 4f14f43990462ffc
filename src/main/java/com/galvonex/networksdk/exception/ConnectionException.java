package com.galvonex.networksdk.exception;

/**
 * No connection to the server could be made (no network, unknown host, refused).
 */
public class ConnectionException extends NetworkException {

    public ConnectionException(Throwable cause) {
        super(cause);
    }
}
