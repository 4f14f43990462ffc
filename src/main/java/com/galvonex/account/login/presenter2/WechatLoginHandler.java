/*
 * Turns a stored SendAuth response into a "WECHAT" login on resume, using its code only when the
 * type is COMMAND_SENDAUTH and the code is non-empty.
 */
package com.galvonex.account.login.presenter2;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * 微信登录处理器
 *
 */
public class WechatLoginHandler extends com.galvonex.account.login.presenter.LoginPresenter {
    public WechatLoginHandler(Activity activity) {
        super(activity);
    }

    public void onResume() {
        SendAuth.Resp resp = com.galvonex.account.login.auth.WechatLoginHelper.getInstance().getWechatAuthResp();
        if (resp != null) {
            if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                final String code = resp.code;
                if (!TextUtils.isEmpty(code)) {
                    loginWithPassword(null, null, "WECHAT", code, "0", null);
                }
            }
            // Clearing the stored response here means a later resume finds null and does nothing.
            com.galvonex.account.login.auth.WechatLoginHelper.getInstance().onWechatResponse(null);
        }
    }
}
