package com.melvenix.android.util;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat API base class.
 */
public abstract class WXApi {

    private Context context;

    private IWXAPI api;

    public WXApi(Context context) {
        this.context = context;
    }

    /**
     * Created and registered with getAppId's value on the first call only. Later calls return the
     * cached instance, so a different app id has no effect after that.
     */
    protected IWXAPI getApi() {

        if (null != api) {
            return api;
        }

        String appId = getAppId();
        api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
        return api;
    }

    /**
     * Check to see if wechat is installed.
     *
     * @return true for installed, false otherwise.
     */
    protected boolean isWeChatInstalled() {
        return ResourceUtils.isPackageInstalled("com.tencent.mm");
    }

    protected String getAppId() {

        return "YOUR_WECHAT_APP_ID";
    }

}
