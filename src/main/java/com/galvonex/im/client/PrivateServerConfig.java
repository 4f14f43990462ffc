package com.galvonex.im.client;

import com.melvenix.android.config.AppConfig;
import com.galvonex.imsdk.mars.service.MarsConfig;

/**
 * Standalone MarsConfig with no secondary host. Its ports match DevTestServerConfig and its key
 * text matches EntryServerConfig; each is held separately.
 */
public class PrivateServerConfig implements MarsConfig {
    @Override
    public String getHost() {
        return "im-private.example";
    }

    @Override
    public int getShortPort() {
        return 20080;
    }

    @Override
    public int getLongPort() {
        return 20443;
    }

    @Override
    public String getSecondaryHost() {
        return "";
    }

    @Override
    public String getPublicKey() {
        return "-----BEGIN PUBLIC KEY-----\nMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDG2wgfTaiRBjI9Js4x3e9rOmKW\nCr8ScNnuzrkj7AnJb7JzS8NPgWnqSVFRLrXQrgofj3fARcEWXrcSC638k9EVgdWG\njPtloPenThEFMSN/Lh2wxH3jBF8N2T/vvGl3O19Dz1pxrwCgr8zq7u5mJaiouLYT\nIgta84Bf3mcCErb7cQIDAQAB\n-----END PUBLIC KEY-----";
    }

    @Override
    public String getClientId() {
        return AppConfig.CLIENT_ID;
    }
}
