/*
 * Carries connection settings in a mutable holder that callers fill through setters and then pass
 * to an IMClient. YunIMMars.login reads the host and MarsConfig from it and hands the whole object
 * to the Mars service as its profile. ServiceIMClient.addListener reads the token, session key,
 * user agent and host.
 */
package com.galvonex.imsdk.core;

import com.galvonex.imsdk.mars.service.MarsConfig;

public class ConnectOptions {

    private String host;
    private String openToken;
    private String sessionKey;
    private String userAgent;

    private MarsConfig marsConfig;


    public void setMarsConfig(MarsConfig config) {
        marsConfig = config;
    }

    public MarsConfig getMarsConfig() {
        return marsConfig;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getHost() {
        return host;
    }

    public String getOpenToken() {
        return openToken;
    }

    public String getUserAgent() {
        return userAgent;
    }


    public void setHost(String host) {
        this.host = host;
    }

    public void setOpenToken(String openToken) {
        this.openToken = openToken;
    }


    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
