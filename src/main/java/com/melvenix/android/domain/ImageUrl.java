package com.melvenix.android.domain;

import java.io.File;
import java.io.Serializable;

/**
 * A picture picked or taken on the phone: the original file, the copy that is shown (thumb), the
 * turn it needs to be upright, and its size in bytes.
 */
public class ImageUrl implements Serializable {
    private String originalUrl;
    private String thumbUrl;
    private int rotateDegree;
    private long size;

    public ImageUrl() {
    }

    public ImageUrl(String originalUrl) {
        this.originalUrl = originalUrl;
        if (originalUrl != null) {
            size = new File(originalUrl).length();
        }
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getRotateDegree() {
        return rotateDegree;
    }

    public void setRotateDegree(int rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
