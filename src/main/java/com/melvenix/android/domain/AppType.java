package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * An app that has messages in a group: the filter bar of the group's app-message search.
 */
public class AppType implements Serializable {
    private String appid;
    private String appName;
    private String logoPath;

    public String getAppid() {
        return appid;
    }

    public String getAppName() {
        return appName;
    }

    public String getLogoPath() {
        return logoPath;
    }
}
