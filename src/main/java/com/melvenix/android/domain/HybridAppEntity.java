package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * A hybrid (zip-packaged) light app: which package version is used, where it comes from, where
 * it is stored and how its first page and title bar look. {@code download} is true once the
 * package is on the device; {@code assets} is true for a package shipped in the app's assets.
 */
public class HybridAppEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String appId;
    private String env;
    private int version;
    private String codeVersion;
    private int channel;
    private String md5;
    private String downloadUrl;
    /** Package size in bytes, as text (what the downloader takes). */
    private String size;
    private String zipPath;
    private String firstLoadUrl;
    private String baseServerPath;
    /** The package's routes, as JSON. */
    private String routers;
    private String titleBgColor;
    private String titlePbColor;
    private boolean download;
    private boolean assets;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getCodeVersion() {
        return codeVersion;
    }

    public void setCodeVersion(String codeVersion) {
        this.codeVersion = codeVersion;
    }

    public Integer getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    /** The server sends the channel as text; anything that is not a number counts as 0. */
    public void setChannel(String channel) {
        try {
            this.channel = channel == null ? 0 : Integer.parseInt(channel.trim());
        } catch (NumberFormatException e) {
            this.channel = 0;
        }
    }

    public String getMD5() {
        return md5;
    }

    public void setMD5(String md5) {
        this.md5 = md5;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSize(long size) {
        this.size = String.valueOf(size);
    }

    public String getZipPath() {
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    public String getFirstLoadUrl() {
        return firstLoadUrl;
    }

    public void setFirstLoadUrl(String firstLoadUrl) {
        this.firstLoadUrl = firstLoadUrl;
    }

    public String getBaseServerPath() {
        return baseServerPath;
    }

    public void setBaseServerPath(String baseServerPath) {
        this.baseServerPath = baseServerPath;
    }

    public String getRouters() {
        return routers;
    }

    public void setRouters(String routers) {
        this.routers = routers;
    }

    public String getTitleBgColor() {
        return titleBgColor;
    }

    public void setTitleBgColor(String titleBgColor) {
        this.titleBgColor = titleBgColor;
    }

    public String getTitlePbColor() {
        return titlePbColor;
    }

    public void setTitlePbColor(String titlePbColor) {
        this.titlePbColor = titlePbColor;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public boolean isAssert() {
        return assets;
    }

    public void setAssert(boolean assets) {
        this.assets = assets;
    }

    @Override
    public String toString() {
        return "HybridAppEntity{appId=" + appId + ", env=" + env + ", version=" + version
                + ", channel=" + channel + ", md5=" + md5 + ", zipPath=" + zipPath
                + ", firstLoadUrl=" + firstLoadUrl + ", download=" + download + "}";
    }
}
