package com.dornemex.xuntong.lightapp.runtime.sa.operation.data;

import com.galvonex.android.service.base.IProguard;

/**
 * Parameters of config / runtime.auth: the signature the page got from its server and the APIs
 * and events it wants.
 */
public class ConfigJsData implements IProguard {
    private String appId;
    private String nonceStr;
    private String signature;
    private String timeStamp;
    private String[] jsApiList;
    private String[] jsEventList;

    public String getAppId() {
        return appId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getSignature() {
        return signature;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String[] getJsApiList() {
        return jsApiList;
    }

    public String[] getJsEventList() {
        return jsEventList;
    }
}
