package com.tencent.connect.auth;

/**
 * Stand-in for the QQ Open SDK's token: the app id it was made for. No QQ sign-in happens here, so
 * it never holds an access token.
 */
public class QQToken {
    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
