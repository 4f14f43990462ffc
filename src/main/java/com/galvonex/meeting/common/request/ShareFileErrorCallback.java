package com.galvonex.meeting.common.request;

/**
 * Passes silent straight to ErrorToastCallback; callers that omit it get false.
 */
public class ShareFileErrorCallback<T> extends ErrorToastCallback<T> {

    public ShareFileErrorCallback() {
        this(false);
    }

    public ShareFileErrorCallback(boolean silent) {
        super(silent);
    }
}
