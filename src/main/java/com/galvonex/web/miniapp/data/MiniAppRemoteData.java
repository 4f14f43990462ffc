/*
 * Carries the three values a remote check returns. RemoteCheckTask downloads the package from url,
 * uses pid as the online version in the appId_pid cache key, and compares auth with the lowercase
 * SHA-1 hex of the downloaded file. The local asset copy reports null instead of an instance.
 */
package com.galvonex.web.miniapp.data;

import com.galvonex.request.IProguardKeeper;

/**
 * 小程序服务器获取到的数据对应的数据类
 *
 */

public final class MiniAppRemoteData implements IProguardKeeper {
    private String url;
    private String pid;
    private String auth;

    public final String getAuth() {
        return this.auth;
    }

    public final String getPid() {
        return this.pid;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setAuth(String auth) {
        this.auth = auth;
    }

    public final void setPid(String pid) {
        this.pid = pid;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public String toString() {
        return "MiniAppRemoteData(url=" + this.url + ", pid=" + this.pid + ", auth=" + this.auth + ")";
    }
}
