/*
 * Overrides only the host and both ports; the secondary host, public key and client id come from
 * MarsServerConfig.
 */
package com.galvonex.im.client;

/**
 * devtest服务器的Mars地址
 */
public class DevTestServerConfig extends MarsServerConfig {
    @Override
    public String getHost() {
        return "im-devtest.example";
    }

    @Override
    public int getShortPort() {
        return 20080;
    }

    @Override
    public int getLongPort() {
        return 20443;
    }
}
