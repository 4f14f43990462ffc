package com.melvenix.android.network.exception;

import com.melvenix.android.exception.ExceptionCodeMessage;

/**
 * The error of a background task or request: a message for the user and, when the server gave
 * one, its error code (0 when there is none). A code without message takes the text that
 * ExceptionCodeMessage holds for it.
 */
public class AbsException extends Exception {
    private final int errorCode;

    public AbsException(String message) {
        this(message, null, 0);
    }

    public AbsException(String message, Throwable cause) {
        this(message, cause, 0);
    }

    public AbsException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getStatusCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        String message = getMessage();
        if ((message == null || message.isEmpty()) && errorCode != 0) {
            message = ExceptionCodeMessage.getCodeMsg(errorCode);
        }
        return message;
    }

    public String getMsg() {
        return getErrorMessage();
    }
}
