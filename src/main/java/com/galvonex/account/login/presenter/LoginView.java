package com.galvonex.account.login.presenter;

/**
 * 登录接口
 */
public interface LoginView {
    /**
     * Called when the login flow is done.
     */
    default void onFinished() {
    }

    /**
     * Called when the account logged in has no phone bound yet, so the phone must be bound first.
     */
    void goToBindMobile();

    /**
     * The login account was stored (action names the login kind).
     */
    void onAccountSaved(String action);

    /**
     * The stored login account was cleared.
     */
    void onAccountReset(String action);
}
