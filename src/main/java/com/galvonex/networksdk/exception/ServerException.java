/*
 * Carries the server's error code, message and optional data; getErrorCode returns that code in
 * place of the base class's -1.
 */
package com.galvonex.networksdk.exception;

/**
 * 服务端返回 success=false: the envelope's errorCode, error message and data.
 */
public class ServerException extends NetworkException {

    private final int errorCode;
    private final String data;

    public ServerException(int errorCode, String errorMessage) {
        // Leaves data null; an empty message still falls back to the generic text.
        this(errorCode, errorMessage, null);
    }

    public ServerException(int errorCode, String errorMessage, String data) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.data = data;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    public String getData() {
        return data;
    }
}
