/*
 * Video entry that adds a thumbnail id, which the query classes set to the row's media store id.
 */
package com.galvonex.mediapicker.bean;

import java.io.Serializable;

public class VideoFile extends BMediaFile implements Serializable {

    private long videoThumbId;

    public long getVideoThumbId() {
        return videoThumbId;
    }

    public void setVideoThumbId(long videoThumbId) {
        this.videoThumbId = videoThumbId;
    }
}
