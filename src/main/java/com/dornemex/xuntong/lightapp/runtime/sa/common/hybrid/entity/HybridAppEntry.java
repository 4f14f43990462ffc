/*
 * Describes one package (app id, environment, file path, version, channel and checksum) and orders
 * packages so that a sort puts the preferred one first. Only version and channel take part in
 * compareTo; the other fields are plain data.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity;

/**
 * A hybrid app package on disk or in assets. Sorted newest first: higher version, then higher
 * channel.
 */
public class HybridAppEntry implements Comparable<HybridAppEntry> {
    private String appId;
    private String env;
    private String filePath;
    private int version;
    private int channel;
    private String md5;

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

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    @Override
    public int compareTo(HybridAppEntry other) {
        // Versions are compared with > rather than by subtraction, so extreme values cannot
        // overflow into the wrong sign. For example, versions 3 and 2 sort 3 first.
        if (version != other.version) {
            return version > other.version ? -1 : 1;
        }
        // On equal versions the arguments are swapped so the higher channel comes first: channels
        // 5 and 1 give 5 first. Equal version and channel return 0 even for different app ids, and
        // a stable sort keeps such ties in their input order.
        return Integer.compare(other.channel, channel);
    }
}
