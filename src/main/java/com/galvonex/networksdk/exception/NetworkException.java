package com.galvonex.networksdk.exception;

import android.text.TextUtils;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.networksdk.R;

/**
 * 网络请求失败. The base of every error a request hands to its callback: the code is -1 and the
 * message the generic network-error text unless a subclass or the constructor gives another.
 */
public class NetworkException extends Exception {

    private String errorMessage;

    public NetworkException() {
    }

    public NetworkException(String errorMessage) {
        super(errorMessage);
        this.errorMessage = errorMessage;
    }

    public NetworkException(Throwable cause) {
        super(cause);
    }

    public int getErrorCode() {
        return -1;
    }

    public String getErrorMessage() {
        return TextUtils.isEmpty(errorMessage) ? ResourceUtils.getString(R.string.network_error) : errorMessage;
    }
}
