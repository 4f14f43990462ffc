package com.dornemex.eas.eclite.message.openapi.customemotion;

/**
 * One custom emotion as the server lists it; Gson fills the fields by name.
 */
public class EmotionDetail {

    private String emojiId;
    private int type;
    private long time;
    private String sThumbnailId;
    private String dThumbnailId;

    public String getEmojiId() {
        return emojiId;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    /** The still thumbnail. */
    public String getSThumbnailId() {
        return sThumbnailId;
    }

    /** The animated thumbnail. */
    public String getDThumbnailId() {
        return dThumbnailId;
    }
}
