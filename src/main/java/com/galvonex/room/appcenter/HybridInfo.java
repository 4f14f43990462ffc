/*
 * Serializable bean of seven fields with plain getters and setters and no checks. The field names
 * match the last seven columns of the apps table created in YzjRoomDatabase_Impl. There, channel
 * and ver are nullable INTEGER columns and the other five are TEXT.
 */
package com.galvonex.room.appcenter;

import java.io.Serializable;

public class HybridInfo implements Serializable {
    private String appIndex;
    private int channel;
    private String codeVer;
    private String fileUrl;
    private String MD5;
    /**
     * size is kept as text, not a number, in line with its TEXT column.
     */
    private String size;
    private int ver;

    public String getAppIndex() {
        return appIndex;
    }

    public int getChannel() {
        return channel;
    }

    public String getCodeVer() {
        return codeVer;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getMD5() {
        return MD5;
    }

    public String getSize() {
        return size;
    }

    public int getVer() {
        return ver;
    }

    public void setAppIndex(String appIndex) {
        this.appIndex = appIndex;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setCodeVer(String codeVer) {
        this.codeVer = codeVer;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }
}
