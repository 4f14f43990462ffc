/*
 * Carries one stored custom emotion as plain fields, each with a getter and setter. Nothing is
 * checked or derived, so each getter returns exactly what its setter last stored. Fields never set
 * stay null, or 0 for the type.
 */
package com.melvenix.android.domain;

/**
 * One of the user's custom emotions as stored: its package, owner, type, id, when it was last
 * used, and the file ids of its still and animated thumbnails.
 */
public class EmotionDBEntity {
    private String emotionPack;
    private String userId;
    /**
     * A plain int that is 0 until setType is called, so an entity built without it cannot be told
     * apart from one whose type really is 0.
     */
    private int type;
    private String emotionId;
    /**
     * Kept as text; this class never parses or compares it.
     */
    private String time;
    private String staticThumbnailId;
    /**
     * The getter and setter use the same spelling, getDynmicThumbnailId and setDynmicThumbnailId.
     */
    private String dynmicThumbnailId;

    public String getEmotionPack() {
        return emotionPack;
    }

    public void setEmotionPack(String emotionPack) {
        this.emotionPack = emotionPack;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getEmotionId() {
        return emotionId;
    }

    public void setEmotionId(String emotionId) {
        this.emotionId = emotionId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStaticThumbnailId() {
        return staticThumbnailId;
    }

    public void setStaticThumbnailId(String staticThumbnailId) {
        this.staticThumbnailId = staticThumbnailId;
    }

    public String getDynmicThumbnailId() {
        return dynmicThumbnailId;
    }

    public void setDynmicThumbnailId(String dynmicThumbnailId) {
        this.dynmicThumbnailId = dynmicThumbnailId;
    }
}
