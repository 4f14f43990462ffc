/*
 * On resume, takes the pending SendAuth response held by WechatLoginHelper. A response of type
 * COMMAND_SENDAUTH with a non-empty code starts a login of type "WECHAT" using that code. start
 * only defers to the superclass.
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
public class WechatLoginAuthPresenter extends com.galvonex.account.login.presenter.LoginPresenter {
    public WechatLoginAuthPresenter(Activity activity) {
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
            // The stored response is cleared whatever its type or code, so the next resume finds
            // null unless a new response has been stored.
            com.galvonex.account.login.auth.WechatLoginHelper.getInstance().onWechatResponse(null);
        }
    }

    @Override
    public void start() {
        super.start();
    }
}
