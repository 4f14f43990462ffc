package com.galvonex.im.client;

/**
 * Same ports, key and client id as MarsServerConfig; only the host differs.
 */
public class IpServerConfig extends MarsServerConfig {
    @Override
    public String getHost() {
        return "203.0.113.10";
    }

    @Override
    public int getShortPort() {
        return 38093;
    }

    @Override
    public int getLongPort() {
        return 38094;
    }
}
