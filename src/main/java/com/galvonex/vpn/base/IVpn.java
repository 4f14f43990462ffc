package com.galvonex.vpn.base;

import android.content.Context;

/**
 * VPN统一协议
 */
public interface IVpn {

    /**
     * 登录方法
     */
    public void login(Context context, String ip, String username, VpnCallback callback);

    /**
     * Connects with the user's login account and password.
     */
    void connect(Context context, String account, String password, VpnCallback callback);
}
