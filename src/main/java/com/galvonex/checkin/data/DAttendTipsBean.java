/*
 * Serializable tips payload for a clock-in: author and content text, a count, thumbnail and large
 * picture URLs, and nested alert info, with a check that the parts needed together are present.
 */
package com.galvonex.checkin.data;

import java.io.Serializable;

public class DAttendTipsBean implements Serializable {
    private DAlertInfoBean alertInfo;
    private String author;
    private String bigPictureUrl;
    private String content;
    private int num;
    private String thumbnailUrl;

    public DAlertInfoBean getAlertInfo() {
        return this.alertInfo;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getBigPictureUrl() {
        return this.bigPictureUrl;
    }

    public String getContent() {
        return this.content;
    }

    public int getNum() {
        return this.num;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Only null is checked, so empty strings pass, and author, content and num are not checked at
     * all. alertInfo is tested for null before its own isValid is called, which avoids a
     * NullPointerException when alert info is missing.
     */
    public boolean isValid() {
        return thumbnailUrl!=null && bigPictureUrl!=null && alertInfo!=null && alertInfo.isValid();
    }

    public void setAlertInfo(DAlertInfoBean alertInfo) {
        this.alertInfo = alertInfo;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBigPictureUrl(String bigPictureUrl) {
        this.bigPictureUrl = bigPictureUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
