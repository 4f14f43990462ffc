package com.iflytek.cloud;

/**
 * Stand-in for iFlytek MSC's error: a code and its description.
 */
public class SpeechError extends Exception {
    /** MSC's code for "no usable network connection". */
    static final int ERROR_NO_NETWORK = 20001;

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    static SpeechError noNetwork() {
        return new SpeechError(ERROR_NO_NETWORK, "无有效的网络连接");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
