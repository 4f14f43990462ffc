/*
 * Callbacks through which LoginPresenter reports code sending, submission and login results to its
 * screen.
 */
package com.galvonex.account.login.presenter;

public interface LoginView2
{
    void onVerifyCodeSent();

    /** 登录完成 */
    void onLoginComplete();

    /** 登录失败 */
    void onLoginError(String message);

    void onPhoneSubmitted(String phone);
}
