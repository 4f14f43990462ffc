/*
 * On resume, reads the SendAuth response stored in WechatLoginHelper. When it is a
 * COMMAND_SENDAUTH response carrying a non-empty code, it logs in with type "WECHAT" and that
 * code.
 */
package com.galvonex.account.login.presenter2;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.galvonex.account.login.presenter.LoginPresenter;

/**
 * 微信登录处理器
 *
 */
public class WechatLoginCallbackPresenter extends LoginPresenter {
    public WechatLoginCallbackPresenter(Activity activity) {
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
            // Clearing happens for any non-null response, so a later resume sees null until a new
            // response is stored.
            com.galvonex.account.login.auth.WechatLoginHelper.getInstance().onWechatResponse(null);
        }
    }
}
