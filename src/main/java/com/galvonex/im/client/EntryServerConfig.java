/*
 * Supplies the MarsConfig connection settings as fixed values with the client id from AppConfig;
 * it implements the interface directly, so changes to MarsServerConfig do not reach it, and it
 * returns its primary host as secondary host.
 */
package com.galvonex.im.client;

import com.melvenix.android.config.AppConfig;
import com.galvonex.imsdk.mars.service.MarsConfig;

public class EntryServerConfig implements MarsConfig {
    @Override
    public String getHost() {
        return "im-entry.example";
    }

    @Override
    public int getShortPort() {
        return 8093;
    }

    @Override
    public int getLongPort() {
        return 8094;
    }

    @Override
    public String getSecondaryHost() {
        return "im-entry.example";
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
