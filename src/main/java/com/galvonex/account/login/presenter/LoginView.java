package com.galvonex.account.login.presenter;

/**
 * 登录接口
 */
public interface LoginView {
    /**
     * Called when the login flow is done.
     */
    void onFinished();

    /**
     * Called when the account logged in has no phone bound yet.
     */
    void onPhoneNotBound();
}
