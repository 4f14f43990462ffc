/*
 * Callback base with separate failure, success and typed-result hooks.
 */
package com.galvonex.framework.router;

public abstract class RouterResultCallback<CallbackData> implements RouterCallback {
    /**
     * Never calls onResult: a false outcome goes to onFailure, and a true one goes only to
     * onSuccess.
     */
    @Override
    public void onRouteResult(boolean success, Object result) {
        if (!success) {
            onFailure(result);
        } else {
            onSuccess();
        }
    }

    public void onSuccess() {

    }

    public abstract void onResult(boolean success, CallbackData result);

    public void onFailure(Object failResult) {

    }
}
