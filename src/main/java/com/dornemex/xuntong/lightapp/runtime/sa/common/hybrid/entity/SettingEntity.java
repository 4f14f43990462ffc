/*
 * A plain holder of appId, loadPath and an enable flag with getters and setters; nothing ties
 * loadPath to appId or checks it.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity;

/**
 * A developer setting that loads a hybrid app from another path.
 */
public class SettingEntity {
    private String appId;
    private String loadPath;
    /**
     * Defaults to false, so isEnable reports off until setEnable(true) is called.
     */
    private boolean enable;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getLoadPath() {
        return loadPath;
    }

    public void setLoadPath(String loadPath) {
        this.loadPath = loadPath;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
