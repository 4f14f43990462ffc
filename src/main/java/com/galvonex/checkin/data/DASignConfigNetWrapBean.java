/*
 * Wraps the attendance config reply in four mutable fields, each with a getter and a setter, so
 * the envelope can be filled from a reply or assembled by calling code.
 */
package com.galvonex.checkin.data;

/**
 * Response envelope of the attendance config: success flag, message, code (200 ok) and the
 * versioned config.
 */
public class DASignConfigNetWrapBean {
    private boolean success;
    private String errorMessage;
    /**
     * success and code are separate fields, and nothing here keeps them in step.
     */
    private int code;
    /**
     * Null until set; nothing in this class fills it when success is false.
     */
    private DASignConfigNetBean data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DASignConfigNetBean getData() {
        return data;
    }

    public void setData(DASignConfigNetBean data) {
        this.data = data;
    }
}
