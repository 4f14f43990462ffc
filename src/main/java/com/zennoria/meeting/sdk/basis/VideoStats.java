package com.zennoria.meeting.sdk.basis;

/**
 * Video statistics of one user: the size, and for remote users the rendered frame rate and the
 * packet loss rate (percent). Shown as debug text on the video views.
 */
public class VideoStats {
    private final String uid;
    private final int width;
    private final int height;
    private final int frameRate;
    private final int packetLossRate;
    private final boolean remote;

    /**
     * Local video: the sent size.
     */
    public VideoStats(String uid, int width, int height) {
        this(uid, width, height, 0, 0, false);
    }

    public VideoStats(String uid, int width, int height, int frameRate, int packetLossRate) {
        this(uid, width, height, frameRate, packetLossRate, true);
    }

    private VideoStats(String uid, int width, int height, int frameRate, int packetLossRate, boolean remote) {
        this.uid = uid;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.packetLossRate = packetLossRate;
        this.remote = remote;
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

    public int getFrameRate() {
        return frameRate;
    }

    public int getPacketLossRate() {
        return packetLossRate;
    }

    /**
     * "640x480" for local video, "640x480 15fps 2%" for remote video.
     */
    public String getDisplayText() {
        String size = width + "x" + height;
        return remote ? size + " " + frameRate + "fps " + packetLossRate + "%" : size;
    }
}
