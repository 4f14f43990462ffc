/*
 * Bundles an error's code, type and message into public fields that the constructor sets together.
 */
package com.galvonex.imsdk.core;

public class IMError {

    public int errorCode;
    public int errorType;
    public String errorMsg;

    public IMError(int errorCode, int errorType, String errorMsg) {
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.errorMsg = errorMsg;
    }

}
