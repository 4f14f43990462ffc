package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity;

import java.util.List;

/**
 * The config file inside a hybrid package (conf.json or conf.txt). index and intercept may hold
 * ${host}, which is replaced to give appIndex and interceptPath.
 */
public class AssetConfigEntity {
    private String index;
    private String intercept;
    private List<List<String>> routers;
    private String appIndex;
    private String interceptPath;
    private String zipPath;

    public String getIndex() {
        return index;
    }

    public String getIntercept() {
        return intercept;
    }

    public List<List<String>> getRouters() {
        return routers;
    }

    public String getAppIndex() {
        return appIndex;
    }

    public void setAppIndex(String appIndex) {
        this.appIndex = appIndex;
    }

    public String getInterceptPath() {
        return interceptPath;
    }

    public void setInterceptPath(String interceptPath) {
        this.interceptPath = interceptPath;
    }

    public String getZipPath() {
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }
}
