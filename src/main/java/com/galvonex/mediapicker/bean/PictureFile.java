/*
 * Picture entry that adds a display name, a thumbnail URL and a header string to the base media
 * attributes. The query classes shown create it for image-extension paths and set only the base
 * fields.
 */
package com.galvonex.mediapicker.bean;

import java.io.Serializable;

public class PictureFile extends BMediaFile implements Serializable {

    private String mHeaders;

    private String displayName;

    private String imgThumbUrl;

    public String getDisplayName() {
        return displayName;
    }

    public String getHeaders() {
        return mHeaders;
    }

    public String getImgThumbUrl() {
        return imgThumbUrl;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setHeaders(String headers) {
        mHeaders = headers;
    }

    public void setImgThumbUrl(String imgThumbUrl) {
        this.imgThumbUrl = imgThumbUrl;
    }
}
