package com.galvonex.update;

import java.io.Serializable;

/**
 * A released version of the app, as the update service answers it: its version code (compared
 * with the installed one) and name, what it brings, whether the update is forced, the package's
 * md5 and where to download it (url and downloadUrl: each download manager reads one).
 */
public class UpdateInfo implements Serializable {
    private String versionCode;
    private String versionName;
    private String updateInfo;
    private boolean forceUpdate;
    private String md5;
    private String url;
    private String downloadUrl;

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
