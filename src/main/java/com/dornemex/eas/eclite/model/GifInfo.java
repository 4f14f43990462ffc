/*
 * Serializable bean for a GIF tied to a message: source URL, local file path, initial size, two
 * flags and the message item. It has only getters and setters, with no checks on the values.
 */
package com.dornemex.eas.eclite.model;

import java.io.Serializable;

public class GifInfo implements Serializable {
    private String originUrl;
    private String localFilePath;
    /**
     * initWidth and initHeight stay 0 until set, so callers cannot tell an unset size from a real
     * zero.
     */
    private int initWidth;
    private int initHeight;
    //是否支持收藏
    private boolean supportFavor;
    //是否支持加入我的表情
    private boolean canSaveMyEmotion;

    /**
     * Java serialization writes this field too, so a non-null entity must itself be Serializable
     * or writing a GifInfo throws NotSerializableException.
     */
    private RecMessageItem entity;

    public RecMessageItem getEntity() {
        return entity;
    }

    public int getInitHeight() {
        return initHeight;
    }

    public int getInitWidth() {
        return initWidth;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public boolean isCanSaveMyEmotion() {
        return canSaveMyEmotion;
    }

    public boolean isSupportFavor() {
        return supportFavor;
    }

    public void setCanSaveMyEmotion(boolean canSaveMyEmotion) {
        this.canSaveMyEmotion = canSaveMyEmotion;
    }

    public void setEntity(RecMessageItem entity) {
        this.entity = entity;
    }

    public void setInitHeight(int initHeight) {
        this.initHeight = initHeight;
    }

    public void setInitWidth(int initWidth) {
        this.initWidth = initWidth;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public void setSupportFavor(boolean supportFavor) {
        this.supportFavor = supportFavor;
    }

}
