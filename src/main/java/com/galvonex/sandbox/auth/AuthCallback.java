package com.galvonex.sandbox.auth;

/**
 * 登录认证回调
 */
public interface AuthCallback {
}
