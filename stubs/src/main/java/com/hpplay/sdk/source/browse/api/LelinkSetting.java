/*
 * Instances come only from the nested builder's build(), and no getter exposes the key or secret
 * afterwards.
 */
package com.hpplay.sdk.source.browse.api;

/**
 * Stand-in for the Lebo casting SDK's settings: the app key and secret.
 */
public class LelinkSetting {
    private final String appKey;
    private final String appSecret;

    private LelinkSetting(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public static class LelinkSettingBuilder {
        private final String appKey;
        private final String appSecret;

        public LelinkSettingBuilder(String appKey, String appSecret) {
            this.appKey = appKey;
            this.appSecret = appSecret;
        }

        public LelinkSetting build() {
            return new LelinkSetting(appKey, appSecret);
        }
    }
}
