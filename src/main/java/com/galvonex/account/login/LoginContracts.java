/*
 * Login contracts: LoginView adds a loading-state toggle to the base view.
 */
package com.galvonex.account.login;

import com.melvenix.android.base.BaseEvent;
import com.melvenix.android.base.BaseView;

public class LoginContracts {
    public interface LoginView extends BaseView<BaseEvent> {
        void setLoading(boolean isLoading);
    }
}
