package ru.truba.touchgallery.bean;

/**
 * A video of the gallery, with its duration in milliseconds.
 */
public class VideoItem extends MediaItem {
    private long duration;

    public VideoItem() {
        super(TYPE_VIDEO);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
