/*
 * Validates and encrypts a new password, then submits it with a user name and check code as a
 * password-change request. validateAndStorePassword has to return true before changePassword is
 * called, because changePassword sends whatever encryptedPassword holds at that moment, and that
 * is null until a validation has passed. A failed request shows its message as a toast. A
 * successful one saves the user name to preferences and calls the listener.
 */
package com.galvonex.account.login.presenter2;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.ui.utils.ToastHelper;
import com.dornemex.emp.common.DesCrypto;
import com.galvonex.account.login.presenter.LoginPresenter;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.ChangePasswordRequest;

/**
 * 修改密码处理器
 *
 */
public class ChangePasswordPresenter extends LoginPresenter {
    /**
     * Set only by validateAndStorePassword when the password has a valid length; if a later call
     * is rejected, the earlier valid value stays in place.
     */
    private String encryptedPassword;
    private PasswordChangeListener listener;

    public ChangePasswordPresenter(Activity activity) {
        super(activity);
    }

    /**
     * 设置密码修改监听器
     */
    public void setListener(PasswordChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 修改密码
     */
    public void changePassword(final String userName, final String checkCode) {
        ChangePasswordRequest request = new ChangePasswordRequest(userName, encryptedPassword,
                checkCode, new Response.ResponseCallback<Void>() {
            @Override
            protected void onError(NetworkException error) {
                // 错误处理
                ToastHelper.showToast(MelvenixApplication.getContext(), error.getErrorMessage());
            }

            @Override
            protected void onSuccess(Void data) {
                // 成功处理
                UserPrefs.saveCurrentInputUserName(userName);
                // setListener must have been called before the success response arrives.
                listener.onPasswordChanged();
            }
        });
        NetworkManager.getInstance().send(request);
    }

    /**
     * 验证并存储密码
     */
    public boolean validateAndStorePassword(String password, String phone) {
        if (StringUtils2.isEmpty(password)) {
            ToastHelper.showToast(activity, ResourceUtils.getString(R.string.account_17));
            return false;
        }

        // Both bounds are inclusive: passwords of 6 and 18 characters pass, while 5 and 19 show
        // the account_18 toast.
        if (password.length() >= 6 && password.length() <= 18) {
            encryptedPassword = DesCrypto.encryptDes(phone, password);
            return true;
        } else {
            ToastHelper.showToast(activity, ResourceUtils.getString(R.string.account_18));
            return false;
        }
    }

    /**
     * 密码修改监听器接口
     */
    public interface PasswordChangeListener {
        void onPasswordChanged();
    }
}
