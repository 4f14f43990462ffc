/*
 * Holds the application, app key and secret needed to build the Lelink SDK session, plus two
 * optional chained settings. HpplayManager reads them through the package-private getters.
 */
package com.galvonex.hpplay;

import android.app.Application;

public class LelinkConfig {
    private Application application;
    private String appKey;
    private String appSecret;
    /**
     * When true, HpplayManager.init builds the SDK session at once instead of on first use.
     */
    private boolean authorized;
    private String extraOption;

    public LelinkConfig(Application application, String appKey, String appSecret) {
        this.application = application;
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    Application getApplication() {
        return application;
    }

    String getExtraOption() {
        return extraOption;
    }

    String getAppKey() {
        return appKey;
    }

    String getAppSecret() {
        return appSecret;
    }

    boolean isAuth() {
        return authorized;
    }

    public LelinkConfig setAuth(boolean authorized) {
        this.authorized = authorized;
        return this;
    }

    public LelinkConfig setExtraOption(String extraOption) {
        this.extraOption = extraOption;
        return this;
    }
}
