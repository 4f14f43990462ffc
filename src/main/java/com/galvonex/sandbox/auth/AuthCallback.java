package com.galvonex.sandbox.auth;

/**
 * 登录认证回调
 */
public interface AuthCallback {
    /** The sandbox login finished with the given status and message. */
    default void onResult(String status, String msg) {
    }
}
