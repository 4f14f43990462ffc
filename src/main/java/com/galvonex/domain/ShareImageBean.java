package com.galvonex.domain;

import java.io.Serializable;

/**
 * An image shared into the app from another app, by its local path.
 */
public class ShareImageBean implements Serializable {
    private String path;

    public ShareImageBean(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
