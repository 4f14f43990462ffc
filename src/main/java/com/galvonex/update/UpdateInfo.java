package com.galvonex.update;

import java.io.Serializable;

/**
 * A released version of the app: its version code, the package's md5 and where to download it
 * (url is the address, downloadUrl the file name the download keeps).
 */
public class UpdateInfo implements Serializable {
    private String versionCode;
    private String md5;
    private String url;
    private String downloadUrl;

    public String getVersionCode() {
        return versionCode;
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
