/*
 * Holds the sizes the engine sends its video at, passed through setVideoConfig. The four sizes are
 * fixed when it is built, and only the orientation can change afterwards.
 */
package com.zennoria.meeting.sdk.basis;

/**
 * Size of the sent video (big and small stream) and its orientation: 1 portrait, 2 landscape,
 * 0 follows the device.
 */
public class VideoConfig {
    private final int width;
    private final int height;
    private final int smallStreamWidth;
    private final int smallStreamHeight;
    /**
     * The constructor does not set this, so it stays 0 (follow the device) until setOrientation is
     * called.
     */
    private int orientation;

    public VideoConfig(int width, int height, int smallStreamWidth, int smallStreamHeight) {
        this.width = width;
        this.height = height;
        this.smallStreamWidth = smallStreamWidth;
        this.smallStreamHeight = smallStreamHeight;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getSmallStreamWidth() {
        return smallStreamWidth;
    }

    public int getSmallStreamHeight() {
        return smallStreamHeight;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
