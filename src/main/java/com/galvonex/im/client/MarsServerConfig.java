package com.galvonex.im.client;

import com.melvenix.android.config.AppConfig;
import com.galvonex.imsdk.mars.service.MarsConfig;

/**
 * Default endpoint: short connections on 38093, long on 38094, no secondary host. Subclasses
 * override only host and ports and inherit the key and client id.
 */
public class MarsServerConfig implements MarsConfig {
    @Override
    public String getHost() {
        return "im-k8s.example";
    }

    @Override
    public int getShortPort() {
        return 38093;
    }

    @Override
    public int getLongPort() {
        return 38094;
    }

    @Override
    public String getSecondaryHost() {
        return "";
    }

    @Override
    public String getPublicKey() {
        return "-----BEGIN PUBLIC KEY-----\nMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCxZSXWsj0AM//CTEaZPeBuZgaQ\nHss+dZ5kyQwWrY7VH7NsEg031BYt6YJc6A+e3GGbvUXiAftniZVpD90EaKg17yju\nIHgmokyeIh0FThwigWyXRkiPH0jR1QexCNcB5Sd6y8zYmnyCgynA63jlqzyukKka\nbc1zjxwkQwXfv0CmSwIDAQAB\n-----END PUBLIC KEY-----";
    }

    @Override
    public String getClientId() {
        return AppConfig.CLIENT_ID;
    }
}
