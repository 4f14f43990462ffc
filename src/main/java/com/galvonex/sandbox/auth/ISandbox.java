/*
 * Declares sandbox login with a callback, support and enabled checks for an application, and a
 * setter for the auth mode.
 */
package com.galvonex.sandbox.auth;

import android.app.Application;
import android.content.Context;

public interface ISandbox {

    /**
     * 登陆身份认证
     */
    void login(Context context, AuthCallback callback);

    /**
     * 是否支持沙盒模式
     */
    boolean isSupported(Application app);

    boolean isEnabled(Application app);

    void setAuthMode(Context context,int authMode);
}
