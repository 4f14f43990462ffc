/*
 * An immutable report of one user's received video size and rotation, delivered through
 * onVideoSizeChanged.
 */
package com.zennoria.meeting.sdk.basis;

/**
 * Size and rotation (0, 90, 180, 270) of a user's video as received.
 */
public class VideoSize {
    /**
     * This is the same string uid the engine uses for users in its other calls.
     */
    private final String uid;
    private final int width;
    private final int height;
    private final int rotation;

    public VideoSize(String uid, int width, int height, int rotation) {
        this.uid = uid;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public String getUid() {
        return uid;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }
}
