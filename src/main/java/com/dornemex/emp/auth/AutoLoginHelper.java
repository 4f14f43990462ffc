package com.dornemex.emp.auth;

import android.app.Activity;

import com.dornemex.eas.eclite.support.net.RequestChain;
import com.dornemex.emp.login.LoginHelper;
import com.galvonex.networksdk.network.Response;

/**
 * Signs in again with the stored account and password (LoginHelper.login), telling the listener
 * each answer and, on success, that the login is done.
 */
public final class AutoLoginHelper {
    private AutoLoginHelper() {
    }

    public static RequestChain login(Activity activity, LoginListener listener) {
        return LoginHelper.login(activity, listener);
    }

    public static class LoginListener extends LoginHelper.LoginCallback {

        public boolean onLoginSuccess() {
            return true;
        }

        public boolean onResponse(Response response) {
            return true;
        }

        @Override
        public boolean onLoginResult(Response response) {
            boolean handled = onResponse(response);
            return response.isSuccess() ? onLoginSuccess() : handled;
        }
    }
}
